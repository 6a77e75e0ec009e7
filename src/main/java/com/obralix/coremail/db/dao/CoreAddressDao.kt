package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.obralix.coremail.db.entity.CoreAddress

import kotlinx.coroutines.flow.Flow

/**
 * DAO cho [CoreAddress].
 *
 * Lưu ý: [upsertAll] dùng transaction + 2 bước (INSERT OR IGNORE rows mói, UPDATE name
 * chỉ khi name rỗng) để đảm bảo **chỉ field `name` được update** khi gặp email cũ.
 *
 * API thống nhất qua `dao.funcs.*` (suggest contact, lookup tên từ email).
 */
@Dao
abstract class CoreAddressDao : DaoFunctions<CoreAddressDao.Func> {

    /**
     * Rows that hit a uniqueness conflict are skipped, so the stored name of an existing address
     * stays untouched here. upsertAll relies on this.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertAll(addresses: Collection<CoreAddress>)

    /**
     * The insert and every name fill commit or roll back together. The insert must run first so
     * fillName sees new and old rows alike. For a freshly inserted row that already has a name,
     * the fill changes nothing.
     */
    @Transaction
    open suspend fun upsertAll(addresses: Collection<CoreAddress>) {
        // 1) INSERT OR IGNORE — email mới tạo row; email cũ ignore
        insertAll(addresses)
        // 2) UPDATE name cho email cũ — chỉ khi newName non-empty
        addresses.forEach { addr ->
            val newName = addr.name?.takeIf { it.isNotBlank() } ?: return@forEach
            fillName(accountId = addr.accountId, email = addr.email, name = newName)
        }
    }

    override val funcs: Func by lazy { Func() }

    inner class Func {
        private val room = this@CoreAddressDao

        /**
         * Upsert 1 danh sách CoreAddress — wrap [insertAll] + name-fill update trong
         * transaction.
         */
        suspend fun upsertAll(addresses: Collection<CoreAddress>) {
            room.upsertAll(addresses)
        }

        suspend fun updateAccountId(
            oldAccountId: String,
            newAccountId: String
        ) {
            room.updateAccountId(oldAccountId = oldAccountId, newAccountId = newAccountId)
        }

        suspend fun all(accountId: String): List<CoreAddress> = room.allAddresses(accountId = accountId)

        suspend fun suggest(
            accountId: String,
            text: String,
            limit: Int = 10
        ): List<CoreAddress> {
            // Whitespace-only input returns no suggestions instead of matching every row through
            // "%%". For example, "  an " becomes the pattern "%an%".
            val trimmed = text.trim()
            if (trimmed.isBlank()) return emptyList()
            // The ESCAPE '\' clause in the query pairs with escapeLikeWildcards, so the pattern
            // and the SQL must change together.
            return room.suggest(
                accountId = accountId,
                textLike = "%${trimmed.escapeLikeWildcards()}%",
                limit = limit
            )
        }

        /**
         * Batch lookup name từ email.
         */
        suspend fun namesByEmails(emails: List<String>): List<CoreAddress> = room.namesByEmails(emails)

        fun observeNamesByEmails(emails: List<String>): Flow<List<CoreAddress>> = room.observeNamesByEmails(emails)

        suspend fun deleteByAccount(accountId: String) = room.deleteByAccount(accountId)

        suspend fun accountIdsWithData(): List<String> = room.accountIdsWithData()
    }

    /** Accounts có ít nhất 1 row trong `core_address`. */
    @Query("SELECT DISTINCT accountId FROM core_address")
    abstract suspend fun accountIdsWithData(): List<String>

    /** Toàn bộ địa chỉ của account. */
    @Query("SELECT * FROM core_address WHERE accountId = :accountId ORDER BY email ASC")
    abstract suspend fun allAddresses(accountId: String): List<CoreAddress>

    @Query("UPDATE core_address SET accountId = :newAccountId WHERE accountId = :oldAccountId")
    abstract suspend fun updateAccountId(
        oldAccountId: String,
        newAccountId: String
    )

    @Query(
        """SELECT * FROM core_address
           WHERE accountId = :accountId
             AND (email LIKE :textLike ESCAPE '\' OR name LIKE :textLike ESCAPE '\')
           ORDER BY email ASC LIMIT :limit"""
    )
    abstract suspend fun suggest(
        accountId: String,
        textLike: String,
        limit: Int
    ): List<CoreAddress>

    /** Chỉ fill name khi name hiện tại rỗng — chỉ update field name. */
    @Query("UPDATE core_address SET name = :name WHERE accountId = :accountId AND email = :email AND (name IS NULL OR name = '')")
    abstract suspend fun fillName(accountId: String, email: String, name: String)

    /** Các address có name khác rỗng cho danh sách email. */
    @Query("SELECT * FROM core_address WHERE email IN (:emails) AND name IS NOT NULL AND name != ''")
    abstract suspend fun namesByEmails(emails: List<String>): List<CoreAddress>

    @Query("SELECT * FROM core_address WHERE email IN (:emails) AND name IS NOT NULL AND name != ''")
    abstract fun observeNamesByEmails(emails: List<String>): Flow<List<CoreAddress>>

    @Query("DELETE FROM core_address WHERE accountId = :accountId")
    abstract suspend fun deleteByAccount(accountId: String)

}

/*
 * Stores an auto-BCC JSON string and a signature for each account email in a Room table, and
 * exposes them through the inner Func wrapper reached via the lazily built funcs property. Func's
 * writes go through transactional read-modify-write methods that create the row when it is
 * missing. Reads return one field, and observers map the row flow to that field.
 */
package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.obralix.coremail.db.entity.CoreAccountExtends
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Dao
abstract class CoreAccountExtendsDao : DaoFunctions<CoreAccountExtendsDao.Func> {
    inner class Func {
        /**
         * Points at the enclosing DAO so Func can call the Room-generated queries.
         */
        private val room = this@CoreAccountExtendsDao

        suspend fun updateAutoBcc(email: String, autoBccJson: String) {
            room.updateAutoBccTx(email, autoBccJson)
        }

        suspend fun updateSignature(email: String, signature: String) {
            room.updateSignatureTx(email, signature)
        }

        suspend fun getAutoBccJson(email: String): String? {
            return room.get(email)?.autoBcc
        }

        suspend fun getSignature(email: String): String? {
            return room.get(email)?.signature
        }

        fun observeAutoBccJson(email: String): Flow<String?> {
            // Emits null both when no row exists for the email and when the field itself is null.
            return room.observe(email).map { it?.autoBcc }
        }

        fun observeSignature(email: String): Flow<String?> {
            return room.observe(email).map { it?.signature }
        }

        suspend fun renameAccount(oldEmail: String, newEmail: String) {
            room.renameAccountTx(oldEmail, newEmail)
        }
    }

    /**
     * Built once per DAO instance, on first access.
     */
    override val funcs: Func by lazy { Func() }

    @Upsert
    abstract suspend fun upsert(entry: CoreAccountExtends)

    @Query("SELECT * FROM core_account_extends WHERE email = :email")
    abstract suspend fun get(email: String): CoreAccountExtends?

    @Query("SELECT * FROM core_account_extends WHERE email = :email")
    abstract fun observe(email: String): Flow<CoreAccountExtends?>

    @Query("DELETE FROM core_account_extends WHERE email = :email")
    abstract suspend fun delete(email: String)

    // Copies the entry under the new address, then removes the old row.
    @Transaction
    open suspend fun renameAccountTx(oldEmail: String, newEmail: String) {
        // With no row under oldEmail the rename does nothing, and no row is created for newEmail.
        val existing = get(oldEmail) ?: return
        // Because this runs inside the transaction, a failing delete also rolls back this write.
        upsert(existing.copy(email = newEmail))
        delete(oldEmail)
    }

    @Transaction
    open suspend fun updateAutoBccTx(email: String, autoBcc: String) {
        // Copying the current row keeps its other fields: a row with signature "S" keeps "S" when
        // only autoBcc changes. A new row gets the entity's default signature.
        val current = get(email)?.copy(autoBcc = autoBcc)
            ?: CoreAccountExtends(email = email, autoBcc = autoBcc)
        upsert(current)
    }

    @Transaction
    open suspend fun updateSignatureTx(email: String, signature: String) {
        // Same pattern as updateAutoBccTx: the existing autoBcc survives, and a missing row is
        // created.
        val current = get(email)?.copy(signature = signature)
            ?: CoreAccountExtends(email = email, signature = signature)
        upsert(current)
    }
}

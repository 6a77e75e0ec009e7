package com.obralix.coremail.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import com.obralix.coremail.db.dao.CoreAccountDao
import com.obralix.coremail.db.dao.CoreAccountDao_Impl
import com.obralix.coremail.db.dao.CoreAccountExtendsDao
import com.obralix.coremail.db.dao.CoreAccountExtendsDao_Impl
import com.obralix.coremail.db.dao.CoreAddressDao
import com.obralix.coremail.db.dao.CoreAddressDao_Impl
import com.obralix.coremail.db.dao.CoreAttachmentCacheDao
import com.obralix.coremail.db.dao.CoreAttachmentCacheDao_Impl
import com.obralix.coremail.db.dao.CoreAttachmentInfoDao
import com.obralix.coremail.db.dao.CoreAttachmentInfoDao_Impl
import com.obralix.coremail.db.dao.CoreBodyCacheDao
import com.obralix.coremail.db.dao.CoreBodyCacheDao_Impl
import com.obralix.coremail.db.dao.CoreEmailFilterDao
import com.obralix.coremail.db.dao.CoreEmailFilterDao_Impl
import com.obralix.coremail.db.dao.CoreFolderRowDao
import com.obralix.coremail.db.dao.CoreFolderRowDao_Impl
import com.obralix.coremail.db.dao.CoreMessageDao
import com.obralix.coremail.db.dao.CoreMessageDao_Impl
import com.obralix.coremail.db.dao.CoreMessageInfoDao
import com.obralix.coremail.db.dao.CoreMessageInfoDao_Impl
import com.obralix.coremail.db.dao.CoreOutboxItemDao
import com.obralix.coremail.db.dao.CoreOutboxItemDao_Impl
import com.obralix.coremail.db.dao.CorePendingActionDao
import com.obralix.coremail.db.dao.CorePendingActionDao_Impl
import com.obralix.coremail.db.dao.CoreSnoozeDao
import com.obralix.coremail.db.dao.CoreSnoozeDao_Impl
import com.obralix.coremail.db.dao.CoreUidStateDao
import com.obralix.coremail.db.dao.CoreUidStateDao_Impl
import unnamed.CoreMailDatabaseOpenDelegate
import kotlin.reflect.KClass

/**
 * Room implementation. Each DAO is built lazily, at most once per database instance.
 */
class CoreMailDatabase_Impl : CoreMailDatabase() {

    /**
     * lazy is synchronized by default, so concurrent first calls still get one DAO.
     */
    private val _getAccountDao by lazy { CoreAccountDao_Impl(this) }
    private val _getAccountExtendsDao by lazy { CoreAccountExtendsDao_Impl(this) }
    private val _getMessageDao by lazy { CoreMessageDao_Impl(this) }
    private val _getMessageInfoDao by lazy { CoreMessageInfoDao_Impl(this) }
    private val _getUidStateDao by lazy { CoreUidStateDao_Impl(this) }
    private val _getBodyCacheDao by lazy { CoreBodyCacheDao_Impl(this) }
    private val _getPendingActionDao by lazy { CorePendingActionDao_Impl(this) }
    private val _getOutboxItemDao by lazy { CoreOutboxItemDao_Impl(this) }
    private val _getAttachmentCacheDao by lazy { CoreAttachmentCacheDao_Impl(this) }
    private val _getAttachmentInfoDao by lazy { CoreAttachmentInfoDao_Impl(this) }
    private val _getFolderRowDao by lazy { CoreFolderRowDao_Impl(this) }
    private val _getEmailFilterDao by lazy { CoreEmailFilterDao_Impl(this) }
    private val _getAddressDao by lazy { CoreAddressDao_Impl(this) }
    private val _getSnoozeDao by lazy { CoreSnoozeDao_Impl(this) }

    override fun createInvalidationTracker(): InvalidationTracker {
        // The empty map means there are no shadow tables. "mail_data" is a view: its observers are
        // invalidated when any of its three base tables change. Every table must be listed, or
        // writes to it will not notify observers.
        return InvalidationTracker(
            this,
            emptyMap(),
            mapOf(
                "mail_data" to linkedSetOf(
                    "core_message",
                    "core_message_info",
                    "core_message_pending",
                ),
            ),
            "core_account",
            "core_account_extends",
            "core_message",
            "core_message_info",
            "core_message_pending",
            "core_uid_state",
            "core_body_cache",
            "core_pending_action",
            "core_outbox_item",
            "core_attachment_cache",
            "core_attachment_info",
            "core_folder",
            "core_email_filter",
            "core_filter_condition",
            "core_address",
            "core_snooze",
            "core_snooze_message",
        )
    }

    /**
     * true tells Room the schema has foreign keys, so constraint checks are deferred while these
     * tables are emptied in one transaction.
     */
    override fun clearAllTables() {
        performClear(
            true,
            "core_account",
            "core_account_extends",
            "core_message",
            "core_message_info",
            "core_message_pending",
            "core_uid_state",
            "core_body_cache",
            "core_pending_action",
            "core_outbox_item",
            "core_attachment_cache",
            "core_attachment_info",
            "core_folder",
            "core_email_filter",
            "core_filter_condition",
            "core_address",
            "core_snooze",
            "core_snooze_message",
        )
    }

    /**
     * Room calls this when opening the database, to create, validate or upgrade the schema.
     */
    override fun createOpenDelegate(): RoomOpenDelegateMarker {
        return CoreMailDatabaseOpenDelegate(this)
    }

    /** Lets the open delegate start invalidation tracking on the connection it opens. */
    internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    /**
     * There are no auto migrations. Upgrades rely only on the Migration objects added in
     * getInstance.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        return emptySet()
    }

    override fun createAutoMigrations(all: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return emptyList()
    }

    /**
     * Maps each DAO to the type converters it needs. Room checks these against the converters
     * supplied to the builder.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        return mapOf(
            CoreAccountDao::class to CoreAccountDao_Impl.getRequiredConverters(),
            CoreAccountExtendsDao::class to CoreAccountExtendsDao_Impl.getRequiredConverters(),
            CoreMessageDao::class to CoreMessageDao_Impl.getRequiredConverters(),
            CoreMessageInfoDao::class to CoreMessageInfoDao_Impl.getRequiredConverters(),
            CoreUidStateDao::class to CoreUidStateDao_Impl.getRequiredConverters(),
            CoreBodyCacheDao::class to CoreBodyCacheDao_Impl.getRequiredConverters(),
            CorePendingActionDao::class to CorePendingActionDao_Impl.getRequiredConverters(),
            CoreOutboxItemDao::class to CoreOutboxItemDao_Impl.getRequiredConverters(),
            CoreAttachmentCacheDao::class to CoreAttachmentCacheDao_Impl.getRequiredConverters(),
            CoreAttachmentInfoDao::class to CoreAttachmentInfoDao_Impl.getRequiredConverters(),
            CoreFolderRowDao::class to CoreFolderRowDao_Impl.getRequiredConverters(),
            CoreEmailFilterDao::class to CoreEmailFilterDao_Impl.getRequiredConverters(),
            CoreAddressDao::class to CoreAddressDao_Impl.getRequiredConverters(),
            CoreSnoozeDao::class to CoreSnoozeDao_Impl.getRequiredConverters(),
        )
    }

    /**
     * Each getter returns the same lazily created DAO on every call.
     */
    override fun getAccountDao() = _getAccountDao

    override fun getAccountExtendsDao() = _getAccountExtendsDao

    override fun getMessageDao() = _getMessageDao

    override fun getMessageInfoDao() = _getMessageInfoDao

    override fun getUidStateDao() = _getUidStateDao

    override fun getBodyCacheDao() = _getBodyCacheDao

    override fun getPendingActionDao() = _getPendingActionDao

    override fun getOutboxItemDao() = _getOutboxItemDao

    override fun getAttachmentCacheDao() = _getAttachmentCacheDao

    override fun getAttachmentInfoDao() = _getAttachmentInfoDao

    override fun getFolderRowDao() = _getFolderRowDao

    override fun getEmailFilterDao() = _getEmailFilterDao

    override fun getAddressDao() = _getAddressDao

    override fun getSnoozeDao() = _getSnoozeDao

    companion object {
        val DATABASE_VERSION = 4
    }
}

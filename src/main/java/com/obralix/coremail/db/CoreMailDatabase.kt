package com.obralix.coremail.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomDatabase.Callback
import androidx.room.RoomDatabase.JournalMode
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.obralix.coremail.db.dao.CoreAccountDao
import com.obralix.coremail.db.dao.CoreAccountExtendsDao
import com.obralix.coremail.db.dao.CoreAddressDao
import com.obralix.coremail.db.dao.CoreAttachmentCacheDao
import com.obralix.coremail.db.dao.CoreAttachmentInfoDao
import com.obralix.coremail.db.dao.CoreBodyCacheDao
import com.obralix.coremail.db.dao.CoreEmailFilterDao
import com.obralix.coremail.db.dao.CoreFolderRowDao
import com.obralix.coremail.db.dao.CoreMessageDao
import com.obralix.coremail.db.dao.CoreMessageInfoDao
import com.obralix.coremail.db.dao.CoreOutboxItemDao
import com.obralix.coremail.db.dao.CorePendingActionDao
import com.obralix.coremail.db.dao.CoreSnoozeDao
import com.obralix.coremail.db.dao.CoreUidStateDao

/**
 * Room database for every core mail table. Get it through getInstance, so one instance and
 * connection pool are shared.
 */
abstract class CoreMailDatabase : RoomDatabase() {
    abstract fun getAccountDao(): CoreAccountDao
    abstract fun getAccountExtendsDao(): CoreAccountExtendsDao
    abstract fun getMessageDao(): CoreMessageDao
    abstract fun getMessageInfoDao(): CoreMessageInfoDao
    abstract fun getUidStateDao(): CoreUidStateDao
    abstract fun getBodyCacheDao(): CoreBodyCacheDao
    abstract fun getPendingActionDao(): CorePendingActionDao
    abstract fun getOutboxItemDao(): CoreOutboxItemDao

    abstract fun getAttachmentCacheDao(): CoreAttachmentCacheDao
    abstract fun getAttachmentInfoDao(): CoreAttachmentInfoDao
    abstract fun getFolderRowDao(): CoreFolderRowDao
    abstract fun getEmailFilterDao(): CoreEmailFilterDao
    abstract fun getAddressDao(): CoreAddressDao
    abstract fun getSnoozeDao(): CoreSnoozeDao

    companion object {
        /**
         * Volatile lets the unlocked first check in getInstance see an instance published by
         * another thread.
         */
        @Volatile
        private var instance: CoreMailDatabase? = null
        /**
         * Empty, so the apply block below registers no auto-migration specs.
         */
        private val defaultAutoMigrationSpecs = emptyList<AutoMigrationSpec>()
        private val migration1To2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // NOT NULL needs a DEFAULT, so existing rows get 0 when the column is added.
                db.execSQL("ALTER TABLE core_account_extends ADD COLUMN isQuickReplyEnabled INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val migration2To3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows get an empty string, because the column is NOT NULL.
                db.execSQL("ALTER TABLE core_account ADD COLUMN devicePrivateKey TEXT NOT NULL DEFAULT ''")
            }
        }
        private val migration3To4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column must exist before the UPDATE below reads and writes it.
                db.execSQL("ALTER TABLE core_account ADD COLUMN publicKey TEXT NOT NULL DEFAULT ''")
                // Only touches rows whose localPrivateKey is stored as a blob. On those rows,
                // devicePrivateKey is cleared. publicKey keeps its own non-empty text, else takes
                // a non-empty localPublicKey, else becomes empty.
                db.execSQL("""
                    UPDATE core_account SET devicePrivateKey = '',
                        publicKey = (CASE WHEN typeof(publicKey) = 'text' AND publicKey != '' THEN publicKey
                                          WHEN typeof(localPublicKey) = 'text' AND localPublicKey != '' THEN localPublicKey
                                          ELSE '' END)
                    WHERE typeof(localPrivateKey) = 'blob'
                """.trimIndent())
            }
        }
        /**
         * Double-checked locking: the outer check skips the lock once set. applicationContext
         * avoids holding on to an Activity.
         */
        fun getInstance(context: Context): CoreMailDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context.applicationContext,
                CoreMailDatabase::class.java,
                "core-mail.db",
            ).addMigrations(migration1To2)
                .addMigrations(migration2To3)
                .addMigrations(migration3To4)
                .setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                .apply {
                    defaultAutoMigrationSpecs.forEach { autoMigrationSpec ->
                        addAutoMigrationSpec(autoMigrationSpec)
                    }
                }.addCallback(object : Callback() {
                    // Room calls onCreate only when the database file is first created, not after
                    // migrations. IF NOT EXISTS keeps a repeated statement harmless.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        // After this, inserting a second row with the same account and folder fails.
                        db.execSQL(
                            """
                            CREATE UNIQUE INDEX IF NOT EXISTS `index_core_uid_state_folderId_uid`
                            ON `core_uid_state` (`accountId`, `folder`)
                            """.trimIndent(),
                        )
                        // Makes each msgId unique.
                        db.execSQL(
                            """
                            CREATE UNIQUE INDEX IF NOT EXISTS `index_core_message_info_accountId_messageId`
                            ON `core_message_info` (`msgId`)
                            """.trimIndent(),
                        )
                        db.execSQL(
                            """
                            CREATE UNIQUE INDEX IF NOT EXISTS `index_core_message_info_accountId_messageId`
                            ON `core_message_info` (`msgId`)
                            """.trimIndent(),
                        )
                    }
                }).build().also { instance = it }
        }
    }
}

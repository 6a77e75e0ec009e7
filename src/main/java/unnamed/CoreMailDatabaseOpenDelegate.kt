/*
 * Gives Room the core mail schema as data. Each Table entry yields its CREATE TABLE and CREATE
 * INDEX statements for createAllTables, and the TableInfo that onValidateSchema compares with what
 * an opened database holds, so one list drives both creating and checking. createAllTables also
 * writes the mail_data view and stores IDENTITY_HASH in room_master_table; onOpen turns on foreign
 * keys and starts Room's invalidation tracking. An existing database passes only if its migration
 * produced the same columns and the identical view text.
 */
package unnamed

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.ViewInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.obralix.coremail.db.CoreMailDatabase_Impl

/**
 * Creates, checks and opens the core mail schema at [CoreMailDatabase_Impl.DATABASE_VERSION]: every
 * table under the column names the DAO implementations use, their indices, and the mail_data view,
 * which lists each stored message with its header and each ghost (a pending copy, id = -pending id)
 * in its target folder. A database migrated from version 1 must end up with the same tables.
 */
class CoreMailDatabaseOpenDelegate(private val db: CoreMailDatabase_Impl) :
    RoomOpenDelegate(CoreMailDatabase_Impl.DATABASE_VERSION, IDENTITY_HASH, IDENTITY_HASH) {

    /**
     * Column definitions in SQL; the key is either an AUTOINCREMENT column or [primaryKey]. Its
     * columns and foreign keys are checked on open, its indices are not.
     */
    private class Table(
        val name: String,
        columns: String,
        val primaryKey: List<String> = emptyList(),
        val foreignKeys: List<TableInfo.ForeignKey> = emptyList(),
        val indices: List<List<String>> = emptyList(),
        val uniqueIndices: List<List<String>> = emptyList(),
    ) {
        /**
         * Definitions are split on commas, so no single column definition may contain one; each
         * must begin with the backticked name and its type, which expected() reads as the first
         * two words.
         */
        val columns = columns.split(",").map { it.trim() }

        fun createSql(): String {
            val parts = columns.toMutableList()
            // Tables keyed by an AUTOINCREMENT id leave primaryKey empty and get no separate
            // clause.
            if (primaryKey.isNotEmpty()) parts += "PRIMARY KEY(${primaryKey.joinToString { "`$it`" }})"
            // Only the first column of a foreign key is written, always pointing at the parent's
            // id with ON DELETE CASCADE, the same actions cascadeTo records for validation; for
            // core_snooze_message this adds FOREIGN KEY(`snoozeId`) REFERENCES `core_snooze`(`id`)
            // and one for `messageId`.
            foreignKeys.forEach { key ->
                parts += "FOREIGN KEY(`${key.columnNames[0]}`) REFERENCES `${key.referenceTable}`(`id`) " +
                    "ON UPDATE NO ACTION ON DELETE CASCADE"
            }
            return "CREATE TABLE IF NOT EXISTS `$name` (${parts.joinToString()})"
        }

        /**
         * Index names join the table and its columns, so core_message's unique index is
         * index_core_message_accountId_folder_uid; IF NOT EXISTS lets the statements run again on
         * a database that has them.
         */
        fun indexSql(): List<String> =
            indices.map { indexSql(false, it) } + uniqueIndices.map { indexSql(true, it) }

        private fun indexSql(unique: Boolean, of: List<String>) =
            "CREATE ${if (unique) "UNIQUE " else ""}INDEX IF NOT EXISTS `index_${name}_${of.joinToString("_")}` " +
                "ON `$name` (${of.joinToString { "`$it`" }})"

        /**
         * A column is NOT NULL when its definition says so anywhere. Its primary key position is 1
         * for an AUTOINCREMENT id, otherwise its place in primaryKey counting from 1, or 0 outside
         * it: for core_address, accountId is 1, email 2 and name 0.
         */
        fun expected(): TableInfo = TableInfo(
            name,
            columns.associate { definition ->
                val (column, type) = definition.split(" ")
                // Room reports column names without backticks, so they are stripped before the
                // comparison.
                val key = column.trim('`')
                key to TableInfo.Column(
                    key,
                    type,
                    "NOT NULL" in definition,
                    if ("AUTOINCREMENT" in definition) 1 else primaryKey.indexOf(key) + 1,
                )
            },
            foreignKeys.toSet(),
            null,
        )
    }

    /**
     * Each table is followed by its indices, and parents precede their children in TABLES. The
     * view comes after every table because it selects from core_message, core_message_info and
     * core_message_pending.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        TABLES.forEach { table ->
            connection.execSQL(table.createSql())
            table.indexSql().forEach(connection::execSQL)
        }
        connection.execSQL(MAIL_DATA_VIEW)
        // Room reads the stored hash from room_master_table on open and compares it with the one
        // this delegate was built with.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // The view goes first so that no view is left referring to a dropped table;
        // room_master_table is not in TABLES and stays.
        connection.execSQL("DROP VIEW IF EXISTS `mail_data`")
        TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `${it.name}`") }
    }

    override fun onCreate(connection: SQLiteConnection) {}

    override fun onOpen(connection: SQLiteConnection) {
        // core_filter_condition and core_snooze_message delete with their parent rows.
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up Room's change tracking on this connection, so observers of these tables hear of
        // writes.
        db.initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
        // Room's FTS sync triggers are dropped before the migration steps run; no table in TABLES
        // is an FTS table.
        dropFtsSyncTriggers(connection)
    }

    override fun onPostMigrate(connection: SQLiteConnection) {}

    /**
     * The first table whose TableInfo, as read from the database, differs from expected() fails
     * the check and carries both in the message; tables not in TABLES are not looked at.
     */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        TABLES.forEach { table ->
            val expected = table.expected()
            val found = TableInfo.read(connection, table.name)
            if (expected != found) return ValidationResult(false, "${table.name}\n Expected:\n$expected\n Found:\n$found")
        }
        // ViewInfo.read takes the view's SQL as stored in sqlite_master, so a migration must
        // create mail_data with exactly the MAIL_DATA_VIEW text, spacing included.
        val expectedView = ViewInfo("mail_data", MAIL_DATA_VIEW)
        val foundView = ViewInfo.read(connection, "mail_data")
        if (expectedView != foundView) return ValidationResult(false, "mail_data\n Expected:\n$expectedView\n Found:\n$foundView")
        return ValidationResult(true, null)
    }

    private companion object {
        /**
         * Used as both the identity hash and the legacy hash, and written into room_master_table
         * by createAllTables.
         */
        const val IDENTITY_HASH = "5c6d1f0e2b8a4e7390c1d2e3f4a5b6c7"

        /**
         * TableInfo.ForeignKey takes the delete action before the update action, so this records
         * ON DELETE CASCADE and ON UPDATE NO ACTION to the parent's id, matching what createSql
         * writes; if the two differ, validation fails.
         */
        private fun cascadeTo(table: String, column: String) =
            TableInfo.ForeignKey(table, "CASCADE", "NO ACTION", listOf(column), listOf("id"))

        /**
         * expected() gives this column primary key position 1 from its AUTOINCREMENT, so the
         * tables that use it pass no primaryKey.
         */
        private const val ID = "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"

        /**
         * The order here is the order of creation, dropping and validation.
         */
        val TABLES = listOf(
            // localPrivateKey and localPublicKey are the columns version 3 kept the keys in; the
            // 3 to 4 migration reads them.
            Table(
                "core_account",
                "`email` TEXT NOT NULL, `loginEmail` TEXT NOT NULL, `displayName` TEXT, `authType` TEXT NOT NULL, " +
                    "`imapHost` TEXT NOT NULL, `imapPort` INTEGER NOT NULL, `imapSecurity` INTEGER NOT NULL, " +
                    "`smtpHost` TEXT NOT NULL, `smtpPort` INTEGER NOT NULL, `smtpSecurity` INTEGER NOT NULL, " +
                    "`supportsCondStore` INTEGER NOT NULL, `isGmail` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, " +
                    "`lastSyncAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `flags` INTEGER NOT NULL, " +
                    "`localPrivateKey` BLOB, `localPublicKey` TEXT, " +
                    "`devicePrivateKey` TEXT NOT NULL DEFAULT '', `publicKey` TEXT NOT NULL DEFAULT ''",
                listOf("email"),
            ),
            Table(
                "core_account_extends",
                "`email` TEXT NOT NULL, `signature` TEXT, `autoBcc` TEXT, `isQuickReplyEnabled` INTEGER NOT NULL DEFAULT 0",
                listOf("email"),
            ),
            // One row per uid in a folder: upsertAll's INSERT OR IGNORE relies on it.
            Table(
                "core_message",
                "$ID, `accountId` TEXT NOT NULL, `folder` TEXT NOT NULL, `uid` INTEGER NOT NULL, " +
                    "`uidValidity` INTEGER NOT NULL, `modSeq` INTEGER, `flags` INTEGER NOT NULL, `bccAddr` TEXT, " +
                    "`msgHeaderId` TEXT NOT NULL, `status` INTEGER NOT NULL",
                uniqueIndices = listOf(listOf("accountId", "folder", "uid")),
            ),
            Table(
                "core_message_info",
                "`msgId` TEXT NOT NULL, `gmailLabels` TEXT, `subject` TEXT, `fromAddr` TEXT, `toAddr` TEXT, " +
                    "`ccAddr` TEXT, `sentAt` INTEGER NOT NULL, `receivedAt` INTEGER NOT NULL, " +
                    "`hasAttachment` INTEGER NOT NULL, `sizeBytes` INTEGER NOT NULL, `snippet` TEXT, " +
                    "`inReplyTo` TEXT, `referencesHeader` TEXT, `threadKey` TEXT",
                listOf("msgId"),
            ),
            Table(
                "core_message_pending",
                "$ID, `accountId` TEXT NOT NULL, `folder` TEXT NOT NULL, `msgHeaderId` TEXT NOT NULL, " +
                    "`sourceMessageId` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `bccAddr` TEXT, " +
                    "`status` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL",
            ),
            Table(
                "core_uid_state",
                "`accountId` TEXT NOT NULL, `folder` TEXT NOT NULL, `uidValidity` INTEGER NOT NULL, " +
                    "`uidNext` INTEGER NOT NULL, `lastUidSeen` INTEGER NOT NULL, `highestModSeq` INTEGER, " +
                    "`unreadCount` INTEGER NOT NULL, `lastSyncAt` INTEGER NOT NULL, `subscribed` INTEGER NOT NULL, " +
                    "`lastMissedCheckAt` INTEGER",
                listOf("accountId", "folder"),
                indices = listOf(listOf("uidValidity")),
            ),
            Table(
                "core_body_cache",
                "`messageHeaderId` TEXT NOT NULL, `html` TEXT, `plain` TEXT, `inlineFiles` TEXT NOT NULL, " +
                    "`externalPath` TEXT, `sizeBytes` INTEGER NOT NULL, `fetchedAt` INTEGER NOT NULL, " +
                    "`pinned` INTEGER NOT NULL, `lastAccessAt` INTEGER NOT NULL, `bodyMimeType` TEXT NOT NULL",
                listOf("messageHeaderId"),
            ),
            Table(
                "core_pending_action",
                "$ID, `accountId` TEXT NOT NULL, `messageId` INTEGER NOT NULL, `folder` TEXT NOT NULL, " +
                    "`uid` INTEGER NOT NULL, `type` INTEGER NOT NULL, `boolValue` INTEGER, `targetFolder` TEXT, " +
                    "`copiedToTarget` INTEGER NOT NULL, `state` INTEGER NOT NULL, `attemptCount` INTEGER NOT NULL, " +
                    "`lastAttemptAt` INTEGER NOT NULL, `lastError` TEXT, `createdAt` INTEGER NOT NULL",
                indices = listOf(
                    listOf("accountId"), listOf("state"), listOf("messageId"),
                    listOf("accountId", "state"), listOf("type", "state"),
                ),
            ),
            Table(
                "core_outbox_item",
                "$ID, `accountId` TEXT NOT NULL, `toAddrs` TEXT NOT NULL, `ccAddrs` TEXT NOT NULL, " +
                    "`bccAddrs` TEXT NOT NULL, `subject` TEXT, `bodyHtml` TEXT, `bodyPlain` TEXT, " +
                    "`attachmentPaths` TEXT NOT NULL, `inlineImages` TEXT NOT NULL, `remoteAttachments` TEXT NOT NULL, " +
                    "`deleteDraftsAfterSend` TEXT NOT NULL, `inReplyTo` TEXT, `referencesHeader` TEXT, " +
                    "`state` INTEGER NOT NULL, `attemptCount` INTEGER NOT NULL, `lastAttemptAt` INTEGER NOT NULL, " +
                    "`lastError` TEXT, `idempotencyKey` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, " +
                    "`sentAt` INTEGER NOT NULL",
                indices = listOf(listOf("accountId"), listOf("idempotencyKey"), listOf("accountId", "state", "createdAt")),
            ),
            Table(
                "core_attachment_cache",
                "$ID, `accountId` TEXT NOT NULL, `msgHeaderId` TEXT NOT NULL, `partId` TEXT NOT NULL, `cid` TEXT, " +
                    "`mimeType` TEXT NOT NULL, `fileName` TEXT NOT NULL, `localPath` TEXT NOT NULL, " +
                    "`sizeBytes` INTEGER NOT NULL, `isInline` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, " +
                    "`fetchedAt` INTEGER NOT NULL, `lastAccessAt` INTEGER NOT NULL",
            ),
            Table(
                "core_attachment_info",
                "`messageId` TEXT NOT NULL, `partId` TEXT NOT NULL, `cid` TEXT, `mimeType` TEXT NOT NULL, " +
                    "`fileName` TEXT NOT NULL, `sizeBytes` INTEGER NOT NULL, `isInline` INTEGER NOT NULL, " +
                    "`localFile` TEXT, `savedAt` INTEGER NOT NULL",
                listOf("messageId", "partId"),
            ),
            Table(
                "core_folder",
                "$ID, `accountId` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, " +
                    "`unreadCount` INTEGER NOT NULL, `totalCount` INTEGER NOT NULL, `uidValidity` INTEGER NOT NULL, " +
                    "`uidNext` INTEGER NOT NULL, `highestModSeq` INTEGER, `removed` INTEGER NOT NULL, " +
                    "`lastSyncAt` INTEGER NOT NULL",
            ),
            Table(
                "core_email_filter",
                "$ID, `accountId` TEXT NOT NULL, `fromFolder` TEXT NOT NULL, `targetFolder` TEXT NOT NULL, " +
                    "`priority` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, " +
                    "`isBlacklist` INTEGER NOT NULL",
                indices = listOf(listOf("accountId", "priority")),
            ),
            Table(
                "core_filter_condition",
                "$ID, `filterId` INTEGER NOT NULL, `field` TEXT NOT NULL, `matchType` TEXT NOT NULL, `values` TEXT NOT NULL",
                foreignKeys = listOf(cascadeTo("core_email_filter", "filterId")),
                indices = listOf(listOf("filterId")),
            ),
            Table(
                "core_address",
                "`email` TEXT NOT NULL, `name` TEXT, `accountId` TEXT NOT NULL",
                listOf("accountId", "email"),
            ),
            Table(
                "core_snooze",
                "$ID, `accountId` TEXT NOT NULL, `snoozeUntil` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL",
                indices = listOf(listOf("accountId"), listOf("snoozeUntil")),
            ),
            Table(
                "core_snooze_message",
                "`snoozeId` INTEGER NOT NULL, `messageId` INTEGER NOT NULL",
                listOf("snoozeId", "messageId"),
                listOf(cascadeTo("core_snooze", "snoozeId"), cascadeTo("core_message", "messageId")),
            ),
        )

        /**
         * Both halves of the UNION ALL give ten message columns before i.*, so their columns line
         * up; a ghost has uid and uidValidity 0 and modSeq NULL. The inner joins leave out any row
         * whose header is not in core_message_info.
         */
        const val MAIL_DATA_VIEW = "CREATE VIEW `mail_data` AS " +
            "SELECT m.id, m.accountId, m.folder, m.uid, m.uidValidity, m.modSeq, m.flags, m.bccAddr, m.msgHeaderId, " +
            "m.status, i.* FROM core_message m JOIN core_message_info i ON i.msgId = m.msgHeaderId " +
            "UNION ALL SELECT -p.id, p.accountId, p.folder, 0, 0, NULL, p.flags, p.bccAddr, p.msgHeaderId, " +
            "p.status, i.* FROM core_message_pending p JOIN core_message_info i ON i.msgId = p.msgHeaderId"
    }
}

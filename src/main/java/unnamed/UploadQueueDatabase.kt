/*
 * Defines a two-table Room database by hand: the open delegate creates the tables and records the
 * identity hash, the invalidation tracker watches both tables so that queries on them can be
 * observed, and clearing empties the same two. TABLES is the one list that dropping, tracking and
 * clearing share, so a new table belongs there and in createAllTables.
 */
package unnamed

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Room database of what waits to be uploaded: the login traces ([LoginTraceRepository]) and the
 * contributed server configs ([ConfigContributionDao]). Written by hand in the shape Room generates.
 */
class UploadQueueDatabase : RoomDatabase() {

    /**
     * Version 1, with the same hash as both identity and legacy hash; onValidateSchema always
     * passes, so the tables' shape is never compared on open.
     */
    override fun createOpenDelegate() = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
        override fun createAllTables(connection: SQLiteConnection) {
            connection.execSQL("CREATE TABLE IF NOT EXISTS `login_trace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `payload` TEXT NOT NULL)")
            connection.execSQL("CREATE TABLE IF NOT EXISTS `config_contribution` (`domain` TEXT NOT NULL, `incomingHost` TEXT, `incomingPort` INTEGER NOT NULL, `outgoingHost` TEXT, `outgoingPort` INTEGER NOT NULL, PRIMARY KEY(`domain`))")
            connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE keeps a single master row, which holds the hash that Room checks
            // when opening.
            connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
        }

        override fun dropAllTables(connection: SQLiteConnection) {
            TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
        }

        override fun onCreate(connection: SQLiteConnection) {}

        // Starts the invalidation tracker on every open, so observers of the two tables hear of
        // writes.
        override fun onOpen(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

        override fun onPreMigrate(connection: SQLiteConnection) {}

        override fun onPostMigrate(connection: SQLiteConnection) {}

        override fun onValidateSchema(connection: SQLiteConnection) = ValidationResult(true, null)
    }

    override fun createInvalidationTracker() = InvalidationTracker(this, *TABLES)

    override fun clearAllTables() = performClear(false, *TABLES)

    private companion object {
        const val IDENTITY_HASH = "upload_queue_1"
        val TABLES = arrayOf("login_trace", "config_contribution")
    }
}

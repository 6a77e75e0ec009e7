/*
 * Checks that a version 1 database is migrated up to version 4 when it is reopened, without losing
 * its rows. The test lets the helper database create the file, closes it, and then uses a raw
 * SQLite connection to drop the migrated columns, insert rows and set the stored version to 1.
 * `openDb()` then reopens the file, so the migrations run there. The assertions read the result
 * back both through the account functions and through a raw query.
 */
package com.obralix.coremail.db

import android.database.sqlite.SQLiteDatabase
import com.obralix.coremail.db.dao.DbManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreMailMigrationTest : CoreMailDbTestBase() {

    @Test
    fun versionOneDatabaseMigratesToFourAndKeepsItsRows() = runBlocking(Dispatchers.IO) {
        // A first query opens the database, so core-mail.db exists on disk with the current schema
        // before the raw connection opens it by path.
        db.accountFuncs.listAll()
        // Closed so the raw connection below works on the file alone, and `openDb()` later opens
        // it afresh.
        db.database.close()
        // Turn the file into a version 1 database: without the columns migrations 1 to 4 add.
        SQLiteDatabase.openDatabase(context.getDatabasePath("core-mail.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("ALTER TABLE core_account_extends DROP COLUMN isQuickReplyEnabled")
            it.execSQL("ALTER TABLE core_account DROP COLUMN devicePrivateKey")
            it.execSQL("ALTER TABLE core_account DROP COLUMN publicKey")
            val columns = "email, loginEmail, authType, imapHost, imapPort, imapSecurity, smtpHost, smtpPort, smtpSecurity, " +
                "supportsCondStore, isGmail, createdAt, lastSyncAt, status, flags, localPrivateKey, localPublicKey"
            // Row a@x stores localPrivateKey as the blob X'01'; row b@x stores it as the text
            // 'key'. That difference decides which row keeps its public key in the last assertion.
            it.execSQL("INSERT INTO core_account ($columns) VALUES ('a@x', 'a@x', 'P', 'h', 1, 0, 'h', 2, 0, 0, 0, 1, 0, 'OK', 0, X'01', 'pub-a')")
            it.execSQL("INSERT INTO core_account ($columns) VALUES ('b@x', 'b@x', 'P', 'h', 1, 0, 'h', 2, 0, 0, 0, 2, 0, 'OK', 0, 'key', 'pub-b')")
            it.execSQL("INSERT INTO core_account_extends (email, signature) VALUES ('a@x', '-- a')")
            // Sets SQLite's user_version, which the reopening code compares against the current
            // version to choose which migrations to run.
            it.version = 1
        }
        // The migrations from 1 run here, on the reopened file.
        openDb()
        assertEquals(listOf("a@x", "b@x"), db.accountFuncs.listAll().map { it.email })
        // Only a@x was given an extends row, so this read proves the signature survived the column
        // drop and the migration.
        assertEquals("-- a", db.accountExtendsFuncs.getSignature("a@x"))
        // Only accounts whose private key was a blob take their public key over.
        db.database.query("SELECT email, publicKey, devicePrivateKey FROM core_account ORDER BY email", arrayOf()).use {
            val rows = generateSequence { if (it.moveToNext()) listOf(it.getString(0), it.getString(1), it.getString(2)) else null }.toList()
            // The added columns read back as empty strings, not null. devicePrivateKey is "" for
            // both rows, and b@x, with its text key, gets "" as its publicKey.
            assertEquals(listOf(listOf("a@x", "pub-a", ""), listOf("b@x", "", "")), rows)
        }
    }
}

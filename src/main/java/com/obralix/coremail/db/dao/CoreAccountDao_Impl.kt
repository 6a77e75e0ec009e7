/*
 * Maps CoreAccount objects to and from rows of the core_account SQLite table through Room's
 * connection API. Full-row writes go through two statement adapters built once in init; they bind
 * the entity's sixteen properties in a fixed column order. Narrower writes use single-column
 * UPDATE or DELETE statements matched on the email column. Every write runs in its own transaction
 * through performSuspending. Reads prepare a statement, look up column positions by name, and
 * rebuild each CoreAccount field by field, turning stored integers back into Int and Boolean
 * values. observeAll wraps that mapping in a Flow that re-queries when core_account changes, while
 * listAll and findByEmail run their query once.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreAccount
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CoreAccountDao_Impl(
  __db: RoomDatabase,
) : CoreAccountDao() {
  /**
   * Database handle passed to every performSuspending and createFlow call, which take a connection
   * from it for the duration of one block.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert, so the INSERT text and its binding order are
   * defined in one place.
   */
  private val __insertAdapterOfCoreAccount: EntityInsertAdapter<CoreAccount>

  /**
   * Built once in init; its bind order must match the SET list and then the WHERE placeholder of
   * its query.
   */
  private val __updateAdapterOfCoreAccount: EntityDeleteOrUpdateAdapter<CoreAccount>
  init {
    this.__db = __db
    this.__insertAdapterOfCoreAccount = object : EntityInsertAdapter<CoreAccount>() {
      // OR ABORT means a row that breaks a table constraint stops the statement, and SQLite's
      // error reaches the caller as an exception instead of the row being replaced or skipped.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `core_account` (`email`,`loginEmail`,`displayName`,`authType`,`imapHost`,`imapPort`,`imapSecurity`,`smtpHost`,`smtpPort`,`smtpSecurity`,`supportsCondStore`,`isGmail`,`createdAt`,`lastSyncAt`,`status`,`flags`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list above, so adding a column means
      // shifting every later index in both adapters.
      protected override fun bind(statement: SQLiteStatement, entity: CoreAccount) {
        statement.bindText(1, entity.email)
        statement.bindText(2, entity.loginEmail)
        val _tmpDisplayName: String? = entity.displayName
        // displayName is the only nullable property here, so it alone needs an explicit NULL bind;
        // every other text bind expects a non-null value.
        if (_tmpDisplayName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDisplayName)
        }
        statement.bindText(4, entity.authType)
        statement.bindText(5, entity.imapHost)
        // Ports and security values are Int in the entity but SQLite stores integers as 64-bit, so
        // they widen to Long on the way in and narrow back with toInt on read.
        statement.bindLong(6, entity.imapPort.toLong())
        statement.bindLong(7, entity.imapSecurity.toLong())
        statement.bindText(8, entity.smtpHost)
        statement.bindLong(9, entity.smtpPort.toLong())
        statement.bindLong(10, entity.smtpSecurity.toLong())
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readers treat any
        // nonzero value as true.
        val _tmp: Int = if (entity.supportsCondStore) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        val _tmp_1: Int = if (entity.isGmail) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        // Timestamps are already Long, so they bind without conversion.
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.lastSyncAt)
        statement.bindText(15, entity.status)
        statement.bindLong(16, entity.flags.toLong())
      }
    }
    this.__updateAdapterOfCoreAccount = object : EntityDeleteOrUpdateAdapter<CoreAccount>() {
      // SET rewrites every column and WHERE matches on email; a row that no longer exists updates
      // nothing and raises no error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `core_account` SET `email` = ?,`loginEmail` = ?,`displayName` = ?,`authType` = ?,`imapHost` = ?,`imapPort` = ?,`imapSecurity` = ?,`smtpHost` = ?,`smtpPort` = ?,`smtpSecurity` = ?,`supportsCondStore` = ?,`isGmail` = ?,`createdAt` = ?,`lastSyncAt` = ?,`status` = ?,`flags` = ? WHERE `email` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CoreAccount) {
        statement.bindText(1, entity.email)
        statement.bindText(2, entity.loginEmail)
        val _tmpDisplayName: String? = entity.displayName
        if (_tmpDisplayName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDisplayName)
        }
        statement.bindText(4, entity.authType)
        statement.bindText(5, entity.imapHost)
        statement.bindLong(6, entity.imapPort.toLong())
        statement.bindLong(7, entity.imapSecurity.toLong())
        statement.bindText(8, entity.smtpHost)
        statement.bindLong(9, entity.smtpPort.toLong())
        statement.bindLong(10, entity.smtpSecurity.toLong())
        val _tmp: Int = if (entity.supportsCondStore) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        val _tmp_1: Int = if (entity.isGmail) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.lastSyncAt)
        statement.bindText(15, entity.status)
        statement.bindLong(16, entity.flags.toLong())
        // The 17th placeholder is the WHERE key, and it takes the same email as the SET clause. An
        // entity with email "a@x" therefore only changes the row already keyed "a@x", so the email
        // itself can't be renamed through update.
        statement.bindText(17, entity.email)
      }
    }
  }

  /**
   * Passing false and true asks for a writable connection inside a transaction, so a failed insert
   * leaves no partial change behind.
   */
  public override suspend fun insert(account: CoreAccount): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCoreAccount.insert(_connection, account)
  }

  /**
   * handle returns the number of rows changed, but this method returns Unit, so callers can't tell
   * whether a row matched.
   */
  public override suspend fun update(account: CoreAccount): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfCoreAccount.handle(_connection, account)
  }

  /**
   * Returns null when no row has this email; LIMIT 1 stops reading after the first match.
   */
  public override suspend fun findByEmail(email: String): CoreAccount? {
    val _sql: String = "SELECT * FROM core_account WHERE email = ? LIMIT 1"
    // Passing true and false asks for a read-only connection without a transaction, which is
    // enough for a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, email)
        // Positions are found by name rather than assumed from SELECT *, so column order in the
        // table doesn't matter; a missing column makes getColumnIndexOrThrow throw before any row
        // is read.
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfLoginEmail: Int = getColumnIndexOrThrow(_stmt, "loginEmail")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfAuthType: Int = getColumnIndexOrThrow(_stmt, "authType")
        val _columnIndexOfImapHost: Int = getColumnIndexOrThrow(_stmt, "imapHost")
        val _columnIndexOfImapPort: Int = getColumnIndexOrThrow(_stmt, "imapPort")
        val _columnIndexOfImapSecurity: Int = getColumnIndexOrThrow(_stmt, "imapSecurity")
        val _columnIndexOfSmtpHost: Int = getColumnIndexOrThrow(_stmt, "smtpHost")
        val _columnIndexOfSmtpPort: Int = getColumnIndexOrThrow(_stmt, "smtpPort")
        val _columnIndexOfSmtpSecurity: Int = getColumnIndexOrThrow(_stmt, "smtpSecurity")
        val _columnIndexOfSupportsCondStore: Int = getColumnIndexOrThrow(_stmt, "supportsCondStore")
        val _columnIndexOfIsGmail: Int = getColumnIndexOrThrow(_stmt, "isGmail")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _result: CoreAccount?
        if (_stmt.step()) {
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpLoginEmail: String
          _tmpLoginEmail = _stmt.getText(_columnIndexOfLoginEmail)
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpAuthType: String
          _tmpAuthType = _stmt.getText(_columnIndexOfAuthType)
          val _tmpImapHost: String
          _tmpImapHost = _stmt.getText(_columnIndexOfImapHost)
          val _tmpImapPort: Int
          // toInt keeps only the low 32 bits of the stored Long. Port values like 993 or 587
          // round-trip unchanged.
          _tmpImapPort = _stmt.getLong(_columnIndexOfImapPort).toInt()
          val _tmpImapSecurity: Int
          _tmpImapSecurity = _stmt.getLong(_columnIndexOfImapSecurity).toInt()
          val _tmpSmtpHost: String
          _tmpSmtpHost = _stmt.getText(_columnIndexOfSmtpHost)
          val _tmpSmtpPort: Int
          _tmpSmtpPort = _stmt.getLong(_columnIndexOfSmtpPort).toInt()
          val _tmpSmtpSecurity: Int
          _tmpSmtpSecurity = _stmt.getLong(_columnIndexOfSmtpSecurity).toInt()
          val _tmpSupportsCondStore: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSupportsCondStore).toInt()
          // Any nonzero value reads as true. A stored 2 gives true, and only 0 gives false.
          _tmpSupportsCondStore = _tmp != 0
          val _tmpIsGmail: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGmail).toInt()
          _tmpIsGmail = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFlags: Int
          _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
          _result = CoreAccount(_tmpEmail,_tmpLoginEmail,_tmpDisplayName,_tmpAuthType,_tmpImapHost,_tmpImapPort,_tmpImapSecurity,_tmpSmtpHost,_tmpSmtpPort,_tmpSmtpSecurity,_tmpSupportsCondStore,_tmpIsGmail,_tmpCreatedAt,_tmpLastSyncAt,_tmpStatus,_tmpFlags)
        } else {
          _result = null
        }
        // Returns from the performSuspending lambda, not from findByEmail, so the finally block
        // below still runs before the value leaves.
        return@performSuspending _result
      } finally {
        // Closes the statement even when binding, a column lookup or a read throws, so it isn't
        // left open on the pooled connection.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the whole table ordered by creation time and emits again after each write to
   * core_account; an empty table gives an empty list.
   */
  public override fun observeAll(): Flow<List<CoreAccount>> {
    val _sql: String = "SELECT * FROM core_account ORDER BY createdAt ASC"
    // The array names the tables whose invalidation re-runs this block; false means the query runs
    // without a transaction.
    return createFlow(__db, false, arrayOf("core_account")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfLoginEmail: Int = getColumnIndexOrThrow(_stmt, "loginEmail")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfAuthType: Int = getColumnIndexOrThrow(_stmt, "authType")
        val _columnIndexOfImapHost: Int = getColumnIndexOrThrow(_stmt, "imapHost")
        val _columnIndexOfImapPort: Int = getColumnIndexOrThrow(_stmt, "imapPort")
        val _columnIndexOfImapSecurity: Int = getColumnIndexOrThrow(_stmt, "imapSecurity")
        val _columnIndexOfSmtpHost: Int = getColumnIndexOrThrow(_stmt, "smtpHost")
        val _columnIndexOfSmtpPort: Int = getColumnIndexOrThrow(_stmt, "smtpPort")
        val _columnIndexOfSmtpSecurity: Int = getColumnIndexOrThrow(_stmt, "smtpSecurity")
        val _columnIndexOfSupportsCondStore: Int = getColumnIndexOrThrow(_stmt, "supportsCondStore")
        val _columnIndexOfIsGmail: Int = getColumnIndexOrThrow(_stmt, "isGmail")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        // A fresh list is built on each run, so every emission is a separate snapshot and earlier
        // emissions are never changed.
        val _result: MutableList<CoreAccount> = mutableListOf()
        // One CoreAccount is added per row, in the ORDER BY createdAt ASC order; rows with equal
        // createdAt have no defined relative order.
        while (_stmt.step()) {
          val _item: CoreAccount
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpLoginEmail: String
          _tmpLoginEmail = _stmt.getText(_columnIndexOfLoginEmail)
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpAuthType: String
          _tmpAuthType = _stmt.getText(_columnIndexOfAuthType)
          val _tmpImapHost: String
          _tmpImapHost = _stmt.getText(_columnIndexOfImapHost)
          val _tmpImapPort: Int
          _tmpImapPort = _stmt.getLong(_columnIndexOfImapPort).toInt()
          val _tmpImapSecurity: Int
          _tmpImapSecurity = _stmt.getLong(_columnIndexOfImapSecurity).toInt()
          val _tmpSmtpHost: String
          _tmpSmtpHost = _stmt.getText(_columnIndexOfSmtpHost)
          val _tmpSmtpPort: Int
          _tmpSmtpPort = _stmt.getLong(_columnIndexOfSmtpPort).toInt()
          val _tmpSmtpSecurity: Int
          _tmpSmtpSecurity = _stmt.getLong(_columnIndexOfSmtpSecurity).toInt()
          val _tmpSupportsCondStore: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSupportsCondStore).toInt()
          _tmpSupportsCondStore = _tmp != 0
          val _tmpIsGmail: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGmail).toInt()
          _tmpIsGmail = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFlags: Int
          _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
          _item =
              CoreAccount(_tmpEmail,_tmpLoginEmail,_tmpDisplayName,_tmpAuthType,_tmpImapHost,_tmpImapPort,_tmpImapSecurity,_tmpSmtpHost,_tmpSmtpPort,_tmpSmtpSecurity,_tmpSupportsCondStore,_tmpIsGmail,_tmpCreatedAt,_tmpLastSyncAt,_tmpStatus,_tmpFlags)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as observeAll, but runs once and suspends until the list is ready.
   */
  public override suspend fun listAll(): List<CoreAccount> {
    val _sql: String = "SELECT * FROM core_account ORDER BY createdAt ASC"
    // Uses a read-only connection and no transaction, just like findByEmail.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfLoginEmail: Int = getColumnIndexOrThrow(_stmt, "loginEmail")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfAuthType: Int = getColumnIndexOrThrow(_stmt, "authType")
        val _columnIndexOfImapHost: Int = getColumnIndexOrThrow(_stmt, "imapHost")
        val _columnIndexOfImapPort: Int = getColumnIndexOrThrow(_stmt, "imapPort")
        val _columnIndexOfImapSecurity: Int = getColumnIndexOrThrow(_stmt, "imapSecurity")
        val _columnIndexOfSmtpHost: Int = getColumnIndexOrThrow(_stmt, "smtpHost")
        val _columnIndexOfSmtpPort: Int = getColumnIndexOrThrow(_stmt, "smtpPort")
        val _columnIndexOfSmtpSecurity: Int = getColumnIndexOrThrow(_stmt, "smtpSecurity")
        val _columnIndexOfSupportsCondStore: Int = getColumnIndexOrThrow(_stmt, "supportsCondStore")
        val _columnIndexOfIsGmail: Int = getColumnIndexOrThrow(_stmt, "isGmail")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _result: MutableList<CoreAccount> = mutableListOf()
        while (_stmt.step()) {
          val _item: CoreAccount
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpLoginEmail: String
          _tmpLoginEmail = _stmt.getText(_columnIndexOfLoginEmail)
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpAuthType: String
          _tmpAuthType = _stmt.getText(_columnIndexOfAuthType)
          val _tmpImapHost: String
          _tmpImapHost = _stmt.getText(_columnIndexOfImapHost)
          val _tmpImapPort: Int
          _tmpImapPort = _stmt.getLong(_columnIndexOfImapPort).toInt()
          val _tmpImapSecurity: Int
          _tmpImapSecurity = _stmt.getLong(_columnIndexOfImapSecurity).toInt()
          val _tmpSmtpHost: String
          _tmpSmtpHost = _stmt.getText(_columnIndexOfSmtpHost)
          val _tmpSmtpPort: Int
          _tmpSmtpPort = _stmt.getLong(_columnIndexOfSmtpPort).toInt()
          val _tmpSmtpSecurity: Int
          _tmpSmtpSecurity = _stmt.getLong(_columnIndexOfSmtpSecurity).toInt()
          val _tmpSupportsCondStore: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSupportsCondStore).toInt()
          _tmpSupportsCondStore = _tmp != 0
          val _tmpIsGmail: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsGmail).toInt()
          _tmpIsGmail = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFlags: Int
          _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
          _item =
              CoreAccount(_tmpEmail,_tmpLoginEmail,_tmpDisplayName,_tmpAuthType,_tmpImapHost,_tmpImapPort,_tmpImapSecurity,_tmpSmtpHost,_tmpSmtpPort,_tmpSmtpSecurity,_tmpSupportsCondStore,_tmpIsGmail,_tmpCreatedAt,_tmpLastSyncAt,_tmpStatus,_tmpFlags)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only lastSyncAt. Each setter here runs in its own transaction, so calling several in a
   * row isn't atomic as a group.
   */
  public override suspend fun setLastSyncAt(email: String, timestamp: Long): Unit {
    val _sql: String = "UPDATE core_account SET lastSyncAt = ? WHERE email = ?"
    // Passing false and true gives a writable connection inside a transaction that commits when
    // the block returns.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindText(_argIndex, email)
        // For an UPDATE, one step call runs the statement to completion; if no row matches the
        // email, nothing changes and no error is raised.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Passing null clears the stored name; findByEmail and the list queries then read it back as
   * null.
   */
  public override suspend fun setDisplayName(email: String, displayName: String?): Unit {
    val _sql: String = "UPDATE core_account SET displayName = ? WHERE email = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null displayName is bound as SQL NULL rather than as text, so the column ends up truly
        // empty.
        if (displayName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, displayName)
        }
        _argIndex = 2
        _stmt.bindText(_argIndex, email)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites createdAt, which is the sort key for observeAll and listAll, so it can move the
   * account within those lists.
   */
  public override suspend fun updateCreatedAt(email: String, createdAt: Long): Unit {
    val _sql: String = "UPDATE core_account SET createdAt = ? WHERE email = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, email)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores status as given, with no check against a fixed set of values.
   */
  public override suspend fun setStatus(email: String, status: String): Unit {
    val _sql: String = "UPDATE core_account SET status = ? WHERE email = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindText(_argIndex, email)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearFlags(email: String, flag: Int): Unit {
    // Clears only the bits set in flag and leaves the rest. With flags 11 (binary 1011) and flag 2
    // (0010), the row becomes 11 AND NOT 2 = 9 (1001). A flag of 0 leaves flags unchanged.
    val _sql: String = "UPDATE core_account SET flags = flags & ~? WHERE email = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The mask is widened to Long so the bitwise NOT and AND run on SQLite's 64-bit integers.
        _stmt.bindLong(_argIndex, flag.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, email)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row matched by email; a missing email deletes nothing and doesn't throw.
   */
  public override suspend fun delete(email: String): Unit {
    val _sql: String = "DELETE FROM core_account WHERE email = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, email)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column here binds straight to text or integer, so no
     * type converter class is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

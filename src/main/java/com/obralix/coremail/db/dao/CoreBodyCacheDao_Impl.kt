/*
 * Implements the body-cache DAO against a RoomDatabase by preparing each SQL statement, binding
 * its arguments by position and reading rows back into CoreBodyCache objects. Writes (upsert,
 * delete, touch, setPinned) run through performSuspending as writable calls inside a transaction.
 * Reads (get, totalSizeBytes, oldestUnpinned, externalPathsForOrphans) run read-only without one.
 * The only state is the database and an insert adapter built once in init and shared by every
 * upsert. Each statement is closed after use, by a finally block or by use, so a failing step or a
 * missing column still releases it.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obralix.coremail.db.entity.CoreBodyCache

import kotlin.reflect.KClass

public class CoreBodyCacheDao_Impl(
  __db: RoomDatabase,
) : CoreBodyCacheDao() {
  private val __db: RoomDatabase

  private val __insertAdapterOfCoreBodyCache: EntityInsertAdapter<CoreBodyCache>
  init {
    this.__db = __db
    // The adapter pairs the INSERT OR REPLACE text with bind, which must fill placeholders 1 to 10
    // in the same column order the query lists, so adding a column means changing both.
    this.__insertAdapterOfCoreBodyCache = object : EntityInsertAdapter<CoreBodyCache>() {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `core_body_cache` (`messageHeaderId`,`html`,`plain`,`inlineFiles`,`externalPath`,`sizeBytes`,`fetchedAt`,`pinned`,`lastAccessAt`,`bodyMimeType`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Nullable fields (html, plain, externalPath) bind SQL NULL when absent, and the other
      // fields are bound directly.
      public override fun bind(statement: SQLiteStatement, entity: CoreBodyCache) {
        statement.bindText(1, entity.messageHeaderId)
        val _tmpHtml: String? = entity.html
        if (_tmpHtml == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpHtml)
        }
        val _tmpPlain: String? = entity.plain
        if (_tmpPlain == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPlain)
        }
        statement.bindText(4, entity.inlineFiles)
        val _tmpExternalPath: String? = entity.externalPath
        if (_tmpExternalPath == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpExternalPath)
        }
        statement.bindLong(6, entity.sizeBytes)
        statement.bindLong(7, entity.fetchedAt)
        // SQLite has no boolean type, so pinned is stored as 1 or 0, which matches the pinned = 0
        // filter in oldestUnpinned.
        val _tmp: Int = if (entity.pinned) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.lastAccessAt)
        statement.bindText(10, entity.bodyMimeType)
      }
    }
  }

  /**
   * Writable call in a transaction; the adapter's replace overwrites a row that conflicts on a key
   * instead of raising a constraint error.
   */
  override suspend fun upsert(cache: CoreBodyCache): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCoreBodyCache.insert(_connection, cache)
  }

  override suspend fun get(messageHeaderId: String): CoreBodyCache? {
    val _sql: String = "SELECT * FROM core_body_cache WHERE messageHeaderId = ?"
    // Read-only and without a transaction; at most the first row is read, and null is returned
    // when the id has no row.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, messageHeaderId)
        // Columns are looked up by name, not position, so their order in the table does not
        // matter, but a renamed or missing column throws here before any row is read.
        val _columnIndexOfMessageHeaderId: Int =
            getColumnIndexOrThrow(_stmt, "messageHeaderId")
        val _columnIndexOfHtml: Int = getColumnIndexOrThrow(_stmt, "html")
        val _columnIndexOfPlain: Int = getColumnIndexOrThrow(_stmt, "plain")
        val _columnIndexOfInlineFiles: Int = getColumnIndexOrThrow(_stmt, "inlineFiles")
        val _columnIndexOfExternalPath: Int = getColumnIndexOrThrow(_stmt, "externalPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfLastAccessAt: Int = getColumnIndexOrThrow(_stmt, "lastAccessAt")
        val _columnIndexOfBodyMimeType: Int = getColumnIndexOrThrow(_stmt, "bodyMimeType")
        val _result: CoreBodyCache?
        if (_stmt.step()) {
          val _tmpMessageHeaderId: String
          _tmpMessageHeaderId = _stmt.getText(_columnIndexOfMessageHeaderId)
          val _tmpHtml: String?
          if (_stmt.isNull(_columnIndexOfHtml)) {
            _tmpHtml = null
          } else {
            _tmpHtml = _stmt.getText(_columnIndexOfHtml)
          }
          val _tmpPlain: String?
          if (_stmt.isNull(_columnIndexOfPlain)) {
            _tmpPlain = null
          } else {
            _tmpPlain = _stmt.getText(_columnIndexOfPlain)
          }
          val _tmpInlineFiles: String
          _tmpInlineFiles = _stmt.getText(_columnIndexOfInlineFiles)
          val _tmpExternalPath: String?
          if (_stmt.isNull(_columnIndexOfExternalPath)) {
            _tmpExternalPath = null
          } else {
            _tmpExternalPath = _stmt.getText(_columnIndexOfExternalPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          val _tmpPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPinned).toInt()
          // Any non-zero stored value counts as pinned: 1 gives true and 0 gives false.
          _tmpPinned = _tmp != 0
          val _tmpLastAccessAt: Long
          _tmpLastAccessAt = _stmt.getLong(_columnIndexOfLastAccessAt)
          val _tmpBodyMimeType: String
          _tmpBodyMimeType = _stmt.getText(_columnIndexOfBodyMimeType)
          _result =
              CoreBodyCache(_tmpMessageHeaderId,_tmpHtml,_tmpPlain,_tmpInlineFiles,_tmpExternalPath,_tmpSizeBytes,_tmpFetchedAt,_tmpPinned,_tmpLastAccessAt,_tmpBodyMimeType)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun delete(messageHeaderId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM core_body_cache WHERE messageHeaderId = ?"
    // use closes the statement even when step throws; deleting an id with no row changes nothing
    // and raises no error.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, messageHeaderId)
      _stmt.step()
    }
  }

  /**
   * COALESCE turns the NULL that SUM gives on an empty table into 0, so an empty cache reports 0
   * bytes.
   */
  override suspend fun totalSizeBytes(): Long = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(SUM(sizeBytes), 0) FROM core_body_cache"
    _connection.prepare(_sql).use { _stmt ->
      val _result: Long
      // An aggregate query always yields one row, so the else branch is only a fallback that also
      // returns 0.
      if (_stmt.step()) {
        val _tmp: Long
        _tmp = _stmt.getLong(0)
        _result = _tmp
      } else {
        _result = 0L
      }
      _result
    }
  }

  /**
   * Returns unpinned rows accessed strictly before cutoff, least recently accessed first, and at
   * most limit of them. For example, with cutoff 1000, limit 5 and unpinned rows at 500, 800 and
   * 1000, it returns the rows at 500 then 800, because 1000 is not below the cutoff.
   */
  override suspend fun oldestUnpinned(limit: Int, cutoff: Long): List<CoreBodyCache> {
    val _sql: String =
        "SELECT * FROM core_body_cache\n           WHERE pinned = 0 AND lastAccessAt < ?\n           ORDER BY lastAccessAt ASC\n           LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are bound in the order they appear in the SQL: cutoff first, then limit.
        _stmt.bindLong(_argIndex, cutoff)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfMessageHeaderId: Int =
            getColumnIndexOrThrow(_stmt, "messageHeaderId")
        val _columnIndexOfHtml: Int = getColumnIndexOrThrow(_stmt, "html")
        val _columnIndexOfPlain: Int = getColumnIndexOrThrow(_stmt, "plain")
        val _columnIndexOfInlineFiles: Int = getColumnIndexOrThrow(_stmt, "inlineFiles")
        val _columnIndexOfExternalPath: Int = getColumnIndexOrThrow(_stmt, "externalPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfLastAccessAt: Int = getColumnIndexOrThrow(_stmt, "lastAccessAt")
        val _columnIndexOfBodyMimeType: Int = getColumnIndexOrThrow(_stmt, "bodyMimeType")
        val _result: MutableList<CoreBodyCache> = mutableListOf()
        // Each step advances one row; when nothing matches, the list comes back empty rather than
        // null.
        while (_stmt.step()) {
          val _item: CoreBodyCache
          val _tmpMessageHeaderId: String
          _tmpMessageHeaderId = _stmt.getText(_columnIndexOfMessageHeaderId)
          val _tmpHtml: String?
          if (_stmt.isNull(_columnIndexOfHtml)) {
            _tmpHtml = null
          } else {
            _tmpHtml = _stmt.getText(_columnIndexOfHtml)
          }
          val _tmpPlain: String?
          if (_stmt.isNull(_columnIndexOfPlain)) {
            _tmpPlain = null
          } else {
            _tmpPlain = _stmt.getText(_columnIndexOfPlain)
          }
          val _tmpInlineFiles: String
          _tmpInlineFiles = _stmt.getText(_columnIndexOfInlineFiles)
          val _tmpExternalPath: String?
          if (_stmt.isNull(_columnIndexOfExternalPath)) {
            _tmpExternalPath = null
          } else {
            _tmpExternalPath = _stmt.getText(_columnIndexOfExternalPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          val _tmpPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp != 0
          val _tmpLastAccessAt: Long
          _tmpLastAccessAt = _stmt.getLong(_columnIndexOfLastAccessAt)
          val _tmpBodyMimeType: String
          _tmpBodyMimeType = _stmt.getText(_columnIndexOfBodyMimeType)
          _item =
              CoreBodyCache(_tmpMessageHeaderId,_tmpHtml,_tmpPlain,_tmpInlineFiles,_tmpExternalPath,_tmpSizeBytes,_tmpFetchedAt,_tmpPinned,_tmpLastAccessAt,_tmpBodyMimeType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only lastAccessAt changes; an id with no row updates nothing, so touch cannot create an entry.
   */
  override suspend fun touch(messageHeaderId: String, timestamp: Long): Unit
      = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE core_body_cache SET lastAccessAt = ? WHERE messageHeaderId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindText(_argIndex, messageHeaderId)
      _stmt.step()
    }
  }

  /**
   * Like touch, this affects zero rows when the id is absent; the pin state then stays as set
   * until this call runs again or a later upsert replaces the row.
   */
  override suspend fun setPinned(messageHeaderId: String, pinned: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE core_body_cache SET pinned = ? WHERE messageHeaderId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Same 1/0 encoding the insert adapter uses for pinned.
      val _tmp: Int = if (pinned) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, messageHeaderId)
      _stmt.step()
    }
  }

  /**
   * Lists the paths of rows that have an externalPath and whose messageHeaderId matches no
   * msgHeaderId in core_message. Rows without a path are skipped, and the files themselves are not
   * touched here.
   */
  override suspend fun externalPathsForOrphans(): List<String> {
    val _sql: String =
        "SELECT externalPath FROM core_body_cache\n           WHERE externalPath IS NOT NULL\n           AND messageHeaderId NOT IN (SELECT DISTINCT msgHeaderId FROM core_message)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is the only selected column, externalPath, and the WHERE clause keeps it
          // non-null.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps to String, Long or Boolean, and none of these needs a type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Stores and queries cached attachment records in the core_attachment_cache table through a
 * RoomDatabase, one row per account, message header and part. Every method prepares one SQL
 * statement on a connection from performSuspending. It binds arguments by 1-based position in
 * placeholder order, steps the statement, and closes it in a finally block, so a failing bind or
 * step still releases it. Writes ask for a writable connection inside a transaction, and reads ask
 * for a read-only one without a transaction. Rows become CoreAttachmentCache objects with cid read
 * as nullable and the two flags stored as 1 or 0.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreAttachmentCache
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class CoreAttachmentCacheDao_Impl(
    __db: RoomDatabase,
) : CoreAttachmentCacheDao() {
  /**
   * The database every method draws its connections from; it is set once in init.
   */
  private val db: RoomDatabase

  /**
   * Holds the INSERT OR REPLACE text and its binder; it is built once in init and reused by each
   * upsert.
   */
  private val insertAdapter: EntityInsertAdapter<CoreAttachmentCache>

  init {
    this.db = __db
    // The adapter object keeps the insert SQL and its binder together, so insertAndReturnId can
    // prepare the statement and bind each entity without rebuilding either.
    this.insertAdapter = object : EntityInsertAdapter<CoreAttachmentCache>() {
      // INSERT OR REPLACE deletes any existing row that clashes with a uniqueness constraint of
      // the table and writes the new row in its place. nullif(?, 0) sends an id of 0 as NULL, so a
      // fresh entity with id 0 does not store the literal key 0.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `core_attachment_cache` (`id`,`accountId`,`msgHeaderId`,`partId`,`cid`,`mimeType`,`fileName`,`localPath`,`sizeBytes`,`isInline`,`pinned`,`fetchedAt`,`lastAccessAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CoreAttachmentCache) {
        // Bind positions 1 to 13 must follow the column list above in order; adding a column means
        // adding it to the query and shifting every index after it.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.accountId)
        statement.bindText(3, entity.msgHeaderId)
        statement.bindText(4, entity.partId)
        // cid is the only nullable field, so it alone needs a NULL branch; every other text column
        // is bound directly.
        val _tmpCid: String? = entity.cid
        if (_tmpCid == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCid)
        }
        statement.bindText(6, entity.mimeType)
        statement.bindText(7, entity.fileName)
        statement.bindText(8, entity.localPath)
        statement.bindLong(9, entity.sizeBytes)
        // Booleans are stored as integers, with true as 1 and false as 0; the readers below treat
        // any nonzero value as true.
        val _tmp: Int = if (entity.isInline) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.pinned) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        // fetchedAt and lastAccessAt are bound as plain longs in whatever unit callers pass, and
        // oldestUnpinned compares lastAccessAt against its cutoff in that same unit.
        statement.bindLong(12, entity.fetchedAt)
        statement.bindLong(13, entity.lastAccessAt)
      }
    }
  }

  /**
   * Returns the row id that insertAndReturnId reports for the written row; the arguments false,
   * true ask for a writable connection inside a transaction.
   */
  public override suspend fun upsert(item: CoreAttachmentCache): Long = performSuspending(db, false, true) { _connection ->
    insertAdapter.insertAndReturnId(_connection, item)
  }

  /**
   * Removes at most one row, matched by id; an unknown id deletes nothing and raises no error.
   */
  public override suspend fun delete(id: Long) {
    val _stmtSql: String = "DELETE FROM core_attachment_cache WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // A single step runs the DELETE to completion; it yields no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The IN list gets one placeholder per element, so for three ids the SQL reads IN (?,?,?) and
   * the loop binds positions 1 to 3 in the collection's iteration order. SQLite accepts an empty
   * list here, and it matches no row.
   */
  public override suspend fun deleteByIds(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM core_attachment_cache WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _stmtSql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every cache row of the account in one statement; the files named by localPath are not
   * touched here, so localPathsForAccount has to run first if those paths are still needed.
   */
  public override suspend fun deleteByAccount(accountId: String) {
    val _stmtSql: String = "DELETE FROM core_attachment_cache WHERE accountId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SET value comes first in the SQL, so newAccountId is bound to position 1 and oldAccountId
   * to position 2; swapping them would rename in the wrong direction. Every row of the old account
   * is moved.
   */
  public override suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
    val _stmtSql: String = "UPDATE core_attachment_cache SET accountId = ? WHERE accountId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, newAccountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, oldAccountId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up the row for one part of one message. LIMIT 1 keeps a single row, and because there is
   * no ORDER BY, the row returned is not fixed when several match.
   */
  public override suspend fun get(
    accountId: String,
    msgHeaderId: String,
    partId: String,
  ): CoreAttachmentCache? {
    val _sql: String =
        "SELECT * FROM core_attachment_cache WHERE accountId = ? AND msgHeaderId = ? AND partId = ? LIMIT 1"
    // The arguments true, false ask for a read-only connection without a transaction.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, msgHeaderId)
        _argIndex = 3
        _stmt.bindText(_argIndex, partId)
        // Column positions are resolved by name because SELECT * does not promise an order; a
        // missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfPartId: Int = getColumnIndexOrThrow(_stmt, "partId")
        val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfIsInline: Int = getColumnIndexOrThrow(_stmt, "isInline")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _columnIndexOfLastAccessAt: Int = getColumnIndexOrThrow(_stmt, "lastAccessAt")
        val _result: CoreAttachmentCache?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMsgHeaderId: String
          _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
          val _tmpPartId: String
          _tmpPartId = _stmt.getText(_columnIndexOfPartId)
          val _tmpCid: String?
          if (_stmt.isNull(_columnIndexOfCid)) {
            _tmpCid = null
          } else {
            _tmpCid = _stmt.getText(_columnIndexOfCid)
          }
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpIsInline: Boolean
          val _tmp: Int
          // The integer flag is read as a Long and narrowed; 0 gives false, and any other value,
          // such as 1, gives true.
          _tmp = _stmt.getLong(_columnIndexOfIsInline).toInt()
          _tmpIsInline = _tmp != 0
          val _tmpPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp_1 != 0
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          val _tmpLastAccessAt: Long
          _tmpLastAccessAt = _stmt.getLong(_columnIndexOfLastAccessAt)
          // Arguments go to the constructor in the table's column order, from id to lastAccessAt.
          _result = CoreAttachmentCache(_tmpId, _tmpAccountId, _tmpMsgHeaderId, _tmpPartId, _tmpCid,
              _tmpMimeType, _tmpFileName, _tmpLocalPath, _tmpSizeBytes, _tmpIsInline, _tmpPinned,
              _tmpFetchedAt, _tmpLastAccessAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same mapping as get; only the first step is read, so at most one row comes back for
   * the id.
   */
  public override suspend fun getById(id: Long): CoreAttachmentCache? {
    val _sql: String = "SELECT * FROM core_attachment_cache WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfPartId: Int = getColumnIndexOrThrow(_stmt, "partId")
        val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfIsInline: Int = getColumnIndexOrThrow(_stmt, "isInline")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _columnIndexOfLastAccessAt: Int = getColumnIndexOrThrow(_stmt, "lastAccessAt")
        val _result: CoreAttachmentCache?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMsgHeaderId: String
          _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
          val _tmpPartId: String
          _tmpPartId = _stmt.getText(_columnIndexOfPartId)
          val _tmpCid: String?
          if (_stmt.isNull(_columnIndexOfCid)) {
            _tmpCid = null
          } else {
            _tmpCid = _stmt.getText(_columnIndexOfCid)
          }
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpIsInline: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsInline).toInt()
          _tmpIsInline = _tmp != 0
          val _tmpPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp_1 != 0
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          val _tmpLastAccessAt: Long
          _tmpLastAccessAt = _stmt.getLong(_columnIndexOfLastAccessAt)
          _result = CoreAttachmentCache(_tmpId, _tmpAccountId, _tmpMsgHeaderId, _tmpPartId, _tmpCid,
              _tmpMimeType, _tmpFileName, _tmpLocalPath, _tmpSizeBytes, _tmpIsInline, _tmpPinned,
              _tmpFetchedAt, _tmpLastAccessAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all cached parts of one message in the order SQLite yields them, since there is no
   * ORDER BY; an empty list means nothing is cached for it.
   */
  public override suspend fun listForMessage(accountId: String, msgHeaderId: String):
      List<CoreAttachmentCache> {
    val _sql: String = "SELECT * FROM core_attachment_cache WHERE accountId = ? AND msgHeaderId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, msgHeaderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfPartId: Int = getColumnIndexOrThrow(_stmt, "partId")
        val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfIsInline: Int = getColumnIndexOrThrow(_stmt, "isInline")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _columnIndexOfLastAccessAt: Int = getColumnIndexOrThrow(_stmt, "lastAccessAt")
        val _result: MutableList<CoreAttachmentCache> = mutableListOf()
        // Each step advances one row, and the loop ends when step returns false; the list stays
        // empty if no row matched.
        while (_stmt.step()) {
          val _item: CoreAttachmentCache
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMsgHeaderId: String
          _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
          val _tmpPartId: String
          _tmpPartId = _stmt.getText(_columnIndexOfPartId)
          val _tmpCid: String?
          if (_stmt.isNull(_columnIndexOfCid)) {
            _tmpCid = null
          } else {
            _tmpCid = _stmt.getText(_columnIndexOfCid)
          }
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpIsInline: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsInline).toInt()
          _tmpIsInline = _tmp != 0
          val _tmpPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp_1 != 0
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          val _tmpLastAccessAt: Long
          _tmpLastAccessAt = _stmt.getLong(_columnIndexOfLastAccessAt)
          _item = CoreAttachmentCache(_tmpId, _tmpAccountId, _tmpMsgHeaderId, _tmpPartId, _tmpCid,
              _tmpMimeType, _tmpFileName, _tmpLocalPath, _tmpSizeBytes, _tmpIsInline, _tmpPinned,
              _tmpFetchedAt, _tmpLastAccessAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets lastAccessAt to the given value. This moves the row later in oldestUnpinned's order and
   * may lift it to or past that method's cutoff, so the row is no longer selected.
   */
  public override suspend fun touch(id: Long, timestamp: Long) {
    val _stmtSql: String = "UPDATE core_attachment_cache SET lastAccessAt = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun totalSizeBytes(): Long {
    // COALESCE turns the NULL that SUM gives over an empty table into 0; with two rows of 100 and
    // 250 bytes, the result is 350.
    val _sql: String = "SELECT COALESCE(SUM(sizeBytes), 0) FROM core_attachment_cache"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        // An aggregate query always yields one row, so the 0 branch is only a guard.
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Picks unpinned rows last accessed strictly before cutoff, oldest first, at most limit rows.
   * With cutoff 1000, unpinned rows at 400, 900 and 1000, and limit 2, it returns 400 then 900;
   * the row at 1000 is left out because the test is strict.
   */
  public override suspend fun oldestUnpinned(limit: Int, cutoff: Long): List<CoreAttachmentCache> {
    val _sql: String =
        "SELECT * FROM core_attachment_cache\n           WHERE pinned = 0 AND lastAccessAt < ?\n           ORDER BY lastAccessAt ASC\n           LIMIT ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // cutoff fills the first placeholder and limit the second, matching their order in the
        // SQL.
        _stmt.bindLong(_argIndex, cutoff)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfPartId: Int = getColumnIndexOrThrow(_stmt, "partId")
        val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfIsInline: Int = getColumnIndexOrThrow(_stmt, "isInline")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _columnIndexOfLastAccessAt: Int = getColumnIndexOrThrow(_stmt, "lastAccessAt")
        val _result: MutableList<CoreAttachmentCache> = mutableListOf()
        while (_stmt.step()) {
          val _item: CoreAttachmentCache
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMsgHeaderId: String
          _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
          val _tmpPartId: String
          _tmpPartId = _stmt.getText(_columnIndexOfPartId)
          val _tmpCid: String?
          if (_stmt.isNull(_columnIndexOfCid)) {
            _tmpCid = null
          } else {
            _tmpCid = _stmt.getText(_columnIndexOfCid)
          }
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpIsInline: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsInline).toInt()
          _tmpIsInline = _tmp != 0
          val _tmpPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp_1 != 0
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          val _tmpLastAccessAt: Long
          _tmpLastAccessAt = _stmt.getLong(_columnIndexOfLastAccessAt)
          _item = CoreAttachmentCache(_tmpId, _tmpAccountId, _tmpMsgHeaderId, _tmpPartId, _tmpCid,
              _tmpMimeType, _tmpFileName, _tmpLocalPath, _tmpSizeBytes, _tmpIsInline, _tmpPinned,
              _tmpFetchedAt, _tmpLastAccessAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds cache rows that belong only to the given messages. The join keeps rows whose account and
   * header match a message in the set. The first NOT EXISTS drops rows whose pair is also used by
   * a message outside the set, and the second drops rows whose pair has a pending entry.
   */
  public override suspend fun orphansForMessageIds(messageIds: Collection<Long>):
      List<CoreAttachmentCache> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // DISTINCT matters when two ids in the set share the same account and header, since the join
    // would otherwise return each cache row once per such message.
    _stringBuilder.append("SELECT DISTINCT c.* FROM core_attachment_cache c\n")
    _stringBuilder.append("           INNER JOIN core_message m ON m.accountId = c.accountId AND m.msgHeaderId = c.msgHeaderId\n")
    _stringBuilder.append("           WHERE m.id IN (")
    val _inputSize: Int = messageIds.size
    // These are the placeholders for the first IN list. The same count is appended again for the
    // NOT IN list, so the statement has twice as many parameters as messageIds has elements.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("             AND NOT EXISTS (\n")
    _stringBuilder.append("               SELECT 1 FROM core_message o\n")
    _stringBuilder.append("               WHERE o.accountId = c.accountId AND o.msgHeaderId = c.msgHeaderId AND o.id NOT IN (")
    val _inputSize_1: Int = messageIds.size
    appendPlaceholders(_stringBuilder, _inputSize_1)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("             )")
    _stringBuilder.append("\n")
    _stringBuilder.append("             AND NOT EXISTS (\n")
    _stringBuilder.append("               SELECT 1 FROM core_message_pending p\n")
    _stringBuilder.append("               WHERE p.accountId = c.accountId AND p.msgHeaderId = c.msgHeaderId\n")
    _stringBuilder.append("             )")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in messageIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // The second list starts right after the first. For messageIds [7, 9], positions 1 and 2
        // take 7 and 9 for IN, and positions 3 and 4 take 7 and 9 again for NOT IN. An empty
        // collection makes the IN list match nothing, so the result is empty.
        _argIndex = 1 + _inputSize
        for (_item_1: Long in messageIds) {
          _stmt.bindLong(_argIndex, _item_1)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfPartId: Int = getColumnIndexOrThrow(_stmt, "partId")
        val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfIsInline: Int = getColumnIndexOrThrow(_stmt, "isInline")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetchedAt")
        val _columnIndexOfLastAccessAt: Int = getColumnIndexOrThrow(_stmt, "lastAccessAt")
        val _result: MutableList<CoreAttachmentCache> = mutableListOf()
        while (_stmt.step()) {
          val _item_2: CoreAttachmentCache
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMsgHeaderId: String
          _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
          val _tmpPartId: String
          _tmpPartId = _stmt.getText(_columnIndexOfPartId)
          val _tmpCid: String?
          if (_stmt.isNull(_columnIndexOfCid)) {
            _tmpCid = null
          } else {
            _tmpCid = _stmt.getText(_columnIndexOfCid)
          }
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpLocalPath: String
          _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpIsInline: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsInline).toInt()
          _tmpIsInline = _tmp != 0
          val _tmpPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp_1 != 0
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          val _tmpLastAccessAt: Long
          _tmpLastAccessAt = _stmt.getLong(_columnIndexOfLastAccessAt)
          _item_2 = CoreAttachmentCache(_tmpId, _tmpAccountId, _tmpMsgHeaderId, _tmpPartId, _tmpCid,
              _tmpMimeType, _tmpFileName, _tmpLocalPath, _tmpSizeBytes, _tmpIsInline, _tmpPinned,
              _tmpFetchedAt, _tmpLastAccessAt)
          _result.add(_item_2)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only localPath is selected, so it is column 0. The result has one string per cache row of the
   * account, with repeats if rows share a path.
   */
  public override suspend fun localPathsForAccount(accountId: String): List<String> {
    val _sql: String = "SELECT localPath FROM core_attachment_cache WHERE accountId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the flag as 1 or 0; a row with pinned = 1 is never returned by oldestUnpinned, whatever
   * its lastAccessAt.
   */
  public override suspend fun setPinned(id: Long, pinned: Boolean) {
    val _stmtSql: String = "UPDATE core_attachment_cache SET pinned = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (pinned) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to a Long, String or Boolean and no
     * type converter class is used.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

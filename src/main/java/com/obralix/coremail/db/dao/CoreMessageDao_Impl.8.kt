package com.obralix.coremail.db.dao

import androidx.paging.PagingSource
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.appendPlaceholders
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessagePending
import kotlinx.coroutines.flow.Flow

// Room implementation of the message DAO: queries, updates and paging sources for messages,
// pending rows and folders.
public class CoreMessageDao_Impl(
  __db: RoomDatabase,
) : CoreMessageDao() {
  private val __db: RoomDatabase = __db

  public override suspend fun idsByUids(
    accountId: String,
    folder: String,
    uids: Collection<Long>,
  ): List<IdWithUid> {
    val _stmtBuilder: StringBuilder = StringBuilder()
    _stmtBuilder.append("SELECT id, uid FROM core_message WHERE accountId = ? AND folder = ? AND uid IN (")
    // With an empty collection the list becomes IN (), which SQLite accepts and which matches
    // nothing, so the result is empty. The collection size must stay within SQLite's limit on
    // bound parameters.
    appendPlaceholders(_stmtBuilder, uids.size)
    _stmtBuilder.append(")")
    val _sql: String = _stmtBuilder.toString()
    // Reads pass read-only and no transaction. The write methods pass the opposite pair, so each
    // write commits on its own.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        var _argIdx: Int = 3
        for (_item in uids) {
          _stmt.bindLong(_argIdx, _item)
          _argIdx++
        }
        val _result: MutableList<IdWithUid> = mutableListOf()
        while (_stmt.step()) {
          _result.add(IdWithUid(
            id = _stmt.getLong(0),
            uid = _stmt.getLong(1),
          ))
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a bind or read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun messageByUids(
    accountId: String,
    folder: String,
    uids: Collection<Long>,
  ): List<CoreMessage> {
    val _stmtBuilder: StringBuilder = StringBuilder()
    _stmtBuilder.append("SELECT * FROM core_message WHERE accountId = ? AND folder = ? AND uid IN (")
    appendPlaceholders(_stmtBuilder, uids.size)
    _stmtBuilder.append(")")
    val _sql: String = _stmtBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        var _argIdx: Int = 3
        for (_item in uids) {
          _stmt.bindLong(_argIdx, _item)
          _argIdx++
        }
        val _result: MutableList<CoreMessage> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_Impl.readCoreMessage(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertIgnore(message: CoreMessage): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCoreMessage.insertAndReturnId(_connection, message)
    _result
  }

  public override suspend fun insertPending(pending: CoreMessagePending): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCoreMessagePending.insertAndReturnId(_connection, pending)
    _result
  }

  // Runs the DAO's own implementation inside a transaction.
  public override suspend fun moveToFolder(id: Long, targetFolder: String) {
    // Wrapping the inherited logic in one transaction means its steps commit together, and all of
    // them roll back if any step throws.
    performInTransactionSuspending(__db) {
      super@CoreMessageDao_Impl.moveToFolder(id, targetFolder)
    }
  }

  public override suspend fun getByUid(
    accountId: String,
    folder: String,
    uid: Long,
  ): CoreMessage? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM core_message WHERE accountId = ? AND folder = ? AND uid = ? LIMIT 1")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindLong(3, uid)
      // With no ORDER BY, if several rows share the key, LIMIT 1 picks whichever row SQLite
      // returns first.
      if (_stmt.step()) _Impl.readCoreMessage(_stmt) else null
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun idByUid(
    accountId: String,
    folder: String,
    uid: Long,
  ): Long? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT id FROM core_message WHERE accountId = ? AND folder = ? AND uid = ? LIMIT 1")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindLong(3, uid)
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getMessageById(id: Long): CoreMessage? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM core_message WHERE id = ?")
    try {
      _stmt.bindLong(1, id)
      if (_stmt.step()) _Impl.readCoreMessage(_stmt) else null
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getMailDataById(id: Long): CoreMail? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM mail_data WHERE id = ?")
    try {
      _stmt.bindLong(1, id)
      if (_stmt.step()) _Impl.readCoreMail(_stmt) else null
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun hidePending(pendingId: Long) {
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("UPDATE core_message_pending SET hidden = TRUE WHERE id = ?")
      try {
        _stmt.bindLong(1, pendingId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markDeleting(ids: Collection<Long>) {
    val _stmtBuilder: StringBuilder = StringBuilder()
    // Negating the status marks a row as deleting. Because only positive values are touched, a
    // second call leaves the row alone: for example 2 becomes -2 and then stays -2. Rows at 999
    // are skipped.
    _stmtBuilder.append("UPDATE core_message SET status = -status\n           WHERE id IN (")
    appendPlaceholders(_stmtBuilder, ids.size)
    // Each id fills one placeholder starting at 1; an empty collection updates nothing.
    _stmtBuilder.append(") AND status > 0 AND status != 999")
    val _sql: String = _stmtBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIdx: Int = 1
        for (_item in ids) {
          _stmt.bindLong(_argIdx, _item)
          _argIdx++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markReplacing(ids: Collection<Long>) {
    val _stmtBuilder: StringBuilder = StringBuilder()
    // Sets 999 whatever the current status, including negative ones; markDeleting then skips these
    // rows because it excludes 999.
    _stmtBuilder.append("UPDATE core_message SET status = 999\n           WHERE id IN (")
    appendPlaceholders(_stmtBuilder, ids.size)
    _stmtBuilder.append(")")
    val _sql: String = _stmtBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIdx: Int = 1
        for (_item in ids) {
          _stmt.bindLong(_argIdx, _item)
          _argIdx++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of the folder whatever its status, including rows marked as deleting or
   * replacing.
   */
  public override suspend fun purgeFolder(accountId: String, folder: String) {
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM core_message WHERE accountId = ? AND folder = ?")
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingById(pendingId: Long): CoreMessagePending? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM core_message_pending WHERE id = ?")
    try {
      _stmt.bindLong(1, pendingId)
      if (_stmt.step()) _Impl.readCoreMessagePending(_stmt) else null
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun markMoving(id: Long) {
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("UPDATE core_message_pending SET status = 'moving' WHERE id = ?")
      try {
        _stmt.bindLong(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markPendingDeleting(ids: Collection<Long>) {
    val _stmtBuilder: StringBuilder = StringBuilder()
    _stmtBuilder.append("UPDATE core_message_pending SET status = -status\n           WHERE id IN (")
    appendPlaceholders(_stmtBuilder, ids.size)
    _stmtBuilder.append(") AND status > 0")
    val _sql: String = _stmtBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIdx: Int = 1
        for (_item in ids) {
          _stmt.bindLong(_argIdx, _item)
          _argIdx++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every pending row with this source is updated, whatever its current status or folder.
   */
  public override suspend fun markReceivingReal(sourceMessageId: Long, folder: String) {
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("UPDATE core_message_pending SET folder = ?, status = 'moving' WHERE sourceMessageId = ?")
      try {
        _stmt.bindText(1, folder)
        _stmt.bindLong(2, sourceMessageId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Ordering by id returns the waiting rows in ascending id order. Only the MOVE, TRASH and
   * MESSAGE_PATCH intents are included.
   */
  public override suspend fun pendingRowsWaitingFrom(accountId: String, folder: String):
      List<CoreMessagePending> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM core_message_pending WHERE accountId = ? AND folder = ? AND status = 'waiting' AND intent IN ('MOVE', 'TRASH', 'MESSAGE_PATCH') ORDER BY id")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      val _result: MutableList<CoreMessagePending> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_Impl.readCoreMessagePending(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlike pendingRowsWaitingFrom, this includes sending rows, accepts any intent and has no ORDER
   * BY.
   */
  public override suspend fun pendingRowsAtFolder(accountId: String, folder: String):
      List<CoreMessagePending> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM core_message_pending WHERE accountId = ? AND folder = ? AND status IN ('waiting', 'sending')")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      val _result: MutableList<CoreMessagePending> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_Impl.readCoreMessagePending(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  // Runs the DAO's own implementation inside a transaction.
  public override suspend fun pendingByFolder(accountId: String, folder: String):
      List<CoreMessagePending> = performInTransactionSuspending(__db) {
    super@CoreMessageDao_Impl.pendingByFolder(accountId, folder)
  }

  /**
   * Returns one entry per matching row, so the same folder can appear more than once.
   */
  public override suspend fun ghostsByHeaderId(accountId: String, headerId: String):
      List<String> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT folder FROM core_message WHERE accountId = ? AND msgHeaderId = ? AND status IN (1, 4)")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, headerId)
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getText(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * The folder being left (excludeFolder) is skipped, and only status 2 or 3 rows count. With
   * several candidates, the row returned is whichever SQLite yields first.
   */
  public override suspend fun realLocationByHeaderId(
    accountId: String,
    headerId: String,
    excludeFolder: String,
  ): String? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT folder FROM core_message WHERE accountId = ? AND msgHeaderId = ? AND folder != ? AND status IN (2, 3) LIMIT 1")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, headerId)
      _stmt.bindText(3, excludeFolder)
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun minUids(
    accountId: String,
    folder: String,
    limit: Int,
  ): LongArray = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND status IN (2, 3) ORDER BY uid ASC LIMIT ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      // In SQLite a negative LIMIT means no upper bound, so a negative limit returns every
      // matching uid.
      _stmt.bindLong(3, limit.toLong())
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result.toLongArray()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun minUidsBySearch(
    accountId: String,
    folder: String,
    fromLike: String?,
    toLike: String?,
    subjectLike: String?,
    unreadOnly: Boolean,
    flaggedOnly: Boolean,
    hasAttachmentOnly: Boolean,
    limit: Int,
  ): LongArray {
    // Rows with status 2147483647 match whatever the filters; only status 2 rows are tested. With
    // the LEFT JOIN, a status 2 row with no info row has NULL columns, so any active text filter
    // or the attachment filter drops it. Patterns use backslash as the LIKE escape, so callers
    // must escape literal % and _ that way. Boolean flags are bound as 0 or 1 and read through NOT
    // ?.
    val _sql: String = "SELECT cm.uid FROM core_message cm\n           LEFT JOIN core_message_info i ON cm.msgHeaderId = i.msgId\n           WHERE cm.accountId = ? AND cm.folder = ?\n             AND (cm.status = 2147483647 OR (cm.status = 2\n             AND (? IS NULL OR i.fromAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR i.toAddr LIKE ? ESCAPE '\\' OR i.ccAddr LIKE ? ESCAPE '\\' OR cm.bccAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR i.subject LIKE ? ESCAPE '\\')\n             AND (NOT ? OR (cm.flags & 1) = 0)\n             AND (NOT ? OR (cm.flags & 2) != 0)\n             AND (NOT ? OR i.hasAttachment = 1)))\n           ORDER BY cm.uid ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        // Each pattern fills one placeholder per use in the SQL: fromLike twice (the IS NULL test
        // and one LIKE), toLike four times, subjectLike twice. The flags then take 11 to 13 and
        // the limit takes 14.
        for (_argIdx in 3..4) {
          if (fromLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, fromLike)
        }
        for (_argIdx in 5..8) {
          if (toLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, toLike)
        }
        for (_argIdx in 9..10) {
          if (subjectLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, subjectLike)
        }
        _stmt.bindLong(11, if (unreadOnly) 1L else 0L)
        _stmt.bindLong(12, if (flaggedOnly) 1L else 0L)
        _stmt.bindLong(13, if (hasAttachmentOnly) 1L else 0L)
        _stmt.bindLong(14, limit.toLong())
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getLong(0))
        }
        _result.toLongArray()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rows with status 2147483647 are returned whatever their flags; the flag bit 2 test applies
   * only to status 2 rows.
   */
  public override suspend fun minUidsFlagged(
    accountId: String,
    folder: String,
    limit: Int,
  ): LongArray = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND (status = 2147483647 OR (status = 2 AND (flags & 2) != 0)) ORDER BY uid ASC LIMIT ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindLong(3, limit.toLong())
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result.toLongArray()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Because of the LEFT JOIN, a status 2 row without an info row has a NULL hasAttachment and is
   * left out; status 2147483647 rows are kept either way.
   */
  public override suspend fun minUidsHasAttachment(
    accountId: String,
    folder: String,
    limit: Int,
  ): LongArray = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT cm.uid FROM core_message cm LEFT JOIN core_message_info i ON cm.msgHeaderId = i.msgId WHERE cm.accountId = ? AND cm.folder = ? AND (cm.status = 2147483647 OR (cm.status = 2 AND i.hasAttachment = 1)) ORDER BY cm.uid ASC LIMIT ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindLong(3, limit.toLong())
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result.toLongArray()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Rows with status 2147483647 are returned as they are; status 2 rows count as unread only while
   * flag bit 1 is clear.
   */
  public override suspend fun minUidsUnread(
    accountId: String,
    folder: String,
    limit: Int,
  ): LongArray = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND (status = 2147483647 OR (status = 2 AND (flags & 1) = 0)) ORDER BY uid ASC LIMIT ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindLong(3, limit.toLong())
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result.toLongArray()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun maxUid(accountId: String, folder: String): Long? =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT MAX(uid) FROM core_message WHERE accountId = ? AND folder = ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      // MAX over no rows still yields one row holding NULL, so an empty folder returns null rather
      // than 0.
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun minUid(accountId: String, folder: String): Long? =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT MIN(uid) FROM core_message WHERE accountId = ? AND folder = ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun minMaxUid(accountId: String, folder: String): Array<Long?> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT MIN(uid), MAX(uid) FROM core_message WHERE accountId = ? AND folder = ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      // Aggregates always return one row; element 0 is the minimum and element 1 the maximum, and
      // both are null when the folder has no messages.
      if (_stmt.step()) {
        arrayOf<Long?>(
          if (_stmt.isNull(0)) null else _stmt.getLong(0),
          if (_stmt.isNull(1)) null else _stmt.getLong(1),
        )
      } else {
        arrayOf<Long?>(null, null)
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * The bound is strict: a row whose uid equals belowUid is not returned. Only status 2 rows
   * count.
   */
  public override suspend fun lockedUidsBelow(
    accountId: String,
    folder: String,
    belowUid: Long,
  ): LongArray = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND status = 2 AND uid < ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindLong(3, belowUid)
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result.toLongArray()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Turns every status 3 row of the account into status 2, except messages listed in
   * core_snooze_message, which keep status 3.
   */
  public override suspend fun lockSearchStatus(accountId: String) {
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("""
          UPDATE core_message SET status = 2
             WHERE accountId = ? AND status = 3 AND id NOT IN (SELECT messageId FROM core_snooze_message)
          """.trimIndent())
      try {
        _stmt.bindText(1, accountId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun msgHeaderIdsForAccount(accountId: String): List<String> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT DISTINCT msgHeaderId FROM core_message WHERE accountId = ?")
    try {
      _stmt.bindText(1, accountId)
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getText(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun filterUidSnippet(
    accountId: String,
    folder: String,
    c: Collection<Long>,
  ): LongArray {
    val _stmtBuilder: StringBuilder = StringBuilder()
    // The INNER JOIN means a message with no info row is never returned, even when it has no
    // snippet.
    _stmtBuilder.append("SELECT uid FROM core_message m INNER JOIN core_message_info i ON m.msgHeaderId = i.msgId \n        WHERE accountId = ? AND folder = ? AND uid IN(")
    appendPlaceholders(_stmtBuilder, c.size)
    _stmtBuilder.append(") AND i.snippet ISNULL AND m.status = 2147483647")
    _stmtBuilder.append("\n")
    _stmtBuilder.append("        ")
    val _sql: String = _stmtBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        var _argIdx: Int = 3
        for (_item in c) {
          _stmt.bindLong(_argIdx, _item)
          _argIdx++
        }
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getLong(0))
        }
        _result.toLongArray()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findAllInOtherFolder(id: Collection<Long>): List<CoreMail> {
    val _stmtBuilder: StringBuilder = StringBuilder()
    // m1.id != m2.id excludes the input message itself. IS is used for bccAddr so that two NULLs
    // count as equal, which = would not do. A copy whose folder has no core_folder row for the
    // same account is never returned, and folders of type ALL or TRASH are excluded.
    _stmtBuilder.append("\n        SELECT m2.*, i.* FROM core_message m1 \n            INNER JOIN core_message m2 ON m1.id != m2.id AND m1.msgHeaderId = m2.msgHeaderId AND m1.accountId = m2.accountId AND m2.bccAddr IS m1.bccAddr\n            INNER JOIN core_message_info i ON m1.msgHeaderId = i.msgId\n            INNER JOIN core_folder f ON m2.folder = f.name AND f.accountId = m2.accountId\n            WHERE m1.id in (")
    appendPlaceholders(_stmtBuilder, id.size)
    _stmtBuilder.append(") AND f.type NOT IN ('ALL', 'TRASH') AND m2.status = 2147483647")
    val _sql: String = _stmtBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIdx: Int = 1
        for (_item in id) {
          _stmt.bindLong(_argIdx, _item)
          _argIdx++
        }
        val _result: MutableList<CoreMail> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_Impl.readCoreMail(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun pagingSource(accountId: String, folder: String): PagingSource<Int,
      CoreMail> {
    // id is the tie-breaker after receivedAt, so rows with equal timestamps keep a fixed order and
    // limit/offset pages neither repeat nor skip them.
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ? AND status IN (2147483647, 1, 4)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
    }
    // Both tables are listed because the query reads core_snooze_message in its subquery; snoozing
    // or unsnoozing a message must invalidate the source too.
    return object : LimitOffsetPagingSource<CoreMail>(_rawQuery, __db, "mail_data", "core_snooze_message") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int):
          List<CoreMail> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // The paging query adds its own limit and offset, so the caller's bindings are applied
        // again to each newly prepared statement.
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          val _result: MutableList<CoreMail> = mutableListOf()
          while (_stmt.step()) {
            _result.add(_Impl.readCoreMail(_stmt))
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  public override fun pagingSearch(
    accountId: String,
    folder: String,
    fromLike: String?,
    toLike: String?,
    subjectLike: String?,
    textLike: String?,
    unreadOnly: Boolean,
    flaggedOnly: Boolean,
    hasAttachmentOnly: Boolean,
  ): PagingSource<Int, CoreMail> {
    // Unlike pagingSource, this also returns status 2 and 3 rows. textLike matches any of six
    // columns and so fills placeholders 11 to 16. The unread, flagged and attachment flags follow
    // at 17 to 19.
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ?\n             AND (\n                status IN(2147483647, 2, 3,1,4)\n             )\n             AND (? IS NULL OR fromAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR toAddr LIKE ? ESCAPE '\\' OR ccAddr LIKE ? ESCAPE '\\' OR bccAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR subject LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR subject LIKE ? ESCAPE '\\' OR fromAddr LIKE ? ESCAPE '\\' OR toAddr LIKE ? ESCAPE '\\' OR ccAddr LIKE ? ESCAPE '\\' OR bccAddr LIKE ? ESCAPE '\\')\n             AND (NOT ? OR (flags & 1) = 0)\n             AND (NOT ? OR (flags & 2) != 0)\n             AND (NOT ? OR hasAttachment = 1)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      for (_argIdx in 3..4) {
        if (fromLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, fromLike)
      }
      for (_argIdx in 5..8) {
        if (toLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, toLike)
      }
      for (_argIdx in 9..10) {
        if (subjectLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, subjectLike)
      }
      for (_argIdx in 11..16) {
        if (textLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, textLike)
      }
      _stmt.bindLong(17, if (unreadOnly) 1L else 0L)
      _stmt.bindLong(18, if (flaggedOnly) 1L else 0L)
      _stmt.bindLong(19, if (hasAttachmentOnly) 1L else 0L)
    }
    return object : LimitOffsetPagingSource<CoreMail>(_rawQuery, __db, "mail_data", "core_snooze_message") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int):
          List<CoreMail> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          val _result: MutableList<CoreMail> = mutableListOf()
          while (_stmt.step()) {
            _result.add(_Impl.readCoreMail(_stmt))
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  public override fun pagingSourceFiltered(
    accountId: String,
    folder: String,
    includeSearch: Boolean,
    unreadOnly: Boolean,
    flaggedOnly: Boolean,
    hasAttachmentOnly: Boolean,
  ): PagingSource<Int, CoreMail> {
    // The placeholder alone acts as a boolean: when includeSearch is bound to 0, status 2 and 3
    // rows are excluded. The three filters that follow apply to every status.
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ?\n             AND (\n                status IN (2147483647, 1, 4)\n                OR (? AND status IN (2, 3))\n             )\n             AND (NOT ? OR (flags & 1) = 0)\n             AND (NOT ? OR (flags & 2) != 0)\n             AND (NOT ? OR hasAttachment = 1)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      // The booleans are bound as 1 or 0 because SQLite has no separate boolean type.
      _stmt.bindLong(3, if (includeSearch) 1L else 0L)
      _stmt.bindLong(4, if (unreadOnly) 1L else 0L)
      _stmt.bindLong(5, if (flaggedOnly) 1L else 0L)
      _stmt.bindLong(6, if (hasAttachmentOnly) 1L else 0L)
    }
    return object : LimitOffsetPagingSource<CoreMail>(_rawQuery, __db, "mail_data", "core_snooze_message") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int):
          List<CoreMail> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          val _result: MutableList<CoreMail> = mutableListOf()
          while (_stmt.step()) {
            _result.add(_Impl.readCoreMail(_stmt))
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  /**
   * Same filter and order as pagingSource, so a page here lines up with the same offset there.
   * Limit and offset are bound as 64-bit integers.
   */
  public override suspend fun page(
    accountId: String,
    folder: String,
    limit: Int,
    offset: Int,
  ): List<CoreMail> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("""
        SELECT * FROM mail_data WHERE accountId = ? AND folder = ?
           AND status IN (2147483647, 1, 4)
           AND id NOT IN (SELECT messageId FROM core_snooze_message)
           ORDER BY receivedAt DESC, id DESC LIMIT ? OFFSET ?
        """.trimIndent())
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindLong(3, limit.toLong())
      _stmt.bindLong(4, offset.toLong())
      val _result: MutableList<CoreMail> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_Impl.readCoreMail(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override fun observeFolder(accountId: String, folder: String): Flow<List<CoreMail>> {
    val _sql: String = """
        SELECT * FROM mail_data WHERE accountId = ? AND folder = ?
           AND status IN (2147483647, 1, 4)
           AND id NOT IN (SELECT messageId FROM core_snooze_message)
           ORDER BY receivedAt DESC, id DESC
        """.trimIndent()
    // The flow runs the query again whenever mail_data or core_snooze_message changes and emits
    // the new full list.
    return createFlow(__db, false, arrayOf("mail_data", "core_snooze_message")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        val _result: MutableList<CoreMail> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_Impl.readCoreMail(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeFolderFiltered(
    accountId: String,
    folder: String,
    includeSearch: Boolean,
    unreadOnly: Boolean,
    flaggedOnly: Boolean,
    hasAttachmentOnly: Boolean,
  ): Flow<List<CoreMail>> {
    // Same filter and order as pagingSourceFiltered, but as a list re-emitted whenever either
    // listed table changes.
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ?\n             AND (\n                status IN (2147483647, 1, 4)\n                OR (? AND status IN (2, 3))\n             )\n             AND (NOT ? OR (flags & 1) = 0)\n             AND (NOT ? OR (flags & 2) != 0)\n             AND (NOT ? OR hasAttachment = 1)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    return createFlow(__db, false, arrayOf("mail_data", "core_snooze_message")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        _stmt.bindLong(3, if (includeSearch) 1L else 0L)
        _stmt.bindLong(4, if (unreadOnly) 1L else 0L)
        _stmt.bindLong(5, if (flaggedOnly) 1L else 0L)
        _stmt.bindLong(6, if (hasAttachmentOnly) 1L else 0L)
        val _result: MutableList<CoreMail> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_Impl.readCoreMail(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeSearch(
    accountId: String,
    folder: String,
    fromLike: String?,
    toLike: String?,
    subjectLike: String?,
    textLike: String?,
    unreadOnly: Boolean,
    flaggedOnly: Boolean,
    hasAttachmentOnly: Boolean,
  ): Flow<List<CoreMail>> {
    // Same query and bindings as pagingSearch, 19 parameters in the same order.
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ?\n             AND (\n                status IN(2147483647, 2, 3,1,4)\n             )\n             AND (? IS NULL OR fromAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR toAddr LIKE ? ESCAPE '\\' OR ccAddr LIKE ? ESCAPE '\\' OR bccAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR subject LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR subject LIKE ? ESCAPE '\\' OR fromAddr LIKE ? ESCAPE '\\' OR toAddr LIKE ? ESCAPE '\\' OR ccAddr LIKE ? ESCAPE '\\' OR bccAddr LIKE ? ESCAPE '\\')\n             AND (NOT ? OR (flags & 1) = 0)\n             AND (NOT ? OR (flags & 2) != 0)\n             AND (NOT ? OR hasAttachment = 1)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    return createFlow(__db, false, arrayOf("mail_data", "core_snooze_message")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        for (_argIdx in 3..4) {
          if (fromLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, fromLike)
        }
        for (_argIdx in 5..8) {
          if (toLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, toLike)
        }
        for (_argIdx in 9..10) {
          if (subjectLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, subjectLike)
        }
        for (_argIdx in 11..16) {
          if (textLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, textLike)
        }
        _stmt.bindLong(17, if (unreadOnly) 1L else 0L)
        _stmt.bindLong(18, if (flaggedOnly) 1L else 0L)
        _stmt.bindLong(19, if (hasAttachmentOnly) 1L else 0L)
        val _result: MutableList<CoreMail> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_Impl.readCoreMail(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeThread(accountId: String, threadKey: String): Flow<List<CoreMail>> {
    // Only mail_data is observed and snoozed messages are not filtered out here, so snooze changes
    // alone do not re-emit. Oldest first, with id breaking ties.
    val _sql: String = "SELECT * FROM mail_data WHERE accountId = ? AND threadKey = ? ORDER BY receivedAt ASC, id ASC"
    return createFlow(__db, false, arrayOf("mail_data")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, threadKey)
        val _result: MutableList<CoreMail> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_Impl.readCoreMail(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts waiting, sending and moving rows; getPendingBySourceAndFolder leaves moving rows out.
   */
  public override suspend fun pendingIdsBySource(sourceId: Long): List<Long> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT id FROM core_message_pending WHERE sourceMessageId = ? AND status IN ('waiting', 'sending', 'moving')")
    try {
      _stmt.bindLong(1, sourceId)
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns at most one row; moving rows are not considered.
   */
  public override suspend fun getPendingBySourceAndFolder(sourceId: Long, folder: String):
      CoreMessagePending? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM core_message_pending WHERE sourceMessageId = ? AND folder = ? AND status IN ('waiting', 'sending') LIMIT 1")
    try {
      _stmt.bindLong(1, sourceId)
      _stmt.bindText(2, folder)
      if (_stmt.step()) _Impl.readCoreMessagePending(_stmt) else null
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun listId2HeaderIds(
    accountId: String,
    folder: String,
    headerIds: Collection<String>,
  ): List<IdToUId> {
    val _stmtBuilder: StringBuilder = StringBuilder()
    // The aliases do not affect reading, which goes by column position: 0 id, 1 uid, 2
    // msgHeaderId.
    _stmtBuilder.append("SELECT id as l0, uid as l1, msgHeaderId as s2 FROM core_message WHERE accountId = ? AND folder = ? AND msgHeaderId IN (")
    appendPlaceholders(_stmtBuilder, headerIds.size)
    _stmtBuilder.append(")")
    val _sql: String = _stmtBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        var _argIdx: Int = 3
        for (_item in headerIds) {
          _stmt.bindText(_argIdx, _item)
          _argIdx++
        }
        val _result: MutableList<IdToUId> = mutableListOf()
        while (_stmt.step()) {
          _result.add(IdToUId(
            id = _stmt.getLong(0),
            uid = _stmt.getLong(1),
            msgHeaderId = if (_stmt.isNull(2)) null else _stmt.getText(2),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun headerIdsAlreadyAtDestination(
    accountId: String,
    folder: String,
    headerIds: Collection<String>,
  ): List<String> {
    val _stmtBuilder: StringBuilder = StringBuilder()
    // UNION removes duplicates, so a header id found in both tables is returned once. Only the
    // core_message half requires status > 0; pending rows match whatever their status.
    _stmtBuilder.append("SELECT msgHeaderId FROM core_message\n           WHERE accountId = ? AND folder = ? AND msgHeaderId IN (")
    // The size is read once so that both IN lists and the second-half offsets agree; each header
    // id is bound twice, so the statement uses 4 + 2 × size parameters.
    val _inputSize: Int = headerIds.size
    appendPlaceholders(_stmtBuilder, _inputSize)
    _stmtBuilder.append(")")
    _stmtBuilder.append("\n")
    _stmtBuilder.append("           AND status > 0")
    _stmtBuilder.append("\n")
    _stmtBuilder.append("           UNION")
    _stmtBuilder.append("\n")
    _stmtBuilder.append("           SELECT msgHeaderId FROM core_message_pending")
    _stmtBuilder.append("\n")
    _stmtBuilder.append("           WHERE accountId = ")
    _stmtBuilder.append("?")
    _stmtBuilder.append(" AND folder = ")
    _stmtBuilder.append("?")
    _stmtBuilder.append(" AND msgHeaderId IN (")
    appendPlaceholders(_stmtBuilder, headerIds.size)
    _stmtBuilder.append(")")
    val _sql: String = _stmtBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        var _argIdx: Int = 3
        for (_item in headerIds) {
          _stmt.bindText(_argIdx, _item)
          _argIdx++
        }
        // The second half of the UNION starts after the first IN list.
        _stmt.bindText(3 + _inputSize, accountId)
        _stmt.bindText(4 + _inputSize, folder)
        // Worked numbering for three header ids: the first half binds 1 to 5 (account, folder,
        // three ids), so the second half binds account at 6, folder at 7 and ids at 8 to 10.
        _argIdx = 5 + _inputSize
        for (_item in headerIds) {
          _stmt.bindText(_argIdx, _item)
          _argIdx++
        }
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }
}

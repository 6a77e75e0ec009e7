package com.obralix.coremail.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessagePending
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every query prepares its statement on the supplied connection, binds by 1-based position, and
 * closes it in finally, so a failing step still releases the statement.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class CoreMessageDao_Impl(
  __db: RoomDatabase,
) : CoreMessageDao() {
  private val __db: RoomDatabase

  private val __insertAdapterOfCoreMessagePending: EntityInsertAdapter<CoreMessagePending>

  private val __insertAdapterOfCoreMessage: EntityInsertAdapter<CoreMessage>

  private val __updateAdapterOfCoreMessage: EntityDeleteOrUpdateAdapter<CoreMessage>
  /**
   * The adapters are built once per DAO instance and reused for every insert and update.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCoreMessagePending = object : EntityInsertAdapter<CoreMessagePending>()
        {
      // With INSERT OR REPLACE, a row that conflicts on a unique key is deleted and a fresh one
      // inserted. Every column, nullable ones included, then takes the entity's value.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `core_message_pending` (`id`,`accountId`,`folder`,`to`,`cc`,`bcc`,`subject`,`body`,`attachments`,`status`,`sourceMessageId`,`scheduledTime`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind positions must follow the column order in createQuery. Nullable fields bind NULL
      // explicitly rather than being skipped.
      protected override fun bind(statement: SQLiteStatement, entity: CoreMessagePending) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.accountId)
        statement.bindText(3, entity.folder)
        val _tmpTo: String? = entity.to
        if (_tmpTo == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTo)
        }
        val _tmpCc: String? = entity.cc
        if (_tmpCc == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCc)
        }
        val _tmpBcc: String? = entity.bcc
        if (_tmpBcc == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpBcc)
        }
        statement.bindText(7, entity.subject)
        statement.bindText(8, entity.body)
        val _tmpAttachments: String? = entity.attachments
        if (_tmpAttachments == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpAttachments)
        }
        // status is stored as an integer column and read back with toInt(). 2147483647 is the
        // largest value that survives the round trip.
        statement.bindLong(10, entity.status.toLong())
        statement.bindLong(11, entity.sourceMessageId)
        statement.bindLong(12, entity.scheduledTime)
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.updatedAt)
      }
    }
    this.__insertAdapterOfCoreMessage = object : EntityInsertAdapter<CoreMessage>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `core_message` (`id`,`uid`,`accountId`,`folder`,`msgHeaderId`,`fromName`,`fromEmail`,`toList`,`ccList`,`bccList`,`subject`,`receivedAt`,`flags`,`hasAttachment`,`attachmentsJson`,`status`,`category`,`labels`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CoreMessage) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.uid)
        statement.bindText(3, entity.accountId)
        statement.bindText(4, entity.folder)
        statement.bindText(5, entity.msgHeaderId)
        statement.bindText(6, entity.fromName)
        statement.bindText(7, entity.fromEmail)
        val _tmpToList: String? = entity.toList
        if (_tmpToList == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpToList)
        }
        val _tmpCcList: String? = entity.ccList
        if (_tmpCcList == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCcList)
        }
        val _tmpBccList: String? = entity.bccList
        if (_tmpBccList == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpBccList)
        }
        statement.bindText(11, entity.subject)
        statement.bindLong(12, entity.receivedAt)
        statement.bindLong(13, entity.flags.toLong())
        // The Boolean is stored as 1 or 0. Readers map any nonzero value back to true.
        val _tmp: Int = if (entity.hasAttachment) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        val _tmpAttachmentsJson: String? = entity.attachmentsJson
        if (_tmpAttachmentsJson == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpAttachmentsJson)
        }
        statement.bindLong(16, entity.status.toLong())
        statement.bindText(17, entity.category)
        val _tmpLabels: String? = entity.labels
        if (_tmpLabels == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpLabels)
        }
      }
    }
    this.__updateAdapterOfCoreMessage = object : EntityDeleteOrUpdateAdapter<CoreMessage>() {
      // UPDATE OR ABORT undoes this statement and raises an error on a constraint conflict. An
      // entity whose id has no row updates nothing and does not fail.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `core_message` SET `id` = ?,`uid` = ?,`accountId` = ?,`folder` = ?,`msgHeaderId` = ?,`fromName` = ?,`fromEmail` = ?,`toList` = ?,`ccList` = ?,`bccList` = ?,`subject` = ?,`receivedAt` = ?,`flags` = ?,`hasAttachment` = ?,`attachmentsJson` = ?,`status` = ?,`category` = ?,`labels` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CoreMessage) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.uid)
        statement.bindText(3, entity.accountId)
        statement.bindText(4, entity.folder)
        statement.bindText(5, entity.msgHeaderId)
        statement.bindText(6, entity.fromName)
        statement.bindText(7, entity.fromEmail)
        val _tmpToList: String? = entity.toList
        if (_tmpToList == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpToList)
        }
        val _tmpCcList: String? = entity.ccList
        if (_tmpCcList == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCcList)
        }
        val _tmpBccList: String? = entity.bccList
        if (_tmpBccList == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpBccList)
        }
        statement.bindText(11, entity.subject)
        statement.bindLong(12, entity.receivedAt)
        statement.bindLong(13, entity.flags.toLong())
        val _tmp: Int = if (entity.hasAttachment) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        val _tmpAttachmentsJson: String? = entity.attachmentsJson
        if (_tmpAttachmentsJson == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpAttachmentsJson)
        }
        statement.bindLong(16, entity.status.toLong())
        statement.bindText(17, entity.category)
        val _tmpLabels: String? = entity.labels
        if (_tmpLabels == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpLabels)
        }
        // Placeholder 19 is the WHERE id, so the row is found by entity.id. Because SET id uses
        // the same value, the key does not change.
        statement.bindLong(19, entity.id)
      }
    }
  }

  /**
   * The second and third arguments of performSuspending are isReadOnly and inTransaction. Writes
   * pass (false, true), so each runs in its own transaction; reads pass (true, false).
   */
  public override suspend fun upsert(pending: CoreMessagePending): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCoreMessagePending.insert(_connection, pending)
  }

  public override suspend fun updatePending(
    id: Long,
    to: String?,
    cc: String?,
    bcc: String?,
    subject: String,
    body: String,
    attachments: String?,
    scheduledTime: Long?,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE core_message_pending
        |        SET `to` = ?, cc = ?, bcc = ?, subject = ?, body = ?, attachments = ?,
        |            scheduledTime = ?, updatedAt = ?
        |        WHERE id = ?
        |    
        """.trimMargin()
    // The column `to` is backquoted in the SQL because TO is an SQLite keyword. Only the listed
    // columns change; accountId, folder, status, sourceMessageId and createdAt keep their stored
    // values. A null scheduledTime writes SQL NULL.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmpTo: String? = to
      if (_tmpTo == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpTo)
      }
      _argIndex = 2
      val _tmpCc: String? = cc
      if (_tmpCc == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpCc)
      }
      _argIndex = 3
      val _tmpBcc: String? = bcc
      if (_tmpBcc == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpBcc)
      }
      _argIndex = 4
      _stmt.bindText(_argIndex, subject)
      _argIndex = 5
      _stmt.bindText(_argIndex, body)
      _argIndex = 6
      val _tmpAttachments: String? = attachments
      if (_tmpAttachments == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpAttachments)
      }
      _argIndex = 7
      if (scheduledTime == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, scheduledTime)
      }
      _argIndex = 8
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 9
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same replace-on-conflict behaviour as upsert, applied to core_message.
   */
  public override suspend fun insertMessage(message: CoreMessage): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCoreMessage.insert(_connection, message)
  }

  /**
   * The changed-row count from handle is dropped, so updating a missing id completes silently.
   */
  public override suspend fun updateMessage(message: CoreMessage): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCoreMessage.handle(_connection, message)
  }

  /**
   * Only core_message rows are removed; core_message_pending rows for the account stay.
   */
  public override suspend fun deleteByAccount(accountId: String) {
    val _sql: String = "DELETE FROM core_message WHERE accountId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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
   * There is one entry per account with at least one core_message row. The order is unspecified.
   */
  public override suspend fun accountIdsWithData(): List<String> {
    val _sql: String = "SELECT DISTINCT accountId FROM core_message"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
   * This method is not suspending: performBlocking runs the update on the calling thread, inside a
   * transaction. The argument order, new id then old id, matches the SET and WHERE placeholders.
   * Only core_message rows are renamed.
   */
  public override fun updateAccountId(newAccountId: String, oldAccountId: String) {
    val _sql: String = "UPDATE core_message SET accountId = ? WHERE accountId = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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
   * This returns uids strictly below the given uid whose status is 3, lowest first.
   */
  public override suspend fun lockedUidsBelow(
    accountId: String,
    folder: String,
    uid: Long,
  ): List<Long> {
    val _sql: String =
        "SELECT uid FROM core_message\n           WHERE accountId = ? AND folder = ?\n             AND status = 3 AND uid < ? ORDER BY uid ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        _stmt.bindLong(_argIndex, uid)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getLong(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setRealFlags(id: Long, flags: Int) {
    // Because of the flags != ? guard, a call with unchanged flags updates zero rows instead of
    // rewriting the row with the same value.
    val _sql: String = "UPDATE core_message SET flags = ?\n           WHERE flags != ? AND id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same flags value fills both the SET and the comparison placeholder.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, flags.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, flags.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hidePending(pendingId: Long) {
    // Only positive statuses are negated, so a second call on the same id does nothing. For
    // example, status 5 becomes -5 and stays there. A row with status 0 is never touched.
    val _sql: String =
        "UPDATE core_message_pending SET status = -status WHERE id = ? AND status > 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, pendingId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun stalePendingRows(accountId: String, folder: String):
      List<Pair<Long, Long>> {
    // A pending row is left out in two cases. The first is when its sourceMessageId has a
    // core_pending_action with state 1 or 2. The second is when sourceMessageId is negative and
    // its negation is the id of an existing pending row. Example: a row with sourceMessageId -7 is
    // returned only while no pending row with id 7 exists. Each pair is (id, sourceMessageId),
    // read by column position, so the l0 and l1 aliases play no part in the mapping.
    val _sql: String =
        "SELECT id l0, sourceMessageId l1 FROM core_message_pending\n           WHERE accountId = ? AND folder = ?\n             AND sourceMessageId NOT IN (\n               SELECT messageId FROM core_pending_action\n               WHERE state IN (1, 2)\n             )\n             AND NOT (sourceMessageId < 0 AND EXISTS (\n               SELECT 1 FROM core_message_pending parent WHERE parent.id = -sourceMessageId\n             ))"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        val _result: MutableList<Pair<Long, Long>> = mutableListOf()
        while (_stmt.step()) {
          _result.add(Pair(_stmt.getLong(0), _stmt.getLong(1)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updatePendingSourceByOldSource(messageId: Long, pendingId: Long) {
    // pendingId is compared with sourceMessageId, not with id. Every pending row whose
    // sourceMessageId equals pendingId is repointed to messageId, so several rows can change in
    // one call.
    val _sql: String =
        "UPDATE core_message_pending SET sourceMessageId = ? WHERE sourceMessageId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, pendingId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only rows with status 2147483647 count, lowest uid first.
   */
  public override suspend fun uidsForFolder(accountId: String, folder: String): List<Long> {
    val _sql: String =
        "SELECT uid FROM core_message\n           WHERE accountId = ? AND folder = ? and status = 2147483647\n           ORDER BY uid ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getLong(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun uidsForFolderArray(accountId: String, folder: String): LongArray {
    // The bounds CTE takes MIN and MAX of uid over rows with status 2147483647 (Int.MAX_VALUE)
    // only. The outer query also admits status 999 and any negative status, but only inside that
    // range. Example: if the normal uids run from 10 to 50, a negative-status row at uid 30 is
    // returned and one at uid 60 is dropped. With no status 2147483647 rows, both bounds are NULL,
    // BETWEEN is never true, and the result is an empty array.
    val _sql: String =
        "WITH bounds AS (\n               SELECT MIN(uid) AS minNormal, MAX(uid) AS maxNormal\n               FROM core_message\n               WHERE accountId = ? AND folder = ? AND status = 2147483647\n           )\n           SELECT uid FROM core_message, bounds\n           WHERE accountId = ? AND folder = ?\n             AND (status IN (2147483647, 999) OR status < 0) AND uid BETWEEN bounds.minNormal AND bounds.maxNormal\n           ORDER BY uid ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // accountId and folder are bound twice: once for the bounds CTE, once for the outer query.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 4
        _stmt.bindText(_argIndex, folder)
        val _listResult: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _listResult.add(_stmt.getLong(0))
        }
        _listResult.toLongArray()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updatePendingFolder(id: Long, newFolder: String) {
    val _sql: String = "UPDATE core_message_pending SET folder = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, newFolder)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun msgHeaderIdsForAccount(accountId: String): List<String> {
    val _sql: String = "SELECT DISTINCT msgHeaderId FROM core_message WHERE accountId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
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

  public override suspend fun deleteByIds(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM core_message WHERE id IN (")
    val _inputSize: Int = ids.size
    // The placeholder count is fixed from ids.size before the statement runs, so the collection
    // must not change size before the bind loop. An empty collection yields "IN ()", which SQLite
    // accepts and which matches no row. A collection larger than SQLite's host-parameter limit
    // fails when the statement is prepared.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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

  public override suspend fun deleteByUids(
    accountId: String,
    folder: String,
    uids: Collection<Long>,
  ) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM core_message WHERE accountId = ? AND folder = ? AND uid IN (")
    val _inputSize: Int = uids.size
    // Placeholders 1 and 2 carry accountId and folder, and uids start at 3. With uids of size 4,
    // the last uid binds at 6.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        for (_item: Long in uids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun pendingIdsBySource(messageId: Long): List<Long> {
    val _sql: String = "SELECT id FROM core_message_pending WHERE sourceMessageId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getLong(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This counts across all accounts. COUNT(*) always yields one row, so the 0 branch is only a
   * fallback.
   */
  public override suspend fun countByHeaderId(msgHeaderId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM core_message WHERE msgHeaderId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, msgHeaderId)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Bit 0 of flags must be clear, and only status 2147483647, 2 or 3 counts. Results run lowest
   * uid first. In SQLite a negative limit removes the cap.
   */
  public override suspend fun minUidsUnread(
    accountId: String,
    folder: String,
    limit: Int,
  ): LongArray {
    val _sql: String =
        "SELECT uid FROM core_message\n           WHERE accountId = ? AND folder = ? AND (flags & 1) = 0 AND status IN (2147483647, 2, 3)\n           ORDER BY uid ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        val _listResult: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _listResult.add(_stmt.getLong(0))
        }
        _listResult.toLongArray()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markMoving(id: Long) {
    // Negating flips the sign: status 3 becomes -3, and 2147483647 becomes -2147483647, which
    // still fits an Int. Rows that are already negative, zero, or 999 do not match. A repeated
    // call therefore changes nothing, and restoreFromMoving flips the sign back.
    val _sql: String =
        "UPDATE core_message SET status = -status WHERE id = ? AND status > 0 AND status != 999"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun restoreFromMoving(id: Long): Int {
    // getTotalChangedRows reports the change count of the most recent write on this connection, so
    // it has to follow step() with no other write in between. It is 1 when a negative status was
    // flipped back to positive. It is 0 when the id is missing or its status is not negative.
    val _sql: String = "UPDATE core_message SET status = -status WHERE id = ? AND status < 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This returns null when no row has the id. Columns are looked up by name, so the column order
   * of SELECT * does not matter. A column missing from the table throws.
   */
  public override suspend fun getPendingById(id: Long): CoreMessagePending? {
    val _sql: String = "SELECT * FROM core_message_pending WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfTo: Int = getColumnIndexOrThrow(_stmt, "to")
        val _columnIndexOfCc: Int = getColumnIndexOrThrow(_stmt, "cc")
        val _columnIndexOfBcc: Int = getColumnIndexOrThrow(_stmt, "bcc")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CoreMessagePending?
        if (_stmt.step()) {
          val _tmpTo: String? =
              if (_stmt.isNull(_columnIndexOfTo)) null else _stmt.getText(_columnIndexOfTo)
          val _tmpCc: String? =
              if (_stmt.isNull(_columnIndexOfCc)) null else _stmt.getText(_columnIndexOfCc)
          val _tmpBcc: String? =
              if (_stmt.isNull(_columnIndexOfBcc)) null else _stmt.getText(_columnIndexOfBcc)
          val _tmpAttachments: String? =
              if (_stmt.isNull(_columnIndexOfAttachments)) null else _stmt.getText(_columnIndexOfAttachments)
          _result =
              CoreMessagePending(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfAccountId),_stmt.getText(_columnIndexOfFolder),_tmpTo,_tmpCc,_tmpBcc,_stmt.getText(_columnIndexOfSubject),_stmt.getText(_columnIndexOfBody),_tmpAttachments,_stmt.getLong(_columnIndexOfStatus).toInt(),_stmt.getLong(_columnIndexOfSourceMessageId),_stmt.getLong(_columnIndexOfScheduledTime),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun lockSearchStatus(accountId: String) {
    val _sql: String =
        "UPDATE core_message\n           SET status = CASE WHEN status > 0 THEN 3 ELSE -3 END\n           WHERE accountId = ? AND status IN (2, -2)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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
   * Same null-on-miss and by-name column lookup as getPendingById. hasAttachment is read as
   * nonzero = true.
   */
  public override suspend fun getMessageById(id: Long): CoreMessage? {
    val _sql: String = "SELECT * FROM core_message WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfFromName: Int = getColumnIndexOrThrow(_stmt, "fromName")
        val _columnIndexOfFromEmail: Int = getColumnIndexOrThrow(_stmt, "fromEmail")
        val _columnIndexOfToList: Int = getColumnIndexOrThrow(_stmt, "toList")
        val _columnIndexOfCcList: Int = getColumnIndexOrThrow(_stmt, "ccList")
        val _columnIndexOfBccList: Int = getColumnIndexOrThrow(_stmt, "bccList")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
        val _columnIndexOfAttachmentsJson: Int = getColumnIndexOrThrow(_stmt, "attachmentsJson")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLabels: Int = getColumnIndexOrThrow(_stmt, "labels")
        val _result: CoreMessage?
        if (_stmt.step()) {
          val _tmpToList: String? =
              if (_stmt.isNull(_columnIndexOfToList)) null else _stmt.getText(_columnIndexOfToList)
          val _tmpCcList: String? =
              if (_stmt.isNull(_columnIndexOfCcList)) null else _stmt.getText(_columnIndexOfCcList)
          val _tmpBccList: String? =
              if (_stmt.isNull(_columnIndexOfBccList)) null else _stmt.getText(_columnIndexOfBccList)
          val _tmpAttachmentsJson: String? =
              if (_stmt.isNull(_columnIndexOfAttachmentsJson)) null else _stmt.getText(_columnIndexOfAttachmentsJson)
          val _tmpLabels: String? =
              if (_stmt.isNull(_columnIndexOfLabels)) null else _stmt.getText(_columnIndexOfLabels)
          _result =
              CoreMessage(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfUid),_stmt.getText(_columnIndexOfAccountId),_stmt.getText(_columnIndexOfFolder),_stmt.getText(_columnIndexOfMsgHeaderId),_stmt.getText(_columnIndexOfFromName),_stmt.getText(_columnIndexOfFromEmail),_tmpToList,_tmpCcList,_tmpBccList,_stmt.getText(_columnIndexOfSubject),_stmt.getLong(_columnIndexOfReceivedAt),_stmt.getLong(_columnIndexOfFlags).toInt(),_stmt.getLong(_columnIndexOfHasAttachment).toInt() != 0,_tmpAttachmentsJson,_stmt.getLong(_columnIndexOfStatus).toInt(),_stmt.getText(_columnIndexOfCategory),_tmpLabels)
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
   * Only rows with a negative id and a positive status are returned. Ascending id puts the most
   * negative first, for example -9, -4, -1.
   */
  public override suspend fun ghostsByHeaderId(accountId: String, msgHeaderId: String):
      List<CoreMessage> {
    val _sql: String =
        "SELECT * FROM mail_data\n           WHERE accountId = ? AND msgHeaderId = ? AND id < 0 AND status > 0\n           ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, msgHeaderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfFromName: Int = getColumnIndexOrThrow(_stmt, "fromName")
        val _columnIndexOfFromEmail: Int = getColumnIndexOrThrow(_stmt, "fromEmail")
        val _columnIndexOfToList: Int = getColumnIndexOrThrow(_stmt, "toList")
        val _columnIndexOfCcList: Int = getColumnIndexOrThrow(_stmt, "ccList")
        val _columnIndexOfBccList: Int = getColumnIndexOrThrow(_stmt, "bccList")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
        val _columnIndexOfAttachmentsJson: Int = getColumnIndexOrThrow(_stmt, "attachmentsJson")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLabels: Int = getColumnIndexOrThrow(_stmt, "labels")
        val _result: MutableList<CoreMessage> = mutableListOf()
        while (_stmt.step()) {
          val _tmpToList: String? =
              if (_stmt.isNull(_columnIndexOfToList)) null else _stmt.getText(_columnIndexOfToList)
          val _tmpCcList: String? =
              if (_stmt.isNull(_columnIndexOfCcList)) null else _stmt.getText(_columnIndexOfCcList)
          val _tmpBccList: String? =
              if (_stmt.isNull(_columnIndexOfBccList)) null else _stmt.getText(_columnIndexOfBccList)
          val _tmpAttachmentsJson: String? =
              if (_stmt.isNull(_columnIndexOfAttachmentsJson)) null else _stmt.getText(_columnIndexOfAttachmentsJson)
          val _tmpLabels: String? =
              if (_stmt.isNull(_columnIndexOfLabels)) null else _stmt.getText(_columnIndexOfLabels)
          val _item: CoreMessage =
              CoreMessage(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfUid),_stmt.getText(_columnIndexOfAccountId),_stmt.getText(_columnIndexOfFolder),_stmt.getText(_columnIndexOfMsgHeaderId),_stmt.getText(_columnIndexOfFromName),_stmt.getText(_columnIndexOfFromEmail),_tmpToList,_tmpCcList,_tmpBccList,_stmt.getText(_columnIndexOfSubject),_stmt.getLong(_columnIndexOfReceivedAt),_stmt.getLong(_columnIndexOfFlags).toInt(),_stmt.getLong(_columnIndexOfHasAttachment).toInt() != 0,_tmpAttachmentsJson,_stmt.getLong(_columnIndexOfStatus).toInt(),_stmt.getText(_columnIndexOfCategory),_tmpLabels)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun headerIdsAlreadyAtDestination(
    accountId: String,
    destFolder: String,
    ghostIds: Collection<Long>,
  ): List<String> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // Header ids are taken from mail_data rows among ghostIds in the given account. Each header is
    // returned once, and only when a core_message row with the same account and header already
    // sits in destFolder.
    _stringBuilder.append("SELECT DISTINCT g.msgHeaderId FROM mail_data g WHERE g.accountId = ? AND g.id IN (")
    val _inputSize: Int = ghostIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND EXISTS (SELECT 1 FROM core_message m WHERE m.accountId = g.accountId AND m.msgHeaderId = g.msgHeaderId AND m.folder = ?)")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        for (_item: Long in ghostIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // The destination folder placeholder follows the id list.
        _argIndex = 2 + _inputSize
        // Example: with three ghost ids, the ids take placeholders 2, 3 and 4, so destFolder binds
        // at 5.
        _stmt.bindText(_argIndex, destFolder)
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

  public override suspend fun markReplacing(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE core_message SET status = 999 WHERE id IN (")
    val _inputSize: Int = ids.size
    // Every listed id gets status 999, whatever its current status. After this, markMoving no
    // longer affects these rows.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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
   * MIN over no matching rows still yields one row holding NULL, which becomes null here.
   */
  public override suspend fun minUid(accountId: String, folder: String): Long? {
    val _sql: String =
        "SELECT MIN(uid) FROM core_message\n           WHERE accountId = ? AND folder = ? AND status = 2147483647"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        val _result: Long?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun restoreStatusTo(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE core_message SET status = 2147483647 WHERE id IN (")
    val _inputSize: Int = ids.size
    // This overwrites any current status, including negative ones and 999, with 2147483647.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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

  public override suspend fun markPendingDeleting(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // Same sign flip as markMoving, but without the 999 exclusion. A row at 999 becomes -999 here.
    _stringBuilder.append("UPDATE core_message SET status = -status WHERE status > 0 AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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
   * Every pending row with this source in this folder gets status 4, whatever its current status.
   */
  public override suspend fun markReceivingReal(sourceMessageId: Long, folder: String) {
    val _sql: String =
        "UPDATE core_message_pending SET status = 4 WHERE sourceMessageId = ? AND folder = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sourceMessageId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The flow re-queries whenever core_message_pending changes, and the true argument runs each
   * read in a transaction. Rows are ordered by scheduledTime, earliest first.
   */
  public override fun loadAllPendingFlow(accountId: String): Flow<List<CoreMessagePending>> {
    val _sql: String =
        "SELECT * FROM core_message_pending WHERE accountId = ? ORDER BY scheduledTime ASC"
    return createFlow(__db, true, arrayOf("core_message_pending")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfTo: Int = getColumnIndexOrThrow(_stmt, "to")
        val _columnIndexOfCc: Int = getColumnIndexOrThrow(_stmt, "cc")
        val _columnIndexOfBcc: Int = getColumnIndexOrThrow(_stmt, "bcc")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CoreMessagePending> = mutableListOf()
        while (_stmt.step()) {
          val _item: CoreMessagePending
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpTo: String?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfTo)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfTo)
          }
          _tmpTo = _tmp
          val _tmpCc: String?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfCc)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfCc)
          }
          _tmpCc = _tmp_1
          val _tmpBcc: String?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfBcc)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfBcc)
          }
          _tmpBcc = _tmp_2
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpAttachments: String?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfAttachments)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfAttachments)
          }
          _tmpAttachments = _tmp_3
          val _tmpStatus: Int
          _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
          val _tmpSourceMessageId: Long
          _tmpSourceMessageId = _stmt.getLong(_columnIndexOfSourceMessageId)
          val _tmpScheduledTime: Long
          _tmpScheduledTime = _stmt.getLong(_columnIndexOfScheduledTime)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpTo,_tmpCc,_tmpBcc,_tmpSubject,_tmpBody,_tmpAttachments,_tmpStatus,_tmpSourceMessageId,_tmpScheduledTime,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This returns only those uids that exist in the folder. With no ORDER BY, the output order is
   * not tied to the input. A uid repeated in the input is not repeated in the output.
   */
  public override suspend fun filterUidSnippet(
    accountId: String,
    folder: String,
    uids: Collection<Long>,
  ): LongArray {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND uid IN (")
    val _inputSize: Int = uids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        for (_item: Long in uids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _listResult: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _listResult.add(_stmt.getLong(0))
        }
        _listResult.toLongArray()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * There is no status filter, so rows with negative or zero status are included. The order is
   * unspecified.
   */
  public override suspend fun pendingRowsAtFolder(accountId: String, folder: String):
      List<CoreMessagePending> {
    val _sql: String = "SELECT * FROM core_message_pending WHERE accountId = ? AND folder = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfTo: Int = getColumnIndexOrThrow(_stmt, "to")
        val _columnIndexOfCc: Int = getColumnIndexOrThrow(_stmt, "cc")
        val _columnIndexOfBcc: Int = getColumnIndexOrThrow(_stmt, "bcc")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CoreMessagePending> = mutableListOf()
        while (_stmt.step()) {
          val _tmpTo: String? =
              if (_stmt.isNull(_columnIndexOfTo)) null else _stmt.getText(_columnIndexOfTo)
          val _tmpCc: String? =
              if (_stmt.isNull(_columnIndexOfCc)) null else _stmt.getText(_columnIndexOfCc)
          val _tmpBcc: String? =
              if (_stmt.isNull(_columnIndexOfBcc)) null else _stmt.getText(_columnIndexOfBcc)
          val _tmpAttachments: String? =
              if (_stmt.isNull(_columnIndexOfAttachments)) null else _stmt.getText(_columnIndexOfAttachments)
          val _item: CoreMessagePending =
              CoreMessagePending(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfAccountId),_stmt.getText(_columnIndexOfFolder),_tmpTo,_tmpCc,_tmpBcc,_stmt.getText(_columnIndexOfSubject),_stmt.getText(_columnIndexOfBody),_tmpAttachments,_stmt.getLong(_columnIndexOfStatus).toInt(),_stmt.getLong(_columnIndexOfSourceMessageId),_stmt.getLong(_columnIndexOfScheduledTime),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This uses the same status set as uidsForFolderArray but without the uid bounds, and snoozed
   * message ids are excluded.
   */
  public override suspend fun count(accountId: String, folder: String): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM core_message WHERE accountId = ? AND folder = ? AND (status IN (2147483647, 999) OR status < 0) AND id NOT IN (SELECT messageId FROM core_snooze_message)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun realLocationByHeaderId(accountId: String, msgHeaderId: String,
      excludeFolder: String): MessageLocation? {
    // uid > 0 and status > 0 exclude rows with negative values. Among the remaining rows outside
    // excludeFolder, the highest id wins. Columns 0 and 1 map to MessageLocation's folder and uid
    // in that order.
    val _sql: String =
        "SELECT folder, uid FROM core_message\n           WHERE accountId = ? AND msgHeaderId = ? AND folder != ?\n           AND uid > 0 AND status > 0\n           ORDER BY id DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, msgHeaderId)
        _argIndex = 3
        _stmt.bindText(_argIndex, excludeFolder)
        val _result: MessageLocation?
        if (_stmt.step()) {
          _result = MessageLocation(_stmt.getText(0), _stmt.getLong(1))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteOrphanedMoving(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // Among the given ids, only rows whose status is negative are deleted. Rows with a positive
    // status stay.
    _stringBuilder.append("DELETE FROM core_message WHERE status < 0 AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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
   * Only core_pending_action rows go. The referenced messages are not deleted.
   */
  public override suspend fun deletePendingActionsByMessageIds(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM core_pending_action WHERE messageId IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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

  public override suspend fun deletePendingByIds(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM core_message_pending WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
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
   * This deletes every pending row that points at sourceId, not just one.
   */
  public override suspend fun deletePendingBySource(sourceId: Long) {
    val _sql: String = "DELETE FROM core_message_pending WHERE sourceMessageId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sourceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun searchStatusIdsWithoutPendingAction(accountId: String,
      includeDraft: Boolean): List<Long> {
    val _sql: String =
        "SELECT id FROM core_message\n           WHERE accountId = ?\n             AND (status = 2 OR (? AND status = 3))\n             AND id NOT IN (\n               SELECT messageId FROM core_pending_action\n               WHERE state IN (1, 2)\n             )"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        // includeDraft is bound as 0 or 1. With 0, the clause (0 AND status = 3) is false and only
        // status 2 rows qualify. Ids that still have a core_pending_action in state 1 or 2 are
        // excluded either way.
        val _tmp: Int = if (includeDraft) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getLong(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT 1 means that if several rows share account, folder and uid, only one of them is
   * returned.
   */
  public override suspend fun getByUid(
    accountId: String,
    folder: String,
    uid: Long,
  ): CoreMessage? {
    val _sql: String =
        "SELECT * FROM core_message\n           WHERE accountId = ? AND folder = ? AND uid = ?\n           LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        _stmt.bindLong(_argIndex, uid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfFromName: Int = getColumnIndexOrThrow(_stmt, "fromName")
        val _columnIndexOfFromEmail: Int = getColumnIndexOrThrow(_stmt, "fromEmail")
        val _columnIndexOfToList: Int = getColumnIndexOrThrow(_stmt, "toList")
        val _columnIndexOfCcList: Int = getColumnIndexOrThrow(_stmt, "ccList")
        val _columnIndexOfBccList: Int = getColumnIndexOrThrow(_stmt, "bccList")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
        val _columnIndexOfAttachmentsJson: Int = getColumnIndexOrThrow(_stmt, "attachmentsJson")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLabels: Int = getColumnIndexOrThrow(_stmt, "labels")
        val _result: CoreMessage?
        if (_stmt.step()) {
          val _tmpToList: String? =
              if (_stmt.isNull(_columnIndexOfToList)) null else _stmt.getText(_columnIndexOfToList)
          val _tmpCcList: String? =
              if (_stmt.isNull(_columnIndexOfCcList)) null else _stmt.getText(_columnIndexOfCcList)
          val _tmpBccList: String? =
              if (_stmt.isNull(_columnIndexOfBccList)) null else _stmt.getText(_columnIndexOfBccList)
          val _tmpAttachmentsJson: String? =
              if (_stmt.isNull(_columnIndexOfAttachmentsJson)) null else _stmt.getText(_columnIndexOfAttachmentsJson)
          val _tmpLabels: String? =
              if (_stmt.isNull(_columnIndexOfLabels)) null else _stmt.getText(_columnIndexOfLabels)
          _result =
              CoreMessage(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfUid),_stmt.getText(_columnIndexOfAccountId),_stmt.getText(_columnIndexOfFolder),_stmt.getText(_columnIndexOfMsgHeaderId),_stmt.getText(_columnIndexOfFromName),_stmt.getText(_columnIndexOfFromEmail),_tmpToList,_tmpCcList,_tmpBccList,_stmt.getText(_columnIndexOfSubject),_stmt.getLong(_columnIndexOfReceivedAt),_stmt.getLong(_columnIndexOfFlags).toInt(),_stmt.getLong(_columnIndexOfHasAttachment).toInt() != 0,_tmpAttachmentsJson,_stmt.getLong(_columnIndexOfStatus).toInt(),_stmt.getText(_columnIndexOfCategory),_tmpLabels)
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
   * This returns row ids for the uids found in the folder. Uids with no row are silently absent,
   * and the order is unspecified.
   */
  public override suspend fun idsByUids(
    accountId: String,
    folder: String,
    uids: Collection<Long>,
  ): List<Long> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id FROM core_message WHERE accountId = ? AND folder = ? AND uid IN (")
    val _inputSize: Int = uids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        for (_item: Long in uids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getLong(0))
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
    includeSearchResults: Boolean,
    unreadOnly: Boolean,
    flaggedOnly: Boolean,
    attachmentsOnly: Boolean,
  ): Flow<List<CoreMessage>> {
    // Each filter flag is bound as 0 or 1 and used as "NOT ? OR condition". With 0, NOT 0 is true
    // and that filter is off; with 1, the condition must hold. Example: unreadOnly = 1 keeps only
    // rows whose flags bit 0 is clear, and flaggedOnly = 1 keeps only rows whose bit 1 is set.
    // includeSearchResults = 1 also admits status 2 and 3 on top of 2147483647, 1 and 4. Rows are
    // ordered newest receivedAt first, with id DESC breaking ties between equal timestamps.
    val _sql: String =
        "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ?\n             AND (\n                status IN (2147483647, 1, 4)\n                OR (? AND status IN (2, 3))\n             )\n             AND (NOT ? OR (flags & 1) = 0)\n             AND (NOT ? OR (flags & 2) != 0)\n             AND (NOT ? OR hasAttachment = 1)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    // The flow re-runs the query whenever mail_data or core_snooze_message changes. Adding a
    // snooze row therefore drops that message from the list even though mail_data itself did not
    // change.
    return createFlow(__db, false, arrayOf("mail_data", "core_snooze_message")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        val _tmp: Int = if (includeSearchResults) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 4
        val _tmp_1: Int = if (unreadOnly) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_1.toLong())
        _argIndex = 5
        val _tmp_2: Int = if (flaggedOnly) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_2.toLong())
        _argIndex = 6
        val _tmp_3: Int = if (attachmentsOnly) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_3.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfFromName: Int = getColumnIndexOrThrow(_stmt, "fromName")
        val _columnIndexOfFromEmail: Int = getColumnIndexOrThrow(_stmt, "fromEmail")
        val _columnIndexOfToList: Int = getColumnIndexOrThrow(_stmt, "toList")
        val _columnIndexOfCcList: Int = getColumnIndexOrThrow(_stmt, "ccList")
        val _columnIndexOfBccList: Int = getColumnIndexOrThrow(_stmt, "bccList")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
        val _columnIndexOfAttachmentsJson: Int = getColumnIndexOrThrow(_stmt, "attachmentsJson")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLabels: Int = getColumnIndexOrThrow(_stmt, "labels")
        val _result: MutableList<CoreMessage> = mutableListOf()
        while (_stmt.step()) {
          val _tmpToList: String? =
              if (_stmt.isNull(_columnIndexOfToList)) null else _stmt.getText(_columnIndexOfToList)
          val _tmpCcList: String? =
              if (_stmt.isNull(_columnIndexOfCcList)) null else _stmt.getText(_columnIndexOfCcList)
          val _tmpBccList: String? =
              if (_stmt.isNull(_columnIndexOfBccList)) null else _stmt.getText(_columnIndexOfBccList)
          val _tmpAttachmentsJson: String? =
              if (_stmt.isNull(_columnIndexOfAttachmentsJson)) null else _stmt.getText(_columnIndexOfAttachmentsJson)
          val _tmpLabels: String? =
              if (_stmt.isNull(_columnIndexOfLabels)) null else _stmt.getText(_columnIndexOfLabels)
          val _item: CoreMessage =
              CoreMessage(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfUid),_stmt.getText(_columnIndexOfAccountId),_stmt.getText(_columnIndexOfFolder),_stmt.getText(_columnIndexOfMsgHeaderId),_stmt.getText(_columnIndexOfFromName),_stmt.getText(_columnIndexOfFromEmail),_tmpToList,_tmpCcList,_tmpBccList,_stmt.getText(_columnIndexOfSubject),_stmt.getLong(_columnIndexOfReceivedAt),_stmt.getLong(_columnIndexOfFlags).toInt(),_stmt.getLong(_columnIndexOfHasAttachment).toInt() != 0,_tmpAttachmentsJson,_stmt.getLong(_columnIndexOfStatus).toInt(),_stmt.getText(_columnIndexOfCategory),_tmpLabels)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  @Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
  public override suspend fun getLocalMessagesBatch(folder: String, limit: Int, offset: Int):
      List<CoreMessage> {
    // There is no accountId filter, so pages span every account that has this folder name. Paging
    // is by offset, so rows inserted or removed between calls shift later pages.
    val _sql: String =
        "SELECT * FROM mail_data WHERE folder = ? ORDER BY uid DESC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, folder)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
        val _columnIndexOfFromName: Int = getColumnIndexOrThrow(_stmt, "fromName")
        val _columnIndexOfFromEmail: Int = getColumnIndexOrThrow(_stmt, "fromEmail")
        val _columnIndexOfToList: Int = getColumnIndexOrThrow(_stmt, "toList")
        val _columnIndexOfCcList: Int = getColumnIndexOrThrow(_stmt, "ccList")
        val _columnIndexOfBccList: Int = getColumnIndexOrThrow(_stmt, "bccList")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
        val _columnIndexOfAttachmentsJson: Int = getColumnIndexOrThrow(_stmt, "attachmentsJson")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLabels: Int = getColumnIndexOrThrow(_stmt, "labels")
        val _result: MutableList<CoreMessage> = mutableListOf()
        while (_stmt.step()) {
          val _item: CoreMessage
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpMsgHeaderId: String
          _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
          val _tmpFromName: String
          _tmpFromName = _stmt.getText(_columnIndexOfFromName)
          val _tmpFromEmail: String
          _tmpFromEmail = _stmt.getText(_columnIndexOfFromEmail)
          val _tmpToList: String?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfToList)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfToList)
          }
          _tmpToList = _tmp
          val _tmpCcList: String?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfCcList)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfCcList)
          }
          _tmpCcList = _tmp_1
          val _tmpBccList: String?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfBccList)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfBccList)
          }
          _tmpBccList = _tmp_2
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpReceivedAt: Long
          _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
          val _tmpFlags: Int
          _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
          val _tmpHasAttachment: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
          _tmpHasAttachment = _tmp_3 != 0
          val _tmpAttachmentsJson: String?
          if (_stmt.isNull(_columnIndexOfAttachmentsJson)) {
            _tmpAttachmentsJson = null
          } else {
            _tmpAttachmentsJson = _stmt.getText(_columnIndexOfAttachmentsJson)
          }
          val _tmpStatus: Int
          _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpLabels: String?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfLabels)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLabels)
          }
          _tmpLabels = _tmp_4
          _item =
              CoreMessage(_tmpId,_tmpUid,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpFromName,_tmpFromEmail,_tmpToList,_tmpCcList,_tmpBccList,_tmpSubject,_tmpReceivedAt,_tmpFlags,_tmpHasAttachment,_tmpAttachmentsJson,_tmpStatus,_tmpCategory,_tmpLabels)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // The overrides below run the base class implementations inside a single transaction.
  public override suspend fun deleteSearchStatus(accountId: String, includeLocked: Boolean) =
      performInTransactionSuspending(__db) {
    super.deleteSearchStatus(accountId, includeLocked)
  }

  public override suspend fun deleteStaleReceiving(accountId: String, folder: String) =
      performInTransactionSuspending(__db) {
    super.deleteStaleReceiving(accountId, folder)
  }

  public override suspend fun moveToFolder(id: Long, folder: String) =
      performInTransactionSuspending(__db) {
    super.moveToFolder(id, folder)
  }

  public override suspend fun pendingByFolder(accountId: String, folder: String) =
      performInTransactionSuspending(__db) {
    super.pendingByFolder(accountId, folder)
  }

  public override suspend fun relinkChildGhosts(ghosts: List<CoreMessage>) =
      performInTransactionSuspending(__db) {
    super.relinkChildGhosts(ghosts)
  }

  public override suspend fun relinkRedirectedGhosts(ghosts: List<CoreMessage>) =
      performInTransactionSuspending(__db) {
    super.relinkRedirectedGhosts(ghosts)
  }

  public override suspend fun rollbackMoveToFolder(id: Long) =
      performInTransactionSuspending(__db) {
    super.rollbackMoveToFolder(id)
  }

  public override suspend fun setFlags(id: Long, flags: Int) =
      performInTransactionSuspending(__db) {
    super.setFlags(id, flags)
  }

  public override suspend fun setFlagsTransaction(
    accountId: String,
    folder: String,
    flagsByUid: Map<Long, Int>,
  ) = performInTransactionSuspending(__db) {
    super.setFlagsTransaction(accountId, folder, flagsByUid)
  }

  public override suspend fun upsertAll(messages: Collection<CoreMessage>) =
      performInTransactionSuspending(__db) {
    super.upsertAll(messages)
  }

  /**
   * The list is empty because every column binds directly as a Long or a String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

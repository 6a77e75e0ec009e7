/*
 * Stores and queries rows of the core_pending_action table through Room. Each row is tied to an
 * account, a message id, a folder and a uid, and carries numeric type and state codes, an attempt
 * count and the last error. Single-entity writes go through an upsert adapter whose insert and
 * update statements share one column order. Every other change is a fixed SQL statement, some with
 * IN lists sized at call time; writes run through performSuspending as non-read-only transactions,
 * most reads as read-only calls, two lookups block the calling thread, and two queries return
 * Flows that re-run when their tables change. Rows move between state codes:
 * promoteWaitingToPending lifts 0 to 1, markAllPendingInProgress lifts 1 to 2,
 * resetInProgressToPending and revertStillInProgress return 2 to 1, updateAllFail sets 4 and
 * purgeDone removes 3, while several overrides only wrap base-class logic in one transaction.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CorePendingAction
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import unnamed.GhostRelink

/**
 * Implements CorePendingActionDao on one RoomDatabase, which every method reaches through __db.
 * Apart from that database and the upsert adapter the instance keeps no state, so results depend
 * only on the table contents at call time.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CorePendingActionDao_Impl(
  _db: RoomDatabase,
) : CorePendingActionDao() {
  /**
   * Every statement runs against this database: performSuspending, performBlocking,
   * performInTransactionSuspending and createFlow all take it to obtain a connection.
   */
  private val __db: RoomDatabase

  /**
   * Used only by _upsert. It first runs the INSERT, and when that fails on a uniqueness conflict
   * it runs the UPDATE for the same entity instead, so one call covers both new and existing rows.
   */
  private val __upsertAdapterOfCorePendingAction: EntityUpsertAdapter<CorePendingAction>
  /**
   * Both adapters must bind the fourteen columns in the order their SQL text lists them. Adding,
   * removing or reordering an entity column means changing the query string and every bind
   * position together, in both adapters and in the row mappers below.
   */
  init {
    this.__db = _db
    this.__upsertAdapterOfCorePendingAction = EntityUpsertAdapter<CorePendingAction>(object :
        EntityInsertAdapter<CorePendingAction>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id. For example, an
      // entity with id 0 gets a fresh id, while one with id 17 is inserted as 17 and, if row 17
      // already exists, falls through to the update adapter.
      protected override fun createQuery(): String =
          "INSERT INTO `core_pending_action` (`id`,`accountId`,`messageId`,`folder`,`uid`,`type`,`boolValue`,`targetFolder`,`copiedToTarget`,`state`,`attemptCount`,`lastAttemptAt`,`lastError`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Slot numbers follow the column list above, from slot 1 for id to slot 14 for createdAt;
      // accountId and folder are bound as non-null text.
      protected override fun bind(statement: SQLiteStatement, entity: CorePendingAction) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.accountId)
        statement.bindLong(3, entity.messageId)
        statement.bindText(4, entity.folder)
        statement.bindLong(5, entity.uid)
        statement.bindLong(6, entity.type.toLong())
        // The nullable Boolean is stored as 1, 0 or NULL, so a missing value stays distinct from
        // false. The row mappers turn NULL back into null and any non-zero integer into true.
        val _tmpBoolValue: Int? = entity.boolValue?.let { if (it) 1 else 0 }
        if (_tmpBoolValue == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpBoolValue.toLong())
        }
        // A null targetFolder binds SQL NULL rather than empty text, so queries comparing
        // targetFolder with a folder never match such rows.
        val _tmpTargetFolder: String? = entity.targetFolder
        if (_tmpTargetFolder == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTargetFolder)
        }
        // copiedToTarget is non-null and always stored as 0 or 1; findMoveOrCopyTo filters on it
        // being 0.
        val _tmp: Int = if (entity.copiedToTarget) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.state.toLong())
        statement.bindLong(11, entity.attemptCount.toLong())
        statement.bindLong(12, entity.lastAttemptAt)
        // A null lastError is stored as NULL, the same value updateState writes when it is given
        // no error.
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpLastError)
        }
        statement.bindLong(14, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CorePendingAction>() {
      // The UPDATE rewrites every column including id and locates the row by that same id, so it
      // only touches the row whose primary key equals the entity's id.
      protected override fun createQuery(): String =
          "UPDATE `core_pending_action` SET `id` = ?,`accountId` = ?,`messageId` = ?,`folder` = ?,`uid` = ?,`type` = ?,`boolValue` = ?,`targetFolder` = ?,`copiedToTarget` = ?,`state` = ?,`attemptCount` = ?,`lastAttemptAt` = ?,`lastError` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CorePendingAction) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.accountId)
        statement.bindLong(3, entity.messageId)
        statement.bindText(4, entity.folder)
        statement.bindLong(5, entity.uid)
        statement.bindLong(6, entity.type.toLong())
        val _tmpBoolValue: Int? = entity.boolValue?.let { if (it) 1 else 0 }
        if (_tmpBoolValue == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpBoolValue.toLong())
        }
        val _tmpTargetFolder: String? = entity.targetFolder
        if (_tmpTargetFolder == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTargetFolder)
        }
        val _tmp: Int = if (entity.copiedToTarget) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.state.toLong())
        statement.bindLong(11, entity.attemptCount.toLong())
        statement.bindLong(12, entity.lastAttemptAt)
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpLastError)
        }
        statement.bindLong(14, entity.createdAt)
        // Slot 15 feeds the WHERE clause and repeats slot 1, so the SET never actually changes the
        // key.
        statement.bindLong(15, entity.id)
      }
    })
  }

  /**
   * Returns whatever upsertAndReturnId yields for the entity. The flags isReadOnly false and
   * inTransaction true make the insert-or-update run inside one write transaction.
   */
  public override suspend fun _upsert(action: CorePendingAction): Long {
    val _result: Long = performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfCorePendingAction.upsertAndReturnId(_connection, action)
    }
    return _result
  }

  // Runs the base implementation inside a single transaction.
  public override suspend fun claimPending(accountId: String) = performInTransactionSuspending(__db) {
    // If the base implementation throws, the transaction is rolled back and the exception reaches
    // the caller, so none of its partial changes are kept.
    super.claimPending(accountId)
  }

  public override suspend fun convertMoveToCopy(id: Long) {
    // Sets type to 0 for one row whatever its current type or state; an id with no row updates
    // nothing and raises no error.
    val _stmtSql: String = "UPDATE core_pending_action SET type = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      // try/finally closes the prepared statement even when binding or stepping throws. Every
      // statement in this class ends this way, so a failed call does not leave a statement open on
      // the connection.
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // One step executes the UPDATE. The changed-row count is never read, so callers cannot
        // tell whether any row matched.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: Long) {
    // Removes at most one row, since id is the key; a missing id is a no-op.
    val _stmtSql: String = "DELETE FROM core_pending_action WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(ids: Collection<Long>) {
    // The SQL is completed inside the connection block because the placeholder count depends on
    // ids.size. For example, three ids give "DELETE FROM core_pending_action WHERE id IN(?,?,?)",
    // bound to slots 1 to 3 in the collection's iteration order.
    val _stmtSql: String = "DELETE FROM core_pending_action WHERE id IN("
    return performSuspending(__db, false, true) { _connection ->
      val _sb: StringBuilder = StringBuilder()
      _sb.append(_stmtSql)
      val _inputSize: Int = ids.size
      // An empty collection yields "IN()", which SQLite accepts as matching no row, so nothing is
      // deleted. The collection must stay within SQLite's limit on bound parameters, or prepare
      // fails.
      appendPlaceholders(_sb, _inputSize)
      _sb.append(")")
      val _stmt: SQLiteStatement = _connection.prepare(_sb.toString())
      try {
        var _argIndex: Int = 1
        // _argIndex advances once per element, so duplicate ids simply bind the same value twice
        // without changing the result.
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

  public override suspend fun deleteAllByFolder(accountId: String, folder: String) {
    // Clears every row of the account and folder, whatever its type or state.
    val _stmtSql: String = "DELETE FROM core_pending_action WHERE accountId = ? AND folder = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByType(
    messageId: Long,
    folder: String,
    types: Collection<Int>,
  ) {
    // Unlike deleteAll, this builds the SQL before entering performSuspending, since only
    // types.size is needed. The leading and trailing newlines and spaces are whitespace SQLite
    // ignores.
    val _stmtSb: StringBuilder = StringBuilder()
    _stmtSb.append("\n        DELETE FROM core_pending_action")
    // For example, types [3, 4] produce "type IN(?,?)": messageId goes to slot 1, folder to slot 2
    // and the two types to slots 3 and 4.
    _stmtSb.append(" WHERE messageId = ? AND folder= ? AND type IN(")
    val _stmtInputSize: Int = types.size
    appendPlaceholders(_stmtSb, _stmtInputSize)
    _stmtSb.append(")")
    _stmtSb.append("\n")
    _stmtSb.append("    ")
    val _stmtSql: String = _stmtSb.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        // Type values start at slot 3 because the two fixed parameters come first in the WHERE
        // clause.
        _argIndex = 3
        for (_item: Int in types) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteFailByFolder(
    accountId: String,
    folder: String,
    now: Long,
  ) {
    // Deletes only state-4 rows of the account and folder whose lastAttemptAt plus 3000 is below
    // now. With lastAttemptAt 10000, a row is kept when now is 13000 and deleted when now is
    // 13001. now must share the unit of lastAttemptAt, because the comparison adds the two
    // directly.
    val _stmtSql: String =
        "DELETE FROM core_pending_action WHERE accountId = ? AND folder = ? AND state = 4 AND lastAttemptAt +3000 <?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        _argIndex = 3
        _stmt.bindLong(_argIndex, now)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteIfDone(folder: String, ids: Collection<Long>) {
    val _stmtSb: StringBuilder = StringBuilder()
    _stmtSb.append("\n        DELETE FROM core_pending_action")
    // ids are compared with messageId, not with the row's own id. Only rows whose targetFolder
    // equals folder are affected, so rows with NULL targetFolder are never removed here.
    _stmtSb.append(" WHERE targetFolder = ? AND messageId IN(")
    val _stmtInputSize: Int = ids.size
    appendPlaceholders(_stmtSb, _stmtInputSize)
    // Only rows in state 2, 3 or 4 are removed; rows of the same messages in state 0 or 1 stay,
    // even when their targetFolder matches.
    _stmtSb.append(") AND state IN (3,2,4)")
    _stmtSb.append("\n")
    _stmtSb.append("    ")
    val _stmtSql: String = _stmtSb.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        // folder takes slot 1 because targetFolder = ? precedes the IN list, and the ids follow
        // from slot 2.
        _stmt.bindText(_argIndex, folder)
        _argIndex = 2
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

  public override suspend fun deleteRedundantToggle(
    messageId: Long,
    type: Int,
    boolValue: Boolean,
  ) {
    // Matches only state-0 rows of that message and type whose stored boolValue equals the given
    // flag. Rows with NULL boolValue stay, because in SQL a comparison with NULL is never true.
    val _stmtSql: String =
        "\n        DELETE FROM core_pending_action WHERE messageId = ? AND state = 0 AND type = ? AND boolValue = ?\n    "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, type.toLong())
        _argIndex = 3
        // true binds 1 and false binds 0, the same encoding the upsert adapter writes, so the
        // equality test compares like with like.
        val _tmp: Int = if (boolValue) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteWaitingByMessageIds(messageIds: Collection<Long>) {
    // Removes state-0 rows for the listed message ids and leaves rows of those messages in any
    // other state. An empty collection yields "IN ()" and deletes nothing.
    val _stmtSql: String =
        "DELETE FROM core_pending_action WHERE messageId IN ("
    return performSuspending(__db, false, true) { _connection ->
      val _sb: StringBuilder = StringBuilder()
      _sb.append(_stmtSql)
      val _inputSize: Int = messageIds.size
      appendPlaceholders(_sb, _inputSize)
      // The state filter is appended after the closing parenthesis, so it applies to the whole IN
      // list rather than to one id.
      _sb.append(") AND state = 0")
      val _stmt: SQLiteStatement = _connection.prepare(_sb.toString())
      try {
        var _argIndex: Int = 1
        for (_item: Long in messageIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findActiveMoveOrDeleteAtFolder(messageId: Long, folder: String):
      Boolean {
    // Returns true when at least one row for the message and folder has state 0 or 1 and type 1 or
    // 2. The first matching row is mapped into a CorePendingAction, but only whether it exists
    // reaches the caller.
    val _stmtSql: String = "\n        SELECT * FROM core_pending_action"    +
        "\nWHERE messageId =? AND folder = ? AND state IN (0, 1) AND type IN (1, 2)"    + "\n    "
    // isReadOnly true and inTransaction false: the lookup runs on a read connection without
    // opening a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        // Each column is resolved by name against SELECT *, and a missing column throws. The
        // mapping therefore does not depend on column order in the table, only on the names.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfBoolValue: Int = getColumnIndexOrThrow(_stmt, "boolValue")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfCopiedToTarget: Int = getColumnIndexOrThrow(_stmt, "copiedToTarget")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: CorePendingAction?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMessageId: Long
          _tmpMessageId = _stmt.getLong(_columnIndexOfMessageId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpBoolValue: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfBoolValue).toInt()
          }
          // NULL becomes null, 0 becomes false and any other integer becomes true.
          _tmpBoolValue = _tmp_4?.let { it != 0 }
          val _tmpTargetFolder: String?
          if (_stmt.isNull(_columnIndexOfTargetFolder)) {
            _tmpTargetFolder = null
          } else {
            _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          }
          val _tmpCopiedToTarget: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfCopiedToTarget).toInt()
          _tmpCopiedToTarget = _tmp_5 != 0
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = CorePendingAction(_tmpId,_tmpAccountId,_tmpMessageId,_tmpFolder,_tmpUid,_tmpType,_tmpBoolValue,_tmpTargetFolder,_tmpCopiedToTarget,_tmpState,_tmpAttemptCount,_tmpLastAttemptAt,_tmpLastError,_tmpCreatedAt)
        } else {
          _result = null
        }
        // The Boolean result is true exactly when step produced a row.
        return@performSuspending _result != null
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun findMergeCandidateByType(messageId: Long, type: Int): CorePendingAction? {
    // Returns the first row for the message with state 0 or 1 and the given type, or null. With no
    // ORDER BY, SQLite decides which row comes first when several match.
    val _stmtSql: String = "\n        SELECT * FROM core_pending_action"    +
        "\nWHERE messageId =? AND state IN (0, 1) AND type = ?"    + "\n    "
    // This method is not suspending: performBlocking runs the query on the calling thread and
    // returns only when it completes.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, type.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfBoolValue: Int = getColumnIndexOrThrow(_stmt, "boolValue")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfCopiedToTarget: Int = getColumnIndexOrThrow(_stmt, "copiedToTarget")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: CorePendingAction?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMessageId: Long
          _tmpMessageId = _stmt.getLong(_columnIndexOfMessageId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpBoolValue: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfBoolValue).toInt()
          }
          // Same decoding as in the other mappers: NULL stays null, non-zero means true.
          _tmpBoolValue = _tmp_4?.let { it != 0 }
          val _tmpTargetFolder: String?
          if (_stmt.isNull(_columnIndexOfTargetFolder)) {
            _tmpTargetFolder = null
          } else {
            _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          }
          val _tmpCopiedToTarget: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfCopiedToTarget).toInt()
          _tmpCopiedToTarget = _tmp_5 != 0
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = CorePendingAction(_tmpId,_tmpAccountId,_tmpMessageId,_tmpFolder,_tmpUid,_tmpType,_tmpBoolValue,_tmpTargetFolder,_tmpCopiedToTarget,_tmpState,_tmpAttemptCount,_tmpLastAttemptAt,_tmpLastError,_tmpCreatedAt)
        } else {
          _result = null
        }
        // Returns null when no row matched, so callers must handle the absent case.
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun findMoveOrCopyTo(messageId: Long, folder: String): CorePendingAction? {
    val _stmtSql: String = "\n        SELECT * FROM core_pending_action"    +
        "\nWHERE messageId =? AND state IN (0, 1) AND targetFolder = ? AND type IN (0, 1) AND copiedToTarget = 0" +
        "\n    "
    // Blocks the calling thread like findMergeCandidateByType and returns the first match or null.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfBoolValue: Int = getColumnIndexOrThrow(_stmt, "boolValue")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfCopiedToTarget: Int = getColumnIndexOrThrow(_stmt, "copiedToTarget")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: CorePendingAction?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMessageId: Long
          _tmpMessageId = _stmt.getLong(_columnIndexOfMessageId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpBoolValue: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfBoolValue).toInt()
          }
          _tmpBoolValue = _tmp_4?.let { it != 0 }
          val _tmpTargetFolder: String?
          if (_stmt.isNull(_columnIndexOfTargetFolder)) {
            _tmpTargetFolder = null
          } else {
            _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          }
          val _tmpCopiedToTarget: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfCopiedToTarget).toInt()
          _tmpCopiedToTarget = _tmp_5 != 0
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = CorePendingAction(_tmpId,_tmpAccountId,_tmpMessageId,_tmpFolder,_tmpUid,_tmpType,_tmpBoolValue,_tmpTargetFolder,_tmpCopiedToTarget,_tmpState,_tmpAttemptCount,_tmpLastAttemptAt,_tmpLastError,_tmpCreatedAt)
        } else {
          _result = null
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): CorePendingAction? {
    // Looks up by primary key, so at most one row can match; null means no row has this id.
    val _stmtSql: String = "SELECT * FROM core_pending_action WHERE id = ?"
    // A read-only call without a transaction, so it sees whatever has been committed when it runs.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfBoolValue: Int = getColumnIndexOrThrow(_stmt, "boolValue")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfCopiedToTarget: Int = getColumnIndexOrThrow(_stmt, "copiedToTarget")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: CorePendingAction?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMessageId: Long
          _tmpMessageId = _stmt.getLong(_columnIndexOfMessageId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpBoolValue: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfBoolValue).toInt()
          }
          _tmpBoolValue = _tmp_4?.let { it != 0 }
          val _tmpTargetFolder: String?
          if (_stmt.isNull(_columnIndexOfTargetFolder)) {
            _tmpTargetFolder = null
          } else {
            _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          }
          val _tmpCopiedToTarget: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfCopiedToTarget).toInt()
          _tmpCopiedToTarget = _tmp_5 != 0
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The constructor arguments follow the entity's declared order from id to createdAt; a
          // changed constructor would need this call changed in every mapper.
          _result = CorePendingAction(_tmpId,_tmpAccountId,_tmpMessageId,_tmpFolder,_tmpUid,_tmpType,_tmpBoolValue,_tmpTargetFolder,_tmpCopiedToTarget,_tmpState,_tmpAttemptCount,_tmpLastAttemptAt,_tmpLastError,_tmpCreatedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markAllPendingInProgress(accountId: String) {
    // Moves every state-1 row of the account to state 2 in one statement; rows in other states,
    // including state 0, are untouched. selectInProgressForAccount reads the state-2 rows back.
    val _stmtSql: String = "UPDATE core_pending_action SET state = 2 WHERE accountId = ? AND state = 1"
    return performSuspending(__db, false, true) { _connection ->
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

  public override suspend fun markCopiedToTarget(ids: Collection<Long>) {
    // Sets copiedToTarget to 1 and resets attemptCount to 0 for the listed row ids, so later
    // updateState calls count attempts up from zero. For example, ids [5, 9] give "id IN (?,?)".
    val _stmtSql: String =
        "UPDATE core_pending_action SET copiedToTarget = 1, attemptCount = 0 WHERE id IN ("
    return performSuspending(__db, false, true) { _connection ->
      val _sb: StringBuilder = StringBuilder()
      _sb.append(_stmtSql)
      val _inputSize: Int = ids.size
      appendPlaceholders(_sb, _inputSize)
      _sb.append(")")
      val _stmt: SQLiteStatement = _connection.prepare(_sb.toString())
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

  public override suspend fun moveDeleteUids(accountId: String, folder: String): List<Long> {
    // Collects uids of the account and folder for types 1, 2 and 5, skipping uid 0 and negative
    // uids, in ascending order. Duplicate uids stay in the list when several rows share one, and
    // no match gives an empty list.
    val _stmtSql: String =
        "SELECT uid FROM core_pending_action\n           WHERE accountId = ? AND folder = ? AND type IN (1, 2, 5) AND uid > 0\n           ORDER BY uid ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, folder)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          // Column index 0 because the SELECT names only uid.
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAccount(accountId: String): Flow<List<CorePendingAction>> {
    val _stmtSql: String =
        "SELECT * FROM core_pending_action\n           WHERE accountId = ? AND state = 1 AND messageId > 0\n           ORDER BY createdAt ASC"
    // createFlow re-runs the query whenever Room records a change to core_pending_action, and the
    // false flag keeps each run outside a transaction.
    return createFlow(__db, false, arrayOf("core_pending_action")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfBoolValue: Int = getColumnIndexOrThrow(_stmt, "boolValue")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfCopiedToTarget: Int = getColumnIndexOrThrow(_stmt, "copiedToTarget")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CorePendingAction> = mutableListOf()
        while (_stmt.step()) {
          val _item: CorePendingAction
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMessageId: Long
          _tmpMessageId = _stmt.getLong(_columnIndexOfMessageId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpBoolValue: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfBoolValue).toInt()
          }
          _tmpBoolValue = _tmp_4?.let { it != 0 }
          val _tmpTargetFolder: String?
          if (_stmt.isNull(_columnIndexOfTargetFolder)) {
            _tmpTargetFolder = null
          } else {
            _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          }
          val _tmpCopiedToTarget: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfCopiedToTarget).toInt()
          _tmpCopiedToTarget = _tmp_5 != 0
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CorePendingAction(_tmpId,_tmpAccountId,_tmpMessageId,_tmpFolder,_tmpUid,_tmpType,_tmpBoolValue,_tmpTargetFolder,_tmpCopiedToTarget,_tmpState,_tmpAttemptCount,_tmpLastAttemptAt,_tmpLastError,_tmpCreatedAt)
          _result.add(_item)
        }
        // The list built here is the value the Flow emits for this run; an empty list is emitted
        // when nothing matches.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeActiveMoveCount(accountId: String, headerId: String): Flow<Int> {
    val _stmtSql: String =
        "SELECT COUNT(*) FROM core_pending_action a\n           WHERE a.accountId = ? AND a.state = 2 AND a.type IN (1, 2, 5)\n           AND ((a.messageId > 0 AND EXISTS (SELECT 1 FROM core_message m WHERE m.id = a.messageId AND m.msgHeaderId = ?))\n             OR (a.messageId < 0 AND EXISTS (SELECT 1 FROM core_message_pending p WHERE p.id = -a.messageId AND p.msgHeaderId = ?)))"
    // All three tables are listed because the subqueries read core_message and
    // core_message_pending; a change to any of them makes the Flow emit a fresh count.
    return createFlow(__db, false, arrayOf("core_pending_action", "core_message",
        "core_message_pending")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        // headerId is bound twice, to slots 2 and 3, once for each EXISTS subquery.
        _stmt.bindText(_argIndex, headerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, headerId)
        val _result: Int
        // COUNT(*) yields one row, and the 0 fallback applies only if step returns no row.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun pendingForAccount(accountId: String): List<CorePendingAction> {
    // Returns the account's state 1 and 2 rows, oldest createdAt first. The list is a snapshot and
    // does not follow later changes, unlike observeAccount.
    val _stmtSql: String = "SELECT * FROM core_pending_action\n           WHERE accountId = ? AND state IN (1,2)\n           ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfBoolValue: Int = getColumnIndexOrThrow(_stmt, "boolValue")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfCopiedToTarget: Int = getColumnIndexOrThrow(_stmt, "copiedToTarget")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CorePendingAction> = mutableListOf()
        while (_stmt.step()) {
          val _item: CorePendingAction
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMessageId: Long
          _tmpMessageId = _stmt.getLong(_columnIndexOfMessageId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpBoolValue: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfBoolValue).toInt()
          }
          _tmpBoolValue = _tmp_4?.let { it != 0 }
          val _tmpTargetFolder: String?
          if (_stmt.isNull(_columnIndexOfTargetFolder)) {
            _tmpTargetFolder = null
          } else {
            _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          }
          val _tmpCopiedToTarget: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfCopiedToTarget).toInt()
          _tmpCopiedToTarget = _tmp_5 != 0
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CorePendingAction(_tmpId,_tmpAccountId,_tmpMessageId,_tmpFolder,_tmpUid,_tmpType,_tmpBoolValue,_tmpTargetFolder,_tmpCopiedToTarget,_tmpState,_tmpAttemptCount,_tmpLastAttemptAt,_tmpLastError,_tmpCreatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun promoteWaitingToPending(
    oldMessageId: Long,
    newMessageId: Long,
    uid: Long,
  ): Unit {
    // Rewrites every state-0 row of oldMessageId to newMessageId and uid, lifts it to state 1 and
    // resets attemptCount to 0. For example, state-0 rows for message -7 become rows for message
    // 120 with uid 3051 in state 1.
    val _stmtSql: String =
        "\n        UPDATE core_pending_action SET messageId = ?, uid = ?, state = 1, attemptCount = 0 WHERE messageId = ? AND state = 0\n    "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        // Slot order is newMessageId, uid, then oldMessageId, matching the SET clause before the
        // WHERE; swapping them would move rows to the wrong message.
        _stmt.bindLong(_argIndex, newMessageId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, uid)
        _argIndex = 3
        _stmt.bindLong(_argIndex, oldMessageId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  // Runs the base implementation inside a single transaction.
  public override suspend fun pruneRedundantToggles(ghostMessageId: Long, flags: Int): Unit =
      performInTransactionSuspending(__db) {
    // Whatever the base implementation changes for this ghostMessageId and flags commits together
    // or is rolled back together if it throws.
    super.pruneRedundantToggles(ghostMessageId, flags)
  }

  public override suspend fun purgeDone(accountId: String) {
    // Deletes only the account's state-3 rows; rows in every other state remain.
    val _stmtSql: String = "DELETE FROM core_pending_action WHERE accountId = ? AND state = 3"
    return performSuspending(__db, false, true) { _connection ->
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

  // Runs the base implementation inside a single transaction.
  public override suspend fun rebindGhosts(rebinds: List<GhostRelink>): Unit =
      performInTransactionSuspending(__db) {
    // The whole rebinds list is applied in one transaction, so a failure partway leaves none of
    // the relinks written.
    super.rebindGhosts(rebinds)
  }

  public override suspend fun resetInProgressToPending(accountId: String) {
    val _stmtSql: String =
        "UPDATE core_pending_action SET state = 1 WHERE accountId = ? AND state = 2"
    return performSuspending(__db, false, true) { _connection ->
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

  public override suspend fun revertStillInProgress(ids: Collection<Long>) {
    val _stmtSql: String =
        "UPDATE core_pending_action SET state = 1 WHERE id IN ("
    return performSuspending(__db, false, true) { _connection ->
      val _sb: StringBuilder = StringBuilder()
      _sb.append(_stmtSql)
      val _inputSize: Int = ids.size
      appendPlaceholders(_sb, _inputSize)
      // The extra "AND state = 2" skips listed rows that already moved to another state, for
      // example through updateState; only rows still in state 2 go back to 1.
      _sb.append(") AND state = 2")
      val _stmt: SQLiteStatement = _connection.prepare(_sb.toString())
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

  public override suspend fun selectInProgressForAccount(accountId: String):
      List<CorePendingAction> {
    // Returns the account's state-2 rows ordered by createdAt ascending; in this class
    // markAllPendingInProgress is the method that puts rows into that state.
    val _stmtSql: String = "SELECT * FROM core_pending_action\n           WHERE accountId = ? AND state = 2\n           ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfBoolValue: Int = getColumnIndexOrThrow(_stmt, "boolValue")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfCopiedToTarget: Int = getColumnIndexOrThrow(_stmt, "copiedToTarget")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CorePendingAction> = mutableListOf()
        while (_stmt.step()) {
          val _item: CorePendingAction
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMessageId: Long
          _tmpMessageId = _stmt.getLong(_columnIndexOfMessageId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpBoolValue: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfBoolValue).toInt()
          }
          _tmpBoolValue = _tmp_4?.let { it != 0 }
          val _tmpTargetFolder: String?
          if (_stmt.isNull(_columnIndexOfTargetFolder)) {
            _tmpTargetFolder = null
          } else {
            _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          }
          val _tmpCopiedToTarget: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfCopiedToTarget).toInt()
          _tmpCopiedToTarget = _tmp_5 != 0
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CorePendingAction(_tmpId,_tmpAccountId,_tmpMessageId,_tmpFolder,_tmpUid,_tmpType,_tmpBoolValue,_tmpTargetFolder,_tmpCopiedToTarget,_tmpState,_tmpAttemptCount,_tmpLastAttemptAt,_tmpLastError,_tmpCreatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
    // Moves all rows from oldAccountId to newAccountId. newAccountId takes slot 1 because it fills
    // the SET clause, which precedes the WHERE.
    val _stmtSql: String = "UPDATE core_pending_action SET accountId = ? WHERE accountId = ?"
    return performSuspending(__db, false, true) { _connection ->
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

  public override suspend fun updateAllFail(ids: Collection<Long>) {
    // Sets state 4 on the listed row ids whatever their current state; deleteFailByFolder and
    // deleteIfDone later remove state-4 rows. An empty collection changes nothing.
    val _stmtSql: String = "UPDATE core_pending_action SET state = 4 WHERE id IN("
    return performSuspending(__db, false, true) { _connection ->
      val _sb: StringBuilder = StringBuilder()
      _sb.append(_stmtSql)
      val _inputSize: Int = ids.size
      appendPlaceholders(_sb, _inputSize)
      _sb.append(")")
      val _stmt: SQLiteStatement = _connection.prepare(_sb.toString())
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

  public override suspend fun updateFolderByType(
    messageId: Long,
    oldFolder: String,
    newFolder: String,
    types: Collection<Int>,
  ): Unit {
    val _stmtSb: StringBuilder = StringBuilder()
    _stmtSb.append("\n        UPDATE core_pending_action")
    // Moves rows of the message from oldFolder to newFolder, but only for the given types. For
    // example, types [1, 2] bind newFolder to slot 1, messageId to 2, oldFolder to 3 and the types
    // to 4 and 5.
    _stmtSb.append(" SET folder = ? WHERE messageId = ? AND folder = ? AND type IN(")
    val _stmtInputSize: Int = types.size
    appendPlaceholders(_stmtSb, _stmtInputSize)
    _stmtSb.append(")")
    _stmtSb.append("\n")
    _stmtSb.append("    ")
    val _stmtSql: String = _stmtSb.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, newFolder)
        _argIndex = 2
        _stmt.bindLong(_argIndex, messageId)
        _argIndex = 3
        _stmt.bindText(_argIndex, oldFolder)
        _argIndex = 4
        for (_item: Int in types) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateState(
    id: Long,
    state: Int,
    timestamp: Long,
    error: String?,
  ): Unit {
    // Sets the new state, stamps lastAttemptAt and raises attemptCount by one in the same
    // statement, so each call counts as one attempt. A row with attemptCount 2 ends with 3
    // whatever state is passed.
    val _stmtSql: String =
        "UPDATE core_pending_action\n           SET state = ?, attemptCount = attemptCount + 1,\n               lastAttemptAt = ?, lastError = ?\n           WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, state.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 3
        // A null error writes NULL, which clears any earlier lastError.
        if (error == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, error)
        }
        _argIndex = 4
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  // Runs the base implementation inside a single transaction.
  public override suspend fun upsertAll(actions: Collection<CorePendingAction>) =
      performInTransactionSuspending(__db) {
    // Every action in the collection is written by the base implementation within one transaction,
    // so a failure partway leaves none of them stored.
    super.upsertAll(actions)
  }

  // Finding the actions to merge and writing the result happen in one transaction.
  public override suspend fun upsert(action: CorePendingAction) = performInTransactionSuspending(__db) {
    super.upsert(action)
  }

  public override suspend fun waitingTogglesByMessageId(messageId: Long): List<CorePendingAction> {
    val _stmtSql: String = "\n        SELECT * FROM core_pending_action"    +
        "\nWHERE messageId =? AND state = 0 AND type IN (3, 4)"    + "\n    "
    // Read-only and outside a transaction, like the other suspending queries.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_stmtSql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, messageId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfBoolValue: Int = getColumnIndexOrThrow(_stmt, "boolValue")
        val _columnIndexOfTargetFolder: Int = getColumnIndexOrThrow(_stmt, "targetFolder")
        val _columnIndexOfCopiedToTarget: Int = getColumnIndexOrThrow(_stmt, "copiedToTarget")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CorePendingAction> = mutableListOf()
        while (_stmt.step()) {
          val _item: CorePendingAction
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpMessageId: Long
          _tmpMessageId = _stmt.getLong(_columnIndexOfMessageId)
          val _tmpFolder: String
          _tmpFolder = _stmt.getText(_columnIndexOfFolder)
          val _tmpUid: Long
          _tmpUid = _stmt.getLong(_columnIndexOfUid)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpBoolValue: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfBoolValue).toInt()
          }
          _tmpBoolValue = _tmp_4?.let { it != 0 }
          val _tmpTargetFolder: String?
          if (_stmt.isNull(_columnIndexOfTargetFolder)) {
            _tmpTargetFolder = null
          } else {
            _tmpTargetFolder = _stmt.getText(_columnIndexOfTargetFolder)
          }
          val _tmpCopiedToTarget: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfCopiedToTarget).toInt()
          _tmpCopiedToTarget = _tmp_5 != 0
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CorePendingAction(_tmpId,_tmpAccountId,_tmpMessageId,_tmpFolder,_tmpUid,_tmpType,_tmpBoolValue,_tmpTargetFolder,_tmpCopiedToTarget,_tmpState,_tmpAttemptCount,_tmpLastAttemptAt,_tmpLastError,_tmpCreatedAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because each column maps directly to Long, Int, String or Boolean, so no
     * type converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

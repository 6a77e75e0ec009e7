/*
 * Stores and reads mail messages, pending copies and the joined mail_data view through Room's
 * SQLite connection API. Each public method builds its SQL text and hands a block to
 * performSuspending, performInTransactionSuspending or createFlow. That block prepares a
 * statement, binds values by position, steps it and maps the columns into CoreMessage,
 * CoreMessagePending, MailData or small tuple types. The status column is state that several
 * methods share: some writes negate a positive status to mark a row and later negate it back, and
 * reads select rows by sets such as 2147483647, 1, 2, 3, 4, 999 or any negative value. The
 * companion object holds binders and row mappers that several public methods reuse, so a change to
 * a query's placeholders must match the binder that fills them.
 */
package com.obralix.coremail.db.dao

import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.newStringBuilder
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.db.entity.CoreMessagePending
import com.obralix.coremail.db.entity.MailData
import unnamed.GhostRelink
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

// Room implementation of the message DAO: queries, updates and paging sources for messages,
// pending rows and folders.
/**
 * Every query prepares its statement on the supplied connection, binds by 1-based position, and
 * closes it in finally, so a failing step still releases the statement.
 *
 * Room-style DAO over the core_message and core_message_pending tables and the mail_data read
 * model. Every method runs through performSuspending, where the second argument marks the call as
 * read-only and the third asks for a transaction. Queries therefore run read-only without a
 * transaction, and every UPDATE or INSERT runs inside one.
 */
public class CoreMessageDao_Impl(
  __db: RoomDatabase,
) : CoreMessageDao() {
  /**
   * Every query, write, transaction and Flow in this class runs against this database, and each
   * paging source receives it as well. That way all of them share one set of connections.
   */
  internal val __db: RoomDatabase

  /**
   * Writes a whole CoreMessage row for update. The companion reaches it through the impl argument
   * of updateBlock and updateQuery, because companion functions have no instance of their own to
   * read it from.
   */
  private val __updateAdapterOfCoreMessage: EntityDeleteOrUpdateAdapter<CoreMessage>
  /**
   * Both fields are assigned before any method can run, so update never finds the adapter unset.
   */
  init {
    this.__db = __db
    // One adapter instance is built for each DAO and reused by every later update call.
    this.__updateAdapterOfCoreMessage = CoreMessageUpdateAdapter()
  }

  /**
   * The second and third arguments of performSuspending are isReadOnly and inTransaction. Writes
   * pass (false, true), so each runs in its own transaction; reads pass (true, false).
   * The changed-row count from handle is dropped, so updating a missing id completes silently.
   */
  public override suspend fun update(message: CoreMessage): Unit =
      performSuspending(__db, false, true) { _connection ->
    updateBlock(this, message, _connection)
  }

  /**
   * Removes every core_message row of the account, in every folder and at every status. Pending
   * rows and pending actions of that account are not touched by this statement.
   */
  public override suspend fun deleteByAccount(accountId: String) {
    val _sql: String = "DELETE FROM core_message WHERE accountId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        // A DELETE yields no result rows, so a single step runs it to completion. The Boolean that
        // step returns is ignored, and the number of deleted rows is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * DISTINCT lists each account once, however many rows it holds. Without ORDER BY the order is
   * whatever SQLite produces, and an empty table gives an empty list.
   */
  public override suspend fun accountIdsWithData(): List<String> {
    val _sql: String = "SELECT DISTINCT accountId FROM core_message"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is the only selected column, and it is read as non-null text.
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
   * Returns uids strictly below the given uid, ascending, for rows whose status is exactly 3. Rows
   * at -3 fail the equality test and are left out. Example: status 3 rows with uids 5, 9 and 12
   * and an argument of 10 give [5, 9], while an argument of 5 gives an empty list.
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
        // The three values fill the placeholders in the order they appear in the SQL: accountId,
        // then folder, then the uid bound.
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

  /**
   * The flags != ? guard means that a call passing the value already stored changes no row.
   * Example: a row at flags 3 stays untouched when called with 3, and is rewritten when called
   * with 1. No changed-row count comes back, so the caller cannot tell a missing id from an
   * unchanged row.
   */
  public override suspend fun setRealFlags(id: Long, flags: Int) {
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
        // The id fills the third placeholder, after both copies of the flags value.
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Negates a positive status of one pending row, so 4 becomes -4. A row at zero or below is left
   * alone, so a second call does not flip it back. unhidePending restores only rows at exactly -4.
   */
  public override suspend fun hidePending(pendingId: Long) {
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

  /**
   * A pending row of this account and folder qualifies when no core_pending_action in state 1 or 2
   * names its source. A negative sourceMessageId is read as pointing at the pending row whose id
   * is its negation, and the row is kept out while that other row exists. Example: a source of -7
   * is excluded while pending row 7 exists, and once row 7 is deleted the pair (id, -7) is
   * returned.
   */
  public override suspend fun stalePendingRows(accountId: String, folder: String):
      List<LongLong> {
    // The aliases l0 and l1 make no difference to the reader, because stalePendingRowsQuery reads
    // the columns by the fixed positions 0 and 1.
    val _sql: String =
        "SELECT id l0, sourceMessageId l1 FROM core_message_pending\n           WHERE accountId = ? AND folder = ?\n             AND sourceMessageId NOT IN (\n               SELECT messageId FROM core_pending_action\n               WHERE state IN (1, 2)\n             )\n             AND NOT (sourceMessageId < 0 AND EXISTS (\n               SELECT 1 FROM core_message_pending parent WHERE parent.id = -sourceMessageId\n             ))"
    return performSuspending(__db, true, false) { _connection ->
      stalePendingRowsQuery(_sql, accountId, folder, _connection)
    }
  }

  public override suspend fun updatePendingSourceByOldSource(oldSourceId: Long, newSourceId: Long) {
    // Every pending row whose sourceMessageId equals oldSourceId is repointed to newSourceId, so
    // several rows can change in one call.
    val _sql: String =
        "UPDATE core_message_pending SET sourceMessageId = ? WHERE sourceMessageId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // newSourceId is bound first because the SET placeholder comes before the WHERE
        // placeholder, which is the reverse of the parameter order. Swapping the two binds would
        // move rows in the opposite direction.
        _stmt.bindLong(_argIndex, newSourceId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, oldSourceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only rows at exactly 2147483647 (Int.MAX_VALUE) count, so rows at 2, 3, 999 or any negative
   * status are excluded. The list is ascending by uid, and it is empty for a folder with no such
   * rows.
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

  /**
   * The bounds CTE takes MIN and MAX of uid over status 2147483647 rows only. The outer query then
   * also admits status 999 and negative rows, but only inside that range. Example: 2147483647 rows
   * at uids 10 and 20, a 999 row at 15 and a negative row at 25 give [10, 15, 20]. With no
   * 2147483647 row both bounds are NULL, BETWEEN never holds, and the array is empty.
   */
  public override suspend fun uidsForFolderArray(accountId: String, folder: String): LongArray {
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
        // The boxed list is copied into a primitive LongArray, which is what the caller receives.
        _listResult.toLongArray()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes the folder of one pending row, chosen by primary key, whatever its status. An unknown
   * id changes nothing, and nothing reports that.
   */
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

  /**
   * DISTINCT spans every folder and status of the account, so a header stored in several folders
   * appears once. The order is unspecified.
   */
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

  /**
   * The IN list gets one placeholder per element, so the SQL text depends on ids.size and is built
   * and prepared again on every call. A duplicate id adds a second placeholder bound to the same
   * value and deletes nothing more.
   */
  public override suspend fun deleteByIds(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM core_message WHERE id IN (")
    val _inputSize: Int = ids.size
    // appendPlaceholders writes the requested number of question marks, separated by commas. With
    // an empty collection it writes none, and the loop below binds nothing.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // _argIndex starts at 1 and follows the collection's iteration order, so the k-th id fills
        // the k-th placeholder of the IN list.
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
   * accountId and folder take placeholders 1 and 2, so the uid list starts at 3. Example: uids [4,
   * 8] build 'uid IN (?,?)', with 4 bound at 3 and 8 at 4. A row with the same uid in another
   * folder or account is not deleted.
   */
  public override suspend fun deleteByUids(
    accountId: String,
    folder: String,
    uids: Collection<Long>,
  ) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM core_message WHERE accountId = ? AND folder = ? AND uid IN (")
    val _inputSize: Int = uids.size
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
        // Starting the loop at 3 keeps the uid values aligned after the two text placeholders.
        // Starting at 1 would overwrite accountId and folder.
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

  /**
   * Returns the ids of every pending row whose sourceMessageId equals the argument, across
   * accounts and folders, in no set order. Because sourceMessageId can also hold a negated pending
   * id, a negative argument finds rows that point at another pending row.
   */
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
   * Counts rows with this header in every account, folder and status, since the SQL applies no
   * other filter.
   */
  public override suspend fun countByHeaderId(msgHeaderId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM core_message WHERE msgHeaderId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, msgHeaderId)
        val _result: Int
        // COUNT(*) always yields exactly one row, so the else branch that gives 0 only covers a
        // step that returns no row at all.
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
   * A clear 1 bit in flags is the test here. Among rows at status 2147483647, 2 or 3, the lowest
   * uids come first, capped at limit. Example: uids 3 (flags 1), 5 (flags 0) and 7 (flags 2) with
   * a limit of 2 give [5, 7]. In SQLite a negative LIMIT imposes no cap.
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
        // limit fills the LIMIT placeholder, which comes last in the SQL text.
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

  /**
   * Negates a positive status, so 2147483647 becomes -2147483647 and 3 becomes -3. Status 999,
   * zero and negative values are left as they are, so a second call does not undo the first.
   * restoreFromMoving and restoreStatusTo flip the sign back.
   */
  public override suspend fun markMoving(id: Long) {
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

  /**
   * Flips a negative status back to positive and reports how many rows changed. The result is 1
   * when the row was negative, and 0 when the id is missing or its status was already positive.
   */
  public override suspend fun restoreFromMoving(id: Long): Int {
    val _sql: String = "UPDATE core_message SET status = -status WHERE id = ? AND status < 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        // getTotalChangedRows reports the changes made by the most recent statement on this
        // connection. It therefore has to run right after step, before any other statement runs on
        // the same connection.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Delegates to getPendingByIdQuery, which maps every pending column by name and returns null
   * when no row has this id.
   */
  public override suspend fun getPendingById(id: Long): CoreMessagePending? {
    val _sql: String = "SELECT * FROM core_message_pending WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      getPendingByIdQuery(_sql, id, _connection)
    }
  }

  /**
   * Moves status 2 to 3 and -2 to -3 across the whole account, keeping each row's sign, so a row
   * negated by markMoving stays negative. Other statuses are untouched. Example: a row at -2
   * becomes -3, not 3. unlockSearchStatus maps both values back.
   */
  public override suspend fun lockSearchStatus(accountId: String) {
    // The CASE decides the sign from the row's current status, so one statement handles positive
    // and negative matches together.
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
   * Returns the plain core_message row with no join, or null when the id is absent.
   */
  public override suspend fun getMessageById(id: Long): CoreMessage? {
    val _sql: String = "SELECT * FROM core_message WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      getMessageByIdQuery(_sql, id, _connection)
    }
  }


  /**
   * Sets status 999 on every listed id, whatever its current value, negative values included.
   * After that, markMoving and markDeleting skip these rows, while uidsForFolderArray and count
   * still include them.
   */
  public override suspend fun markReplacing(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE core_message SET status = 999 WHERE id IN (")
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
   * Returns the smallest uid among status 2147483647 rows of the folder, or null when there are
   * none.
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
          // MIN over no rows still returns one row holding NULL. It is this check, not the result
          // of step, that turns an empty folder into null.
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

  /**
   * Negates the positive statuses of the listed pending rows. Ids that are missing or already at
   * zero or below are skipped silently, so a repeated call changes nothing more.
   */
  public override suspend fun markPendingDeleting(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The status > 0 test sits before the IN list, so the ids still fill the placeholders from 1.
    _stringBuilder.append("UPDATE core_message_pending SET status = -status WHERE status > 0 AND id IN (")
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
   * Sets status 4 on every pending row with this source in this folder, whatever its current
   * value, so a row hidden at -4 also becomes 4.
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
   * Returns every pending row of the account and folder at any status, positive or negative, in no
   * set order.
   */
  public override suspend fun pendingRowsAtFolder(accountId: String, folder: String):
      List<CoreMessagePending> {
    val _sql: String = "SELECT * FROM core_message_pending WHERE accountId = ? AND folder = ?"
    return performSuspending(__db, true, false) { _connection ->
      pendingRowsAtFolderQuery(_sql, accountId, folder, _connection)
    }
  }

  /**
   * Counts rows at 2147483647, at 999 or at any negative status, which is the same set
   * uidsForFolderArray returns, minus ids listed in core_snooze_message. Rows at 2 or 3 are not
   * counted.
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

  /**
   * The status < 0 condition deletes a listed id only while its status is negative. A listed row
   * whose status was already flipped back to positive survives the call.
   */
  public override suspend fun deleteOrphanedMoving(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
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
   * Deletes every core_pending_action row for the listed message ids, whatever their state. The
   * other methods in this class only read that table, inside subqueries.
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

  /**
   * Deletes pending rows by primary key, whatever their status. Ids with no row are ignored.
   */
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
   * Removes every pending row that points at this source, in any account, folder or status.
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

  /**
   * LIMIT 1 without ORDER BY returns one row even when several share the uid in the folder, and
   * the SQL does not fix which one. The companion getByUidQuery maps the columns by name.
   */
  public override suspend fun getByUid(
    accountId: String,
    folder: String,
    uid: Long,
  ): CoreMessage? {
    val _sql: String =
        "SELECT * FROM core_message\n           WHERE accountId = ? AND folder = ? AND uid = ?\n           LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      getByUidQuery(_sql, accountId, folder, uid, _connection)
    }
  }

  // The overrides below run the base class implementations inside a single transaction.
  public override suspend fun deleteSearchStatus(accountId: String, includeLocked: Boolean) =
      performInTransactionSuspending(__db) {
    // The whole base implementation runs inside one transaction. An exception thrown from it rolls
    // back every write that call has made so far.
    super.deleteSearchStatus(accountId, includeLocked)
  }

  public override suspend fun deleteStaleReceiving(accountId: String, folder: String) =
      performInTransactionSuspending(__db) {
    // Wrapped in the same way as deleteSearchStatus: the base deleteStaleReceiving commits only if
    // it returns normally.
    super.deleteStaleReceiving(accountId, folder)
  }

  public override suspend fun moveToFolder(id: Long, folder: String) =
      performInTransactionSuspending(__db) {
    // Runs the base moveToFolder inside one transaction, so other connections never see a state
    // from partway through it.
    super.moveToFolder(id, folder)
  }

  public override suspend fun pendingByFolder(accountId: String, folder: String) =
      performInTransactionSuspending(__db) {
    // A read wrapped in a transaction, so every query the base pendingByFolder issues in this call
    // sees one consistent view of the data.
    super.pendingByFolder(accountId, folder)
  }

  public override suspend fun rollbackMoveToFolder(id: Long) =
      performInTransactionSuspending(__db) {
    // Runs the base rollbackMoveToFolder inside one transaction, so its writes commit together or
    // roll back together.
    super.rollbackMoveToFolder(id)
  }

  public override suspend fun setFlags(id: Long, flags: Int) =
      performInTransactionSuspending(__db) {
    // Runs the base setFlags inside one transaction.
    super.setFlags(id, flags)
  }

  public override suspend fun setFlagsTransaction(
    accountId: String,
    folder: String,
    flagsByUid: Map<Long, Int>,
  ) = performInTransactionSuspending(__db) {
    // Any writes the base setFlagsTransaction makes for flagsByUid commit together or roll back
    // together.
    super.setFlagsTransaction(accountId, folder, flagsByUid)
  }

  public override suspend fun upsertAll(messages: Collection<CoreMessage>) =
      performInTransactionSuspending(__db) {
    // The base upsertAll handles the whole collection inside one transaction, so a failure on any
    // element leaves none of that call's writes committed.
    super.upsertAll(messages)
  }


        /**
         * INSERT OR IGNORE skips the row when it would break a primary key or unique constraint,
         * and the stored row stays untouched. nullif(?, 0) passes NULL for the id column when the
         * entity's id is 0. Example: entity.id 42 with an existing row 42 inserts nothing, while
         * entity.id 0 sends NULL as the id.
         */
        private val __insertAdapterOfCoreMessage = object : EntityInsertAdapter<CoreMessage>() {
                protected override fun createQuery(): String {
                    return "INSERT OR IGNORE INTO `core_message` (`id`,`accountId`,`folder`,`uid`,`uidValidity`,`modSeq`,`flags`,`bccAddr`,`msgHeaderId`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"
                }

                // Positions 1 to 10 follow the column list in createQuery exactly. Reordering one
                // side without the other puts values into the wrong columns.
                protected override fun bind(statement: SQLiteStatement, entity: CoreMessage) {
                    statement.bindLong(1, entity.id)
                    statement.bindText(2, entity.accountId)
                    statement.bindText(3, entity.folder)
                    statement.bindLong(4, entity.uid)
                    statement.bindLong(5, entity.uidValidity)
                    // modSeq and bccAddr are nullable and are bound as SQL NULL when absent. Every
                    // other field is always bound as a value.
                    if (entity.modSeq == null) {
                        statement.bindNull(6)
                    } else {
                        statement.bindLong(6, entity.modSeq)
                    }
                    statement.bindLong(7, entity.flags.toLong())
                    if (entity.bccAddr == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, entity.bccAddr)
                    }
                    statement.bindText(9, entity.msgHeaderId)
                    // status is an Int widened to Long for binding, so any Int, negative values
                    // and 2147483647 included, is stored unchanged.
                    statement.bindLong(10, entity.status.toLong())
                }
            }
        /**
         * INSERT OR REPLACE deletes any row that conflicts on a key and inserts this one in its
         * place, so a pending row with an existing id is overwritten entirely. nullif turns an id
         * of 0 into NULL, as in the core_message adapter.
         */
        private val __insertAdapterOfCoreMessagePending = object : EntityInsertAdapter<CoreMessagePending>() {
                protected override fun createQuery(): String {
                    return "INSERT OR REPLACE INTO `core_message_pending` (`id`,`accountId`,`folder`,`msgHeaderId`,`sourceMessageId`,`flags`,`bccAddr`,`status`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"
                }

                protected override fun bind(statement: SQLiteStatement, entity: CoreMessagePending) {
                    // The nine positions match the column list of createQuery in order. Only
                    // bccAddr may be bound as NULL.
                    statement.bindLong(1, entity.id)
                    statement.bindText(2, entity.accountId)
                    statement.bindText(3, entity.folder)
                    statement.bindText(4, entity.msgHeaderId)
                    // sourceMessageId is bound as it stands, so a negative value that points at
                    // another pending row is stored unchanged.
                    statement.bindLong(5, entity.sourceMessageId)
                    statement.bindLong(6, entity.flags.toLong())
                    if (entity.bccAddr == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, entity.bccAddr)
                    }
                    statement.bindLong(8, entity.status.toLong())
                    statement.bindLong(9, entity.createdAt)
                }
            }
        /**
         * Returns the row id of the pending row that was inserted or that replaced an older one.
         */
        public open override suspend fun insertPending(pending: CoreMessagePending): Long = performSuspending(__db, false, true) {
            _connection: SQLiteConnection -> __insertAdapterOfCoreMessagePending.insertAndReturnId(_connection, pending)
        }

        /**
         * Uses the INSERT OR IGNORE adapter, so a conflicting message leaves the stored row as it
         * was. Room reports -1 as the id when nothing was inserted.
         */
        public open override suspend fun insertIgnore(message: CoreMessage): Long = performSuspending(__db, false, true) {
            _connection: SQLiteConnection -> __insertAdapterOfCoreMessage.insertAndReturnId(_connection, message)
        }

        /**
         * Returns one pending row for this source and folder, or null. LIMIT 1 without ORDER BY
         * means that, when several rows match, the SQL does not fix which one is returned.
         */
        public open override suspend fun getPendingBySourceAndFolder(sourceMessageId: Long, targetFolder: String): CoreMessagePending? {
            val _sql: String = "SELECT * FROM core_message_pending WHERE sourceMessageId = ? AND folder = ? LIMIT 1"
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindLong(_argIndex, sourceMessageId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, targetFolder)
                        // Column positions are looked up by name once, before stepping. A column
                        // missing from SELECT * makes getColumnIndexOrThrow throw before any row
                        // is read.
                        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                        val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
                        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                        val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                        val _result: CoreMessagePending?
                        if (_stmt.step()) {
                            val _tmpId: Long
                            _tmpId = _stmt.getLong(_columnIndexOfId)
                            val _tmpAccountId: String
                            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                            val _tmpFolder: String
                            _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                            val _tmpMsgHeaderId: String
                            _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                            val _tmpSourceMessageId: Long
                            _tmpSourceMessageId = _stmt.getLong(_columnIndexOfSourceMessageId)
                            val _tmpFlags: Int
                            // flags is read as a Long and narrowed to Int, the reverse of the
                            // toLong used when it is bound.
                            _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                            val _tmpBccAddr: String?
                            if (_stmt.isNull(_columnIndexOfBccAddr)) {
                                _tmpBccAddr = null
                            } else {
                                _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                            }
                            val _tmpStatus: Int
                            _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                            val _tmpCreatedAt: Long
                            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                            // The constructor arguments are positional, so their order must match
                            // the CoreMessagePending parameter order.
                            _result = CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpSourceMessageId,_tmpFlags,_tmpBccAddr,_tmpStatus,_tmpCreatedAt)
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
         * Selects mail_data rows for this header that have a negative id and a positive status,
         * lowest id first. Example: ids -9 and -3 come back as -9 then -3, and a row at id -5 with
         * status -4 is left out.
         */
        public open override suspend fun ghostsByHeaderId(accountId: String, msgHeaderId: String): List<MailData> {
            val _sql: String =
                "SELECT * FROM mail_data\n           WHERE accountId = ? AND msgHeaderId = ? AND id < 0 AND status > 0\n           ORDER BY id ASC"
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, msgHeaderId)
                        // The 24 columns split in two. id through status build the CoreMessage,
                        // msgId through threadKey build the CoreMessageInfo, and each row pairs
                        // them into one MailData.
                        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
                        val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                        val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
                        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                        val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                        val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msgId")
                        val _columnIndexOfGmailLabels: Int = getColumnIndexOrThrow(_stmt, "gmailLabels")
                        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
                        val _columnIndexOfFromAddr: Int = getColumnIndexOrThrow(_stmt, "fromAddr")
                        val _columnIndexOfToAddr: Int = getColumnIndexOrThrow(_stmt, "toAddr")
                        val _columnIndexOfCcAddr: Int = getColumnIndexOrThrow(_stmt, "ccAddr")
                        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
                        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
                        val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
                        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
                        val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
                        val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
                        val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
                        val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "threadKey")
                        val _result: MutableList<MailData> = mutableListOf()
                        while (_stmt.step()) {
                            val _item: MailData
                            val _tmpId: Long
                            _tmpId = _stmt.getLong(_columnIndexOfId)
                            val _tmpAccountId: String
                            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                            val _tmpFolder: String
                            _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                            val _tmpUid: Long
                            _tmpUid = _stmt.getLong(_columnIndexOfUid)
                            val _tmpUidValidity: Long
                            _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
                            val _tmpModSeq: Long?
                            if (_stmt.isNull(_columnIndexOfModSeq)) {
                                _tmpModSeq = null
                            } else {
                                _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
                            }
                            val _tmpFlags: Int
                            _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                            val _tmpBccAddr: String?
                            if (_stmt.isNull(_columnIndexOfBccAddr)) {
                                _tmpBccAddr = null
                            } else {
                                _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                            }
                            val _tmpMsgHeaderId: String
                            _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                            val _tmpStatus: Int
                            _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                            val _tmpMessage: CoreMessage
                            // The ten message fields are passed positionally, in CoreMessage's
                            // parameter order.
                            _tmpMessage = CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                            val _tmpMsgId: String
                            _tmpMsgId = _stmt.getText(_columnIndexOfMsgId)
                            val _tmpGmailLabels: String?
                            if (_stmt.isNull(_columnIndexOfGmailLabels)) {
                                _tmpGmailLabels = null
                            } else {
                                _tmpGmailLabels = _stmt.getText(_columnIndexOfGmailLabels)
                            }
                            val _tmpSubject: String?
                            if (_stmt.isNull(_columnIndexOfSubject)) {
                                _tmpSubject = null
                            } else {
                                _tmpSubject = _stmt.getText(_columnIndexOfSubject)
                            }
                            val _tmpFromAddr: String?
                            if (_stmt.isNull(_columnIndexOfFromAddr)) {
                                _tmpFromAddr = null
                            } else {
                                _tmpFromAddr = _stmt.getText(_columnIndexOfFromAddr)
                            }
                            val _tmpToAddr: String?
                            if (_stmt.isNull(_columnIndexOfToAddr)) {
                                _tmpToAddr = null
                            } else {
                                _tmpToAddr = _stmt.getText(_columnIndexOfToAddr)
                            }
                            val _tmpCcAddr: String?
                            if (_stmt.isNull(_columnIndexOfCcAddr)) {
                                _tmpCcAddr = null
                            } else {
                                _tmpCcAddr = _stmt.getText(_columnIndexOfCcAddr)
                            }
                            val _tmpSentAt: Long
                            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
                            val _tmpReceivedAt: Long
                            _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
                            val _tmpHasAttachment: Boolean
                            // hasAttachment is stored as an integer, and any nonzero value reads
                            // as true, so 2 would also count.
                            _tmpHasAttachment = _stmt.getLong(_columnIndexOfHasAttachment).toInt() != 0
                            val _tmpSizeBytes: Long
                            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
                            val _tmpSnippet: String?
                            if (_stmt.isNull(_columnIndexOfSnippet)) {
                                _tmpSnippet = null
                            } else {
                                _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
                            }
                            val _tmpInReplyTo: String?
                            if (_stmt.isNull(_columnIndexOfInReplyTo)) {
                                _tmpInReplyTo = null
                            } else {
                                _tmpInReplyTo = _stmt.getText(_columnIndexOfInReplyTo)
                            }
                            val _tmpReferencesHeader: String?
                            if (_stmt.isNull(_columnIndexOfReferencesHeader)) {
                                _tmpReferencesHeader = null
                            } else {
                                _tmpReferencesHeader = _stmt.getText(_columnIndexOfReferencesHeader)
                            }
                            val _tmpThreadKey: String?
                            if (_stmt.isNull(_columnIndexOfThreadKey)) {
                                _tmpThreadKey = null
                            } else {
                                _tmpThreadKey = _stmt.getText(_columnIndexOfThreadKey)
                            }
                            val _tmpRelation: CoreMessageInfo
                            _tmpRelation = CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
                            _item = MailData(_tmpMessage,_tmpRelation)
                            _result.add(_item)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        /**
         * Returns the id for a uid in this account and folder, or null when no row matches. The
         * isNull check also turns a NULL id value into null.
         */
        public open override suspend fun idByUid(accountId: String, folder: String, uid: Long): Long? {
            val _sql: String = "SELECT id FROM core_message WHERE accountId = ? AND folder = ? AND uid = ? LIMIT 1"
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        _argIndex = 3
                        _stmt.bindLong(_argIndex, uid)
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

        /**
         * Returns an (id, uid) pair for each requested uid that has a row. Uids without a row are
         * simply absent, and the pairs come in no set order.
         */
        public open override suspend fun idsByUids(accountId: String, folder: String, uids: Collection<Long>): List<MessageIdUid> {
            // newStringBuilder is Room's helper for an empty StringBuilder, equivalent to the
            // StringBuilder() calls elsewhere in this class.
            val _stringBuilder: StringBuilder = newStringBuilder()
            _stringBuilder.append("SELECT id, uid FROM core_message WHERE accountId = ? AND folder = ? AND uid IN (")
            val _inputSize: Int = uids.size
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(")")
            val _sql: String = _stringBuilder.toString()
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        _argIndex = 3
                        // The uids are bound from placeholder 3 onward, after accountId and
                        // folder.
                        for (_item: Long in uids) {
                            _stmt.bindLong(_argIndex, _item)
                            _argIndex++
                        }
                        val _result: MutableList<MessageIdUid> = mutableListOf()
                        while (_stmt.step()) {
                            val _item_1: MessageIdUid
                            val _tmpId: Long
                            _tmpId = _stmt.getLong(0)
                            val _tmpUid: Long
                            _tmpUid = _stmt.getLong(1)
                            // Column 0 is id and column 1 is uid, matching the SELECT order, and
                            // MessageIdUid takes them in that order.
                            _item_1 = MessageIdUid(_tmpId,_tmpUid)
                            _result.add(_item_1)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        /**
         * Each LongLongString carries l0 = id, l1 = uid and s2 = msgHeaderId, matching
         * the SELECT column order.
         */
        public open override suspend fun listId2HeaderIds(accountId: String, folder: String, headerIds: Collection<String>): List<LongLongString> {
            val _stringBuilder: StringBuilder = newStringBuilder()
            _stringBuilder.append("SELECT id, uid, msgHeaderId FROM core_message WHERE accountId = ? AND folder = ? AND msgHeaderId IN (")
            val _inputSize: Int = headerIds.size
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(")")
            val _sql: String = _stringBuilder.toString()
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        _argIndex = 3
                        // The header ids are bound as text from placeholder 3, in iteration order.
                        for (_item: String in headerIds) {
                            _stmt.bindText(_argIndex, _item)
                            _argIndex++
                        }
                        val _result: MutableList<LongLongString> = mutableListOf()
                        while (_stmt.step()) {
                            val _item_1: LongLongString
                            val _tmpFirst: Long
                            _tmpFirst = _stmt.getLong(0)
                            val _tmpSecond: Long
                            _tmpSecond = _stmt.getLong(1)
                            val _tmpText: String
                            _tmpText = _stmt.getText(2)
                            _item_1 = LongLongString(_tmpFirst,_tmpSecond,_tmpText)
                            _result.add(_item_1)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        /**
         * Returns the largest uid among status 2147483647 rows of the folder, mirroring minUid.
         */
        public open override suspend fun maxUid(accountId: String, folder: String): Long? {
            val _sql: String = "SELECT MAX(uid) FROM core_message WHERE accountId = ? AND folder = ? AND status = 2147483647"
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        val _result: Long?
                        if (_stmt.step()) {
                            // MAX over no rows yields one NULL row, so null here means the folder
                            // has no status 2147483647 row.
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






  /**
   * Builds the IN list here and passes the finished SQL to the companion messageByUids, which
   * binds accountId, folder and then the uids from placeholder 3. The two functions share a name
   * and differ only in their parameters.
   */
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
      messageByUids(_sql, accountId, folder, uids, _connection)
    }
  }

  /**
   * Delegates to the companion getMailDataById, which supplies the SQL and maps the single
   * mail_data row, or returns null for an unknown id.
   */
  public override suspend fun getMailDataById(id: Long): MailData? = performSuspending(__db, true, false) { _connection ->
    getMailDataById(id, _connection)
  }

  /**
   * The batch form of markMoving: positive statuses other than 999 are negated. Example: statuses
   * 2147483647, 999 and -3 become -2147483647, 999 and -3. The IN list comes before the status
   * tests, so the ids fill the placeholders from 1.
   */
  public override suspend fun markDeleting(ids: Collection<Long>) {
    val _stmtBuilder: StringBuilder = StringBuilder()
    _stmtBuilder.append("UPDATE core_message SET status = -status\n           WHERE id IN (")
    appendPlaceholders(_stmtBuilder, ids.size)
    _stmtBuilder.append(") AND status > 0 AND status != 999")
    val _sql: String = _stmtBuilder.toString()
    // The result of performSuspending is discarded, so no count of changed rows reaches the
    // caller.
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
   * Delegates to the companion purgeFolder, which deletes every core_message row of the folder at
   * any status. core_message_pending rows for the folder stay.
   */
  public override suspend fun purgeFolder(accountId: String, folder: String) {
    performSuspending(__db, false, true) { _connection ->
      purgeFolder(accountId, folder, _connection)
    }
  }

  /**
   * Ordering by id returns the waiting rows in ascending id order. These are the visible pending
   * copies whose real source message sits in the folder, on their way out of it.
   */
  public override suspend fun pendingRowsWaitingFrom(accountId: String, folder: String):
      List<CoreMessagePending> = performSuspending(__db, true, false) { _connection ->
    pendingRowsWaitingFromQuery(
      "SELECT p.* FROM core_message_pending p JOIN core_message m ON m.id = p.sourceMessageId WHERE p.accountId = ? AND m.folder = ? AND p.status > 0 ORDER BY p.id",
      accountId, folder, _connection,
    )
  }

  /**
   * Returns the folder and uid of the matching row with the highest id for this header outside
   * excludeFolder. Only rows with a uid above 0 and a positive status count. Example: matches with
   * id 5 in folder A and id 8 in folder B, with excludeFolder C, return B's location.
   */
  public override suspend fun realLocationByHeaderId(accountId: String, msgHeaderId: String,
      excludeFolder: String): MessageLocation? {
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
          // Column 0 is the folder and column 1 is the uid, passed to MessageLocation in that
          // order.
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

  /**
   * Unlike minUidsUnread and minUidsFlagged, no flag bit is tested. Every row at 2147483647, 2 or
   * 3 counts, lowest uid first, up to limit.
   */
  public override suspend fun minUids(
    accountId: String,
    folder: String,
    limit: Int,
  ): LongArray = performSuspending(__db, true, false) { _connection ->
    minUids("SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND status IN (2147483647, 2, 3) ORDER BY uid ASC LIMIT ?",
      accountId, folder, limit, _connection)
  }

  /**
   * Rows at 2147483647 always qualify. The text and flag filters sit inside the status = 2 branch
   * of the OR, so they narrow only status 2 rows, and status 3 rows never match. The LEFT JOIN
   * keeps messages with no core_message_info row, whose i columns read as NULL. Example: fromLike
   * '%a%' drops a status 2 row from another sender but keeps every 2147483647 row.
   */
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
    // The SQL holds 14 placeholders: accountId, folder, 2 for from, 4 for to, 2 for subject, 3
    // flag switches and the limit.
    val _sql: String = "SELECT cm.uid FROM core_message cm\n           LEFT JOIN core_message_info i ON cm.msgHeaderId = i.msgId\n           WHERE cm.accountId = ? AND cm.folder = ?\n             AND (cm.status = 2147483647 OR (cm.status = 2\n             AND (? IS NULL OR i.fromAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR i.toAddr LIKE ? ESCAPE '\\' OR i.ccAddr LIKE ? ESCAPE '\\' OR cm.bccAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR i.subject LIKE ? ESCAPE '\\')\n             AND (NOT ? OR (cm.flags & 1) = 0)\n             AND (NOT ? OR (cm.flags & 2) != 0)\n             AND (NOT ? OR i.hasAttachment = 1)))\n           ORDER BY cm.uid ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        // The IS NULL test and each LIKE in a clause receive the same term, so a null term binds
        // NULL throughout its clause and the clause passes. Example: a null toLike makes '? IS
        // NULL' true, which switches off the toAddr, ccAddr and bccAddr tests.
        for (_argIdx in 3..4) {
          if (fromLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, fromLike)
        }
        for (_argIdx in 5..8) {
          if (toLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, toLike)
        }
        for (_argIdx in 9..10) {
          if (subjectLike == null) _stmt.bindNull(_argIdx) else _stmt.bindText(_argIdx, subjectLike)
        }
        // NOT ? with 0 is true and switches the filter off. With 1, the bit test or the attachment
        // test decides.
        _stmt.bindLong(11, if (unreadOnly) 1L else 0L)
        _stmt.bindLong(12, if (flaggedOnly) 1L else 0L)
        _stmt.bindLong(13, if (hasAttachmentOnly) 1L else 0L)
        // The limit fills the last placeholder, the one after LIMIT.
        _stmt.bindLong(14, limit.toLong())
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getLong(0))
        }
        // toLongArray copies the boxed list into a primitive array for the caller.
        _result.toLongArray()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only rows with flag bit 2 set count, among normal and search rows (status 2147483647, 2 or
   * 3).
   */
  public override suspend fun minUidsFlagged(
    accountId: String,
    folder: String,
    limit: Int,
  ): LongArray = performSuspending(__db, true, false) { _connection ->
    queryMinUidsFlagged(accountId, limit, folder, _connection)
  }

  /**
   * Only rows whose info row has an attachment count, among normal and search rows (status
   * 2147483647, 2 or 3).
   */
  public override suspend fun minUidsHasAttachment(
    accountId: String,
    folder: String,
    limit: Int,
  ): LongArray = performSuspending(__db, true, false) { _connection ->
    minUidsHasAttachmentBlock(accountId, limit, folder, _connection)
  }

  /**
   * Covers every status, unlike minUid and maxUid. MIN and MAX over no rows return one row of
   * NULLs, which the companion turns into null.
   */
  public override suspend fun minMaxUid(accountId: String, folder: String): LongLong? =
      performSuspending(__db, true, false) { _connection ->
    minMaxUid("SELECT MIN(uid), MAX(uid) FROM core_message WHERE accountId = ? AND folder = ?", accountId, folder, _connection)
  }

  /**
   * Keeps those of the given uids whose joined info row has a NULL snippet and whose status is
   * 2147483647. The INNER JOIN drops messages that have no info row. ISNULL is SQLite's postfix
   * spelling of IS NULL.
   */
  public override suspend fun filterUidSnippet(
    accountId: String,
    folder: String,
    uids: Collection<Long>,
  ): List<Long> {
    val _stmtBuilder: StringBuilder = StringBuilder()
    _stmtBuilder.append("SELECT uid FROM core_message m INNER JOIN core_message_info i ON m.msgHeaderId = i.msgId \n        WHERE accountId = ? AND folder = ? AND uid IN(")
    appendPlaceholders(_stmtBuilder, uids.size)
    _stmtBuilder.append(") AND i.snippet ISNULL AND m.status = 2147483647")
    // The trailing newline and spaces only pad the SQL text and do not change the statement.
    _stmtBuilder.append("\n")
    _stmtBuilder.append("        ")
    val _sql: String = _stmtBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.bindText(2, folder)
        // The uids start at placeholder 3, after accountId and folder.
        var _argIdx: Int = 3
        for (_item in uids) {
          _stmt.bindLong(_argIdx, _item)
          _argIdx++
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

  /**
   * For each listed message m1, finds other rows m2 with the same header, account and bccAddr. IS
   * lets two NULL bccAddr values match. m2 must sit in a folder whose core_folder type is neither
   * 'ALL' nor 'TRASH', and must have status 2147483647. An m2 that matches several listed ids
   * comes back once per id, and a message without a core_message_info row yields nothing.
   */
  public override suspend fun findAllInOtherFolder(ids: Collection<Long>): List<MailData> {
    val _stmtBuilder: StringBuilder = StringBuilder()
    _stmtBuilder.append("\n        SELECT m2.*, i.* FROM core_message m1 \n            INNER JOIN core_message m2 ON m1.id != m2.id AND m1.msgHeaderId = m2.msgHeaderId AND m1.accountId = m2.accountId AND m2.bccAddr IS m1.bccAddr\n            INNER JOIN core_message_info i ON m1.msgHeaderId = i.msgId\n            INNER JOIN core_folder f ON m2.folder = f.name AND f.accountId = m2.accountId\n            WHERE m1.id in (")
    appendPlaceholders(_stmtBuilder, ids.size)
    _stmtBuilder.append(") AND f.type NOT IN ('ALL', 'TRASH') AND m2.status = 2147483647")
    val _sql: String = _stmtBuilder.toString()
    // The listed ids are the only placeholders, so findAllInOtherFolderQuery binds them from 1.
    return performSuspending(__db, true, false) { _connection ->
      findAllInOtherFolderQuery(_sql, ids, _connection)
    }
  }

  /**
   * Selects rows at 2147483647, 1 or 4 that are not snoozed, newest receivedAt first with id DESC
   * breaking ties. Rows that share a timestamp therefore keep the same order from page to page.
   */
  public override fun pagingSource(accountId: String, folder: String): PagingSource<Int,
      MailData> {
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ? AND status IN (2147483647, 1, 4)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    // The binder runs each time the raw query is bound, and fills only accountId and folder
    // through bindPagingSource.
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      bindPagingSource(accountId, folder, _stmt)
    }
    // The two table names passed here are the tables the SQL reads: mail_data and
    // core_snooze_message.
    return MailPagingSource(_rawQuery, this, __db, "mail_data", "core_snooze_message")
  }

  /**
   * Statuses 2147483647, 2, 3, 1 and 4 all pass. Each null term switches off its clause through
   * its IS NULL slot, and textLike matches subject, fromAddr, toAddr, ccAddr or bccAddr. Example:
   * with only textLike '%inv%' set, a row whose subject contains inv passes even if no address
   * does.
   */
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
  ): PagingSource<Int, MailData> {
    // The SQL holds 19 placeholders, which pagingSearchQuery fills in the order of its parameters.
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ?\n             AND (\n                status IN(2147483647, 2, 3,1,4)\n             )\n             AND (? IS NULL OR fromAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR toAddr LIKE ? ESCAPE '\\' OR ccAddr LIKE ? ESCAPE '\\' OR bccAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR subject LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR subject LIKE ? ESCAPE '\\' OR fromAddr LIKE ? ESCAPE '\\' OR toAddr LIKE ? ESCAPE '\\' OR ccAddr LIKE ? ESCAPE '\\' OR bccAddr LIKE ? ESCAPE '\\')\n             AND (NOT ? OR (flags & 1) = 0)\n             AND (NOT ? OR (flags & 2) != 0)\n             AND (NOT ? OR hasAttachment = 1)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      pagingSearchQuery(accountId, folder, fromLike, toLike, subjectLike, textLike, unreadOnly, flaggedOnly, hasAttachmentOnly, _stmt)
    }
    return MailPagingSearchSource(_rawQuery, this, __db, "mail_data", "core_snooze_message")
  }

  /**
   * Starts from rows at 2147483647, 1 or 4, and includeSearch bound as 1 also admits rows at 2 or
   * 3. Each true switch then narrows the set: unreadOnly needs a clear 1 bit, flaggedOnly needs
   * the 2 bit, and hasAttachmentOnly needs hasAttachment = 1.
   */
  public override fun pagingSourceFiltered(
    accountId: String,
    folder: String,
    includeSearch: Boolean,
    unreadOnly: Boolean,
    flaggedOnly: Boolean,
    hasAttachmentOnly: Boolean,
  ): PagingSource<Int, MailData> {
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ?\n             AND (\n                status IN (2147483647, 1, 4)\n                OR (? AND status IN (2, 3))\n             )\n             AND (NOT ? OR (flags & 1) = 0)\n             AND (NOT ? OR (flags & 2) != 0)\n             AND (NOT ? OR hasAttachment = 1)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    // The companion pagingSource overload that takes a statement binds the six values through
    // pagingSourceFilteredQuery.
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      pagingSource(accountId, folder, includeSearch, unreadOnly, flaggedOnly, hasAttachmentOnly, _stmt)
    }
    return CoreMessagePagingSource(_rawQuery, this, __db, "mail_data", "core_snooze_message")
  }

  /**
   * Returns an offset-based slice of the same rows, in the same order, as pagingSource. Example:
   * limit 50 and offset 100 return the 101st to 150th rows in receivedAt DESC, id DESC order. Rows
   * inserted ahead of the slice between calls shift what the next offset returns.
   */
  public override suspend fun page(
    accountId: String,
    folder: String,
    limit: Int,
    offset: Int,
  ): List<MailData> = performSuspending(__db, true, false) { _connection ->
    page("""
        SELECT * FROM mail_data WHERE accountId = ? AND folder = ?
           AND status IN (2147483647, 1, 4)
           AND id NOT IN (SELECT messageId FROM core_snooze_message)
           ORDER BY receivedAt DESC, id DESC LIMIT ? OFFSET ?
        """.trimIndent(), accountId, folder, limit, offset, _connection)
  }

  /**
   * createFlow reruns the query whenever mail_data or core_snooze_message changes and emits the
   * new list. The false argument means the block is not wrapped in a transaction.
   */
  public override fun observeFolder(accountId: String, folder: String): Flow<List<MailData>> {
    return createFlow(__db, false, arrayOf("mail_data", "core_snooze_message")) { _connection ->
      observeFolderBlock(accountId, folder, _connection)
    }
  }

  /**
   * Uses the same SQL and bindings as pagingSourceFiltered, but emits the whole list as a Flow
   * that refreshes when mail_data or core_snooze_message changes.
   */
  public override fun observeFolderFiltered(
    accountId: String,
    folder: String,
    includeSearch: Boolean,
    unreadOnly: Boolean,
    flaggedOnly: Boolean,
    hasAttachmentOnly: Boolean,
  ): Flow<List<MailData>> {
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ?\n             AND (\n                status IN (2147483647, 1, 4)\n                OR (? AND status IN (2, 3))\n             )\n             AND (NOT ? OR (flags & 1) = 0)\n             AND (NOT ? OR (flags & 2) != 0)\n             AND (NOT ? OR hasAttachment = 1)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    return createFlow(__db, false, arrayOf("mail_data", "core_snooze_message")) { _connection ->
      observeFolderFiltered(_sql, accountId, folder, includeSearch, unreadOnly, flaggedOnly, hasAttachmentOnly, _connection)
    }
  }

  /**
   * Uses the same SQL and 19 bindings as pagingSearch. The companion observeSearch receives
   * fromLike, toLike, subjectLike and textLike under the names sender, recipient, subjectQuery and
   * textQuery.
   */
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
  ): Flow<List<MailData>> {
    val _sql: String = "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ?\n             AND (\n                status IN(2147483647, 2, 3,1,4)\n             )\n             AND (? IS NULL OR fromAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR toAddr LIKE ? ESCAPE '\\' OR ccAddr LIKE ? ESCAPE '\\' OR bccAddr LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR subject LIKE ? ESCAPE '\\')\n             AND (? IS NULL OR subject LIKE ? ESCAPE '\\' OR fromAddr LIKE ? ESCAPE '\\' OR toAddr LIKE ? ESCAPE '\\' OR ccAddr LIKE ? ESCAPE '\\' OR bccAddr LIKE ? ESCAPE '\\')\n             AND (NOT ? OR (flags & 1) = 0)\n             AND (NOT ? OR (flags & 2) != 0)\n             AND (NOT ? OR hasAttachment = 1)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC, id DESC"
    return createFlow(__db, false, arrayOf("mail_data", "core_snooze_message")) { _connection ->
      observeSearch(
        _sql, accountId, folder, fromLike, toLike, subjectLike, textLike,
        unreadOnly, flaggedOnly, hasAttachmentOnly, _connection,
      )
    }
  }

  /**
   * Watches only mail_data, the one table its SQL reads. It returns the thread's rows at every
   * status, oldest receivedAt first, with id breaking ties. threadMessages differs by keeping only
   * status 2147483647.
   */
  public override fun observeThread(accountId: String, threadKey: String): Flow<List<MailData>> {
    val _sql: String = "SELECT * FROM mail_data WHERE accountId = ? AND threadKey = ? ORDER BY receivedAt ASC, id ASC"
    return createFlow(__db, false, arrayOf("mail_data")) { _connection ->
      observeThread(_sql, accountId, threadKey, _connection)
    }
  }

  /**
   * UNION merges the headers of positive-status core_message rows with the headers of
   * core_message_pending rows at any status, and removes duplicates, so a header found in both
   * appears once. The IN list is written twice, giving 4 + 2n placeholders. Example: three headers
   * fill slots 1–2, 3–5, 6–7 and 8–10.
   */
  public override suspend fun headerIdsAlreadyAtDestination(
    accountId: String,
    folder: String,
    headerIds: Collection<String>,
  ): List<String> {
    val _stmtBuilder: StringBuilder = StringBuilder()
    _stmtBuilder.append("SELECT msgHeaderId FROM core_message\n           WHERE accountId = ? AND folder = ? AND msgHeaderId IN (")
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
    // The second IN list again has headerIds.size placeholders, matching the second binding loop.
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
        // Restarting at 5 + n skips the two scalar slots just bound. With n = 3, the second list
        // fills slots 8, 9 and 10.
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

  /**
   * Runs the base relinkChildGhosts inside one transaction, so the whole list of pairs commits
   * together or rolls back together.
   */
  public override suspend fun relinkChildGhosts(relinks: List<Pair<Long, Long>>): Unit =
      performInTransactionSuspending(__db) {
    super.relinkChildGhosts(relinks)
  }

  /**
   * Runs the base relinkRedirectedGhosts inside one transaction, with the same all-or-nothing rule
   * for its list.
   */
  public override suspend fun relinkRedirectedGhosts(relinks: List<GhostRelink>): Unit =
      performInTransactionSuspending(__db) {
    super.relinkRedirectedGhosts(relinks)
  }

  /**
   * Repoints exactly one pending row, chosen by its id, unlike updatePendingSourceByOldSource,
   * which matches on the old source. The companion takes newSourceId first and the row id second,
   * the reverse of this method's parameters.
   */
  public override suspend fun updatePendingSource(ghostId: Long, newSourceId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    updatePendingSourceBlock(newSourceId, ghostId, _connection)
  }

  /**
   * Only core_message is renamed here. Rows whose accountId already equals newAccountId are not
   * matched by the WHERE, so after the call both groups share one id.
   */
  public override suspend fun updateAccountId(oldAccountId: String, newAccountId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET accountId = ? WHERE accountId = ?")
    try {
      // newAccountId fills the SET placeholder and oldAccountId the WHERE placeholder, in the
      // order they appear in the SQL.
      _stmt.bindText(1, newAccountId)
      _stmt.bindText(2, oldAccountId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlike updateAccountId, this touches only core_message_pending rows. Other rows keep the old
   * account id.
   */
  public override suspend fun updatePendingAccountId(oldAccountId: String, newAccountId: String):
      Unit = performSuspending(__db, false, true) { _connection ->
    updatePendingAccountIdBlock(newAccountId, oldAccountId, _connection)
  }

  /**
   * Returns the highest uids first, unlike the ascending min-uid lookups. The INNER JOIN needs an
   * info row, and only status 2147483647 rows with a NULL snippet count.
   */
  public override suspend fun uidsWithNullSnippet(
    accountId: String,
    folder: String,
    limit: Int,
  ): List<Long> = performSuspending(__db, true, false) { _connection ->
    uidsWithNullSnippetQuery(
      "SELECT m.uid FROM core_message m INNER JOIN core_message_info i ON m.msgHeaderId = i.msgId WHERE m.accountId = ? AND m.folder = ? AND i.snippet IS NULL AND m.status = 2147483647 ORDER BY m.uid DESC LIMIT ?",
      accountId, folder, limit, _connection,
    )
  }

  /**
   * Ghosts receiving their real copy (status 4) whose real message has already arrived in the
   * folder.
   */
  public override suspend fun staleReceivingRealGhosts(accountId: String, folder: String):
      List<CoreMessagePending> = performSuspending(__db, true, false) { _connection ->
    staleReceivingRealGhostsQuery(
      "SELECT * FROM core_message_pending p WHERE accountId = ? AND folder = ? AND status = 4 AND EXISTS (SELECT 1 FROM core_message m WHERE m.accountId = p.accountId AND m.folder = p.folder AND m.msgHeaderId = p.msgHeaderId AND m.status = 2147483647)",
      accountId, folder, _connection,
    )
  }

  /**
   * Writes flags unconditionally, with no != guard and no changed-row count, unlike setFlagsByUid.
   */
  public override suspend fun setPendingFlags(pendingId: Long, flags: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    runSetPendingFlags(flags, pendingId, _connection)
  }

  /**
   * Reverses hidePending, but only for rows at exactly -4. Example: -4 becomes 4, while a row at
   * -2 stays at -2.
   */
  public override suspend fun unhidePending(pendingId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    unhidePending(pendingId, _connection)
  }

  /**
   * Turns the account's locked search rows (status 3) back into plain search rows (status 2),
   * keeping the sign of moving rows.
   */
  public override suspend fun unlockSearchStatus(accountId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    unlockSearchStatus(_connection, accountId)
  }

  /**
   * The batch form of restoreFromMoving: negative statuses of the listed ids become positive
   * again, and no changed-row count is returned. Example: -3 becomes 3, and a positive status is
   * left as it is.
   */
  public override suspend fun restoreStatusTo(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE core_message SET status = -status\n           WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    // The status test follows the IN list, so the ids occupy placeholders 1 to n with nothing
    // after them.
    _stringBuilder.append(") AND status < 0")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      restoreStatusToQuery(_sql, ids, _connection)
    }
  }

  /**
   * Sets the status to Int.MAX_VALUE unconditionally, whatever its sign.
   */
  public override suspend fun restoreStatus(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE core_message SET status = 2147483647\n           WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // restoreStatus binds the ids from placeholder 1 and steps once.
    performSuspending(__db, false, true) { _connection ->
      restoreStatus(_sql, ids, _connection)
    }
  }

  /**
   * Returns the number of rows changed. A result of 0 means no row had that uid in the given
   * account and folder, or its flags were already these.
   */
  public override suspend fun setFlagsByUid(
    accountId: String,
    folder: String,
    uid: Long,
    flags: Int,
  ): Int = performSuspending(__db, false, true) { _connection ->
    runSetFlagsByUid(flags, accountId, folder, uid, _connection)
  }

  /**
   * Returns ids in no set order. Only the positive statuses 2 and, when includeLocked is true, 3
   * count, so rows at -2 or -3 are left out.
   */
  public override suspend fun searchStatusIdsWithoutPendingAction(accountId: String,
      includeLocked: Boolean): List<Long> {
    val _sql: String =
        "SELECT id FROM core_message\n           WHERE accountId = ?\n             AND (status = 2 OR (? AND status = 3))\n             AND id NOT IN (\n               SELECT messageId FROM core_pending_action\n               WHERE state IN (1, 2)\n             )"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        // includeLocked is bound as 0 or 1. With 0, the clause (0 AND status = 3) is false and only
        // status 2 rows qualify. Ids that still have a core_pending_action in state 1 or 2 are
        // excluded either way.
        val _tmp: Int = if (includeLocked) 1 else 0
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
   * instr finds key anywhere inside msgHeaderId, case-sensitively and with no wildcard handling,
   * so a character such as % in key is matched literally. Only rows with a uid above 0 and a
   * positive status count.
   */
  public override suspend fun rowsByHeaderContaining(
    accountId: String,
    folder: String,
    key: String,
  ): List<CoreMessage> = performSuspending(__db, true, false) { _connection ->
    queryRowsByHeaderContaining(accountId, folder, key, _connection)
  }

  /**
   * Returns only status 2147483647 rows of the thread, oldest receivedAt first, with no tie-break
   * between equal times.
   */
  public override suspend fun threadMessages(accountId: String, threadKey: String): List<MailData>
      = performSuspending(__db, true, false) { _connection ->
    queryThreadMessages(accountId, threadKey, _connection)
  }

  /**
   * Returns the highest uid above 0 for this header in the folder, at any status, or null when
   * none exists.
   */
  public override suspend fun realUidByHeaderId(
    accountId: String,
    folder: String,
    headerId: String,
  ): Long? = performSuspending(__db, true, false) { _connection ->
    realUidByHeaderIdBlock(accountId, folder, headerId, _connection)
  }

  /**
   * The DAO uses no type converters, so the list is empty.
   * The list is empty because every column binds directly as a Long or a String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * The SQL must contain accountId, folder and then exactly ids.size placeholders, in that
     * order. Columns are found by name before stepping, and rows come back in no set order.
     */
    private fun messageByUids(
        sql: String,
        accountId: String,
        folder: String,
        ids: Collection<Long>,
        conn: SQLiteConnection,
    ): List<CoreMessage> {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            for (_item in ids) {
                s.bindLong(_argIndex, _item)
                _argIndex++
            }
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(s, "id")
            val _cursorIndexOfAccountId: Int = getColumnIndexOrThrow(s, "accountId")
            val _cursorIndexOfFolder: Int = getColumnIndexOrThrow(s, "folder")
            val _cursorIndexOfUid: Int = getColumnIndexOrThrow(s, "uid")
            val _cursorIndexOfUidValidity: Int = getColumnIndexOrThrow(s, "uidValidity")
            val _cursorIndexOfModSeq: Int = getColumnIndexOrThrow(s, "modSeq")
            val _cursorIndexOfFlags: Int = getColumnIndexOrThrow(s, "flags")
            val _cursorIndexOfBccAddr: Int = getColumnIndexOrThrow(s, "bccAddr")
            val _cursorIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(s, "msgHeaderId")
            val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(s, "status")
            val _result: MutableList<CoreMessage> = mutableListOf()
            // Each step yields one row, and the loop ends when step returns false.
            while (s.step()) {
                val _item_1: CoreMessage
                val _tmpId: Long
                _tmpId = s.getLong(_cursorIndexOfId)
                val _tmpAccountId: String
                _tmpAccountId = s.getText(_cursorIndexOfAccountId)
                val _tmpFolder: String
                _tmpFolder = s.getText(_cursorIndexOfFolder)
                val _tmpUid: Long
                _tmpUid = s.getLong(_cursorIndexOfUid)
                val _tmpUidValidity: Long
                _tmpUidValidity = s.getLong(_cursorIndexOfUidValidity)
                val _tmpModSeq: Long?
                if (s.isNull(_cursorIndexOfModSeq)) {
                    _tmpModSeq = null
                } else {
                    _tmpModSeq = s.getLong(_cursorIndexOfModSeq)
                }
                val _tmpFlags: Int
                _tmpFlags = s.getLong(_cursorIndexOfFlags).toInt()
                val _tmpBccAddr: String?
                if (s.isNull(_cursorIndexOfBccAddr)) {
                    _tmpBccAddr = null
                } else {
                    _tmpBccAddr = s.getText(_cursorIndexOfBccAddr)
                }
                val _tmpMsgHeaderId: String
                _tmpMsgHeaderId = s.getText(_cursorIndexOfMsgHeaderId)
                val _tmpStatus: Int
                _tmpStatus = s.getLong(_cursorIndexOfStatus).toInt()
                _item_1 =
                    CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                _result.add(_item_1)
            }
            return _result
        } finally {
            s.close()
        }
    }

    /**
     * Only column 0 is tested for NULL. MIN and MAX range over the same rows, so they are either
     * both NULL or both set.
     */
    private fun minMaxUid(
        sql: String,
        accountId: String,
        folder: String,
        conn: SQLiteConnection,
    ): LongLong? {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            val _result: LongLong?
            if (s.step() && !s.isNull(0)) {
                val _tmpFirst: Long
                _tmpFirst = s.getLong(0)
                val _tmpSecond: Long
                _tmpSecond = s.getLong(1)
                _result = LongLong(_tmpFirst, _tmpSecond)
            } else {
                _result = null
            }
            return _result
        } finally {
            s.close()
        }
    }

    /**
     * Shared reader for a uid query with three placeholders, accountId, folder and limit, that
     * returns column 0 of each row as a LongArray. minUidsFlagged and minUidsHasAttachment repeat
     * the same steps with their own SQL.
     */
    private fun minUids(
        sql: String,
        accountId: String,
        folder: String,
        limit: Int,
        conn: SQLiteConnection,
    ): LongArray {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            // limit is widened to Long for binding. Any Int value round-trips unchanged.
            s.bindLong(_argIndex, limit.toLong())
            val _result: MutableList<Long> = mutableListOf()
            while (s.step()) {
                val _item: Long
                _item = s.getLong(0)
                _result.add(_item)
            }
            return _result.toLongArray()
        } finally {
            s.close()
        }
    }

    /**
     * Binds and reads exactly as minUids does. The flag test lives in the SQL that
     * queryMinUidsFlagged passes in.
     */
    private fun minUidsFlagged(
        sql: String,
        accountId: String,
        folder: String,
        limit: Int,
        conn: SQLiteConnection,
    ): LongArray {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            s.bindLong(_argIndex, limit.toLong())
            val _result: MutableList<Long> = mutableListOf()
            while (s.step()) {
                val _item: Long
                _item = s.getLong(0)
                _result.add(_item)
            }
            return _result.toLongArray()
        } finally {
            s.close()
        }
    }

    /**
     * Binds and reads exactly as minUids does. The attachment test lives in the SQL that
     * minUidsHasAttachmentBlock passes in.
     */
    private fun minUidsHasAttachment(
        sql: String,
        accountId: String,
        folder: String,
        limit: Int,
        conn: SQLiteConnection,
    ): LongArray {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            s.bindLong(_argIndex, limit.toLong())
            val _result: MutableList<Long> = mutableListOf()
            while (s.step()) {
                val _item: Long
                _item = s.getLong(0)
                _result.add(_item)
            }
            return _result.toLongArray()
        } finally {
            s.close()
        }
    }

    /**
     * Supplies the thread SQL to threadMessagesQuery: receivedAt ascending with no id tie-break,
     * unlike observeThread.
     */
    fun queryThreadMessages(
        accountId: String,
        threadKey: String,
        conn: SQLiteConnection,
    ): List<MailData> {
        return threadMessagesQuery("SELECT * FROM mail_data\n           WHERE accountId = ? AND threadKey = ? AND status = 2147483647\n           ORDER BY receivedAt ASC",
                accountId, threadKey, conn)
    }

    /**
     * Called by the RoomRawQuery binder in pagingSource. It fills only slots 1 and 2, so that SQL
     * must hold exactly those two placeholders.
     */
    fun bindPagingSource(
        accountId: String,
        folder: String,
        stmt: SQLiteStatement,
    ) {
        return pagingSourceQuery(accountId, folder, stmt)
    }

    /**
     * Maps mail_data rows: the first ten columns become the CoreMessage and the other fourteen the
     * CoreMessageInfo. It binds two values, so its SQL must hold exactly two placeholders.
     */
    private fun observeFolder(
        sql: String,
        accountId: String,
        folder: String,
        conn: SQLiteConnection,
    ): List<MailData> {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            // Names are resolved once per call, before stepping. A renamed view column makes
            // getColumnIndexOrThrow throw before any row is read.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(s, "id")
            val _cursorIndexOfAccountId: Int = getColumnIndexOrThrow(s, "accountId")
            val _cursorIndexOfFolder: Int = getColumnIndexOrThrow(s, "folder")
            val _cursorIndexOfUid: Int = getColumnIndexOrThrow(s, "uid")
            val _cursorIndexOfUidValidity: Int = getColumnIndexOrThrow(s, "uidValidity")
            val _cursorIndexOfModSeq: Int = getColumnIndexOrThrow(s, "modSeq")
            val _cursorIndexOfFlags: Int = getColumnIndexOrThrow(s, "flags")
            val _cursorIndexOfBccAddr: Int = getColumnIndexOrThrow(s, "bccAddr")
            val _cursorIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(s, "msgHeaderId")
            val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(s, "status")
            val _cursorIndexOfMsgId: Int = getColumnIndexOrThrow(s, "msgId")
            val _cursorIndexOfGmailLabels: Int = getColumnIndexOrThrow(s, "gmailLabels")
            val _cursorIndexOfSubject: Int = getColumnIndexOrThrow(s, "subject")
            val _cursorIndexOfFromAddr: Int = getColumnIndexOrThrow(s, "fromAddr")
            val _cursorIndexOfToAddr: Int = getColumnIndexOrThrow(s, "toAddr")
            val _cursorIndexOfCcAddr: Int = getColumnIndexOrThrow(s, "ccAddr")
            val _cursorIndexOfSentAt: Int = getColumnIndexOrThrow(s, "sentAt")
            val _cursorIndexOfReceivedAt: Int = getColumnIndexOrThrow(s, "receivedAt")
            val _cursorIndexOfHasAttachment: Int = getColumnIndexOrThrow(s, "hasAttachment")
            val _cursorIndexOfSizeBytes: Int = getColumnIndexOrThrow(s, "sizeBytes")
            val _cursorIndexOfSnippet: Int = getColumnIndexOrThrow(s, "snippet")
            val _cursorIndexOfInReplyTo: Int = getColumnIndexOrThrow(s, "inReplyTo")
            val _cursorIndexOfReferencesHeader: Int = getColumnIndexOrThrow(s, "referencesHeader")
            val _cursorIndexOfThreadKey: Int = getColumnIndexOrThrow(s, "threadKey")
            val _result: MutableList<MailData> = mutableListOf()
            while (s.step()) {
                val _tmpId: Long = s.getLong(_cursorIndexOfId)
                val _tmpAccountId: String = s.getText(_cursorIndexOfAccountId)
                val _tmpFolder: String = s.getText(_cursorIndexOfFolder)
                val _tmpUid: Long = s.getLong(_cursorIndexOfUid)
                val _tmpUidValidity: Long = s.getLong(_cursorIndexOfUidValidity)
                val _tmpModSeq: Long?
                if (s.isNull(_cursorIndexOfModSeq)) {
                    _tmpModSeq = null
                } else {
                    _tmpModSeq = s.getLong(_cursorIndexOfModSeq)
                }
                val _tmpFlags: Int = s.getLong(_cursorIndexOfFlags).toInt()
                // Nullable columns are checked with isNull, so that a NULL value becomes a Kotlin
                // null instead of being read through getText.
                val _tmpBccAddr: String? = if (s.isNull(_cursorIndexOfBccAddr)) null else s.getText(_cursorIndexOfBccAddr)
                val _tmpMsgHeaderId: String = s.getText(_cursorIndexOfMsgHeaderId)
                val _tmpStatus: Int = s.getLong(_cursorIndexOfStatus).toInt()
                val _tmpMessage =
                    CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                val _tmpMsgId: String = s.getText(_cursorIndexOfMsgId)
                val _tmpGmailLabels: String? = if (s.isNull(_cursorIndexOfGmailLabels)) null else s.getText(_cursorIndexOfGmailLabels)
                val _tmpSubject: String? = if (s.isNull(_cursorIndexOfSubject)) null else s.getText(_cursorIndexOfSubject)
                val _tmpFromAddr: String? = if (s.isNull(_cursorIndexOfFromAddr)) null else s.getText(_cursorIndexOfFromAddr)
                val _tmpToAddr: String? = if (s.isNull(_cursorIndexOfToAddr)) null else s.getText(_cursorIndexOfToAddr)
                val _tmpCcAddr: String? = if (s.isNull(_cursorIndexOfCcAddr)) null else s.getText(_cursorIndexOfCcAddr)
                val _tmpSentAt: Long = s.getLong(_cursorIndexOfSentAt)
                val _tmpReceivedAt: Long = s.getLong(_cursorIndexOfReceivedAt)
                val _tmpHasAttachment: Boolean = s.getLong(_cursorIndexOfHasAttachment).toInt() != 0
                val _tmpSizeBytes: Long = s.getLong(_cursorIndexOfSizeBytes)
                val _tmpSnippet: String? = if (s.isNull(_cursorIndexOfSnippet)) null else s.getText(_cursorIndexOfSnippet)
                val _tmpInReplyTo: String? = if (s.isNull(_cursorIndexOfInReplyTo)) null else s.getText(_cursorIndexOfInReplyTo)
                val _tmpReferencesHeader: String? = if (s.isNull(_cursorIndexOfReferencesHeader)) null else s.getText(_cursorIndexOfReferencesHeader)
                val _tmpThreadKey: String? = if (s.isNull(_cursorIndexOfThreadKey)) null else s.getText(_cursorIndexOfThreadKey)
                val _tmpInfo =
                    CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
                // One MailData per row, in the order the SQL sorts them.
                _result.add(MailData(_tmpMessage, _tmpInfo))
            }
            return _result
        } finally {
            s.close()
        }
    }

    /**
     * Six placeholders: accountId, folder, then four switches bound as 0 or 1. With includeSearch
     * at 1, the '(? AND status IN (2, 3))' branch admits rows at 2 or 3. With 0, that branch is
     * false for every row.
     */
    private fun observeFolderFiltered(
        sql: String,
        accountId: String,
        folder: String,
        includeSearch: Boolean,
        unreadOnly: Boolean,
        flaggedOnly: Boolean,
        hasAttachmentOnly: Boolean,
        conn: SQLiteConnection,
    ): List<MailData> {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            // The flags are bound as 1 or 0 at indexes 3 to 6, in this fixed order: includeSearch,
            // unreadOnly, flaggedOnly, hasAttachmentOnly. Swapping arguments at a call site swaps the filters
            // silently.
            s.bindLong(_argIndex, if (includeSearch) 1L else 0L)
            _argIndex = 4
            s.bindLong(_argIndex, if (unreadOnly) 1L else 0L)
            _argIndex = 5
            s.bindLong(_argIndex, if (flaggedOnly) 1L else 0L)
            _argIndex = 6
            s.bindLong(_argIndex, if (hasAttachmentOnly) 1L else 0L)
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(s, "id")
            val _cursorIndexOfAccountId: Int = getColumnIndexOrThrow(s, "accountId")
            val _cursorIndexOfFolder: Int = getColumnIndexOrThrow(s, "folder")
            val _cursorIndexOfUid: Int = getColumnIndexOrThrow(s, "uid")
            val _cursorIndexOfUidValidity: Int = getColumnIndexOrThrow(s, "uidValidity")
            val _cursorIndexOfModSeq: Int = getColumnIndexOrThrow(s, "modSeq")
            val _cursorIndexOfFlags: Int = getColumnIndexOrThrow(s, "flags")
            val _cursorIndexOfBccAddr: Int = getColumnIndexOrThrow(s, "bccAddr")
            val _cursorIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(s, "msgHeaderId")
            val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(s, "status")
            val _cursorIndexOfMsgId: Int = getColumnIndexOrThrow(s, "msgId")
            val _cursorIndexOfGmailLabels: Int = getColumnIndexOrThrow(s, "gmailLabels")
            val _cursorIndexOfSubject: Int = getColumnIndexOrThrow(s, "subject")
            val _cursorIndexOfFromAddr: Int = getColumnIndexOrThrow(s, "fromAddr")
            val _cursorIndexOfToAddr: Int = getColumnIndexOrThrow(s, "toAddr")
            val _cursorIndexOfCcAddr: Int = getColumnIndexOrThrow(s, "ccAddr")
            val _cursorIndexOfSentAt: Int = getColumnIndexOrThrow(s, "sentAt")
            val _cursorIndexOfReceivedAt: Int = getColumnIndexOrThrow(s, "receivedAt")
            val _cursorIndexOfHasAttachment: Int = getColumnIndexOrThrow(s, "hasAttachment")
            val _cursorIndexOfSizeBytes: Int = getColumnIndexOrThrow(s, "sizeBytes")
            val _cursorIndexOfSnippet: Int = getColumnIndexOrThrow(s, "snippet")
            val _cursorIndexOfInReplyTo: Int = getColumnIndexOrThrow(s, "inReplyTo")
            val _cursorIndexOfReferencesHeader: Int = getColumnIndexOrThrow(s, "referencesHeader")
            val _cursorIndexOfThreadKey: Int = getColumnIndexOrThrow(s, "threadKey")
            val _result: MutableList<MailData> = mutableListOf()
            while (s.step()) {
                val _tmpId: Long = s.getLong(_cursorIndexOfId)
                val _tmpAccountId: String = s.getText(_cursorIndexOfAccountId)
                val _tmpFolder: String = s.getText(_cursorIndexOfFolder)
                val _tmpUid: Long = s.getLong(_cursorIndexOfUid)
                val _tmpUidValidity: Long = s.getLong(_cursorIndexOfUidValidity)
                val _tmpModSeq: Long?
                if (s.isNull(_cursorIndexOfModSeq)) {
                    _tmpModSeq = null
                } else {
                    _tmpModSeq = s.getLong(_cursorIndexOfModSeq)
                }
                val _tmpFlags: Int = s.getLong(_cursorIndexOfFlags).toInt()
                val _tmpBccAddr: String? = if (s.isNull(_cursorIndexOfBccAddr)) null else s.getText(_cursorIndexOfBccAddr)
                val _tmpMsgHeaderId: String = s.getText(_cursorIndexOfMsgHeaderId)
                val _tmpStatus: Int = s.getLong(_cursorIndexOfStatus).toInt()
                val _tmpMessage =
                    CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                val _tmpMsgId: String = s.getText(_cursorIndexOfMsgId)
                val _tmpGmailLabels: String? = if (s.isNull(_cursorIndexOfGmailLabels)) null else s.getText(_cursorIndexOfGmailLabels)
                val _tmpSubject: String? = if (s.isNull(_cursorIndexOfSubject)) null else s.getText(_cursorIndexOfSubject)
                val _tmpFromAddr: String? = if (s.isNull(_cursorIndexOfFromAddr)) null else s.getText(_cursorIndexOfFromAddr)
                val _tmpToAddr: String? = if (s.isNull(_cursorIndexOfToAddr)) null else s.getText(_cursorIndexOfToAddr)
                val _tmpCcAddr: String? = if (s.isNull(_cursorIndexOfCcAddr)) null else s.getText(_cursorIndexOfCcAddr)
                val _tmpSentAt: Long = s.getLong(_cursorIndexOfSentAt)
                val _tmpReceivedAt: Long = s.getLong(_cursorIndexOfReceivedAt)
                val _tmpHasAttachment: Boolean = s.getLong(_cursorIndexOfHasAttachment).toInt() != 0
                val _tmpSizeBytes: Long = s.getLong(_cursorIndexOfSizeBytes)
                val _tmpSnippet: String?
                if (s.isNull(_cursorIndexOfSnippet)) {
                    _tmpSnippet = null
                } else {
                    _tmpSnippet = s.getText(_cursorIndexOfSnippet)
                }
                val _tmpInReplyTo: String?
                if (s.isNull(_cursorIndexOfInReplyTo)) {
                    _tmpInReplyTo = null
                } else {
                    _tmpInReplyTo = s.getText(_cursorIndexOfInReplyTo)
                }
                val _tmpReferencesHeader: String?
                if (s.isNull(_cursorIndexOfReferencesHeader)) {
                    _tmpReferencesHeader = null
                } else {
                    _tmpReferencesHeader = s.getText(_cursorIndexOfReferencesHeader)
                }
                val _tmpThreadKey: String? = if (s.isNull(_cursorIndexOfThreadKey)) null else s.getText(_cursorIndexOfThreadKey)
                val _tmpInfo =
                    CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
                _result.add(MailData(_tmpMessage, _tmpInfo))
            }
            return _result
        } finally {
            s.close()
        }
    }
    /**
     * Binds accountId, folder and uid, maps at most one row, and returns null when the step finds
     * none. The outer try only rethrows what it catches, so exceptions reach the caller unchanged,
     * and the inner finally is what closes the statement.
     */
    private fun getByUidQuery(
      _sql: String,
      accountId: String,
      folder: String,
      uid: Long,
      __connection: SQLiteConnection,
    ): CoreMessage? {
      return try {
        val _stmt: SQLiteStatement = __connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, accountId)
          _argIndex = 2
          _stmt.bindText(_argIndex, folder)
          _argIndex = 3
          _stmt.bindLong(_argIndex, uid)
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
          val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
          val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
          val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
          val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
          val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
          val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
          val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
          val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
          val _result: CoreMessage?
          if (_stmt.step()) {
            val _tmpId: Long
            _tmpId = _stmt.getLong(_columnIndexOfId)
            val _tmpAccountId: String
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
            val _tmpFolder: String
            _tmpFolder = _stmt.getText(_columnIndexOfFolder)
            val _tmpUid: Long
            _tmpUid = _stmt.getLong(_columnIndexOfUid)
            val _tmpUidValidity: Long
            _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
            val _tmpModSeq: Long?
            if (_stmt.isNull(_columnIndexOfModSeq)) {
              _tmpModSeq = null
            } else {
              _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
            }
            val _tmpFlags: Int
            _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
            val _tmpBccAddr: String?
            if (_stmt.isNull(_columnIndexOfBccAddr)) {
              _tmpBccAddr = null
            } else {
              _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
            }
            val _tmpMsgHeaderId: String
            _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
            val _tmpStatus: Int
            _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
            _result = CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
          } else {
            _result = null
          }
          _result
        } finally {
          _stmt.close()
        }
      } catch (__ex: Throwable) {
        throw __ex
      }
    }

    /**
     * Uses the same two-part mapping as observeFolder, but for one row found by id. It returns
     * null when no mail_data row has that id.
     */
    private fun getMailDataByIdQuery(
      _sql: String,
      id: Long,
      __connection: SQLiteConnection,
    ): MailData? {
      return try {
        val _stmt: SQLiteStatement = __connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, id)
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
          val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
          val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
          val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
          val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
          val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
          val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
          val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
          val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
          val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msgId")
          val _columnIndexOfGmailLabels: Int = getColumnIndexOrThrow(_stmt, "gmailLabels")
          val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
          val _columnIndexOfFromAddr: Int = getColumnIndexOrThrow(_stmt, "fromAddr")
          val _columnIndexOfToAddr: Int = getColumnIndexOrThrow(_stmt, "toAddr")
          val _columnIndexOfCcAddr: Int = getColumnIndexOrThrow(_stmt, "ccAddr")
          val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
          val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
          val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
          val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
          val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
          val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
          val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
          val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "threadKey")
          val _result: MailData?
          if (_stmt.step()) {
            val _tmpMessage: CoreMessage
            val _tmpId: Long
            _tmpId = _stmt.getLong(_columnIndexOfId)
            val _tmpAccountId: String
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
            val _tmpFolder: String
            _tmpFolder = _stmt.getText(_columnIndexOfFolder)
            val _tmpUid: Long
            _tmpUid = _stmt.getLong(_columnIndexOfUid)
            val _tmpUidValidity: Long
            _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
            val _tmpModSeq: Long?
            if (_stmt.isNull(_columnIndexOfModSeq)) {
              _tmpModSeq = null
            } else {
              _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
            }
            val _tmpFlags: Int
            _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
            val _tmpBccAddr: String?
            if (_stmt.isNull(_columnIndexOfBccAddr)) {
              _tmpBccAddr = null
            } else {
              _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
            }
            val _tmpMsgHeaderId: String
            _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
            val _tmpStatus: Int
            _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
            _tmpMessage = CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
            val _tmpInfo: CoreMessageInfo
            val _tmpMsgId: String
            _tmpMsgId = _stmt.getText(_columnIndexOfMsgId)
            val _tmpGmailLabels: String?
            if (_stmt.isNull(_columnIndexOfGmailLabels)) {
              _tmpGmailLabels = null
            } else {
              _tmpGmailLabels = _stmt.getText(_columnIndexOfGmailLabels)
            }
            val _tmpSubject: String?
            if (_stmt.isNull(_columnIndexOfSubject)) {
              _tmpSubject = null
            } else {
              _tmpSubject = _stmt.getText(_columnIndexOfSubject)
            }
            val _tmpFromAddr: String?
            if (_stmt.isNull(_columnIndexOfFromAddr)) {
              _tmpFromAddr = null
            } else {
              _tmpFromAddr = _stmt.getText(_columnIndexOfFromAddr)
            }
            val _tmpToAddr: String?
            if (_stmt.isNull(_columnIndexOfToAddr)) {
              _tmpToAddr = null
            } else {
              _tmpToAddr = _stmt.getText(_columnIndexOfToAddr)
            }
            val _tmpCcAddr: String?
            if (_stmt.isNull(_columnIndexOfCcAddr)) {
              _tmpCcAddr = null
            } else {
              _tmpCcAddr = _stmt.getText(_columnIndexOfCcAddr)
            }
            val _tmpSentAt: Long
            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
            val _tmpReceivedAt: Long
            _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
            val _tmpHasAttachment: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
            // Any nonzero integer counts as having an attachment.
            _tmpHasAttachment = _tmp != 0
            val _tmpSizeBytes: Long
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
            val _tmpSnippet: String?
            if (_stmt.isNull(_columnIndexOfSnippet)) {
              _tmpSnippet = null
            } else {
              _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
            }
            val _tmpInReplyTo: String?
            if (_stmt.isNull(_columnIndexOfInReplyTo)) {
              _tmpInReplyTo = null
            } else {
              _tmpInReplyTo = _stmt.getText(_columnIndexOfInReplyTo)
            }
            val _tmpReferencesHeader: String?
            if (_stmt.isNull(_columnIndexOfReferencesHeader)) {
              _tmpReferencesHeader = null
            } else {
              _tmpReferencesHeader = _stmt.getText(_columnIndexOfReferencesHeader)
            }
            val _tmpThreadKey: String?
            if (_stmt.isNull(_columnIndexOfThreadKey)) {
              _tmpThreadKey = null
            } else {
              _tmpThreadKey = _stmt.getText(_columnIndexOfThreadKey)
            }
            _tmpInfo = CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
            // MailData pairs the message part and the info part read from the same row.
            _result = MailData(_tmpMessage,_tmpInfo)
          } else {
            _result = null
          }
          _result
        } finally {
          _stmt.close()
        }
      } catch (__ex: Throwable) {
        throw __ex
      }
    }

    /**
     * Binds each element of ids to consecutive placeholders starting at 1, in the collection's
     * iteration order. _sql must therefore contain exactly ids.size placeholders. A duplicate
     * id is bound twice, and an empty collection binds nothing.
     */
    private fun findAllInOtherFolderQuery(
      _sql: String,
      ids: Collection<Long>,
      __connection: SQLiteConnection,
    ): List<MailData> {
      return try {
        val _stmt: SQLiteStatement = __connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          // SQLite limits how many host parameters one statement may hold, so a very large ids collection
          // needs a statement with that many placeholders, and preparing such a statement can
          // fail.
          for (_item: Long in ids) {
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
          }
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
          val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
          val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
          val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
          val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
          val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
          val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
          val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
          val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
          val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msgId")
          val _columnIndexOfGmailLabels: Int = getColumnIndexOrThrow(_stmt, "gmailLabels")
          val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
          val _columnIndexOfFromAddr: Int = getColumnIndexOrThrow(_stmt, "fromAddr")
          val _columnIndexOfToAddr: Int = getColumnIndexOrThrow(_stmt, "toAddr")
          val _columnIndexOfCcAddr: Int = getColumnIndexOrThrow(_stmt, "ccAddr")
          val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
          val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
          val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
          val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
          val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
          val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
          val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
          val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "threadKey")
          val _result: MutableList<MailData> = mutableListOf()
          while (_stmt.step()) {
            val _item_1: MailData
            val _tmpMessage: CoreMessage
            val _tmpId: Long
            _tmpId = _stmt.getLong(_columnIndexOfId)
            val _tmpAccountId: String
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
            val _tmpFolder: String
            _tmpFolder = _stmt.getText(_columnIndexOfFolder)
            val _tmpUid: Long
            _tmpUid = _stmt.getLong(_columnIndexOfUid)
            val _tmpUidValidity: Long
            _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
            val _tmpModSeq: Long?
            if (_stmt.isNull(_columnIndexOfModSeq)) {
              _tmpModSeq = null
            } else {
              _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
            }
            val _tmpFlags: Int
            _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
            val _tmpBccAddr: String?
            if (_stmt.isNull(_columnIndexOfBccAddr)) {
              _tmpBccAddr = null
            } else {
              _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
            }
            val _tmpMsgHeaderId: String
            _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
            val _tmpStatus: Int
            _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
            _tmpMessage = CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
            val _tmpInfo: CoreMessageInfo
            val _tmpMsgId: String
            _tmpMsgId = _stmt.getText(_columnIndexOfMsgId)
            val _tmpGmailLabels: String?
            if (_stmt.isNull(_columnIndexOfGmailLabels)) {
              _tmpGmailLabels = null
            } else {
              _tmpGmailLabels = _stmt.getText(_columnIndexOfGmailLabels)
            }
            val _tmpSubject: String?
            if (_stmt.isNull(_columnIndexOfSubject)) {
              _tmpSubject = null
            } else {
              _tmpSubject = _stmt.getText(_columnIndexOfSubject)
            }
            val _tmpFromAddr: String?
            if (_stmt.isNull(_columnIndexOfFromAddr)) {
              _tmpFromAddr = null
            } else {
              _tmpFromAddr = _stmt.getText(_columnIndexOfFromAddr)
            }
            val _tmpToAddr: String?
            if (_stmt.isNull(_columnIndexOfToAddr)) {
              _tmpToAddr = null
            } else {
              _tmpToAddr = _stmt.getText(_columnIndexOfToAddr)
            }
            val _tmpCcAddr: String?
            if (_stmt.isNull(_columnIndexOfCcAddr)) {
              _tmpCcAddr = null
            } else {
              _tmpCcAddr = _stmt.getText(_columnIndexOfCcAddr)
            }
            val _tmpSentAt: Long
            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
            val _tmpReceivedAt: Long
            _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
            val _tmpHasAttachment: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
            _tmpHasAttachment = _tmp != 0
            val _tmpSizeBytes: Long
            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
            val _tmpSnippet: String?
            if (_stmt.isNull(_columnIndexOfSnippet)) {
              _tmpSnippet = null
            } else {
              _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
            }
            val _tmpInReplyTo: String?
            if (_stmt.isNull(_columnIndexOfInReplyTo)) {
              _tmpInReplyTo = null
            } else {
              _tmpInReplyTo = _stmt.getText(_columnIndexOfInReplyTo)
            }
            val _tmpReferencesHeader: String?
            if (_stmt.isNull(_columnIndexOfReferencesHeader)) {
              _tmpReferencesHeader = null
            } else {
              _tmpReferencesHeader = _stmt.getText(_columnIndexOfReferencesHeader)
            }
            val _tmpThreadKey: String?
            if (_stmt.isNull(_columnIndexOfThreadKey)) {
              _tmpThreadKey = null
            } else {
              _tmpThreadKey = _stmt.getText(_columnIndexOfThreadKey)
            }
            _tmpInfo = CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
            _item_1 = MailData(_tmpMessage,_tmpInfo)
            _result.add(_item_1)
          }
          _result
        } finally {
          _stmt.close()
        }
      } catch (__ex: Throwable) {
        throw __ex
      }
    }

    /**
     * Has the same shape as getByUidQuery, but is keyed by id alone and binds a single
     * placeholder.
     */
    private fun getMessageByIdQuery(
      _sql: String,
      id: Long,
      __connection: SQLiteConnection,
    ): CoreMessage? {
      return try {
        val _stmt: SQLiteStatement = __connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, id)
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
          val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
          val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
          val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
          val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
          val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
          val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
          val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
          val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
          val _result: CoreMessage?
          if (_stmt.step()) {
            val _tmpId: Long
            _tmpId = _stmt.getLong(_columnIndexOfId)
            val _tmpAccountId: String
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
            val _tmpFolder: String
            _tmpFolder = _stmt.getText(_columnIndexOfFolder)
            val _tmpUid: Long
            _tmpUid = _stmt.getLong(_columnIndexOfUid)
            val _tmpUidValidity: Long
            _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
            val _tmpModSeq: Long?
            if (_stmt.isNull(_columnIndexOfModSeq)) {
              _tmpModSeq = null
            } else {
              _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
            }
            val _tmpFlags: Int
            _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
            val _tmpBccAddr: String?
            if (_stmt.isNull(_columnIndexOfBccAddr)) {
              _tmpBccAddr = null
            } else {
              _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
            }
            val _tmpMsgHeaderId: String
            _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
            val _tmpStatus: Int
            _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
            _result = CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
          } else {
            _result = null
          }
          _result
        } finally {
          _stmt.close()
        }
      } catch (__ex: Throwable) {
        throw __ex
      }
    }

    /**
     * Maps the nine pending columns by name. createdAt is read as a Long, and status and flags are
     * narrowed to Int.
     */
    private fun getPendingByIdQuery(
      _sql: String,
      id: Long,
      __connection: SQLiteConnection,
    ): CoreMessagePending? {
      return try {
        val _stmt: SQLiteStatement = __connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, id)
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
          val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
          val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
          val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
          val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
          val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
          val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
          val _result: CoreMessagePending?
          if (_stmt.step()) {
            val _tmpId: Long
            _tmpId = _stmt.getLong(_columnIndexOfId)
            val _tmpAccountId: String
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
            val _tmpFolder: String
            _tmpFolder = _stmt.getText(_columnIndexOfFolder)
            val _tmpMsgHeaderId: String
            _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
            val _tmpSourceMessageId: Long
            _tmpSourceMessageId = _stmt.getLong(_columnIndexOfSourceMessageId)
            val _tmpFlags: Int
            _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
            val _tmpBccAddr: String?
            if (_stmt.isNull(_columnIndexOfBccAddr)) {
              _tmpBccAddr = null
            } else {
              _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
            }
            val _tmpStatus: Int
            _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            _result = CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpSourceMessageId,_tmpFlags,_tmpBccAddr,_tmpStatus,_tmpCreatedAt)
          } else {
            _result = null
          }
          _result
        } finally {
          _stmt.close()
        }
      } catch (__ex: Throwable) {
        throw __ex
      }
    }

    // Updates the flags of the message with the given uid unless they already have that value.
    @JvmStatic
    public fun runSetFlagsByUid(
      flags: Int,
      accountId: String,
      folder: String,
      uid: Long,
      __connection: SQLiteConnection,
    ): Int {
      // The SQL names accountId, folder and uid, so a uid shared by two folders changes only the
      // row in the given folder.
      return setFlagsByUidQuery("UPDATE core_message SET flags = ?\n           WHERE accountId = ? AND folder = ? AND uid = ? AND flags != ?",
        flags, accountId, folder, uid, __connection)
    }

    /**
     * Writes a pending row's flags by id with no guard. setPendingFlagsQuery binds the flags at 1
     * and the id at 2.
     */
    @JvmStatic
    public fun runSetPendingFlags(
      flags: Int,
      id: Long,
      __connection: SQLiteConnection,
    ): Unit {
      return setPendingFlagsQuery("UPDATE core_message_pending SET flags = ? WHERE id = ?", flags, id, __connection)
    }

  /**
   * Binds 19 values in the order the search SQL expects and maps every row into MailData. The
   * result list is created before the try, so an exception while stepping discards it, and finally
   * still closes the statement.
   */
  private fun observeSearch(
  sql: String,
  accountId: String,
  folder: String,
  sender: String?,
  recipient: String?,
  subjectQuery: String?,
  textQuery: String?,
  onlyUnread: Boolean,
  onlyFlagged: Boolean,
  onlyAttachments: Boolean,
  connection: SQLiteConnection
): List<MailData> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    val _result: MutableList<MailData> = mutableListOf()
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, accountId)
      _argIndex = 2
      _stmt.bindText(_argIndex, folder)
      _argIndex = 3
      if (sender == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, sender)
      }
      _argIndex = 4
      // Copying sender into a local changes nothing: slot 4 receives the same value as slot 3.
      val _tmpSender: String? = sender
      if (_tmpSender == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpSender)
      }
      _argIndex = 5
      // Recipient fills four slots, 5 through 8, and subjectQuery fills slots 9 and 10. Adding or
      // removing a placeholder in the SQL shifts every later index and pairs values with the wrong
      // filters without any error.
      if (recipient == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, recipient)
      }
      _argIndex = 6
      val _tmpRecipient: String? = recipient
      if (_tmpRecipient == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpRecipient)
      }
      _argIndex = 7
      if (recipient == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, recipient)
      }
      _argIndex = 8
      val _tmpRecipient_1: String? = recipient
      if (_tmpRecipient_1 == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpRecipient_1)
      }
      _argIndex = 9
      if (subjectQuery == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, subjectQuery)
      }
      _argIndex = 10
      val _tmpSubjectQuery: String? = subjectQuery
      if (_tmpSubjectQuery == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpSubjectQuery)
      }
      _argIndex = 11
      // textQuery fills slots 11 to 16: the IS NULL test and the LIKEs on subject, fromAddr,
      // toAddr, ccAddr and bccAddr.
      if (textQuery == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, textQuery)
      }
      _argIndex = 12
      val _tmpTextQuery: String? = textQuery
      if (_tmpTextQuery == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpTextQuery)
      }
      _argIndex = 13
      if (textQuery == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, textQuery)
      }
      _argIndex = 14
      val _tmpTextQuery_1: String? = textQuery
      if (_tmpTextQuery_1 == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpTextQuery_1)
      }
      _argIndex = 15
      if (textQuery == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, textQuery)
      }
      _argIndex = 16
      val _tmpTextQuery_2: String? = textQuery
      if (_tmpTextQuery_2 == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpTextQuery_2)
      }
      _argIndex = 17
      // The three switches take slots 17 to 19 as 0 or 1, in the order unread, flagged,
      // attachment.
      _stmt.bindLong(_argIndex, if (onlyUnread) 1L else 0L)
      _argIndex = 18
      _stmt.bindLong(_argIndex, if (onlyFlagged) 1L else 0L)
      _argIndex = 19
      _stmt.bindLong(_argIndex, if (onlyAttachments) 1L else 0L)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
      val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
      val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
      val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
      val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
      val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
      val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
      val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
      val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msgId")
      val _columnIndexOfGmailLabels: Int = getColumnIndexOrThrow(_stmt, "gmailLabels")
      val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
      val _columnIndexOfFromAddr: Int = getColumnIndexOrThrow(_stmt, "fromAddr")
      val _columnIndexOfToAddr: Int = getColumnIndexOrThrow(_stmt, "toAddr")
      val _columnIndexOfCcAddr: Int = getColumnIndexOrThrow(_stmt, "ccAddr")
      val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
      val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
      val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
      val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
      val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
      val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
      val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
      val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "threadKey")
      // The column positions found above are reused for every row.
      while (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpAccountId: String
        _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
        val _tmpFolder: String
        _tmpFolder = _stmt.getText(_columnIndexOfFolder)
        val _tmpUid: Long
        _tmpUid = _stmt.getLong(_columnIndexOfUid)
        val _tmpUidValidity: Long
        _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
        val _tmpModSeq: Long?
        if (_stmt.isNull(_columnIndexOfModSeq)) {
          _tmpModSeq = null
        } else {
          _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
        }
        val _tmpFlags: Int
        _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
        val _tmpBccAddr: String?
        if (_stmt.isNull(_columnIndexOfBccAddr)) {
          _tmpBccAddr = null
        } else {
          _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
        }
        val _tmpMsgHeaderId: String
        _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
        val _tmpStatus: Int
        _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
        val _tmp: CoreMessage =
            CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
        val _tmpMsgId: String
        _tmpMsgId = _stmt.getText(_columnIndexOfMsgId)
        val _tmpGmailLabels: String?
        if (_stmt.isNull(_columnIndexOfGmailLabels)) {
          _tmpGmailLabels = null
        } else {
          _tmpGmailLabels = _stmt.getText(_columnIndexOfGmailLabels)
        }
        val _tmpSubject: String?
        if (_stmt.isNull(_columnIndexOfSubject)) {
          _tmpSubject = null
        } else {
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
        }
        val _tmpFromAddr: String?
        if (_stmt.isNull(_columnIndexOfFromAddr)) {
          _tmpFromAddr = null
        } else {
          _tmpFromAddr = _stmt.getText(_columnIndexOfFromAddr)
        }
        val _tmpToAddr: String?
        if (_stmt.isNull(_columnIndexOfToAddr)) {
          _tmpToAddr = null
        } else {
          _tmpToAddr = _stmt.getText(_columnIndexOfToAddr)
        }
        val _tmpCcAddr: String?
        if (_stmt.isNull(_columnIndexOfCcAddr)) {
          _tmpCcAddr = null
        } else {
          _tmpCcAddr = _stmt.getText(_columnIndexOfCcAddr)
        }
        val _tmpSentAt: Long
        _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
        val _tmpReceivedAt: Long
        _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
        val _tmpHasAttachment: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
        _tmpHasAttachment = _tmp_1 != 0
        val _tmpSizeBytes: Long
        _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
        val _tmpSnippet: String?
        if (_stmt.isNull(_columnIndexOfSnippet)) {
          _tmpSnippet = null
        } else {
          _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
        }
        val _tmpInReplyTo: String?
        if (_stmt.isNull(_columnIndexOfInReplyTo)) {
          _tmpInReplyTo = null
        } else {
          _tmpInReplyTo = _stmt.getText(_columnIndexOfInReplyTo)
        }
        val _tmpReferencesHeader: String?
        if (_stmt.isNull(_columnIndexOfReferencesHeader)) {
          _tmpReferencesHeader = null
        } else {
          _tmpReferencesHeader = _stmt.getText(_columnIndexOfReferencesHeader)
        }
        val _tmpThreadKey: String?
        if (_stmt.isNull(_columnIndexOfThreadKey)) {
          _tmpThreadKey = null
        } else {
          _tmpThreadKey = _stmt.getText(_columnIndexOfThreadKey)
        }
        val _tmp_2: CoreMessageInfo =
            CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
        // Rows are appended in the SQL's receivedAt DESC, id DESC order.
        _result.add(MailData(_tmp,_tmp_2))
      }
      return _result
    } finally {
      _stmt.close()
    }
}

  /**
   * Uses the same row mapping as observeSearch but binds only accountId and threadKey. The SQL must
   * therefore use exactly two placeholders, in that order.
   */
  private fun observeThread(
  sql: String,
  accountId: String,
  threadKey: String,
  connection: SQLiteConnection
): List<MailData> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    val _result: MutableList<MailData> = mutableListOf()
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, accountId)
      _argIndex = 2
      _stmt.bindText(_argIndex, threadKey)
      // A column missing from the thread SQL makes this lookup throw before any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
      val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
      val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
      val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
      val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
      val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
      val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
      val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
      val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msgId")
      val _columnIndexOfGmailLabels: Int = getColumnIndexOrThrow(_stmt, "gmailLabels")
      val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
      val _columnIndexOfFromAddr: Int = getColumnIndexOrThrow(_stmt, "fromAddr")
      val _columnIndexOfToAddr: Int = getColumnIndexOrThrow(_stmt, "toAddr")
      val _columnIndexOfCcAddr: Int = getColumnIndexOrThrow(_stmt, "ccAddr")
      val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
      val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
      val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
      val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
      val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
      val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
      val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
      val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "threadKey")
      while (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpAccountId: String
        _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
        val _tmpFolder: String
        _tmpFolder = _stmt.getText(_columnIndexOfFolder)
        val _tmpUid: Long
        _tmpUid = _stmt.getLong(_columnIndexOfUid)
        val _tmpUidValidity: Long
        _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
        val _tmpModSeq: Long?
        if (_stmt.isNull(_columnIndexOfModSeq)) {
          _tmpModSeq = null
        } else {
          _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
        }
        val _tmpFlags: Int
        _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
        val _tmpBccAddr: String?
        if (_stmt.isNull(_columnIndexOfBccAddr)) {
          _tmpBccAddr = null
        } else {
          _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
        }
        val _tmpMsgHeaderId: String
        _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
        val _tmpStatus: Int
        _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
        val _tmp: CoreMessage =
            CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
        val _tmpMsgId: String
        _tmpMsgId = _stmt.getText(_columnIndexOfMsgId)
        val _tmpGmailLabels: String?
        if (_stmt.isNull(_columnIndexOfGmailLabels)) {
          _tmpGmailLabels = null
        } else {
          _tmpGmailLabels = _stmt.getText(_columnIndexOfGmailLabels)
        }
        val _tmpSubject: String?
        if (_stmt.isNull(_columnIndexOfSubject)) {
          _tmpSubject = null
        } else {
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
        }
        val _tmpFromAddr: String?
        if (_stmt.isNull(_columnIndexOfFromAddr)) {
          _tmpFromAddr = null
        } else {
          _tmpFromAddr = _stmt.getText(_columnIndexOfFromAddr)
        }
        val _tmpToAddr: String?
        if (_stmt.isNull(_columnIndexOfToAddr)) {
          _tmpToAddr = null
        } else {
          _tmpToAddr = _stmt.getText(_columnIndexOfToAddr)
        }
        val _tmpCcAddr: String?
        if (_stmt.isNull(_columnIndexOfCcAddr)) {
          _tmpCcAddr = null
        } else {
          _tmpCcAddr = _stmt.getText(_columnIndexOfCcAddr)
        }
        val _tmpSentAt: Long
        _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
        val _tmpReceivedAt: Long
        _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
        val _tmpHasAttachment: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
        _tmpHasAttachment = _tmp_1 != 0
        val _tmpSizeBytes: Long
        _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
        val _tmpSnippet: String?
        if (_stmt.isNull(_columnIndexOfSnippet)) {
          _tmpSnippet = null
        } else {
          _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
        }
        val _tmpInReplyTo: String?
        if (_stmt.isNull(_columnIndexOfInReplyTo)) {
          _tmpInReplyTo = null
        } else {
          _tmpInReplyTo = _stmt.getText(_columnIndexOfInReplyTo)
        }
        val _tmpReferencesHeader: String?
        if (_stmt.isNull(_columnIndexOfReferencesHeader)) {
          _tmpReferencesHeader = null
        } else {
          _tmpReferencesHeader = _stmt.getText(_columnIndexOfReferencesHeader)
        }
        val _tmpThreadKey: String?
        if (_stmt.isNull(_columnIndexOfThreadKey)) {
          _tmpThreadKey = null
        } else {
          _tmpThreadKey = _stmt.getText(_columnIndexOfThreadKey)
        }
        val _tmp_2: CoreMessageInfo =
            CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
        // One MailData per row, in the SQL's order: receivedAt ascending, then id ascending.
        _result.add(MailData(_tmp,_tmp_2))
      }
      return _result
    } finally {
      _stmt.close()
    }
}

  // Runs the header-fragment lookup on the given connection.
  @JvmStatic
  public fun queryRowsByHeaderContaining(
  accountId: String,
  folder: String,
  headerFragment: String,
  connection: SQLiteConnection
): List<CoreMessage> = rowsByHeaderContainingQuery("SELECT * FROM core_message WHERE accountId = ? AND folder = ? AND uid > 0 AND status > 0 AND instr(msgHeaderId, ?) > 0",
        accountId, folder, headerFragment, connection)

  // Runs the lowest-flagged-uids lookup on the given connection.
  @JvmStatic
  public fun queryMinUidsFlagged(
  accountId: String,
  limit: Int,
  folder: String,
  connection: SQLiteConnection
): LongArray = minUidsFlagged("SELECT uid FROM core_message\n           WHERE accountId = ? AND folder = ? AND (flags & 2) != 0 AND status IN (2147483647, 2, 3)\n           ORDER BY uid ASC LIMIT ?",
        accountId, folder, limit, connection)

  /**
   * Binds four values, accountId, folder, limit and offset, matching the LIMIT ? OFFSET ? order at
   * the end of the SQL, and maps each row to MailData.
   */
  private fun page(
  sql: String,
  accountId: String,
  folder: String,
  limit: Int,
  offset: Int,
  connection: SQLiteConnection
): List<MailData> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    val _result: MutableList<MailData> = mutableListOf()
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, accountId)
      _argIndex = 2
      _stmt.bindText(_argIndex, folder)
      _argIndex = 3
      // limit and offset are widened to Long. SQLite treats a negative LIMIT as no limit.
      _stmt.bindLong(_argIndex, limit.toLong())
      _argIndex = 4
      _stmt.bindLong(_argIndex, offset.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
      val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
      val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
      val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
      val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
      val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
      val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
      val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
      val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
      val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msgId")
      val _columnIndexOfGmailLabels: Int = getColumnIndexOrThrow(_stmt, "gmailLabels")
      val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
      val _columnIndexOfFromAddr: Int = getColumnIndexOrThrow(_stmt, "fromAddr")
      val _columnIndexOfToAddr: Int = getColumnIndexOrThrow(_stmt, "toAddr")
      val _columnIndexOfCcAddr: Int = getColumnIndexOrThrow(_stmt, "ccAddr")
      val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
      val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
      val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
      val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
      val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
      val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
      val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
      val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "threadKey")
      while (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpAccountId: String
        _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
        val _tmpFolder: String
        _tmpFolder = _stmt.getText(_columnIndexOfFolder)
        val _tmpUid: Long
        _tmpUid = _stmt.getLong(_columnIndexOfUid)
        val _tmpUidValidity: Long
        _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
        val _tmpModSeq: Long?
        if (_stmt.isNull(_columnIndexOfModSeq)) {
          _tmpModSeq = null
        } else {
          _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
        }
        val _tmpFlags: Int
        _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
        val _tmpBccAddr: String?
        if (_stmt.isNull(_columnIndexOfBccAddr)) {
          _tmpBccAddr = null
        } else {
          _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
        }
        val _tmpMsgHeaderId: String
        _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
        val _tmpStatus: Int
        _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
        val _tmp: CoreMessage =
            CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
        val _tmpMsgId: String
        _tmpMsgId = _stmt.getText(_columnIndexOfMsgId)
        val _tmpGmailLabels: String?
        if (_stmt.isNull(_columnIndexOfGmailLabels)) {
          _tmpGmailLabels = null
        } else {
          _tmpGmailLabels = _stmt.getText(_columnIndexOfGmailLabels)
        }
        val _tmpSubject: String?
        if (_stmt.isNull(_columnIndexOfSubject)) {
          _tmpSubject = null
        } else {
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
        }
        val _tmpFromAddr: String?
        if (_stmt.isNull(_columnIndexOfFromAddr)) {
          _tmpFromAddr = null
        } else {
          _tmpFromAddr = _stmt.getText(_columnIndexOfFromAddr)
        }
        val _tmpToAddr: String?
        if (_stmt.isNull(_columnIndexOfToAddr)) {
          _tmpToAddr = null
        } else {
          _tmpToAddr = _stmt.getText(_columnIndexOfToAddr)
        }
        val _tmpCcAddr: String?
        if (_stmt.isNull(_columnIndexOfCcAddr)) {
          _tmpCcAddr = null
        } else {
          _tmpCcAddr = _stmt.getText(_columnIndexOfCcAddr)
        }
        val _tmpSentAt: Long
        _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
        val _tmpReceivedAt: Long
        _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
        val _tmpHasAttachment: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
        _tmpHasAttachment = _tmp_1 != 0
        val _tmpSizeBytes: Long
        _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
        val _tmpSnippet: String?
        if (_stmt.isNull(_columnIndexOfSnippet)) {
          _tmpSnippet = null
        } else {
          _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
        }
        val _tmpInReplyTo: String?
        if (_stmt.isNull(_columnIndexOfInReplyTo)) {
          _tmpInReplyTo = null
        } else {
          _tmpInReplyTo = _stmt.getText(_columnIndexOfInReplyTo)
        }
        val _tmpReferencesHeader: String?
        if (_stmt.isNull(_columnIndexOfReferencesHeader)) {
          _tmpReferencesHeader = null
        } else {
          _tmpReferencesHeader = _stmt.getText(_columnIndexOfReferencesHeader)
        }
        val _tmpThreadKey: String?
        if (_stmt.isNull(_columnIndexOfThreadKey)) {
          _tmpThreadKey = null
        } else {
          _tmpThreadKey = _stmt.getText(_columnIndexOfThreadKey)
        }
        val _tmp_2: CoreMessageInfo =
            CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
        // Rows keep the order of the slice the SQL returns.
        _result.add(MailData(_tmp,_tmp_2))
      }
      return _result
    } finally {
      _stmt.close()
    }
}


        // Every search term is bound to each placeholder of the query that uses it.
        private fun pagingSearchQuery(
            accountId: String,
            folder: String,
            from: String?,
            to: String?,
            subject: String?,
            text: String?,
            unreadOnly: Boolean,
            flaggedOnly: Boolean,
            hasAttachmentOnly: Boolean,
            _stmt: SQLiteStatement,
        ) {
            // Runs as the binder of pagingSearch's raw query, so it only binds values and never
            // steps or closes the statement.
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, accountId)
            _argIndex = 2
            _stmt.bindText(_argIndex, folder)
            _argIndex = 3
            // The placeholder slots are fixed: from fills 3 and 4, to fills 5 to 8, subject fills 9 and
            // 10, and text fills 11 to 16. A null term binds SQL NULL to every one of its slots.
            // Adding a placeholder to the query shifts every later index.
            if (from == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, from)
            }
            _argIndex = 4
            if (from == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, from)
            }
            _argIndex = 5
            if (to == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, to)
            }
            _argIndex = 6
            if (to == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, to)
            }
            _argIndex = 7
            if (to == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, to)
            }
            _argIndex = 8
            if (to == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, to)
            }
            _argIndex = 9
            if (subject == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, subject)
            }
            _argIndex = 10
            if (subject == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, subject)
            }
            _argIndex = 11
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 12
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 13
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 14
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 15
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 16
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 17
            // The switches take slots 17 to 19 as 1 or 0, so NOT ? turns each filter off when its
            // switch is false.
            _stmt.bindLong(_argIndex, if (unreadOnly) 1L else 0L)
            _argIndex = 18
            _stmt.bindLong(_argIndex, if (flaggedOnly) 1L else 0L)
            _argIndex = 19
            _stmt.bindLong(_argIndex, if (hasAttachmentOnly) 1L else 0L)
        }

        /**
         * A binder only: it fills accountId and folder and leaves stepping and closing to whoever
         * owns the statement.
         */
        private fun pagingSourceQuery(
            accountId: String,
            folder: String,
            _stmt: SQLiteStatement,
        ) {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, accountId)
            _argIndex = 2
            _stmt.bindText(_argIndex, folder)
        }

        /**
         * Fills the six slots of pagingSourceFiltered's SQL: two text values, then includeSearch,
         * unreadOnly, flaggedOnly and hasAttachmentOnly as 1 or 0.
         */
        private fun pagingSourceFilteredQuery(
            accountId: String,
            folder: String,
            includeSearch: Boolean,
            unreadOnly: Boolean,
            flaggedOnly: Boolean,
            hasAttachmentOnly: Boolean,
            _stmt: SQLiteStatement,
        ) {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, accountId)
            _argIndex = 2
            _stmt.bindText(_argIndex, folder)
            _argIndex = 3
            _stmt.bindLong(_argIndex, if (includeSearch) 1L else 0L)
            _argIndex = 4
            _stmt.bindLong(_argIndex, if (unreadOnly) 1L else 0L)
            _argIndex = 5
            _stmt.bindLong(_argIndex, if (flaggedOnly) 1L else 0L)
            _argIndex = 6
            _stmt.bindLong(_argIndex, if (hasAttachmentOnly) 1L else 0L)
        }

        /**
         * Maps every row of a SELECT * on core_message_pending to CoreMessagePending, with columns
         * found by name, in the order SQLite returns them.
         */
        private fun pendingRowsAtFolderQuery(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<CoreMessagePending> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
                val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _result: MutableList<CoreMessagePending> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CoreMessagePending
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAccountId: String
                    _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                    val _tmpFolder: String
                    _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                    val _tmpMsgHeaderId: String
                    _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                    val _tmpSourceMessageId: Long
                    _tmpSourceMessageId = _stmt.getLong(_columnIndexOfSourceMessageId)
                    val _tmpFlags: Int
                    _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                    val _tmpBccAddr: String?
                    if (_stmt.isNull(_columnIndexOfBccAddr)) {
                        _tmpBccAddr = null
                    } else {
                        _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                    }
                    val _tmpStatus: Int
                    _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item =
                        CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpSourceMessageId,_tmpFlags,_tmpBccAddr,_tmpStatus,_tmpCreatedAt)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        /**
         * The SQL selects p.* only, so the core_message columns used in the join never reach this
         * mapper.
         */
        private fun pendingRowsWaitingFromQuery(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<CoreMessagePending> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                // The column lookup and row mapping match pendingRowsAtFolderQuery, so the query
                // needs the same columns.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
                val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _result: MutableList<CoreMessagePending> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CoreMessagePending
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAccountId: String
                    _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                    val _tmpFolder: String
                    _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                    val _tmpMsgHeaderId: String
                    _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                    val _tmpSourceMessageId: Long
                    _tmpSourceMessageId = _stmt.getLong(_columnIndexOfSourceMessageId)
                    val _tmpFlags: Int
                    _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                    val _tmpBccAddr: String?
                    if (_stmt.isNull(_columnIndexOfBccAddr)) {
                        _tmpBccAddr = null
                    } else {
                        _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                    }
                    val _tmpStatus: Int
                    _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item =
                        CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpSourceMessageId,_tmpFlags,_tmpBccAddr,_tmpStatus,_tmpCreatedAt)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        /**
         * Binds accountId and folder and steps once. The DELETE returns no rows and no count.
         */
        private fun purgeFolderQuery(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ) {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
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

        /**
         * status IN (3, -3) picks up both signs, and the CASE keeps the sign while changing the
         * magnitude: 3 becomes 2 and -3 becomes -2.
         */
        @JvmStatic
        public fun unlockSearchStatus(connection: SQLiteConnection, accountId: String): Unit =
            unlockSearchStatusQuery("UPDATE core_message\n           SET status = CASE WHEN status > 0 THEN 2 ELSE -2 END\n           WHERE accountId = ? AND status IN (3, -3)",
                accountId, connection)

        /**
         * A thin static entry point that passes the caller-built SQL straight to
         * restoreStatusQuery.
         */
        @JvmStatic
        public fun restoreStatus(sql: String, ids: Collection<Long>, connection: SQLiteConnection): Unit =
            restoreStatusQuery(sql, ids, connection)

        /**
         * The SQL must hold exactly ids.size placeholders, all in the IN list, because binding
         * starts at 1 with nothing before the ids.
         */
        private fun restoreStatusQuery(
            sql: String,
            ids: Collection<Long>,
            _connection: SQLiteConnection,
        ) {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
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

        private fun restoreStatusToQuery(
            sql: String,
            ids: Collection<Long>,
            _connection: SQLiteConnection,
        ) {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                // This works the same way as restoreStatusQuery: one placeholder per id, filled
                // in iteration order starting at 1.
                for (_item: Long in ids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }

        /**
         * The DELETE has no status test, so rows at negative statuses or at 999 are removed as
         * well.
         */
        @JvmStatic
        public fun purgeFolder(
            accountId: String,
            folder: String,
            connection: SQLiteConnection,
        ): Unit = purgeFolderQuery("DELETE FROM core_message\n           WHERE accountId = ? AND folder = ?",
            accountId, folder, connection)

        /**
         * Shares its name with the instance pagingSource but takes a statement and only binds
         * values. Kotlin picks between the two by their parameter lists.
         */
        @JvmStatic
        public fun pagingSource(
            accountId: String,
            folder: String,
            includeSearch: Boolean,
            unreadOnly: Boolean,
            flaggedOnly: Boolean,
            hasAttachmentOnly: Boolean,
            statement: SQLiteStatement,
        ): Unit = pagingSourceFilteredQuery(accountId, folder, includeSearch, unreadOnly, flaggedOnly, hasAttachmentOnly, statement)

        /**
         * Reads column 0 only. It returns null when no row matches, and the isNull check also maps
         * a NULL uid to null.
         */
        private fun realUidByHeaderIdQuery(
            sql: String,
            accountId: String,
            folder: String,
            msgHeaderId: String,
            _connection: SQLiteConnection,
        ): Long? {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                _argIndex = 3
                _stmt.bindText(_argIndex, msgHeaderId)
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        /**
         * Binds accountId, folder and the fragment passed to instr, then maps whole core_message
         * rows by column name.
         */
        private fun rowsByHeaderContainingQuery(
            sql: String,
            accountId: String,
            folder: String,
            headerFragment: String,
            _connection: SQLiteConnection,
        ): List<CoreMessage> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                _argIndex = 3
                _stmt.bindText(_argIndex, headerFragment)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
                val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
                val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _result: MutableList<CoreMessage> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CoreMessage
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAccountId: String
                    _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                    val _tmpFolder: String
                    _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                    val _tmpUid: Long
                    _tmpUid = _stmt.getLong(_columnIndexOfUid)
                    val _tmpUidValidity: Long
                    _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
                    val _tmpModSeq: Long?
                    if (_stmt.isNull(_columnIndexOfModSeq)) {
                        _tmpModSeq = null
                    } else {
                        _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
                    }
                    val _tmpFlags: Int
                    _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                    val _tmpBccAddr: String?
                    if (_stmt.isNull(_columnIndexOfBccAddr)) {
                        _tmpBccAddr = null
                    } else {
                        _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                    }
                    val _tmpMsgHeaderId: String
                    _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                    val _tmpStatus: Int
                    _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                    _item =
                        CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        /**
         * The SQL reads mail_data by id alone, so the row is returned whatever its status or
         * account.
         */
        @JvmStatic
        public fun getMailDataById(id: Long, connection: SQLiteConnection): MailData? =
            getMailDataByIdQuery("SELECT * FROM mail_data WHERE id = ?", id, connection)

        /**
         * The status = -4 test limits the flip to rows that hidePending took from status 4.
         */
        @JvmStatic
        public fun unhidePending(id: Long, connection: SQLiteConnection): Unit {
            val sql: String =
                "UPDATE core_message_pending SET status = -status WHERE id = ? AND status = -4"
            return unhidePendingQuery(sql, id, connection)
        }

        /**
         * Reads columns by the fixed positions 0 and 1, so the SQL must select id first and
         * sourceMessageId second.
         */
        private fun stalePendingRowsQuery(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<LongLong> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                val _columnIndexOfId: Int = 0
                val _columnIndexOfSourceMessageId: Int = 1
                val _result: MutableList<LongLong> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LongLong
                    val _tmpFirst: Long
                    _tmpFirst = _stmt.getLong(_columnIndexOfId)
                    val _tmpSecond: Long
                    _tmpSecond = _stmt.getLong(_columnIndexOfSourceMessageId)
                    _item = LongLong(_tmpFirst,_tmpSecond)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        /**
         * Uses the same pending mapper as pendingRowsAtFolderQuery. The EXISTS test in the SQL
         * decides which rows reach it.
         */
        private fun staleReceivingRealGhostsQuery(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<CoreMessagePending> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
                val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _result: MutableList<CoreMessagePending> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CoreMessagePending
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAccountId: String
                    _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                    val _tmpFolder: String
                    _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                    val _tmpMsgHeaderId: String
                    _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                    val _tmpSourceMessageId: Long
                    _tmpSourceMessageId = _stmt.getLong(_columnIndexOfSourceMessageId)
                    val _tmpFlags: Int
                    _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                    val _tmpBccAddr: String?
                    if (_stmt.isNull(_columnIndexOfBccAddr)) {
                        _tmpBccAddr = null
                    } else {
                        _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                    }
                    val _tmpStatus: Int
                    _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item =
                        CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpSourceMessageId,_tmpFlags,_tmpBccAddr,_tmpStatus,_tmpCreatedAt)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        // The flags value is bound twice: once for the new value and once for the comparison.
        private fun setFlagsByUidQuery(
            sql: String,
            flags: Int,
            accountId: String,
            folder: String,
            uid: Long,
            _connection: SQLiteConnection,
        ): Int {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, flags.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 3
                _stmt.bindText(_argIndex, folder)
                _argIndex = 4
                _stmt.bindLong(_argIndex, uid)
                _argIndex = 5
                _stmt.bindLong(_argIndex, flags.toLong())
                _stmt.step()
                // getTotalChangedRows must run on the same connection right after step, before any
                // other statement, because it reports only the latest statement's changes.
                return getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }

        /**
         * Binds the flags at 1 and the pending id at 2, and steps once. Nothing is returned.
         */
        private fun setPendingFlagsQuery(
            sql: String,
            flags: Int,
            pendingId: Long,
            _connection: SQLiteConnection,
        ) {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, flags.toLong())
                _argIndex = 2
                _stmt.bindLong(_argIndex, pendingId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }


        /**
         * Because i.hasAttachment = 1 is in the WHERE, a message without an info row has NULL
         * there and fails the test, so the LEFT JOIN drops such rows just as an inner join would.
         */
        @JvmStatic
        public fun minUidsHasAttachmentBlock(
            accountId: String,
            limit: Int,
            folder: String,
            _connection: SQLiteConnection,
        ): LongArray = minUidsHasAttachment(
            "SELECT cm.uid FROM core_message cm\n           LEFT JOIN core_message_info i ON cm.msgHeaderId = i.msgId\n           WHERE cm.accountId = ? AND cm.folder = ? AND i.hasAttachment = 1 AND status IN (2147483647, 2, 3)\n           ORDER BY cm.uid ASC LIMIT ?",
            accountId, folder, limit, _connection,
        )

        /**
         * newAccountId is passed first because SET comes before WHERE in the SQL.
         */
        @JvmStatic
        public fun updatePendingAccountIdBlock(
            newAccountId: String,
            oldAccountId: String,
            _connection: SQLiteConnection,
        ): Unit = updatePendingAccountIdQuery(
            "UPDATE core_message_pending SET accountId = ? WHERE accountId = ?",
            newAccountId, oldAccountId, _connection,
        )

        /**
         * Supplies the observeFolder SQL: statuses 2147483647, 1 and 4, not snoozed, newest
         * receivedAt first. Unlike page, there is no id tie-break.
         */
        @JvmStatic
        public fun observeFolderBlock(
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<MailData> = observeFolder(
            "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ? AND status IN (2147483647, 1, 4)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC",
            accountId, folder, _connection,
        )

        /**
         * Repoints one pending row by id. newSourceId fills the SET slot and pendingId the WHERE
         * slot.
         */
        @JvmStatic
        public fun updatePendingSourceBlock(
            newSourceId: Long,
            pendingId: Long,
            _connection: SQLiteConnection,
        ): Unit = updatePendingSourceQuery(
            "UPDATE core_message_pending SET sourceMessageId = ? WHERE id = ?",
            newSourceId, pendingId, _connection,
        )

        /**
         * Gives the companion access to this DAO's update adapter through impl.
         */
        @JvmStatic
        public fun updateBlock(
            impl: CoreMessageDao_Impl,
            message: CoreMessage,
            _connection: SQLiteConnection,
        ): Unit = updateQuery(impl, message, _connection)

        /**
         * uid > 0 together with DESC and LIMIT 1 picks the highest positive uid. No status filter
         * applies.
         */
        @JvmStatic
        public fun realUidByHeaderIdBlock(
            accountId: String,
            folder: String,
            msgHeaderId: String,
            _connection: SQLiteConnection,
        ): Long? = realUidByHeaderIdQuery(
            "SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND msgHeaderId = ? AND uid > 0 ORDER BY uid DESC LIMIT 1",
            accountId, folder, msgHeaderId, _connection,
        )

        /**
         * Builds both parts with named constructor arguments, so each value lands in its named
         * field whatever the parameter order.
         */
        private fun threadMessagesQuery(
            _sql: String,
            accountId: String,
            threadKey: String,
            _connection: SQLiteConnection,
        ): List<MailData> {
            // use closes the statement when the block ends, whether it returns normally, returns
            // early or throws, since SQLiteStatement is AutoCloseable.
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, threadKey)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
                val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
                val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msgId")
                val _columnIndexOfGmailLabels: Int = getColumnIndexOrThrow(_stmt, "gmailLabels")
                val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
                val _columnIndexOfFromAddr: Int = getColumnIndexOrThrow(_stmt, "fromAddr")
                val _columnIndexOfToAddr: Int = getColumnIndexOrThrow(_stmt, "toAddr")
                val _columnIndexOfCcAddr: Int = getColumnIndexOrThrow(_stmt, "ccAddr")
                val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
                val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
                val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
                val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
                val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
                val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
                val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
                val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "threadKey")
                val _result: MutableList<MailData> = mutableListOf()
                while (_stmt.step()) {
                    val _item: MailData
                    val _tmpCoreMessage: CoreMessage
                    _tmpCoreMessage = CoreMessage(
                        id = _stmt.getLong(_columnIndexOfId),
                        accountId = _stmt.getText(_columnIndexOfAccountId),
                        folder = _stmt.getText(_columnIndexOfFolder),
                        uid = _stmt.getLong(_columnIndexOfUid),
                        uidValidity = _stmt.getLong(_columnIndexOfUidValidity),
                        modSeq = if (_stmt.isNull(_columnIndexOfModSeq)) null else _stmt.getLong(_columnIndexOfModSeq),
                        flags = _stmt.getLong(_columnIndexOfFlags).toInt(),
                        bccAddr = if (_stmt.isNull(_columnIndexOfBccAddr)) null else _stmt.getText(_columnIndexOfBccAddr),
                        msgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId),
                        status = _stmt.getLong(_columnIndexOfStatus).toInt(),
                    )
                    val _tmpCoreMessageInfo: CoreMessageInfo
                    _tmpCoreMessageInfo = CoreMessageInfo(
                        messageIdHeader = _stmt.getText(_columnIndexOfMsgId),
                        gmailLabels = if (_stmt.isNull(_columnIndexOfGmailLabels)) null else _stmt.getText(_columnIndexOfGmailLabels),
                        subject = if (_stmt.isNull(_columnIndexOfSubject)) null else _stmt.getText(_columnIndexOfSubject),
                        fromAddr = if (_stmt.isNull(_columnIndexOfFromAddr)) null else _stmt.getText(_columnIndexOfFromAddr),
                        toAddr = if (_stmt.isNull(_columnIndexOfToAddr)) null else _stmt.getText(_columnIndexOfToAddr),
                        ccAddr = if (_stmt.isNull(_columnIndexOfCcAddr)) null else _stmt.getText(_columnIndexOfCcAddr),
                        sentAt = _stmt.getLong(_columnIndexOfSentAt),
                        receivedAt = _stmt.getLong(_columnIndexOfReceivedAt),
                        hasAttachment = _stmt.getLong(_columnIndexOfHasAttachment).toInt() != 0,
                        sizeBytes = _stmt.getLong(_columnIndexOfSizeBytes),
                        snippet = if (_stmt.isNull(_columnIndexOfSnippet)) null else _stmt.getText(_columnIndexOfSnippet),
                        inReplyTo = if (_stmt.isNull(_columnIndexOfInReplyTo)) null else _stmt.getText(_columnIndexOfInReplyTo),
                        referencesHeader = if (_stmt.isNull(_columnIndexOfReferencesHeader)) null else _stmt.getText(_columnIndexOfReferencesHeader),
                        threadKey = if (_stmt.isNull(_columnIndexOfThreadKey)) null else _stmt.getText(_columnIndexOfThreadKey),
                    )
                    _item = MailData(_tmpCoreMessage,_tmpCoreMessageInfo)
                    _result.add(_item)
                }
                // Returning from inside use still closes the statement first, because use is
                // inline and closes it in its finally.
                return _result
            }
        }

        /**
         * Binds accountId, folder and limit, and reads column 0 of each row, keeping the DESC
         * order the SQL gives.
         */
        private fun uidsWithNullSnippetQuery(
            _sql: String,
            accountId: String,
            folder: String,
            limit: Int,
            _connection: SQLiteConnection,
        ): List<Long> {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                _argIndex = 3
                _stmt.bindLong(_argIndex, limit.toLong())
                val _result: MutableList<Long> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Long
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                return _result
            }
        }

        /**
         * Steps once. A row that is not at status -4 is left unchanged, and nothing reports that.
         */
        private fun unhidePendingQuery(
            _sql: String,
            id: Long,
            _connection: SQLiteConnection,
        ) {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                _stmt.step()
            }
        }

        /**
         * Binds the account id into the single placeholder and steps once. The changed-row count
         * is not read.
         */
        private fun unlockSearchStatusQuery(
            _sql: String,
            accountId: String,
            _connection: SQLiteConnection,
        ) {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _stmt.step()
            }
        }

        /**
         * Takes the DAO as impl because the adapter is an instance field and companion functions
         * have no instance of their own.
         */
        private fun updateQuery(
            impl: CoreMessageDao_Impl,
            message: CoreMessage,
            _connection: SQLiteConnection,
        ) {
            // handle writes the given message through the adapter on the connection that
            // performSuspending opened.
            impl.__updateAdapterOfCoreMessage.handle(_connection, message)
        }

        /**
         * Binds newAccountId at 1 and oldAccountId at 2, the order in which the SET and WHERE
         * clauses appear.
         */
        private fun updatePendingAccountIdQuery(
            _sql: String,
            newAccountId: String,
            oldAccountId: String,
            _connection: SQLiteConnection,
        ) {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, newAccountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, oldAccountId)
                _stmt.step()
            }
        }

        /**
         * Binds newSourceId at 1 and pendingId at 2, and steps once. An unknown id changes
         * nothing.
         */
        private fun updatePendingSourceQuery(
            _sql: String,
            newSourceId: Long,
            pendingId: Long,
            _connection: SQLiteConnection,
        ) {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, newSourceId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, pendingId)
                _stmt.step()
            }
        }

  }
}

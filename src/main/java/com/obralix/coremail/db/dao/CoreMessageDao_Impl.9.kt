package com.obralix.coremail.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import kotlin.reflect.KClass

// Room-generated implementation of the message DAO: suspending queries, updates and
// transactions on the message table.
internal class CoreMessageDao_Impl(
  __db: RoomDatabase,
) : CoreMessageDao() {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * Every row carrying the old sourceId is repointed. The query has no isPending filter.
   */
  public override suspend fun updatePendingSourceByOldSource(oldSourceId: Long, newSourceId: Long):
      Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET sourceId = ? WHERE sourceId = ?")
    // The statement is closed in finally, so a failed bind or step does not leak it.
    try {
      _stmt.bindLong(1, newSourceId)
      _stmt.bindLong(2, oldSourceId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs the inherited body inside one transaction, so all relinks commit together or none do.
   */
  public override suspend fun relinkChildGhosts(relinks: List<Pair<Long, Long>>): Unit =
      performInTransactionSuspending(__db) {
    super.relinkChildGhosts(relinks)
  }

  /**
   * Same transactional wrapping as relinkChildGhosts.
   */
  public override suspend fun relinkRedirectedGhosts(relinks: List<GhostRelink>): Unit =
      performInTransactionSuspending(__db) {
    super.relinkRedirectedGhosts(relinks)
  }

  public override suspend fun updatePendingSource(ghostId: Long, newSourceId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET sourceId = ? WHERE id = ?")
    try {
      _stmt.bindLong(1, newSourceId)
      _stmt.bindLong(2, ghostId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updateAccountId(oldAccountId: String, newAccountId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET accountId = ? WHERE accountId = ?")
    try {
      _stmt.bindText(1, newAccountId)
      _stmt.bindText(2, oldAccountId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlike updateAccountId, this touches only rows with isPending = 1. Other rows keep the old
   * account id.
   */
  public override suspend fun updatePendingAccountId(oldAccountId: String, newAccountId: String):
      Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET accountId = ? WHERE accountId = ? AND isPending = 1")
    try {
      _stmt.bindText(1, newAccountId)
      _stmt.bindText(2, oldAccountId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun uidsWithNullSnippet(
    accountId: String,
    folder: String,
    limit: Int,
  ): List<Long> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND snippet IS NULL LIMIT ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindLong(3, limit.toLong())
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun uidsForFolder(accountId: String, folder: String): List<Long> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT uid FROM core_message WHERE accountId = ? AND folder = ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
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
   * Returns the same rows as uidsForFolder, copied into a primitive LongArray.
   */
  public override suspend fun uidsForFolderArray(accountId: String, folder: String): LongArray =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT uid FROM core_message WHERE accountId = ? AND folder = ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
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
   * Matches only rows whose status is Int.MAX_VALUE, the value that restoreStatus writes.
   */
  public override suspend fun staleReceivingRealGhosts(accountId: String, folder: String):
      List<Long> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT id FROM core_message WHERE accountId = ? AND folder = ? AND status = 2147483647")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun stalePendingRows(accountId: String, folder: String): List<Long> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT id FROM core_message WHERE accountId = ? AND folder = ? AND isPending = 1")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun setPendingFlags(pendingId: Long, flags: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET flags = ? WHERE id = ?")
    try {
      _stmt.bindLong(1, flags.toLong())
      _stmt.bindLong(2, pendingId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes realFlags. setPendingFlags writes the separate flags column.
   */
  public override suspend fun setRealFlags(msgId: Long, flags: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET realFlags = ? WHERE id = ?")
    try {
      _stmt.bindLong(1, flags.toLong())
      _stmt.bindLong(2, msgId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updatePendingFolder(pendingId: Long, folder: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET folder = ? WHERE id = ?")
    try {
      _stmt.bindText(1, folder)
      _stmt.bindLong(2, pendingId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun unhidePending(pendingId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET hidden = 0 WHERE id = ?")
    try {
      _stmt.bindLong(1, pendingId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Negating flips a negative status back to its positive value, e.g. -5 becomes 5. The status < 0
   * guard means a row that is already positive is left alone. The method then returns 1 when the
   * row was restored and 0 when it was missing or not negative.
   */
  public override suspend fun restoreFromMoving(id: Long): Int =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET status = -status WHERE id = ? AND status < 0")
    try {
      _stmt.bindLong(1, id)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Targets core_search_status, not core_message. It clears the lock for every status row of the
   * account.
   */
  public override suspend fun unlockSearchStatus(accountId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_search_status SET locked = 0 WHERE accountId = ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Applies the same sign flip as restoreFromMoving to a batch. Ids that are already non-negative
   * are skipped.
   */
  public override suspend fun restoreStatusTo(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL is built before entering performSuspending because the number of placeholders
    // depends only on ids.size. Three ids give "IN (?,?,?)".
    _stringBuilder.append("UPDATE core_message SET status = -status\n           WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(") AND status < 0")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite parameter indices start at 1. They are bound in iteration order to match the
        // placeholders appended above.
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
   * Sets the status to Int.MAX_VALUE unconditionally, whatever its sign. Those are the rows that
   * staleReceivingRealGhosts selects.
   */
  public override suspend fun restoreStatus(ids: Collection<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE core_message SET status = 2147483647\n           WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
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
   * Wraps the inherited rollback in a transaction, so its several statements cannot be seen or
   * left half-applied.
   */
  public override suspend fun rollbackMoveToFolder(id: Long): Boolean =
      performInTransactionSuspending(__db) {
    super.rollbackMoveToFolder(id)
  }

  /**
   * Returns the number of rows changed. A result of 0 means no row had that uid in the given
   * account and folder.
   */
  public override suspend fun setFlagsByUid(
    accountId: String,
    folder: String,
    uid: Long,
    flags: Int,
  ): Int = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("UPDATE core_message SET flags = ? WHERE uid = ? AND accountId = ? AND folder = ?")
    try {
      _stmt.bindLong(1, flags.toLong())
      _stmt.bindLong(2, uid)
      _stmt.bindText(3, accountId)
      _stmt.bindText(4, folder)
      _stmt.step()
      // Must be read after step and before close, while the change count still reflects this
      // UPDATE.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * All uid/flag writes of the map commit as one transaction.
   */
  public override suspend fun setFlagsTransaction(
    accountId: String,
    folder: String,
    uidFlags: Map<Long, Int>,
  ): Int = performInTransactionSuspending(__db) {
    super.setFlagsTransaction(accountId, folder, uidFlags)
  }

  /**
   * Runs the inherited body in a transaction.
   */
  public override suspend fun setFlags(msgId: Long, flags: Int): Unit =
      performInTransactionSuspending(__db) {
    super.setFlags(msgId, flags)
  }

  public override suspend fun searchStatusIdsWithoutPendingAction(
    accountId: String,
    includeLocked: Boolean,
  ): List<Long> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT id FROM core_search_status WHERE accountId = ? AND (? OR locked = 0)")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindLong(2, if (includeLocked) 1L else 0L)
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        _result.add(_stmt.getLong(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun rowsByHeaderContaining(
    accountId: String,
    folder: String,
    key: String,
  ): List<CoreMessage> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT * FROM core_message WHERE accountId = ? AND folder = ? AND headers LIKE '%' || ? || '%'")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindText(3, key)
      val _result: MutableList<CoreMessage> = mutableListOf()
      while (_stmt.step()) {
        _result.add(__entityStatementConverter_comObralixCoremailDbEntityCoreMessage(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun threadMessages(accountId: String, threadKey: String): List<CoreMessage>
      = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT * FROM core_message WHERE accountId = ? AND threadKey = ?")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, threadKey)
      val _result: MutableList<CoreMessage> = mutableListOf()
      while (_stmt.step()) {
        _result.add(__entityStatementConverter_comObralixCoremailDbEntityCoreMessage(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun realUidByHeaderId(
    accountId: String,
    folder: String,
    headerId: String,
  ): Long? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND headerId = ? LIMIT 1")
    try {
      _stmt.bindText(1, accountId)
      _stmt.bindText(2, folder)
      _stmt.bindText(3, headerId)
      val _result: Long?
      if (_stmt.step() && !_stmt.isNull(0)) {
        _result = _stmt.getLong(0)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Write operations pass (readOnly = false, inTransaction = true), while queries pass (true,
   * false).
   */
  public override suspend fun update(message: CoreMessage): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfCoreMessage.handle(_connection, message)
  }

  /**
   * The inherited upsert runs in a single transaction, so a failure midway leaves no rows from
   * this call behind.
   */
  public override suspend fun upsertAll(messages: Collection<CoreMessage>): List<Long> =
      performInTransactionSuspending(__db) {
    super.upsertAll(messages)
  }

  /**
   * The DAO uses no type converters, so the list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Implements the `core_address` queries. Each method prepares a SQLite statement on a connection
 * from `performSuspending`, binds its arguments by 1-based position, steps through the rows and
 * closes the statement in `finally`. Inserts go through one reusable adapter that uses INSERT OR
 * IGNORE. Reads map the `email`, `name` and `accountId` columns into `CoreAddress`. `upsertAll`
 * wraps the inherited two steps (`insertAll`, then `fillName` for each address) in a single
 * transaction, and `observeNamesByEmails` returns a Flow that re-runs its query whenever
 * `core_address` changes.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obralix.coremail.db.entity.CoreAddress

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

class CoreAddressDao_Impl(__db: RoomDatabase) : CoreAddressDao() {
  private val __db: RoomDatabase

  /**
   * Built once in `init` and reused by every `insertAll` call.
   */
  private val __insertAdapterOfCoreAddress: EntityInsertAdapter<CoreAddress>

  companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }

  init {
    this.__db = __db
    // With OR IGNORE, a row that conflicts with an existing one is skipped and its stored `name`
    // is left untouched. That is why `upsertAll` needs the separate `fillName` step.
    this.__insertAdapterOfCoreAddress = object : EntityInsertAdapter<CoreAddress>() {
      public override fun createQuery(): String =
          "INSERT OR IGNORE INTO `core_address` (`email`,`name`,`accountId`) VALUES (?,?,?)"

      // The bind order must match the column list: email is 1, name is 2, accountId is 3. A null
      // name is stored as SQL NULL, so `fillName`'s `name IS NULL` test can match it later.
      public override fun bind(statement: SQLiteStatement, entity: CoreAddress) {
        statement.bindText(1, entity.email)
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpName)
        }
        statement.bindText(3, entity.accountId)
      }
    }
  }

  /**
   * The flags passed are not read-only and in a transaction, so a batch of addresses is written
   * together.
   */
  public override suspend fun insertAll(addresses: Collection<CoreAddress>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCoreAddress.insert(_connection, addresses)
  }

  public override suspend fun accountIdsWithData(): List<String> {
    val _sql: String = "SELECT DISTINCT accountId FROM core_address"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        // Column 0 is the only selected column. DISTINCT returns each account once, and an empty
        // table gives an empty list.
        while (_stmt.step()) {
          val _item: String = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun allAddresses(accountId: String): List<CoreAddress> {
    val _sql: String = "SELECT * FROM core_address WHERE accountId = ? ORDER BY email ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        // Columns are looked up by name because `SELECT *` follows the table's column order.
        // `getColumnIndexOrThrow` throws if a column is absent.
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _result: MutableList<CoreAddress> = mutableListOf()
        while (_stmt.step()) {
          val _tmpEmail: String = _stmt.getText(_columnIndexOfEmail)
          // `name` is the only nullable column, so `isNull` is checked before `getText`.
          val _tmpName: String? =
              if (_stmt.isNull(_columnIndexOfName)) null else _stmt.getText(_columnIndexOfName)
          val _tmpAccountId: String = _stmt.getText(_columnIndexOfAccountId)
          _result.add(CoreAddress(_tmpEmail, _tmpName, _tmpAccountId))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
    val _sql: String = "UPDATE core_address SET accountId = ? WHERE accountId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, newAccountId)
        _stmt.bindText(2, oldAccountId)
        // A single `step` runs the UPDATE. If no row has `oldAccountId`, nothing changes and no
        // error is raised.
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  public override suspend fun suggest(
    accountId: String,
    textLike: String,
    limit: Int,
  ): List<CoreAddress> {
    // `trimMargin` strips the `|` prefixes. `ESCAPE '\'` makes a backslash in `textLike` mark the
    // next `%` or `_` as literal, which matches how `Func.suggest` escapes the text before
    // wrapping it in `%`.
    val _sql: String =
        """
        |SELECT * FROM core_address
        |           WHERE accountId = ?
        |             AND (email LIKE ? ESCAPE '\' OR name LIKE ? ESCAPE '\')
        |           ORDER BY email ASC LIMIT ?
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        // The same pattern is bound twice, once for `email` and once for `name`. For example,
        // `"%an%"` matches the email "anna@x" or the name "Joan".
        _stmt.bindText(2, textLike)
        _stmt.bindText(3, textLike)
        // With `limit` 10, at most 10 rows come back, taken in ascending email order.
        _stmt.bindLong(4, limit.toLong())
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _result: MutableList<CoreAddress> = mutableListOf()
        while (_stmt.step()) {
          val _tmpEmail: String = _stmt.getText(_columnIndexOfEmail)
          val _tmpName: String? =
              if (_stmt.isNull(_columnIndexOfName)) null else _stmt.getText(_columnIndexOfName)
          val _tmpAccountId: String = _stmt.getText(_columnIndexOfAccountId)
          _result.add(CoreAddress(_tmpEmail, _tmpName, _tmpAccountId))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun fillName(
    accountId: String,
    email: String,
    name: String,
  ): Unit {
    val _sql: String =
        "UPDATE core_address SET name = ? WHERE accountId = ? AND email = ? AND (name IS NULL OR name = '')"
    // The WHERE clause only writes when the stored name is NULL or `''`. For example, a row with
    // `""` becomes "Bob", but a row with "Alice" keeps "Alice".
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, name)
        _stmt.bindText(2, accountId)
        _stmt.bindText(3, email)
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  public override suspend fun namesByEmails(emails: List<String>): List<CoreAddress> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM core_address WHERE email IN (")
    val _inputSize: Int = emails.size
    // Adds one `?` per email, separated by commas; three emails give `?,?,?`. The SQL string
    // therefore depends on the list size.
    appendPlaceholders(_stringBuilder, _inputSize)
    // There is no `accountId` filter, so an email stored under two accounts with names yields two
    // rows. Rows without a name are left out.
    _stringBuilder.append(") AND name IS NOT NULL AND name != ''")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments are bound in list order starting at 1, matching the placeholders.
        var _argIndex = 1
        for (_item in emails) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _result: MutableList<CoreAddress> = mutableListOf()
        while (_stmt.step()) {
          val _tmpEmail: String = _stmt.getText(_columnIndexOfEmail)
          val _tmpName: String? =
              if (_stmt.isNull(_columnIndexOfName)) null else _stmt.getText(_columnIndexOfName)
          val _tmpAccountId: String = _stmt.getText(_columnIndexOfAccountId)
          _result.add(CoreAddress(_tmpEmail, _tmpName, _tmpAccountId))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeNamesByEmails(emails: List<String>): Flow<List<CoreAddress>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM core_address WHERE email IN (")
    val _inputSize: Int = emails.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND name IS NOT NULL AND name != ''")
    val _sql: String = _stringBuilder.toString()
    // The block runs for the first emission and again each time `core_address` is invalidated, and
    // each run emits a fresh list. The `false` flag means the read is not wrapped in a
    // transaction.
    return createFlow(__db, false, arrayOf("core_address")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        for (_item in emails) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _result: MutableList<CoreAddress> = mutableListOf()
        while (_stmt.step()) {
          val _tmpEmail: String = _stmt.getText(_columnIndexOfEmail)
          val _tmpName: String? =
              if (_stmt.isNull(_columnIndexOfName)) null else _stmt.getText(_columnIndexOfName)
          val _tmpAccountId: String = _stmt.getText(_columnIndexOfAccountId)
          _result.add(CoreAddress(_tmpEmail, _tmpName, _tmpAccountId))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every address row of the account in one statement.
   */
  public override suspend fun deleteByAccount(accountId: String): Unit {
    val _sql: String = "DELETE FROM core_address WHERE accountId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, accountId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  public override suspend fun upsertAll(addresses: Collection<CoreAddress>) {
    // The inherited `insertAll` and `fillName` calls run inside one transaction, so a failure
    // partway leaves neither step applied. It calls `super` because calling this override again
    // would recurse.
    performInTransactionSuspending(__db) {
      super@CoreAddressDao_Impl.upsertAll(addresses)
    }
  }
}

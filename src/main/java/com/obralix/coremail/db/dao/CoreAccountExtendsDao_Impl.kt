/*
 * Stores and reads the per-account signature and autoBcc text in core_account_extends, keyed by
 * email. Every write of a whole row goes through one insert adapter that issues INSERT OR REPLACE,
 * which makes insert behave as upsert. Both get and observe run the same SELECT and map its single
 * row field by field into CoreAccountExtends, with null checks on the two optional columns. Each
 * Tx method runs the superclass's version of that method inside one database transaction.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obralix.coremail.db.entity.CoreAccountExtends

import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The constructor takes the RoomDatabase whose connections every query here runs on.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "CONFLICTING_INHERITED_JVM_DECLARATIONS", "DEPRECATION_ERROR")
public class CoreAccountExtendsDao_Impl(
    private val __db: RoomDatabase,
) : CoreAccountExtendsDao() {
  /**
   * Built once in init and shared by all upsert calls.
   */
  private val __insertAdapterOfCoreAccountExtends: EntityInsertAdapter<CoreAccountExtends>

  init {
    this.__insertAdapterOfCoreAccountExtends = object : EntityInsertAdapter<CoreAccountExtends>() {
      // With OR REPLACE, an existing row that clashes on a key is deleted and rewritten, so a null
      // signature or autoBcc in the entry clears the stored value.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `core_account_extends` (`email`,`signature`,`autoBcc`) VALUES (?,?,?)"

      // Bind positions are 1-based and follow the column list in the query, and null fields are
      // bound as SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: CoreAccountExtends) {
        statement.bindText(1, entity.email)
        val _tmpSignature: String? = entity.signature
        if (_tmpSignature == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSignature)
        }
        val _tmpAutoBcc: String? = entity.autoBcc
        if (_tmpAutoBcc == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpAutoBcc)
        }
      }
    }
  }

  /**
   * Runs on a writable connection (isReadOnly false) inside a transaction (inTransaction true).
   */
  public override suspend fun upsert(entry: CoreAccountExtends): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCoreAccountExtends.insert(_connection, entry)
  }

  public override suspend fun get(email: String): CoreAccountExtends? {
    val _sql: String = "SELECT * FROM core_account_extends WHERE email = ? LIMIT 1"
    // Runs on a read-only connection without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, email)
        // Columns are located by name, so the order of SELECT * does not matter, and the lookup
        // throws if a column is absent.
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_stmt, "signature")
        val _columnIndexOfAutoBcc: Int = getColumnIndexOrThrow(_stmt, "autoBcc")
        val _result: CoreAccountExtends?
        if (_stmt.step()) {
          val _tmpEmail: String
          // Read without a null check, because the entity's email is non-null.
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpSignature: String?
          if (_stmt.isNull(_columnIndexOfSignature)) {
            _tmpSignature = null
          } else {
            _tmpSignature = _stmt.getText(_columnIndexOfSignature)
          }
          val _tmpAutoBcc: String?
          if (_stmt.isNull(_columnIndexOfAutoBcc)) {
            _tmpAutoBcc = null
          } else {
            _tmpAutoBcc = _stmt.getText(_columnIndexOfAutoBcc)
          }
          _result = CoreAccountExtends(
            email = _tmpEmail,
            signature = _tmpSignature,
            autoBcc = _tmpAutoBcc,
          )
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closed in finally, so the statement is released even when mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * The flow is cold: the query runs on collection and again each time core_account_extends is
   * invalidated, and it emits null while no row exists for the email.
   */
  public override fun observe(email: String): Flow<CoreAccountExtends?> {
    val _sql: String = "SELECT * FROM core_account_extends WHERE email = ? LIMIT 1"
    // The second argument is false, so each re-run of the query happens outside a transaction.
    return createFlow(__db, false, arrayOf("core_account_extends")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, email)
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_stmt, "signature")
        val _columnIndexOfAutoBcc: Int = getColumnIndexOrThrow(_stmt, "autoBcc")
        val _result: CoreAccountExtends?
        if (_stmt.step()) {
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpSignature: String?
          if (_stmt.isNull(_columnIndexOfSignature)) {
            _tmpSignature = null
          } else {
            _tmpSignature = _stmt.getText(_columnIndexOfSignature)
          }
          val _tmpAutoBcc: String?
          if (_stmt.isNull(_columnIndexOfAutoBcc)) {
            _tmpAutoBcc = null
          } else {
            _tmpAutoBcc = _stmt.getText(_columnIndexOfAutoBcc)
          }
          _result = CoreAccountExtends(
            email = _tmpEmail,
            signature = _tmpSignature,
            autoBcc = _tmpAutoBcc,
          )
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an email with no row changes nothing and does not fail.
   */
  public override suspend fun delete(email: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM core_account_extends WHERE email = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, email)
      _stmt.step()
    }
  }

  /**
   * The transaction makes the superclass's steps commit together, or roll back together if any
   * step throws.
   */
  public override suspend fun updateSignatureTx(email: String, signature: String): Unit = performInTransactionSuspending(__db) {
    super@CoreAccountExtendsDao_Impl.updateSignatureTx(email, signature)
  }

  public override suspend fun updateAutoBccTx(email: String, autoBcc: String): Unit = performInTransactionSuspending(__db) {
    super@CoreAccountExtendsDao_Impl.updateAutoBccTx(email, autoBcc)
  }

  /**
   * Every step of the rename in the superclass commits together or not at all.
   */
  public override suspend fun renameAccountTx(oldEmail: String, newEmail: String): Unit = performInTransactionSuspending(__db) {
    super@CoreAccountExtendsDao_Impl.renameAccountTx(oldEmail, newEmail)
  }

  public companion object {
    /**
     * Every column maps to a String, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

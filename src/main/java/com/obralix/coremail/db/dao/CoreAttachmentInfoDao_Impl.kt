/*
 * Implements CoreAttachmentInfoDao against a RoomDatabase by preparing each SQL statement, binding
 * arguments by position and reading result columns by name into CoreAttachmentInfo objects. Reads
 * go through performSuspending as read-only and without a transaction, while writes run inside a
 * transaction. Each prepared statement is closed by use when its block ends. The insert adapter
 * built in init holds the INSERT OR REPLACE text and maps entity fields to its nine placeholders,
 * and upsertAll reuses it for every item in the list.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obralix.coremail.db.entity.CoreAttachmentInfo

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class CoreAttachmentInfoDao_Impl(
  __db: RoomDatabase,
) : CoreAttachmentInfoDao() {
  /**
   * The database whose connections every method borrows through performSuspending.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by all upsertAll calls.
   */
  private val __insertAdapterOfCoreAttachmentInfo: EntityInsertAdapter<CoreAttachmentInfo>
  init {
    this.__db = __db
    this.__insertAdapterOfCoreAttachmentInfo = object : EntityInsertAdapter<CoreAttachmentInfo>() {
      // Placeholders 1 to 9 follow the order of the column list, and bind must match that order
      // exactly; adding a column means changing both.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `core_attachment_info` (`messageId`,`partId`,`cid`,`mimeType`,`fileName`,`sizeBytes`,`isInline`,`localFile`,`savedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CoreAttachmentInfo) {
        statement.bindText(1, entity.messageId)
        statement.bindText(2, entity.partId)
        // Nullable fields are bound with bindNull when absent, so the column holds SQL NULL and
        // not text.
        val _tmpCid: String? = entity.cid
        if (_tmpCid == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCid)
        }
        statement.bindText(4, entity.mimeType)
        statement.bindText(5, entity.fileName)
        statement.bindLong(6, entity.sizeBytes)
        // Booleans are stored as integers, true as 1 and false as 0.
        val _tmp: Int = if (entity.isInline) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpLocalFile: String? = entity.localFile
        if (_tmpLocalFile == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLocalFile)
        }
        statement.bindLong(9, entity.savedAt)
      }
    }
  }

  /**
   * The flags make this read-only and keep it outside a transaction. It returns the first row for
   * the message and part, or null.
   */
  public override suspend fun get(
    messageId: String,
    partId: String,
  ): CoreAttachmentInfo? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM core_attachment_info WHERE messageId = ? AND partId = ? LIMIT 1"
    // use closes the statement even when binding or reading throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, messageId)
      _argIndex = 2
      _stmt.bindText(_argIndex, partId)
      // Columns are found by name rather than by position, so the column order of SELECT * does
      // not matter; a missing column throws here instead of yielding misread values.
      val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
      val _columnIndexOfPartId: Int = getColumnIndexOrThrow(_stmt, "partId")
      val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
      val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
      val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
      val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
      val _columnIndexOfIsInline: Int = getColumnIndexOrThrow(_stmt, "isInline")
      val _columnIndexOfLocalFile: Int = getColumnIndexOrThrow(_stmt, "localFile")
      val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
      // step returns false when no row matches, which leaves the result null.
      val _result: CoreAttachmentInfo?
      if (_stmt.step()) {
        val _tmpMessageId: String
        _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
        val _tmpPartId: String
        _tmpPartId = _stmt.getText(_columnIndexOfPartId)
        // cid and localFile are nullable, so isNull is checked before getText.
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
        val _tmpSizeBytes: Long
        _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
        val _tmpIsInline: Boolean
        val _tmp: Int
        // Any non-zero value reads as true; for example, a stored 2 becomes true and only 0 gives
        // false.
        _tmp = _stmt.getLong(_columnIndexOfIsInline).toInt()
        _tmpIsInline = _tmp != 0
        val _tmpLocalFile: String?
        if (_stmt.isNull(_columnIndexOfLocalFile)) {
          _tmpLocalFile = null
        } else {
          _tmpLocalFile = _stmt.getText(_columnIndexOfLocalFile)
        }
        val _tmpSavedAt: Long
        _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
        // Constructor arguments are positional and must follow the entity's parameter order.
        _result = CoreAttachmentInfo(_tmpMessageId,_tmpPartId,_tmpCid,_tmpMimeType,_tmpFileName,_tmpSizeBytes,_tmpIsInline,_tmpLocalFile,_tmpSavedAt)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Same flow and row mapping as get, with cid in place of partId as the second bound value.
   */
  public override suspend fun getByCid(messageId: String, cid: String): CoreAttachmentInfo? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM core_attachment_info WHERE messageId = ? AND cid = ? LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, messageId)
      _argIndex = 2
      _stmt.bindText(_argIndex, cid)
      val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
      val _columnIndexOfPartId: Int = getColumnIndexOrThrow(_stmt, "partId")
      val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
      val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
      val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
      val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
      val _columnIndexOfIsInline: Int = getColumnIndexOrThrow(_stmt, "isInline")
      val _columnIndexOfLocalFile: Int = getColumnIndexOrThrow(_stmt, "localFile")
      val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
      val _result: CoreAttachmentInfo?
      if (_stmt.step()) {
        val _tmpMessageId: String
        _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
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
        val _tmpSizeBytes: Long
        _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
        val _tmpIsInline: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsInline).toInt()
        _tmpIsInline = _tmp != 0
        val _tmpLocalFile: String?
        if (_stmt.isNull(_columnIndexOfLocalFile)) {
          _tmpLocalFile = null
        } else {
          _tmpLocalFile = _stmt.getText(_columnIndexOfLocalFile)
        }
        val _tmpSavedAt: Long
        _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
        _result = CoreAttachmentInfo(_tmpMessageId,_tmpPartId,_tmpCid,_tmpMimeType,_tmpFileName,_tmpSizeBytes,_tmpIsInline,_tmpLocalFile,_tmpSavedAt)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Calls step until it returns false and adds one object per row; a message with no rows yields
   * an empty list, not null.
   */
  public override suspend fun listForMessage(messageId: String): List<CoreAttachmentInfo> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM core_attachment_info WHERE messageId = ? ORDER BY partId"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, messageId)
      val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
      val _columnIndexOfPartId: Int = getColumnIndexOrThrow(_stmt, "partId")
      val _columnIndexOfCid: Int = getColumnIndexOrThrow(_stmt, "cid")
      val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
      val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
      val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
      val _columnIndexOfIsInline: Int = getColumnIndexOrThrow(_stmt, "isInline")
      val _columnIndexOfLocalFile: Int = getColumnIndexOrThrow(_stmt, "localFile")
      val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
      val _result: MutableList<CoreAttachmentInfo> = mutableListOf()
      while (_stmt.step()) {
        val _item: CoreAttachmentInfo
        val _tmpMessageId: String
        _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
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
        val _tmpSizeBytes: Long
        _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
        val _tmpIsInline: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsInline).toInt()
        _tmpIsInline = _tmp != 0
        val _tmpLocalFile: String?
        if (_stmt.isNull(_columnIndexOfLocalFile)) {
          _tmpLocalFile = null
        } else {
          _tmpLocalFile = _stmt.getText(_columnIndexOfLocalFile)
        }
        val _tmpSavedAt: Long
        _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
        _item = CoreAttachmentInfo(_tmpMessageId,_tmpPartId,_tmpCid,_tmpMimeType,_tmpFileName,_tmpSizeBytes,_tmpIsInline,_tmpLocalFile,_tmpSavedAt)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * The flags mark this as a write run in a transaction, so if one item fails, the rows already
   * written in this call are rolled back; an empty list writes nothing.
   */
  public override suspend fun upsertAll(items: List<CoreAttachmentInfo>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCoreAttachmentInfo.insert(_connection, items)
  }

  /**
   * A single step runs the DELETE; its result is not read, so the number of removed rows is not
   * reported.
   */
  public override suspend fun deleteForMessage(messageId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM core_attachment_info WHERE messageId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, messageId)
      _stmt.step()
    }
  }

  public override suspend fun setLocalFile(
    messageId: String,
    partId: String,
    localFile: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE core_attachment_info SET localFile = ? WHERE messageId = ? AND partId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Placeholder 1 is the SET value, so localFile is bound before the WHERE arguments messageId
      // (2) and partId (3).
      if (localFile == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, localFile)
      }
      _argIndex = 2
      _stmt.bindText(_argIndex, messageId)
      _argIndex = 3
      _stmt.bindText(_argIndex, partId)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every field maps directly to a text, integer or NULL column, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

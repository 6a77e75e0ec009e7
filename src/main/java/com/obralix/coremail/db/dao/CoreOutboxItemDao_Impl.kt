/*
 * Stores and reads outbox rows of the core_outbox_item table through Room, turning each row into a
 * CoreOutboxItem and back. Every method runs its SQL against the one shared RoomDatabase. Writes
 * go through performSuspending inside a transaction, one-shot reads run read-only without one, and
 * the two observe methods return Flows that re-run their query after the table changes. A single
 * CoreErrorConverter encodes lastError to text on the way in and decodes it on the way out. The
 * state column drives the workflow: the mark methods set it to 1 under their conditions,
 * updateState and retry rewrite it, the pending queries select rows in states 0 and 2 or stale
 * rows in state 1, and deleteIfNotSending leaves state-1 rows alone.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreOutboxItem
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import unnamed.CoreError
import unnamed.CoreErrorConverter

/**
 * Implements CoreOutboxItemDao over one RoomDatabase. Each query method prepares its own
 * statement, binds arguments by 1-based position and closes the statement in a finally block, so
 * an exception thrown mid-read does not leave a statement open.
 */
@Suppress("UNCHECKED_CAST")
public class CoreOutboxItemDao_Impl(
  __db: RoomDatabase,
) : CoreOutboxItemDao() {
  /**
   * The database that every query and Flow in this class runs against. It is set once in init.
   */
  private val __db: RoomDatabase

  /**
   * One converter instance shared by both adapters and all row mappers, so encoding in bind and
   * decoding in the SELECT readers always apply the same rules to lastError.
   */
  private val __coreErrorConverter: CoreErrorConverter

  /**
   * Built once in init and holding the INSERT text plus the binding of a whole CoreOutboxItem.
   * Only insert uses it.
   */
  private val __insertAdapterOfCoreOutboxItem: EntityInsertAdapter<CoreOutboxItem>

  /**
   * Built once in init. It rewrites every column of an existing row, matched by id, and only
   * update uses it.
   */
  private val __updateAdapterOfCoreOutboxItem: EntityDeleteOrUpdateAdapter<CoreOutboxItem>
  /**
   * All four fields are fixed here and never reassigned, so the class keeps no other state between
   * calls.
   */
  init {
    this.__db = __db
    this.__coreErrorConverter = CoreErrorConverter()
    this.__insertAdapterOfCoreOutboxItem = object : EntityInsertAdapter<CoreOutboxItem>() {
      // OR IGNORE skips a row that would break a primary-key or uniqueness constraint instead of
      // throwing. nullif(?, 0) turns an id of 0 into NULL so the table assigns the key itself,
      // while an id of 42 is stored as 42. The 21 placeholders follow the column list in order,
      // and bind must match that order exactly.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `core_outbox_item` (`id`,`accountId`,`toAddrs`,`ccAddrs`,`bccAddrs`,`subject`,`bodyHtml`,`bodyPlain`,`attachmentPaths`,`inlineImages`,`remoteAttachments`,`deleteDraftsAfterSend`,`inReplyTo`,`referencesHeader`,`state`,`attemptCount`,`lastAttemptAt`,`lastError`,`idempotencyKey`,`createdAt`,`sentAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter n receives the n-th column of the INSERT list. Swapping two lines here would
      // quietly store values in the wrong columns, because the SQL only sees positions.
      protected override fun bind(statement: SQLiteStatement, entity: CoreOutboxItem) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.accountId)
        statement.bindText(3, entity.toAddrs)
        statement.bindText(4, entity.ccAddrs)
        statement.bindText(5, entity.bccAddrs)
        // Nullable text fields need an explicit branch because bindText takes a non-null String. A
        // null subject is therefore written as SQL NULL through bindNull.
        val _tmpSubject: String? = entity.subject
        if (_tmpSubject == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpSubject)
        }
        val _tmpBodyHtml: String? = entity.bodyHtml
        if (_tmpBodyHtml == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpBodyHtml)
        }
        val _tmpBodyPlain: String? = entity.bodyPlain
        if (_tmpBodyPlain == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpBodyPlain)
        }
        // These four text fields are non-null in the entity, so they are bound directly with no
        // NULL branch.
        statement.bindText(9, entity.attachmentPaths)
        statement.bindText(10, entity.inlineImages)
        statement.bindText(11, entity.remoteAttachments)
        statement.bindText(12, entity.deleteDraftsAfterSend)
        val _tmpInReplyTo: String? = entity.inReplyTo
        if (_tmpInReplyTo == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpInReplyTo)
        }
        val _tmpReferencesHeader: String? = entity.referencesHeader
        if (_tmpReferencesHeader == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpReferencesHeader)
        }
        // state and attemptCount are Ints widened to Long because the statement only binds
        // integers as Long.
        statement.bindLong(15, entity.state.toLong())
        statement.bindLong(16, entity.attemptCount.toLong())
        statement.bindLong(17, entity.lastAttemptAt)
        // lastError is not stored as-is: the converter first turns it into a String, and a null
        // result from encode becomes SQL NULL.
        val _tmp: String? = __coreErrorConverter.encode(entity.lastError)
        if (_tmp == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmp)
        }
        statement.bindText(19, entity.idempotencyKey)
        statement.bindLong(20, entity.createdAt)
        // sentAt is a non-null Long and is bound unchanged, so the entity must carry some value in
        // it even before a send finishes.
        statement.bindLong(21, entity.sentAt)
      }
    }
    this.__updateAdapterOfCoreOutboxItem = object : EntityDeleteOrUpdateAdapter<CoreOutboxItem>() {
      // UPDATE OR ABORT stops and throws if the new values break a constraint, undoing only this
      // statement. The WHERE clause uses the 22nd placeholder. If no row has that id, nothing is
      // written and no error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `core_outbox_item` SET `id` = ?,`accountId` = ?,`toAddrs` = ?,`ccAddrs` = ?,`bccAddrs` = ?,`subject` = ?,`bodyHtml` = ?,`bodyPlain` = ?,`attachmentPaths` = ?,`inlineImages` = ?,`remoteAttachments` = ?,`deleteDraftsAfterSend` = ?,`inReplyTo` = ?,`referencesHeader` = ?,`state` = ?,`attemptCount` = ?,`lastAttemptAt` = ?,`lastError` = ?,`idempotencyKey` = ?,`createdAt` = ?,`sentAt` = ? WHERE `id` = ?"

      // Binds the same 21 values as the insert adapter in the same order, then the id again for
      // the WHERE clause. When a column is added, both bind bodies and both SQL strings must
      // change together.
      protected override fun bind(statement: SQLiteStatement, entity: CoreOutboxItem) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.accountId)
        statement.bindText(3, entity.toAddrs)
        statement.bindText(4, entity.ccAddrs)
        statement.bindText(5, entity.bccAddrs)
        val _tmpSubject: String? = entity.subject
        if (_tmpSubject == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpSubject)
        }
        val _tmpBodyHtml: String? = entity.bodyHtml
        if (_tmpBodyHtml == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpBodyHtml)
        }
        val _tmpBodyPlain: String? = entity.bodyPlain
        if (_tmpBodyPlain == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpBodyPlain)
        }
        statement.bindText(9, entity.attachmentPaths)
        statement.bindText(10, entity.inlineImages)
        statement.bindText(11, entity.remoteAttachments)
        statement.bindText(12, entity.deleteDraftsAfterSend)
        val _tmpInReplyTo: String? = entity.inReplyTo
        if (_tmpInReplyTo == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpInReplyTo)
        }
        val _tmpReferencesHeader: String? = entity.referencesHeader
        if (_tmpReferencesHeader == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpReferencesHeader)
        }
        statement.bindLong(15, entity.state.toLong())
        statement.bindLong(16, entity.attemptCount.toLong())
        statement.bindLong(17, entity.lastAttemptAt)
        val _tmp: String? = __coreErrorConverter.encode(entity.lastError)
        if (_tmp == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmp)
        }
        statement.bindText(19, entity.idempotencyKey)
        statement.bindLong(20, entity.createdAt)
        statement.bindLong(21, entity.sentAt)
        // Parameter 22 fills WHERE id = ? from entity.id. update can therefore only change the row
        // whose id the item already carries, and SET id = ? writes that same id back.
        statement.bindLong(22, entity.id)
      }
    }
  }

  /**
   * Runs in a write transaction. insertAndReturnId returns the new row id, which is the assigned
   * key when id was 0. When OR IGNORE skips the row, Room reports -1 instead, so callers can check
   * the result to detect a conflicting row.
   */
  public override suspend fun insert(item: CoreOutboxItem): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfCoreOutboxItem.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * Also runs in a write transaction. It returns nothing, so a caller cannot tell from it whether
   * any row matched the id.
   */
  public override suspend fun update(item: CoreOutboxItem): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfCoreOutboxItem.handle(_connection, item)
  }

  /**
   * A read-only lookup that runs outside a transaction. It steps at most once: the first matching
   * row becomes the result, and an unknown id gives null.
   */
  public override suspend fun getById(id: Long): CoreOutboxItem? {
    val _sql: String = "SELECT * FROM core_outbox_item WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter positions start at 1, not 0, so the single id goes into slot 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Column positions are looked up by name in the SELECT * result. A change in column order
        // does not break the mapping, but a renamed or dropped column throws here before any row
        // is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfToAddrs: Int = getColumnIndexOrThrow(_stmt, "toAddrs")
        val _columnIndexOfCcAddrs: Int = getColumnIndexOrThrow(_stmt, "ccAddrs")
        val _columnIndexOfBccAddrs: Int = getColumnIndexOrThrow(_stmt, "bccAddrs")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfBodyHtml: Int = getColumnIndexOrThrow(_stmt, "bodyHtml")
        val _columnIndexOfBodyPlain: Int = getColumnIndexOrThrow(_stmt, "bodyPlain")
        val _columnIndexOfAttachmentPaths: Int = getColumnIndexOrThrow(_stmt, "attachmentPaths")
        val _columnIndexOfInlineImages: Int = getColumnIndexOrThrow(_stmt, "inlineImages")
        val _columnIndexOfRemoteAttachments: Int = getColumnIndexOrThrow(_stmt, "remoteAttachments")
        val _columnIndexOfDeleteDraftsAfterSend: Int = getColumnIndexOrThrow(_stmt,
            "deleteDraftsAfterSend")
        val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
        val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _result: CoreOutboxItem?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpToAddrs: String
          _tmpToAddrs = _stmt.getText(_columnIndexOfToAddrs)
          val _tmpCcAddrs: String
          _tmpCcAddrs = _stmt.getText(_columnIndexOfCcAddrs)
          val _tmpBccAddrs: String
          _tmpBccAddrs = _stmt.getText(_columnIndexOfBccAddrs)
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpBodyHtml: String?
          if (_stmt.isNull(_columnIndexOfBodyHtml)) {
            _tmpBodyHtml = null
          } else {
            _tmpBodyHtml = _stmt.getText(_columnIndexOfBodyHtml)
          }
          val _tmpBodyPlain: String?
          if (_stmt.isNull(_columnIndexOfBodyPlain)) {
            _tmpBodyPlain = null
          } else {
            _tmpBodyPlain = _stmt.getText(_columnIndexOfBodyPlain)
          }
          val _tmpAttachmentPaths: String
          _tmpAttachmentPaths = _stmt.getText(_columnIndexOfAttachmentPaths)
          val _tmpInlineImages: String
          _tmpInlineImages = _stmt.getText(_columnIndexOfInlineImages)
          val _tmpRemoteAttachments: String
          _tmpRemoteAttachments = _stmt.getText(_columnIndexOfRemoteAttachments)
          val _tmpDeleteDraftsAfterSend: String
          _tmpDeleteDraftsAfterSend = _stmt.getText(_columnIndexOfDeleteDraftsAfterSend)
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
          val _tmpState: Int
          // Stored integers come back as Long and are narrowed with toInt, which keeps only the
          // low 32 bits. Values written to state and attemptCount must stay within Int range to
          // read back unchanged.
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: CoreError?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastError)
          }
          // decode receives null for a NULL column. What it returns in that case is up to
          // CoreErrorConverter.
          _tmpLastError = __coreErrorConverter.decode(_tmp)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSentAt: Long
          _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          _result =
              CoreOutboxItem(id = _tmpId,accountId = _tmpAccountId,toAddrs = _tmpToAddrs,ccAddrs = _tmpCcAddrs,bccAddrs = _tmpBccAddrs,subject = _tmpSubject,bodyHtml = _tmpBodyHtml,bodyPlain = _tmpBodyPlain,attachmentPaths = _tmpAttachmentPaths,inlineImages = _tmpInlineImages,remoteAttachments = _tmpRemoteAttachments,deleteDraftsAfterSend = _tmpDeleteDraftsAfterSend,inReplyTo = _tmpInReplyTo,referencesHeader = _tmpReferencesHeader,state = _tmpState,attemptCount = _tmpAttemptCount,lastAttemptAt = _tmpLastAttemptAt,lastError = _tmpLastError,idempotencyKey = _tmpIdempotencyKey,createdAt = _tmpCreatedAt,sentAt = _tmpSentAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or the
        // converter throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs this query when collected and again after every write that touches
   * core_outbox_item. Each run emits the full list for the account, newest createdAt first. A
   * change to any row in the table triggers a re-query, including rows of other accounts, so an
   * emission may repeat an unchanged list.
   */
  public override fun observeAccount(accountId: String): Flow<List<CoreOutboxItem>> {
    val _sql: String = "SELECT * FROM core_outbox_item WHERE accountId = ? ORDER BY createdAt DESC"
    // The false argument runs the block without a transaction. The array names the table whose
    // invalidation makes the block run again.
    return createFlow(__db, false, arrayOf("core_outbox_item")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfToAddrs: Int = getColumnIndexOrThrow(_stmt, "toAddrs")
        val _columnIndexOfCcAddrs: Int = getColumnIndexOrThrow(_stmt, "ccAddrs")
        val _columnIndexOfBccAddrs: Int = getColumnIndexOrThrow(_stmt, "bccAddrs")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfBodyHtml: Int = getColumnIndexOrThrow(_stmt, "bodyHtml")
        val _columnIndexOfBodyPlain: Int = getColumnIndexOrThrow(_stmt, "bodyPlain")
        val _columnIndexOfAttachmentPaths: Int = getColumnIndexOrThrow(_stmt, "attachmentPaths")
        val _columnIndexOfInlineImages: Int = getColumnIndexOrThrow(_stmt, "inlineImages")
        val _columnIndexOfRemoteAttachments: Int = getColumnIndexOrThrow(_stmt, "remoteAttachments")
        val _columnIndexOfDeleteDraftsAfterSend: Int = getColumnIndexOrThrow(_stmt,
            "deleteDraftsAfterSend")
        val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
        val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        // The list starts empty, so an account with no rows emits an empty list rather than
        // nothing.
        val _result: MutableList<CoreOutboxItem> = mutableListOf()
        // Each step yields one row, and the loop ends when step returns false after the last row.
        while (_stmt.step()) {
          val _item: CoreOutboxItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpToAddrs: String
          _tmpToAddrs = _stmt.getText(_columnIndexOfToAddrs)
          val _tmpCcAddrs: String
          _tmpCcAddrs = _stmt.getText(_columnIndexOfCcAddrs)
          val _tmpBccAddrs: String
          _tmpBccAddrs = _stmt.getText(_columnIndexOfBccAddrs)
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpBodyHtml: String?
          if (_stmt.isNull(_columnIndexOfBodyHtml)) {
            _tmpBodyHtml = null
          } else {
            _tmpBodyHtml = _stmt.getText(_columnIndexOfBodyHtml)
          }
          val _tmpBodyPlain: String?
          if (_stmt.isNull(_columnIndexOfBodyPlain)) {
            _tmpBodyPlain = null
          } else {
            _tmpBodyPlain = _stmt.getText(_columnIndexOfBodyPlain)
          }
          val _tmpAttachmentPaths: String
          _tmpAttachmentPaths = _stmt.getText(_columnIndexOfAttachmentPaths)
          val _tmpInlineImages: String
          _tmpInlineImages = _stmt.getText(_columnIndexOfInlineImages)
          val _tmpRemoteAttachments: String
          _tmpRemoteAttachments = _stmt.getText(_columnIndexOfRemoteAttachments)
          val _tmpDeleteDraftsAfterSend: String
          _tmpDeleteDraftsAfterSend = _stmt.getText(_columnIndexOfDeleteDraftsAfterSend)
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
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: CoreError?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastError)
          }
          _tmpLastError = __coreErrorConverter.decode(_tmp)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSentAt: Long
          _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          _item =
              CoreOutboxItem(id = _tmpId,accountId = _tmpAccountId,toAddrs = _tmpToAddrs,ccAddrs = _tmpCcAddrs,bccAddrs = _tmpBccAddrs,subject = _tmpSubject,bodyHtml = _tmpBodyHtml,bodyPlain = _tmpBodyPlain,attachmentPaths = _tmpAttachmentPaths,inlineImages = _tmpInlineImages,remoteAttachments = _tmpRemoteAttachments,deleteDraftsAfterSend = _tmpDeleteDraftsAfterSend,inReplyTo = _tmpInReplyTo,referencesHeader = _tmpReferencesHeader,state = _tmpState,attemptCount = _tmpAttemptCount,lastAttemptAt = _tmpLastAttemptAt,lastError = _tmpLastError,idempotencyKey = _tmpIdempotencyKey,createdAt = _tmpCreatedAt,sentAt = _tmpSentAt)
          _result.add(_item)
        }
        _result
      } finally {
        // A fresh statement is prepared and closed on every re-run of the Flow block, so nothing
        // is held between emissions.
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot, read-only fetch of every row for an account. The SQL has no ORDER BY, so SQLite
   * decides the list order and callers should not rely on it; observeAccount sorts by createdAt.
   */
  public override suspend fun listForAccount(accountId: String): List<CoreOutboxItem> {
    val _sql: String = "SELECT * FROM core_outbox_item WHERE accountId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfToAddrs: Int = getColumnIndexOrThrow(_stmt, "toAddrs")
        val _columnIndexOfCcAddrs: Int = getColumnIndexOrThrow(_stmt, "ccAddrs")
        val _columnIndexOfBccAddrs: Int = getColumnIndexOrThrow(_stmt, "bccAddrs")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfBodyHtml: Int = getColumnIndexOrThrow(_stmt, "bodyHtml")
        val _columnIndexOfBodyPlain: Int = getColumnIndexOrThrow(_stmt, "bodyPlain")
        val _columnIndexOfAttachmentPaths: Int = getColumnIndexOrThrow(_stmt, "attachmentPaths")
        val _columnIndexOfInlineImages: Int = getColumnIndexOrThrow(_stmt, "inlineImages")
        val _columnIndexOfRemoteAttachments: Int = getColumnIndexOrThrow(_stmt, "remoteAttachments")
        val _columnIndexOfDeleteDraftsAfterSend: Int = getColumnIndexOrThrow(_stmt,
            "deleteDraftsAfterSend")
        val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
        val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        // An unknown accountId yields an empty list, never null.
        val _result: MutableList<CoreOutboxItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: CoreOutboxItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpToAddrs: String
          _tmpToAddrs = _stmt.getText(_columnIndexOfToAddrs)
          val _tmpCcAddrs: String
          _tmpCcAddrs = _stmt.getText(_columnIndexOfCcAddrs)
          val _tmpBccAddrs: String
          _tmpBccAddrs = _stmt.getText(_columnIndexOfBccAddrs)
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpBodyHtml: String?
          if (_stmt.isNull(_columnIndexOfBodyHtml)) {
            _tmpBodyHtml = null
          } else {
            _tmpBodyHtml = _stmt.getText(_columnIndexOfBodyHtml)
          }
          val _tmpBodyPlain: String?
          if (_stmt.isNull(_columnIndexOfBodyPlain)) {
            _tmpBodyPlain = null
          } else {
            _tmpBodyPlain = _stmt.getText(_columnIndexOfBodyPlain)
          }
          val _tmpAttachmentPaths: String
          _tmpAttachmentPaths = _stmt.getText(_columnIndexOfAttachmentPaths)
          val _tmpInlineImages: String
          _tmpInlineImages = _stmt.getText(_columnIndexOfInlineImages)
          val _tmpRemoteAttachments: String
          _tmpRemoteAttachments = _stmt.getText(_columnIndexOfRemoteAttachments)
          val _tmpDeleteDraftsAfterSend: String
          _tmpDeleteDraftsAfterSend = _stmt.getText(_columnIndexOfDeleteDraftsAfterSend)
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
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: CoreError?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastError)
          }
          _tmpLastError = __coreErrorConverter.decode(_tmp)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSentAt: Long
          _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          _item =
              CoreOutboxItem(id = _tmpId,accountId = _tmpAccountId,toAddrs = _tmpToAddrs,ccAddrs = _tmpCcAddrs,bccAddrs = _tmpBccAddrs,subject = _tmpSubject,bodyHtml = _tmpBodyHtml,bodyPlain = _tmpBodyPlain,attachmentPaths = _tmpAttachmentPaths,inlineImages = _tmpInlineImages,remoteAttachments = _tmpRemoteAttachments,deleteDraftsAfterSend = _tmpDeleteDraftsAfterSend,inReplyTo = _tmpInReplyTo,referencesHeader = _tmpReferencesHeader,state = _tmpState,attemptCount = _tmpAttemptCount,lastAttemptAt = _tmpLastAttemptAt,lastError = _tmpLastError,idempotencyKey = _tmpIdempotencyKey,createdAt = _tmpCreatedAt,sentAt = _tmpSentAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A Flow of the rows eligible for sending for one account, oldest createdAt first, re-emitted
   * after any write to the table. A row qualifies if its state is 0 or 2, or if its state is 1 and
   * its lastAttemptAt is strictly below sendingStaleBefore. Example: with a cutoff of 1000, a
   * state-1 row with lastAttemptAt 900 is included and one with 1000 is not.
   */
  public override fun observePendingForAccount(accountId: String, sendingStaleBefore: Long):
      Flow<List<CoreOutboxItem>> {
    val _sql: String =
        "SELECT * FROM core_outbox_item\n           WHERE accountId = ? AND (state IN (0, 2)\n                 OR (state = 1 AND lastAttemptAt < ?))\n           ORDER BY createdAt ASC"
    return createFlow(__db, false, arrayOf("core_outbox_item")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // accountId fills placeholder 1 and the cutoff fills placeholder 2, matching their order
        // in the SQL text. The cutoff is bound when the Flow is created and is reused on every
        // re-run. A state-1 row left out because its lastAttemptAt is at or above the cutoff stays
        // out of this Flow unless its lastAttemptAt changes or a new Flow is created with a later
        // cutoff.
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sendingStaleBefore)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfToAddrs: Int = getColumnIndexOrThrow(_stmt, "toAddrs")
        val _columnIndexOfCcAddrs: Int = getColumnIndexOrThrow(_stmt, "ccAddrs")
        val _columnIndexOfBccAddrs: Int = getColumnIndexOrThrow(_stmt, "bccAddrs")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfBodyHtml: Int = getColumnIndexOrThrow(_stmt, "bodyHtml")
        val _columnIndexOfBodyPlain: Int = getColumnIndexOrThrow(_stmt, "bodyPlain")
        val _columnIndexOfAttachmentPaths: Int = getColumnIndexOrThrow(_stmt, "attachmentPaths")
        val _columnIndexOfInlineImages: Int = getColumnIndexOrThrow(_stmt, "inlineImages")
        val _columnIndexOfRemoteAttachments: Int = getColumnIndexOrThrow(_stmt, "remoteAttachments")
        val _columnIndexOfDeleteDraftsAfterSend: Int = getColumnIndexOrThrow(_stmt,
            "deleteDraftsAfterSend")
        val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
        val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _result: MutableList<CoreOutboxItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: CoreOutboxItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpToAddrs: String
          _tmpToAddrs = _stmt.getText(_columnIndexOfToAddrs)
          val _tmpCcAddrs: String
          _tmpCcAddrs = _stmt.getText(_columnIndexOfCcAddrs)
          val _tmpBccAddrs: String
          _tmpBccAddrs = _stmt.getText(_columnIndexOfBccAddrs)
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpBodyHtml: String?
          if (_stmt.isNull(_columnIndexOfBodyHtml)) {
            _tmpBodyHtml = null
          } else {
            _tmpBodyHtml = _stmt.getText(_columnIndexOfBodyHtml)
          }
          val _tmpBodyPlain: String?
          if (_stmt.isNull(_columnIndexOfBodyPlain)) {
            _tmpBodyPlain = null
          } else {
            _tmpBodyPlain = _stmt.getText(_columnIndexOfBodyPlain)
          }
          val _tmpAttachmentPaths: String
          _tmpAttachmentPaths = _stmt.getText(_columnIndexOfAttachmentPaths)
          val _tmpInlineImages: String
          _tmpInlineImages = _stmt.getText(_columnIndexOfInlineImages)
          val _tmpRemoteAttachments: String
          _tmpRemoteAttachments = _stmt.getText(_columnIndexOfRemoteAttachments)
          val _tmpDeleteDraftsAfterSend: String
          _tmpDeleteDraftsAfterSend = _stmt.getText(_columnIndexOfDeleteDraftsAfterSend)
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
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: CoreError?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastError)
          }
          _tmpLastError = __coreErrorConverter.decode(_tmp)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSentAt: Long
          _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          _item =
              CoreOutboxItem(id = _tmpId,accountId = _tmpAccountId,toAddrs = _tmpToAddrs,ccAddrs = _tmpCcAddrs,bccAddrs = _tmpBccAddrs,subject = _tmpSubject,bodyHtml = _tmpBodyHtml,bodyPlain = _tmpBodyPlain,attachmentPaths = _tmpAttachmentPaths,inlineImages = _tmpInlineImages,remoteAttachments = _tmpRemoteAttachments,deleteDraftsAfterSend = _tmpDeleteDraftsAfterSend,inReplyTo = _tmpInReplyTo,referencesHeader = _tmpReferencesHeader,state = _tmpState,attemptCount = _tmpAttemptCount,lastAttemptAt = _tmpLastAttemptAt,lastError = _tmpLastError,idempotencyKey = _tmpIdempotencyKey,createdAt = _tmpCreatedAt,sentAt = _tmpSentAt)
          _result.add(_item)
        }
        // The whole list is built before it is returned, so each emission comes from a single pass
        // over the result.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies the same filter and order as observePendingForAccount but returns one snapshot, read
   * outside a transaction. A row listed here may have been changed by another writer before it is
   * used. The conditional updates below report through their row counts whether they still
   * matched.
   */
  public override suspend fun pendingForAccount(accountId: String, sendingStaleBefore: Long):
      List<CoreOutboxItem> {
    val _sql: String =
        "SELECT * FROM core_outbox_item\n           WHERE accountId = ? AND (state IN (0, 2)\n                 OR (state = 1 AND lastAttemptAt < ?))\n           ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sendingStaleBefore)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfToAddrs: Int = getColumnIndexOrThrow(_stmt, "toAddrs")
        val _columnIndexOfCcAddrs: Int = getColumnIndexOrThrow(_stmt, "ccAddrs")
        val _columnIndexOfBccAddrs: Int = getColumnIndexOrThrow(_stmt, "bccAddrs")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfBodyHtml: Int = getColumnIndexOrThrow(_stmt, "bodyHtml")
        val _columnIndexOfBodyPlain: Int = getColumnIndexOrThrow(_stmt, "bodyPlain")
        val _columnIndexOfAttachmentPaths: Int = getColumnIndexOrThrow(_stmt, "attachmentPaths")
        val _columnIndexOfInlineImages: Int = getColumnIndexOrThrow(_stmt, "inlineImages")
        val _columnIndexOfRemoteAttachments: Int = getColumnIndexOrThrow(_stmt, "remoteAttachments")
        val _columnIndexOfDeleteDraftsAfterSend: Int = getColumnIndexOrThrow(_stmt,
            "deleteDraftsAfterSend")
        val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
        val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfIdempotencyKey: Int = getColumnIndexOrThrow(_stmt, "idempotencyKey")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _result: MutableList<CoreOutboxItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: CoreOutboxItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpToAddrs: String
          _tmpToAddrs = _stmt.getText(_columnIndexOfToAddrs)
          val _tmpCcAddrs: String
          _tmpCcAddrs = _stmt.getText(_columnIndexOfCcAddrs)
          val _tmpBccAddrs: String
          _tmpBccAddrs = _stmt.getText(_columnIndexOfBccAddrs)
          val _tmpSubject: String?
          if (_stmt.isNull(_columnIndexOfSubject)) {
            _tmpSubject = null
          } else {
            _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          }
          val _tmpBodyHtml: String?
          if (_stmt.isNull(_columnIndexOfBodyHtml)) {
            _tmpBodyHtml = null
          } else {
            _tmpBodyHtml = _stmt.getText(_columnIndexOfBodyHtml)
          }
          val _tmpBodyPlain: String?
          if (_stmt.isNull(_columnIndexOfBodyPlain)) {
            _tmpBodyPlain = null
          } else {
            _tmpBodyPlain = _stmt.getText(_columnIndexOfBodyPlain)
          }
          val _tmpAttachmentPaths: String
          _tmpAttachmentPaths = _stmt.getText(_columnIndexOfAttachmentPaths)
          val _tmpInlineImages: String
          _tmpInlineImages = _stmt.getText(_columnIndexOfInlineImages)
          val _tmpRemoteAttachments: String
          _tmpRemoteAttachments = _stmt.getText(_columnIndexOfRemoteAttachments)
          val _tmpDeleteDraftsAfterSend: String
          _tmpDeleteDraftsAfterSend = _stmt.getText(_columnIndexOfDeleteDraftsAfterSend)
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
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long
          _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          val _tmpLastError: CoreError?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastError)
          }
          _tmpLastError = __coreErrorConverter.decode(_tmp)
          val _tmpIdempotencyKey: String
          _tmpIdempotencyKey = _stmt.getText(_columnIndexOfIdempotencyKey)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSentAt: Long
          _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          _item =
              CoreOutboxItem(id = _tmpId,accountId = _tmpAccountId,toAddrs = _tmpToAddrs,ccAddrs = _tmpCcAddrs,bccAddrs = _tmpBccAddrs,subject = _tmpSubject,bodyHtml = _tmpBodyHtml,bodyPlain = _tmpBodyPlain,attachmentPaths = _tmpAttachmentPaths,inlineImages = _tmpInlineImages,remoteAttachments = _tmpRemoteAttachments,deleteDraftsAfterSend = _tmpDeleteDraftsAfterSend,inReplyTo = _tmpInReplyTo,referencesHeader = _tmpReferencesHeader,state = _tmpState,attemptCount = _tmpAttemptCount,lastAttemptAt = _tmpLastAttemptAt,lastError = _tmpLastError,idempotencyKey = _tmpIdempotencyKey,createdAt = _tmpCreatedAt,sentAt = _tmpSentAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves a row from state 2 to state 1 and stamps lastAttemptAt, inside one write transaction. It
   * returns the changed-row count: 1 if the row existed and was in state 2, and 0 if it was
   * missing or in any other state. The state test and the change are one statement, so two callers
   * on the same id cannot both get 1; the second finds state 1 and matches nothing. attemptCount
   * and lastError are untouched.
   */
  public override suspend fun markSendingIfPreparing(id: Long, timestamp: Long): Int {
    val _sql: String =
        "UPDATE core_outbox_item SET state = 1, lastAttemptAt = ?\n           WHERE id = ? AND state = 2"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        // getTotalChangedRows reads the count left by the UPDATE just stepped on this same
        // connection. It must come right after step, before any other statement on the connection.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets state 1, stamps lastAttemptAt and clears lastError whatever the current state is,
   * including a row already in state 1. It returns 1 when the id exists and 0 otherwise, and
   * leaves attemptCount unchanged.
   */
  public override suspend fun markSendingIfExists(id: Long, timestamp: Long): Int {
    val _sql: String =
        "UPDATE core_outbox_item SET state = 1,\n               lastAttemptAt = ?, lastError = NULL\n           WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records the outcome of an attempt in one statement. It writes state, adds incremental to
   * attemptCount, stamps lastAttemptAt and replaces lastError. Example: attemptCount 2 with
   * incremental 1 becomes 3, incremental 0 keeps it at 2, and a negative value lowers it. The
   * changed-row count is not returned, so an unknown id passes silently.
   */
  public override suspend fun updateState(
    id: Long,
    state: Int,
    timestamp: Long,
    error: CoreError?,
    incremental: Int,
  ): Unit {
    // The addition runs in SQL as attemptCount + ?, so it builds on the value stored at the moment
    // of the write rather than on a copy the caller read earlier.
    val _sql: String =
        "UPDATE core_outbox_item\n           SET state = ?, attemptCount = attemptCount + ?,\n               lastAttemptAt = ?, lastError = ?\n           WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, state.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, incremental.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 4
        // The error goes through the same converter as the adapters, so updateState and update
        // store lastError in one format. A null error, or one that encode turns into null, clears
        // the stored value.
        val _tmp: String? = __coreErrorConverter.encode(error)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        _argIndex = 5
        _stmt.bindLong(_argIndex, id)
        // step runs the UPDATE. Its result is ignored because an UPDATE produces no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rewrites accountId on every row that has the old value, in one transaction, and treats no
   * matching rows as normal. Afterwards, queries for oldAccountId find nothing, and queries for
   * newAccountId return the moved rows together with any rows that already had that id.
   */
  public override suspend fun updateAccountId(oldAccountId: String, newAccountId: String): Unit {
    val _sql: String = "UPDATE core_outbox_item SET accountId = ? WHERE accountId = ?"
    performSuspending(__db, false, true) { _connection ->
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
   * Removes the row with this id whatever its state. A missing id changes nothing and reports
   * nothing.
   */
  public override suspend fun delete(id: Long): Unit {
    val _sql: String = "DELETE FROM core_outbox_item WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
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
   * Deletes the row only when its state is not 1, the value both mark methods write. It returns 1
   * if a row was removed and 0 otherwise; 0 covers both a missing id and a row in state 1, and the
   * count cannot tell these apart.
   */
  public override suspend fun deleteIfNotSending(id: Long): Int {
    val _sql: String = "DELETE FROM core_outbox_item WHERE id = ? AND state != 1"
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
   * Puts a row back to state 0 with attemptCount 0 and no lastError, which makes it match the
   * pending queries again. lastAttemptAt, createdAt and the message fields keep their values, so
   * the row keeps its place in the createdAt ordering of the pending lists.
   */
  public override suspend fun retry(id: Long): Unit {
    val _sql: String =
        "UPDATE core_outbox_item\n           SET state = 0, attemptCount = 0, lastError = NULL\n           WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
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

  public companion object {
    /**
     * Returns an empty list because the class builds its own CoreErrorConverter in init, so no
     * converter instance has to be supplied to the database builder for this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

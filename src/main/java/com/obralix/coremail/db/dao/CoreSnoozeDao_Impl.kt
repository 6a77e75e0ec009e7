/*
 * Stores snoozes of mail messages and reads them back through Room on top of SQLite. A core_snooze
 * row holds an account, a wake time (snoozeUntil) and a creation time, and core_snooze_message
 * rows link a snooze id to message ids in mail_data. Writes go through two insert adapters built
 * once in init and reused on every call, while each query prepares its statement per call and
 * closes it in a finally block. Reads turn each mail_data row into a CoreMessage plus a
 * CoreMessageInfo wrapped in MailData; the two observe methods return Flows that re-run whenever
 * their listed tables change. snoozeInternal and releaseDueInternal run the base class's logic
 * inside one transaction, so its steps commit or roll back together.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.db.entity.CoreSnooze
import com.obralix.coremail.db.entity.CoreSnoozeMessage
import com.obralix.coremail.db.entity.MailData
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Concrete CoreSnoozeDao backed by the given RoomDatabase. Every method hands its work to a Room
 * helper (performSuspending, createFlow or performInTransactionSuspending) together with __db, and
 * the helper supplies the connection that the statements run on.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class CoreSnoozeDao_Impl(
  __db: RoomDatabase,
) : CoreSnoozeDao() {
  /**
   * Database every method passes to the Room helpers. The constructor parameter has the same name,
   * so init has to assign it through this.
   */
  private val __db: RoomDatabase

  /**
   * Reused insert adapter for core_snooze rows; it supplies the SQL and binds one CoreSnooze per
   * row.
   */
  private val __insertAdapterOfCoreSnooze: EntityInsertAdapter<CoreSnooze>

  /**
   * Reused insert adapter for core_snooze_message link rows, each pairing one snooze id with one
   * message id.
   */
  private val __insertAdapterOfCoreSnoozeMessage: EntityInsertAdapter<CoreSnoozeMessage>
  /**
   * Both adapters are vals with no initializer, so they must be set here before any DAO method can
   * run.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCoreSnooze = object : EntityInsertAdapter<CoreSnooze>() {
      // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite pick a new rowid. For example,
      // CoreSnooze(id = 0, ...) gets the next free id, and insertSnooze returns it. A nonzero id
      // is stored as given, and if it collides with an existing row, OR ABORT makes the insert
      // throw.
      public override fun createQuery(): String =
          "INSERT OR ABORT INTO `core_snooze` (`id`,`accountId`,`snoozeUntil`,`createdAt`) VALUES (nullif(?, 0),?,?,?)"

      // Bind positions 1 to 4 must follow the column order in the INSERT text above; changing one
      // without the other writes values into the wrong columns.
      public override fun bind(statement: SQLiteStatement, entity: CoreSnooze) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.accountId)
        statement.bindLong(3, entity.snoozeUntil)
        statement.bindLong(4, entity.createdAt)
      }
    }
    this.__insertAdapterOfCoreSnoozeMessage = object : EntityInsertAdapter<CoreSnoozeMessage>() {
      // OR REPLACE means a new link row that breaks a key or unique constraint on this table first
      // deletes the clashing row instead of failing, so inserting the same pair again does not
      // throw.
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `core_snooze_message` (`snoozeId`,`messageId`) VALUES (?,?)"

      // Position 1 is snoozeId and position 2 is messageId, matching the column list in the query.
      public override fun bind(statement: SQLiteStatement, entity: CoreSnoozeMessage) {
        statement.bindLong(1, entity.snoozeId)
        statement.bindLong(2, entity.messageId)
      }
    }
  }

  /**
   * The arguments false and true ask for a writable connection inside a transaction. The result is
   * the row id of the new snooze, which callers need to build the link rows for insertMaps.
   */
  public override suspend fun insertSnooze(snooze: CoreSnooze): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCoreSnooze.insertAndReturnId(_connection, snooze)
  }

  /**
   * Inserts every link in the collection in one write transaction, so a failure part way through
   * leaves none of them stored. An empty collection writes nothing.
   */
  public override suspend fun insertMaps(maps: Collection<CoreSnoozeMessage>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCoreSnoozeMessage.insert(_connection, maps)
  }

  /**
   * Emits every mail_data row of the account whose id appears in any core_snooze_message link,
   * newest receivedAt first. The subquery does not check which account the snooze belongs to; only
   * the mail_data row's accountId is filtered.
   */
  public override fun observeSnoozed(accountId: String): Flow<List<MailData>> {
    val _sql: String =
        """
            SELECT * FROM mail_data
           WHERE accountId = ?
             AND id IN (SELECT messageId FROM core_snooze_message)
           ORDER BY receivedAt DESC
        """.trimIndent()
    // Room re-runs the block and emits a fresh list whenever mail_data or core_snooze_message
    // changes. core_snooze is not watched because this query does not read it. The false argument
    // means the query runs outside a transaction.
    return createFlow(__db, false, arrayOf("mail_data", "core_snooze_message")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        // Column positions are looked up by name once per run, not once per row. Because the query
        // is SELECT *, renaming or dropping any of these columns makes getColumnIndexOrThrow throw
        // here rather than return a wrong value.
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
        // One MailData is built for each row that step() yields; step() returns false after the
        // last row, which ends the loop.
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
          // Nullable columns are checked with isNull before they are read, so a SQL NULL becomes a
          // Kotlin null. Non-null fields are read directly.
          val _tmpModSeq: Long?
          if (_stmt.isNull(_columnIndexOfModSeq)) {
            _tmpModSeq = null
          } else {
            _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
          }
          val _tmpFlags: Int
          // The INTEGER value comes back as a Long and is cut to Int; a value outside Int range
          // would wrap.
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
          // The first ten columns (id through status) make up the CoreMessage half of MailData.
          val _tmpMessage: CoreMessage
          _tmpMessage =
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
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
          // The Boolean is stored as an integer: 0 reads as false and any other value as true, so
          // a stored 2 also gives true.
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
          // The remaining fourteen columns (msgId through threadKey) make up the CoreMessageInfo
          // half.
          val _tmpInfo: CoreMessageInfo
          _tmpInfo =
              CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
          _item = MailData(_tmpMessage,_tmpInfo)
          _result.add(_item)
        }
        // No matching rows gives an empty list, never null.
        _result
      } finally {
        // The statement is closed even if a column lookup or row mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Pairs each snoozed message of the account with the wake time of its snooze. Because this is an
   * inner join, a message linked to two snoozes appears twice, once for each snoozeUntil. A link
   * whose snooze row no longer exists drops out of the result. As in observeSnoozed, only
   * mail_data.accountId is filtered.
   */
  public override fun observeSnoozedWithUntil(accountId: String): Flow<List<SnoozedMailData>> {
    val _sql: String =
        """
            SELECT mail_data.*, s.snoozeUntil AS snoozeUntil
           FROM mail_data
           JOIN core_snooze_message sm ON sm.messageId = mail_data.id
           JOIN core_snooze s ON s.id = sm.snoozeId
           WHERE mail_data.accountId = ?
           ORDER BY mail_data.receivedAt DESC
        """.trimIndent()
    // This query reads all three tables, so all three are watched; a change to a wake time in
    // core_snooze alone also makes the Flow emit again.
    return createFlow(__db, false, arrayOf("mail_data", "core_snooze_message", "core_snooze")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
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
        // snoozeUntil comes from the alias s.snoozeUntil, not from mail_data;
        // getColumnIndexOrThrow finds it by that alias name.
        val _columnIndexOfSnoozeUntil: Int = getColumnIndexOrThrow(_stmt, "snoozeUntil")
        val _result: MutableList<SnoozedMailData> = mutableListOf()
        while (_stmt.step()) {
          val _item: SnoozedMailData
          val _tmpSnoozeUntil: Long
          // The wake time is read first because SnoozedMailData pairs it with the MailData that is
          // built below.
          _tmpSnoozeUntil = _stmt.getLong(_columnIndexOfSnoozeUntil)
          val _tmpData: MailData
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
          // Same ten-column CoreMessage mapping as in observeSnoozed; any change to the entity has
          // to be made in all three readers.
          _tmpMessage =
              CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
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
          _tmpInfo =
              CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
          _tmpData = MailData(_tmpMessage,_tmpInfo)
          // Wraps the message together with the wake time of the snooze this row came from.
          _item = SnoozedMailData(_tmpData,_tmpSnoozeUntil)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the account's messages that have at least one due snooze, newest first. A snooze is
   * due when snoozeUntil <= now: with now = 1000, a snooze at 1000 is due and one at 1001 is not.
   * Because the match uses IN, a message linked to several due snoozes still appears once. The
   * arguments true and false ask for a read-only connection with no transaction.
   */
  public override suspend fun dueMailData(accountId: String, now: Long): List<MailData> {
    val _sql: String =
        """
            SELECT * FROM mail_data
           WHERE accountId = ?
             AND id IN (
                SELECT sm.messageId FROM core_snooze_message sm
                JOIN core_snooze s ON sm.snoozeId = s.id
                WHERE s.accountId = ? AND s.snoozeUntil <= ?
             )
           ORDER BY receivedAt DESC
        """.trimIndent()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The account id is bound twice: position 1 filters mail_data and position 2 filters
        // core_snooze. Position 3 is the time limit, so the three bind calls must stay in
        // placeholder order.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, now)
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
        // Each row is mapped the same way as in observeSnoozed; an empty result gives an empty
        // list.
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
          _tmpMessage =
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
          val _tmpInfo: CoreMessageInfo
          _tmpInfo =
              CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
          _item = MailData(_tmpMessage,_tmpInfo)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always returns exactly one row, so the first branch gives the count, which is 0 when
   * the snooze has no links. The else branch only returns 0 if no row comes back at all.
   */
  public override suspend fun countMaps(snoozeId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM core_snooze_message WHERE snoozeId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, snoozeId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count arrives as a Long and is narrowed to Int.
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

  /**
   * Deletes the links of the given messages from every snooze and returns how many link rows went.
   * The snooze rows themselves stay; deleteEmptySnoozes can remove the ones that are left without
   * links.
   */
  public override suspend fun deleteMapsByMessageIds(messageIds: Collection<Long>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM core_snooze_message WHERE messageId IN (")
    val _inputSize: Int = messageIds.size
    // Appends one placeholder per id, so three ids give "IN (?,?,?)". The number of ids must stay
    // within SQLite's limit on bound parameters for a single statement.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in the collection's iteration order, starting at index 1 to match the
        // placeholders.
        for (_item: Long in messageIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        // Reads the number of rows changed by the DELETE that just ran on this connection; that
        // count is the method's result.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This override only adds a transaction around the base class body. The super call is needed
   * because calling snoozeInternal directly would re-enter this override and recurse. Whatever
   * inserts the base body makes commit or roll back as one unit.
   */
  public override suspend fun snoozeInternal(
    accountId: String,
    messageIds: Collection<Long>,
    untilMs: Long,
    createdAt: Long,
  ): Long {
    return performInTransactionSuspending(__db) {
      super@CoreSnoozeDao_Impl.snoozeInternal(accountId, messageIds, untilMs, createdAt)
    }
  }

  /**
   * Runs the base class's release steps in one transaction, so reading due mail and deleting
   * snoozes or links either all take effect or none do. It uses the same super call as
   * snoozeInternal to avoid recursion.
   */
  public override suspend fun releaseDueInternal(accountId: String, now: Long): List<MailData> {
    return performInTransactionSuspending(__db) {
      super@CoreSnoozeDao_Impl.releaseDueInternal(accountId, now)
    }
  }

  /**
   * Returns the earliest wake time that is strictly later than now. For snoozes at 500, 1500 and
   * 2000 with now = 1000, the result is 1500. A snooze at exactly now is left out because
   * dueMailData already treats it as due.
   */
  public override suspend fun nextDue(accountId: String, now: Long): Long? {
    val _sql: String =
        "SELECT MIN(snoozeUntil) FROM core_snooze WHERE accountId = ? AND snoozeUntil > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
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
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same snoozeUntil <= now test and account filter as dueMailData, so with the same now
   * it deletes exactly the snooze rows that query found due. The statement touches only
   * core_snooze.
   */
  public override suspend fun deleteDueSnoozes(accountId: String, now: Long) {
    val _sql: String = "DELETE FROM core_snooze WHERE accountId = ? AND snoozeUntil <= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes a single snooze by id; an id that matches no row changes nothing.
   */
  public override suspend fun deleteSnoozeRow(snoozeId: Long) {
    val _sql: String = "DELETE FROM core_snooze WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, snoozeId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every snooze that no link row refers to, for example after deleteMapsByMessageIds has
   * taken away its last message. DISTINCT does not change which rows match.
   */
  public override suspend fun deleteEmptySnoozes() {
    val _sql: String = "DELETE FROM core_snooze WHERE id NOT IN (SELECT DISTINCT snoozeId FROM core_snooze_message)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves every snooze of oldAccountId to newAccountId. Only core_snooze changes here; no other
   * table's accountId is updated by this statement.
   */
  public override suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
    val _sql: String = "UPDATE core_snooze SET accountId = ? WHERE accountId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The new id goes to position 1 (SET) and the old id to position 2 (WHERE); swapping them
        // would update the wrong rows.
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
   * Every column maps directly to Long, Int, String or Boolean in the readers above, so no type
   * converter classes are needed and the list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

package com.obralix.coremail.db.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.db.entity.MailData

/**
 * Each helper here prepares one statement on the given connection and binds arguments by position.
 * It maps every result row into a MailData that holds a CoreMessage and a CoreMessageInfo.
 */
public class CoreMessageDao_Impl : CoreMessageDao() {
/**
 * The helpers keep no state of their own. The connection and SQL come in as parameters, and each
 * call creates and closes its own statement.
 */
public companion object {
  /**
   * Maps every row of the caller's search SQL to a MailData. The SQL decides which rows qualify
   * and their order; this function only binds arguments in fixed positions and reads columns by
   * name.
   */
  private fun observeSearch(
  sql: String,
  accountId: String,
  folder: String,
  sender: String?,
  recipient: String?,
  ccQuery: String?,
  textQuery: String?,
  onlyUnread: Boolean,
  onlyFlagged: Boolean,
  onlyAttachments: Boolean,
  connection: SQLiteConnection
): List<MailData> {
    // The statement is prepared before the try block, so a prepare failure throws with nothing to
    // close. Once it is prepared, the finally block closes it on both return and exception.
    val _stmt: SQLiteStatement = connection.prepare(sql)
    val _result: MutableList<MailData> = mutableListOf()
    try {
      // Indexes are 1-based, as SQLite requires. accountId and folder always take slots 1 and 2
      // and are never bound as NULL.
      var _argIndex = 1
      _stmt.bindText(_argIndex, accountId)
      _argIndex = 2
      _stmt.bindText(_argIndex, folder)
      _argIndex = 3
      // Sender fills two consecutive slots, 3 and 4, so the SQL text must use it twice in that
      // order. A null sender binds SQL NULL to both slots.
      if (sender == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, sender)
      }
      _argIndex = 4
      val _tmpSender: String? = sender
      if (_tmpSender == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpSender)
      }
      _argIndex = 5
      // Recipient fills four slots, 5 through 8, and ccQuery fills slots 9 and 10. Adding or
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
      if (ccQuery == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, ccQuery)
      }
      _argIndex = 10
      val _tmpCcQuery: String? = ccQuery
      if (_tmpCcQuery == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpCcQuery)
      }
      _argIndex = 11
      // The text query fills six slots, 11 through 16, all with the same value or all with NULL.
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
      // The three switches bind as 1 or 0 in slots 17 to 19, so the SQL must hold exactly 19
      // placeholders in this order.
      _stmt.bindLong(_argIndex, if (onlyUnread) 1L else 0L)
      _argIndex = 18
      _stmt.bindLong(_argIndex, if (onlyFlagged) 1L else 0L)
      _argIndex = 19
      _stmt.bindLong(_argIndex, if (onlyAttachments) 1L else 0L)
      // Column positions are looked up once by name, before stepping. getColumnIndexOrThrow throws
      // if the result leaves out any of these 24 names, so a narrower SELECT fails here instead of
      // producing partial rows.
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
      // step returns false after the last row. The list gets one new MailData per row, in the
      // order the SQL returns them.
      while (_stmt.step()) {
        val _tmpId: Long
        // Columns behind non-null Kotlin types are read without an isNull check. Only nullable
        // fields go through the NULL test.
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
        // Flags and status are read as 64-bit integers but kept as Int. toInt keeps only the low
        // 32 bits, so a stored value outside the Int range wraps instead of failing.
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
        // The first ten columns build the CoreMessage and the other fourteen build the
        // CoreMessageInfo. Arguments are passed by position, so their order must match each
        // constructor's parameter order.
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
        // Any nonzero stored value counts as having an attachment. For example, 1 or 2 become
        // true, and only 0 becomes false.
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
        _result.add(MailData(_tmp,_tmp_2))
      }
      // The result is an empty list when no row matches. The finally block still closes the
      // statement after the list is built.
      return _result
    } finally {
      _stmt.close()
    }
}

  /**
   * Uses the same row mapping as observeSearch but binds only accountId and folder. The SQL must
   * therefore use exactly two placeholders, in that order.
   */
  private fun observeThread(
  sql: String,
  accountId: String,
  folder: String,
  connection: SQLiteConnection
): List<MailData> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    val _result: MutableList<MailData> = mutableListOf()
    try {
      var _argIndex = 1
      _stmt.bindText(_argIndex, accountId)
      _argIndex = 2
      _stmt.bindText(_argIndex, folder)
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
): List<MailData> = rowsByHeaderContaining("SELECT * FROM core_message WHERE accountId = ? AND folder = ? AND uid > 0 AND status > 0 AND instr(msgHeaderId, ?) > 0",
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
   * Binds accountId, folder, limit and offset to slots 1 to 4, so the SQL must place the LIMIT
   * placeholder before the OFFSET one. In SQLite a negative limit means no limit.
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
      // Limit and offset are widened from Int to Long for binding. For example, limit 50 with
      // offset 100 skips the first 100 rows and returns at most the next 50, in whatever order the
      // SQL sets.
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
        _result.add(MailData(_tmp,_tmp_2))
      }
      return _result
    } finally {
      _stmt.close()
    }
}
}
}

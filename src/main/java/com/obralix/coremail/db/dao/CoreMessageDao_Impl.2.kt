package com.obralix.coremail.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.db.entity.CoreMessagePending
import com.obralix.coremail.db.entity.MailData

/**
 * The suppressions cover the casts in the query helpers and their underscore-prefixed local names,
 * such as _stmt and _argIndex.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CoreMessageDao_Impl(
  __db: RoomDatabase,
) : CoreMessageDao() {
  /**
   * Every helper takes an open SQLiteConnection and prepares, steps and closes its own statement.
   * None of them opens or ends a transaction, so the caller decides the transaction scope.
   */
  public companion object {
    /**
     * Binds accountId, folder and uid to placeholders 1, 2 and 3 in that order, so _sql must list
     * its three parameters in exactly that order. Only the first row is read; any further matches
     * are ignored, and no match gives null.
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
          // Columns are found by name, not position, so _sql may select them in any order. It must
          // return every one of these ten names, though, or the lookup throws before any row is
          // read.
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
            // Text columns without an isNull check are treated as always holding a value. A NULL
            // in accountId, folder or msgHeaderId does not become a Kotlin null here.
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
            // Integers come back as 64-bit and are narrowed with toInt(), which keeps only the low
            // 32 bits. For example, a stored 0x1_0000_0005 reads back as 5. The same narrowing
            // applies to status.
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
          // Runs on success, on the null branch and on any exception, so the prepared statement is
          // released on every path.
          _stmt.close()
        }
      } catch (__ex: Throwable) {
        // Every failure, including one from a missing column, leaves this helper only through this
        // rethrow call.
        throw rethrow<Throwable>(__ex)
      }
    }

    /**
     * Looks up one row by id and splits its columns into two objects: the ten CoreMessage columns
     * and the fourteen CoreMessageInfo columns. _sql must expose all twenty-four names, and its
     * single placeholder takes id.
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
          // Only the first row is used, exactly as in getByUidQuery.
          val _result: MailData?
          if (_stmt.step()) {
            // The CoreMessage half is read the same way as in getByUidQuery, including the isNull
            // checks for modSeq and bccAddr.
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
            // msgId is read as non-null, while the header-style fields after it are nullable and
            // each checked with isNull.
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
            // sentAt and receivedAt are read without a NULL check, so a NULL in either of them
            // becomes 0.
            val _tmpSentAt: Long
            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
            val _tmpReceivedAt: Long
            _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
            val _tmpHasAttachment: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
            // Any non-zero stored value counts as true. Both 1 and 2 give true, and only 0 gives
            // false.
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
            _result = MailData(_tmpMessage,_tmpInfo)
          } else {
            _result = null
          }
          _result
        } finally {
          _stmt.close()
        }
      } catch (__ex: Throwable) {
        throw rethrow<Throwable>(__ex)
      }
    }

    /**
     * Binds each element of newUids to consecutive placeholders starting at 1, in the collection's
     * iteration order. _sql must therefore contain exactly newUids.size placeholders. A duplicate
     * uid is bound twice, and an empty collection binds nothing.
     */
    private fun findAllInOtherFolderQuery(
      _sql: String,
      newUids: Collection<Long>,
      __connection: SQLiteConnection,
    ): List<MailData> {
      return try {
        val _stmt: SQLiteStatement = __connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          // SQLite limits how many host parameters one statement may hold, so a very large newUids
          // needs a statement with that many placeholders, and preparing such a statement can
          // fail.
          for (_item: Long in newUids) {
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
          // With no matching rows the result is an empty list, never null.
          val _result: MutableList<MailData> = mutableListOf()
          // Every matching row is turned into a MailData and held in memory until the whole result
          // has been read.
          while (_stmt.step()) {
            val _item_1: MailData
            val _tmpMessage: CoreMessage
            val _tmpId: Long
            // Row mapping matches getMailDataByIdQuery field for field, so a schema change has to
            // be made in both places.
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
        throw rethrow<Throwable>(__ex)
      }
    }

    /**
     * Same column set and mapping as getByUidQuery, but keyed by a single id bound at placeholder
     * 1.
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
        throw rethrow<Throwable>(__ex)
      }
    }

    /**
     * Reads one core_message_pending-shaped row by id, and returns null when none matches. Only
     * bccAddr is nullable here. sourceMessageId and createdAt are read directly as Long, and flags
     * and status are narrowed to Int.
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
            // With no isNull check, a NULL sourceMessageId would read as 0.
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
        throw rethrow<Throwable>(__ex)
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
      // The statement has five placeholders in the order flags, accountId, folder, uid, flags,
      // while flags is passed once. The helper therefore has to bind flags at both 1 and 5,
      // otherwise the != guard compares against an unbound parameter. The embedded newline and
      // spaces only affect formatting inside the SQL text.
      return setFlagsByUidQuery("UPDATE core_message SET flags = ?\n           WHERE accountId = ? AND folder = ? AND uid = ? AND flags != ?",
        flags, accountId, folder, uid, __connection)
    }

    /**
     * The placeholders are flags and then id. If no pending row has that id, the UPDATE simply
     * changes nothing and raises no error, and since the return type is Unit the caller cannot
     * tell that case apart.
     */
    @JvmStatic
    public fun runSetPendingFlags(
      flags: Int,
      id: Long,
      __connection: SQLiteConnection,
    ): Unit {
      return setPendingFlagsQuery("UPDATE core_message_pending SET flags = ? WHERE id = ?", flags, id, __connection)
    }
  }
}

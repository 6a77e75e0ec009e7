/*
 * Loads pages of mail rows for a paged list. Room's LimitOffsetPagingSource builds a LIMIT/OFFSET
 * query for each page and hands it to convertRows. convertRows runs that query on a database
 * connection and turns each result row into a MailData that pairs a CoreMessage with a
 * CoreMessageInfo. Column positions are looked up by name once per page, and every row is then
 * read through those positions. The tables passed to the constructor go to the base class, which
 * watches them so the source is invalidated and reloaded when they change.
 */
package com.obralix.coremail.db.dao

import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.db.entity.MailData

/**
 * The query, database and table names go straight to LimitOffsetPagingSource. daoImpl is kept only
 * for its __db handle, which convertRows uses to open its connection.
 */
internal class CoreMessagePagingSource(
    query: RoomRawQuery,
    private val daoImpl: CoreMessageDao_Impl,
    db: RoomDatabase,
    vararg tables: String
) : LimitOffsetPagingSource<MailData>(query, db, *tables) {
    /**
     * The base class calls this once per page load, after it has added the limit and offset to the
     * query. It returns the rows in the order the query yields them, so any sort order must come
     * from the query passed to the constructor. If the page is empty, it returns an empty list.
     */
    override suspend fun convertRows(
        limitOffsetQuery: RoomRawQuery,
        itemCount: Int,
    ): List<MailData> {
        // The flags after the database are read-only true and in-transaction false. The block
        // therefore runs on a reader connection without opening a transaction, and the suspend
        // call waits for the list that the lambda builds.
        return performSuspending(
            daoImpl.__db,
            true,
            false,
            { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
                // Binding must happen before the first step(), or the statement would run with
                // unbound parameters. The binding function carries over the arguments of the
                // original query, and the base class's limit and offset travel with it.
                limitOffsetQuery.getBindingFunction().invoke(_stmt)
                // The try/finally closes the statement even when a column lookup or a read throws.
                // The exception then passes up through performSuspending to the paging machinery.
                try {
                    // Each lookup throws if the query does not return a column of that name. A
                    // query that selects fewer columns fails before any row is read, rather than
                    // reading data from the wrong positions.
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                    val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                    val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
                    val _columnIndexOfUidValidity: Int =
                        getColumnIndexOrThrow(_stmt, "uidValidity")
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
                    val _columnIndexOfHasAttachment: Int =
                        getColumnIndexOrThrow(_stmt, "hasAttachment")
                    val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
                    val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
                    val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
                    val _columnIndexOfReferencesHeader: Int =
                        getColumnIndexOrThrow(_stmt, "referencesHeader")
                    val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "threadKey")
                    val _result: MutableList<MailData> = mutableListOf()
                    // step() moves to the next row and returns false after the last one. Each pass
                    // reads exactly one row and adds exactly one MailData.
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
                        // modSeq may be NULL in the database, so it is checked with isNull before
                        // reading. Calling getLong on a NULL cell would give 0 instead of null.
                        val _tmpModSeq: Long?
                        if (_stmt.isNull(_columnIndexOfModSeq)) {
                            _tmpModSeq = null
                        } else {
                            _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
                        }
                        val _tmpFlags: Int
                        // SQLite stores integers as 64-bit values, so flags is read as a Long and
                        // narrowed to Int. The status column further down is read the same way.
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
                        // The ten columns from id to status fill a CoreMessage, passed in
                        // constructor order. A change to that constructor's parameter order must
                        // be matched here.
                        val _tmpCoreMessage: CoreMessage =
                            CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                        // msgId is read without a null check, as are the text columns accountId,
                        // folder and msgHeaderId above. These columns are expected to hold a value
                        // in every row.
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
                        // The boolean is stored as an integer: 0 becomes false and any other value
                        // becomes true. For example, a stored 1 or 2 both read as true.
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
                        // The remaining fourteen columns, from msgId to threadKey, fill a
                        // CoreMessageInfo in constructor order. Of these, sentAt, receivedAt,
                        // hasAttachment and sizeBytes are read without a null check.
                        val _tmpCoreMessageInfo: CoreMessageInfo =
                            CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
                        // Each row yields one MailData holding the two objects built from that
                        // same row. Neither object is shared between rows.
                        _item =
                            MailData(_tmpCoreMessage,_tmpCoreMessageInfo)
                        _result.add(_item)
                    }
                    // The filled list is the value of the try block, so it becomes the lambda's
                    // result and the return value of convertRows.
                    _result
                } finally {
                    // The prepared statement belongs to this call alone. It is closed here before
                    // the connection goes back to Room.
                    _stmt.close()
                }
            },
        )
    }

}

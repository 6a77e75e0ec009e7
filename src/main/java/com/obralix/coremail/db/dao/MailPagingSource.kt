/*
 * Turns each page of a paged mail query into a list of MailData, one per row, each pairing a
 * CoreMessage with its CoreMessageInfo. LimitOffsetPagingSource adds LIMIT and OFFSET to the
 * caller's query, invalidates the source when the listed tables change, and calls convertRows for
 * every page. The row mapping is identical to MailPagingSearchSource's, so a column that is added,
 * renamed or retyped must be changed in both. Columns are resolved by name before the loop and
 * then read row by row, with a null check on every nullable column.
 */
package com.obralix.coremail.db.dao

/**
 * Every column name that convertRows looks up must be present in the query's result. If one is
 * missing, the page load throws instead of producing rows with gaps. tables lists what the base
 * class watches for changes.
 */
class MailPagingSource(query: androidx.room.RoomRawQuery, impl: com.obralix.coremail.db.dao.CoreMessageDao_Impl, database: androidx.room.RoomDatabase, vararg tables: kotlin.String) : androidx.room.paging.LimitOffsetPagingSource<com.obralix.coremail.db.entity.MailData>(query, database, *tables) {
    /**
     * Used only to reach the DAO's database handle when a page is read.
     */
    private val dao: com.obralix.coremail.db.dao.CoreMessageDao_Impl = impl

    /**
     * Called by the base class once per page load. The query it receives already carries that
     * page's LIMIT and OFFSET, so the result never exceeds the page size.
     */
    protected override suspend fun convertRows(limitOffsetQuery: androidx.room.RoomRawQuery, itemCount: kotlin.Int): kotlin.collections.List<com.obralix.coremail.db.entity.MailData> {
        // Executes the block as read-only work on a connection from the DAO's database, outside
        // any transaction, and suspends rather than blocking the calling thread.
        return androidx.room.util.performSuspending(dao.__db, true, false, { _connection: androidx.sqlite.SQLiteConnection ->
            val _stmt: androidx.sqlite.SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
            // Binds the caller's arguments plus the page limit and offset. It must run after
            // prepare and before the first step.
            limitOffsetQuery.getBindingFunction().invoke(_stmt)
            // The finally block closes the statement whether the rows map cleanly or an exception
            // escapes, such as a missing column name.
            try {
                // Each name is resolved to a position once per page instead of once per row. The
                // SELECT may list these columns in any order.
                val _columnIndexOfId: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfUid: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "uid")
                val _columnIndexOfUidValidity: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfModSeq: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "modSeq")
                val _columnIndexOfFlags: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfMsgHeaderId: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfStatus: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "status")
                // The columns from here on describe the message headers and go into
                // CoreMessageInfo.
                val _columnIndexOfMsgId: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "msgId")
                val _columnIndexOfGmailLabels: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "gmailLabels")
                val _columnIndexOfSubject: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "subject")
                val _columnIndexOfFromAddr: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "fromAddr")
                val _columnIndexOfToAddr: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "toAddr")
                val _columnIndexOfCcAddr: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "ccAddr")
                val _columnIndexOfSentAt: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "sentAt")
                val _columnIndexOfReceivedAt: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "receivedAt")
                val _columnIndexOfHasAttachment: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "hasAttachment")
                val _columnIndexOfSizeBytes: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "sizeBytes")
                val _columnIndexOfSnippet: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "snippet")
                val _columnIndexOfInReplyTo: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "inReplyTo")
                val _columnIndexOfReferencesHeader: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "referencesHeader")
                val _columnIndexOfThreadKey: kotlin.Int = androidx.room.util.getColumnIndexOrThrow(_stmt, "threadKey")
                // The list keeps the query's row order, so sorting is decided only by the query's
                // ORDER BY.
                val _result: kotlin.collections.MutableList<com.obralix.coremail.db.entity.MailData> = kotlin.collections.mutableListOf()
                // step returns false after the last row. When the page is empty, the loop never
                // runs and an empty list is returned.
                while (_stmt.step()) {
                    val _tmpMessage: com.obralix.coremail.db.entity.CoreMessage
                    val _tmpId: kotlin.Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAccountId: kotlin.String
                    _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                    val _tmpFolder: kotlin.String
                    _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                    val _tmpUid: kotlin.Long
                    _tmpUid = _stmt.getLong(_columnIndexOfUid)
                    val _tmpUidValidity: kotlin.Long
                    _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
                    val _tmpModSeq: kotlin.Long?
                    if (_stmt.isNull(_columnIndexOfModSeq)) {
                        _tmpModSeq = null
                    } else {
                        _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
                    }
                    val _tmpFlags: kotlin.Int
                    // Read as a 64-bit value and cut down to Int, keeping only the low 32 bits.
                    // Flags written by the adapters come from an Int, so nothing is lost.
                    _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                    val _tmpBccAddr: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfBccAddr)) {
                        _tmpBccAddr = null
                    } else {
                        _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                    }
                    val _tmpMsgHeaderId: kotlin.String
                    // No null check is made here or for msgId below, so the query must always
                    // supply text for these columns.
                    _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                    val _tmpStatus: kotlin.Int
                    _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                    // Positional arguments in CoreMessage constructor order. This matches the bind
                    // order used by the insert and update adapters.
                    _tmpMessage = com.obralix.coremail.db.entity.CoreMessage(_tmpId, _tmpAccountId, _tmpFolder, _tmpUid, _tmpUidValidity, _tmpModSeq, _tmpFlags, _tmpBccAddr, _tmpMsgHeaderId, _tmpStatus)
                    val _tmpInfo: com.obralix.coremail.db.entity.CoreMessageInfo
                    val _tmpMsgId_1: kotlin.String
                    _tmpMsgId_1 = _stmt.getText(_columnIndexOfMsgId)
                    val _tmpGmailLabels: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfGmailLabels)) {
                        _tmpGmailLabels = null
                    } else {
                        _tmpGmailLabels = _stmt.getText(_columnIndexOfGmailLabels)
                    }
                    val _tmpSubject: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfSubject)) {
                        _tmpSubject = null
                    } else {
                        _tmpSubject = _stmt.getText(_columnIndexOfSubject)
                    }
                    val _tmpFromAddr: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfFromAddr)) {
                        _tmpFromAddr = null
                    } else {
                        _tmpFromAddr = _stmt.getText(_columnIndexOfFromAddr)
                    }
                    val _tmpToAddr: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfToAddr)) {
                        _tmpToAddr = null
                    } else {
                        _tmpToAddr = _stmt.getText(_columnIndexOfToAddr)
                    }
                    val _tmpCcAddr: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfCcAddr)) {
                        _tmpCcAddr = null
                    } else {
                        _tmpCcAddr = _stmt.getText(_columnIndexOfCcAddr)
                    }
                    val _tmpSentAt: kotlin.Long
                    _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
                    val _tmpReceivedAt: kotlin.Long
                    _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
                    val _tmp: kotlin.Int
                    // hasAttachment is kept as an integer. Any nonzero value becomes true, so 1
                    // and 5 both map to true and only 0 maps to false.
                    _tmp = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
                    val _tmpHasAttachment: kotlin.Boolean
                    _tmpHasAttachment = _tmp != 0
                    val _tmpSizeBytes: kotlin.Long
                    _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
                    val _tmpSnippet: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfSnippet)) {
                        _tmpSnippet = null
                    } else {
                        _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
                    }
                    val _tmpInReplyTo: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfInReplyTo)) {
                        _tmpInReplyTo = null
                    } else {
                        _tmpInReplyTo = _stmt.getText(_columnIndexOfInReplyTo)
                    }
                    val _tmpReferencesHeader: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfReferencesHeader)) {
                        _tmpReferencesHeader = null
                    } else {
                        _tmpReferencesHeader = _stmt.getText(_columnIndexOfReferencesHeader)
                    }
                    val _tmpThreadKey: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfThreadKey)) {
                        _tmpThreadKey = null
                    } else {
                        _tmpThreadKey = _stmt.getText(_columnIndexOfThreadKey)
                    }
                    // Fourteen positional arguments in CoreMessageInfo constructor order. Several
                    // neighbours share the type String?, so a swap such as fromAddr with toAddr
                    // would compile and silently mislabel the data.
                    _tmpInfo = com.obralix.coremail.db.entity.CoreMessageInfo(_tmpMsgId_1, _tmpGmailLabels, _tmpSubject, _tmpFromAddr, _tmpToAddr, _tmpCcAddr, _tmpSentAt, _tmpReceivedAt, _tmpHasAttachment, _tmpSizeBytes, _tmpSnippet, _tmpInReplyTo, _tmpReferencesHeader, _tmpThreadKey)
                    // Each row produces exactly one MailData.
                    _result.add(com.obralix.coremail.db.entity.MailData(_tmpMessage, _tmpInfo))
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }
}

/*
 * Loads one page of mail rows at a time for a paged list and turns each result row into a MailData
 * that pairs the stored message record with its header details. The LimitOffsetPagingSource base
 * class wraps the supplied query with LIMIT and OFFSET, watches the listed tables so the source is
 * invalidated when they change, and calls convertRows for every page it loads. convertRows reads
 * through the DAO's database handle and resolves every column by name once. It then builds one
 * CoreMessage and one CoreMessageInfo per row and pairs them.
 */
package com.obralix.coremail.db.dao

/**
 * The query must return every column that convertRows looks up by name, both the message columns
 * and the header columns. A missing one makes the page load throw rather than return a partial
 * row. tables names the tables whose changes invalidate this source.
 */
class MailPagingSearchSource(query: androidx.room.RoomRawQuery, impl: com.obralix.coremail.db.dao.CoreMessageDao_Impl, database: androidx.room.RoomDatabase, vararg tables: kotlin.String) : androidx.room.paging.LimitOffsetPagingSource<com.obralix.coremail.db.entity.MailData>(query, database, *tables) {
    /**
     * Kept only to reach the DAO's database handle inside convertRows.
     */
    private val dao: com.obralix.coremail.db.dao.CoreMessageDao_Impl = impl

    /**
     * Runs once per page. limitOffsetQuery is the base query already wrapped with this page's
     * LIMIT and OFFSET, so the returned list holds at most that many rows.
     */
    protected override suspend fun convertRows(limitOffsetQuery: androidx.room.RoomRawQuery, itemCount: kotlin.Int): kotlin.collections.List<com.obralix.coremail.db.entity.MailData> {
        // Runs the block on a connection from the DAO's database as read-only work outside a
        // transaction, and suspends the caller instead of blocking its thread.
        return androidx.room.util.performSuspending(dao.__db, true, false, { _connection: androidx.sqlite.SQLiteConnection ->
            val _stmt: androidx.sqlite.SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
            // Binds the query's own arguments plus the page limit and offset. This must happen
            // after prepare and before the first step.
            limitOffsetQuery.getBindingFunction().invoke(_stmt)
            // The finally block releases the prepared statement whether mapping succeeds or
            // throws, for example on a missing column.
            try {
                // Each index is looked up by column name once, before the loop. The order of
                // columns in the SELECT therefore does not matter, but every name here must appear
                // in the result set.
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
                // From here on the columns feed CoreMessageInfo rather than CoreMessage.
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
                // Rows are appended in the order the query returns them, so page ordering comes
                // entirely from the query's ORDER BY.
                val _result: kotlin.collections.MutableList<com.obralix.coremail.db.entity.MailData> = kotlin.collections.mutableListOf()
                // step returns false after the last row and ends the loop. A page with no rows
                // skips the loop and returns an empty list.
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
                    // The value is stored as a 64-bit integer and narrowed to Int, so only the low
                    // 32 bits survive. Values written through the adapters come from an Int, so
                    // they round-trip unchanged.
                    _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                    val _tmpBccAddr: kotlin.String?
                    if (_stmt.isNull(_columnIndexOfBccAddr)) {
                        _tmpBccAddr = null
                    } else {
                        _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                    }
                    val _tmpMsgHeaderId: kotlin.String
                    // Read without a null check, as is msgId below, so these columns must hold a
                    // value in every row the query returns.
                    _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                    val _tmpStatus: kotlin.Int
                    _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                    // The arguments are positional and must follow the CoreMessage constructor
                    // order, which is the same order the insert and update adapters bind.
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
                    // hasAttachment is stored as an integer and any nonzero value maps to true.
                    // For example, 1 and 2 both give true, and only 0 gives false.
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
                    // Takes fourteen positional arguments in CoreMessageInfo constructor order.
                    // Swapping two String? columns such as toAddr and ccAddr would still compile
                    // and would silently mix the fields.
                    _tmpInfo = com.obralix.coremail.db.entity.CoreMessageInfo(_tmpMsgId_1, _tmpGmailLabels, _tmpSubject, _tmpFromAddr, _tmpToAddr, _tmpCcAddr, _tmpSentAt, _tmpReceivedAt, _tmpHasAttachment, _tmpSizeBytes, _tmpSnippet, _tmpInReplyTo, _tmpReferencesHeader, _tmpThreadKey)
                    // Each row yields exactly one MailData.
                    _result.add(com.obralix.coremail.db.entity.MailData(_tmpMessage, _tmpInfo))
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }
}

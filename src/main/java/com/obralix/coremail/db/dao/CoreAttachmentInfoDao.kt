/*
 * Declares the queries over core_attachment_info, where each row describes one attachment part of
 * a message and is found by message id together with a part id or a content id. The abstract
 * methods get their bodies from the Room implementation class. funcs gives a lazily created Func
 * that passes each call through unchanged.
 */
package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.obralix.coremail.db.entity.CoreAttachmentInfo

@Dao
abstract class CoreAttachmentInfoDao : DaoFunctions<CoreAttachmentInfoDao.Func> {
    override val funcs: Func by lazy { Func() }

    /**
     * partId is compared as text, so "1.10" sorts before "1.2".
     */
    @Query("SELECT * FROM core_attachment_info WHERE messageId = :messageId ORDER BY partId")
    abstract suspend fun listForMessage(messageId: String): List<CoreAttachmentInfo>

    @Query("SELECT * FROM core_attachment_info WHERE messageId = :messageId AND partId = :partId LIMIT 1")
    abstract suspend fun get(messageId: String, partId: String): CoreAttachmentInfo?

    @Query("SELECT * FROM core_attachment_info WHERE messageId = :messageId AND cid = :cid LIMIT 1")
    abstract suspend fun getByCid(messageId: String, cid: String): CoreAttachmentInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertAll(items: List<CoreAttachmentInfo>)

    /**
     * Removes every part row of the message; on a message with no rows it does nothing.
     */
    @Query("DELETE FROM core_attachment_info WHERE messageId = :messageId")
    abstract suspend fun deleteForMessage(messageId: String)

    /**
     * Passing null clears localFile; if no row has this message and part, nothing changes and no
     * row is created.
     */
    @Query("UPDATE core_attachment_info SET localFile = :localFile WHERE messageId = :messageId AND partId = :partId")
    abstract suspend fun setLocalFile(messageId: String, partId: String, localFile: String?)

    /** Forwards every call to the Room implementation of this DAO. */
    inner class Func {
        private val room: CoreAttachmentInfoDao = this@CoreAttachmentInfoDao

        suspend fun deleteForMessage(messageId: String) {
            room.deleteForMessage(messageId)
        }

        suspend fun get(messageId: String, partId: String) = room.get(messageId, partId)

        // A row whose cid is NULL never matches, since cid = :cid is not true for NULL.
        suspend fun getByCid(messageId: String, cid: String) = room.getByCid(messageId, cid)

        suspend fun listForMessage(messageId: String) = room.listForMessage(messageId)

        suspend fun setLocalFile(messageId: String, partId: String, localFile: String?) {
            room.setLocalFile(messageId, partId, localFile)
        }

        // Each item replaces any clashing row in full, so a localFile set earlier by setLocalFile
        // is lost unless the item carries it again.
        suspend fun upsertAll(items: List<CoreAttachmentInfo>) {
            room.upsertAll(items)
        }
    }
}

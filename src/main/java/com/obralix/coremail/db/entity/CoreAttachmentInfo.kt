/*
 * Room entity holding attachment metadata per message part, with an optional local file path.
 */
package com.obralix.coremail.db.entity

import androidx.room.Entity

/**
 * The composite key allows one row per messageId and partId pair.
 */
@Entity(
    tableName = "onl_attachments",
    primaryKeys = ["messageId", "partId"])
data class CoreAttachmentInfo(
    val messageId : String,
    val partId: String,
    val cid: String?,
    val mimeType: String,
    val fileName: String,
    val sizeBytes: Long,
    val isInline: Boolean,
    val localFile: String?=null,
    val savedAt:Long = System.currentTimeMillis(),
)

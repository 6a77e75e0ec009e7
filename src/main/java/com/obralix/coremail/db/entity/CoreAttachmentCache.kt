/*
 * Room entity for a locally stored copy of a message part, keyed only by a generated id, so
 * nothing prevents several rows for the same account, message and part.
 */
package com.obralix.coremail.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "core_attachment_cache"
)
/**
 * id defaults to 0 so Room's autoGenerate assigns a fresh key on insert; both timestamps default
 * to construction time in epoch milliseconds.
 */
data class CoreAttachmentCache(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val accountId: String,
    val msgHeaderId: String,
    val partId: String,
    val cid: String? = null,             // Content-ID
    val mimeType: String,                // "image/png", "application/pdf"
    val fileName: String,
    val localPath: String,              // path on local storage
    val sizeBytes: Long,
    val isInline: Boolean = false,
    val pinned: Boolean = false,
    val fetchedAt: Long = System.currentTimeMillis(),
    val lastAccessAt: Long = System.currentTimeMillis()
)

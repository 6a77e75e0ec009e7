/*
 * Room entity for one queued outgoing message. It stores recipients, subject, HTML and plain
 * bodies, attachment and threading data, plus delivery bookkeeping in state, attempts, last
 * attempt time, last error and sent time. The indices cover lookups by account, by idempotency
 * key, and by account and state ordered by creation time. Multi-value fields are single strings
 * that default to empty rather than null.
 */
package com.obralix.coremail.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import unnamed.CoreError

/**
 * Outgoing-mail queue entry.
 *
 * [state] holds one of the `STATE_*` values.
 */
@Entity(
    tableName = "core_outbox",
    indices = [
        Index("account_id"),
        Index("idempotency_key"),
        Index(value = ["account_id", "state", "created_at"]),
    ],
)
/**
 * With autoGenerate, an id of 0 lets Room assign the key on insert. createdAt takes the clock time
 * when the object is built, not when the row is written.
 */
data class CoreOutboxItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "account_id") val accountId: String,
    @ColumnInfo(name = "to_addrs") val toAddrs: String,
    @ColumnInfo(name = "cc_addrs") val ccAddrs: String = "",
    @ColumnInfo(name = "bcc_addrs") val bccAddrs: String = "",
    val subject: String? = null,
    @ColumnInfo(name = "body_html") val bodyHtml: String? = null,
    @ColumnInfo(name = "body_plain") val bodyPlain: String? = null,
    @ColumnInfo(name = "attachment_paths") val attachmentPaths: String = "",
    @ColumnInfo(name = "inline_images") val inlineImages: String = "",
    @ColumnInfo(name = "remote_attachments") val remoteAttachments: String = "",
    @ColumnInfo(name = "delete_drafts_after_send") val deleteDraftsAfterSend: String = "",
    @ColumnInfo(name = "in_reply_to") val inReplyTo: String? = null,
    @ColumnInfo(name = "references_header") val referencesHeader: String? = null,
    val state: Int = STATE_PENDING,
    @ColumnInfo(name = "attempt_count") val attemptCount: Int = 0,
    /** Epoch-ms of the most recent send attempt; `0` = never attempted. */
    @ColumnInfo(name = "last_attempt_at") val lastAttemptAt: Long = 0,
    @ColumnInfo(name = "last_error") val lastError: CoreError? = null,
    @ColumnInfo(name = "idempotency_key") val idempotencyKey: String,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "sent_at") val sentAt: Long = 0,
) {
    // The state column stores these raw Ints, so renumbering them would change the meaning of rows
    // already saved.
    companion object {
        const val STATE_PENDING = 0
        const val STATE_SENDING = 1
        const val STATE_PREPARING = 2

        const val STATE_FAILED = -1
    }
}

package com.obralix.coremail.db.entity

/**
 * Header của thư, liên kết với [CoreMessage] qua [messageIdHeader].
 */
data class CoreMessageInfo(
    val messageIdHeader: String,
    val gmailLabels: String? = null,
    val subject: String?,
    val fromAddr: String?,
    val toAddr: String? = null,
    val ccAddr: String? = null,
    val sentAt: Long = 0L,
    val receivedAt: Long = 0L,
    val hasAttachment: Boolean = false,
    val sizeBytes: Long = 0L,
    val snippet: String? = null,
    val inReplyTo: String? = null,
    val referencesHeader: String? = null,
    val threadKey: String? = null
) {
    companion object {
        /** Giới hạn độ dài subject và JSON địa chỉ (to/cc). */
        const val MAX_SUBJECT_CHARS = 2000
        /**
         * 64 * 1024 = 65,536 characters for each to/cc address JSON, about 32 times the
         * 2,000-character subject limit.
         */
        const val MAX_ADDR_JSON_CHARS = 64 * 1024
    }
}

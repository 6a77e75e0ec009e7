/*
 * Pairs a message row with its info row and exposes their columns as read-through properties, so
 * callers read one flat object instead of two entities. Each getter delegates on every access, so
 * values always follow the wrapped objects, while the generated equals, hashCode and copy cover
 * only message and info.
 */
package com.obralix.coremail.db.entity

/**
 * Combined view of a [CoreMessage] and its [CoreMessageInfo].
 */
data class MailData(
    val message: CoreMessage,
    val info:    CoreMessageInfo
) {
    // ── From CoreMessage ──────────────────────────────────────────────────
    val id:           Long    get() = message.id
    val accountId:    String  get() = message.accountId
    val folder:       String  get() = message.folder
    val flags:        Int     get() = message.flags
    val status:       Int     get() = message.status
    val uid:          Long    get() = message.uid
    val uidValidity:  Long    get() = message.uidValidity
    val modSeq:       Long?   get() = message.modSeq
    /**
     * Bcc comes from the message row, unlike the other address fields, which come from info.
     */
    val bccAddr:      String? get() = message.bccAddr

    // ── From CoreMessageInfo ──────────────────────────────────────────────
    val subject:           String? get() = info.subject
    val fromAddr:          String? get() = info.fromAddr
    val toAddr:            String? get() = info.toAddr
    val ccAddr:            String? get() = info.ccAddr
    val snippet:           String? get() = info.snippet
    val receivedAt:        Long    get() = info.receivedAt
    val sentAt:            Long    get() = info.sentAt
    val sizeBytes:         Long    get() = info.sizeBytes
    val gmailLabels:       String? get() = info.gmailLabels
    val hasAttachment:     Boolean get() = info.hasAttachment
    val inReplyTo:         String? get() = info.inReplyTo
    val referencesHeader:  String? get() = info.referencesHeader
    /**
     * This is the only non-null string field read from info, so callers need no null check here.
     */
    val messageIdHeader:   String  get() = info.messageIdHeader
    val threadKey:         String? get() = info.threadKey
}

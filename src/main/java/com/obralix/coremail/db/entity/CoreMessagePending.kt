package com.obralix.coremail.db.entity

/**
 * Tác vụ mail đang chờ xử lý cho một thư.
 */
data class CoreMessagePending(
    val id: Long = 0L,
    val accountId: String,
    val folder: String,
    val msgHeaderId: String,
    val sourceMessageId: Long,
    val flags: Int = 0,
    val bccAddr: String? = null,
    val status: Int = 1,
    val createdAt: Long = System.currentTimeMillis()
)

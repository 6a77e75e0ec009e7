package com.obralix.coremail.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Metadata của một thư trong một folder IMAP.
 */
@Entity(tableName = "core_message")
data class CoreMessage(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val accountId: String,
    val folder: String,
    val uid: Long,
    val uidValidity: Long,
    val modSeq: Long? = null,
    val flags: Int = 0,
    val bccAddr: String? = null,
    val msgHeaderId: String,
    val status: Int = STATUS_NORMAL
) {
    companion object {
        const val STATUS_RECEIVING = 1
        const val STATUS_SEARCH = 2
        const val STATUS_SEARCH_LOCK = 3
        const val STATUS_RECEIVING_REAL = 4
        const val STATUS_REPLACING = 999
        /**
         * The default status is Int.MAX_VALUE, so it sorts above every other status code defined
         * here.
         */
        const val STATUS_NORMAL = Int.MAX_VALUE
    }
}

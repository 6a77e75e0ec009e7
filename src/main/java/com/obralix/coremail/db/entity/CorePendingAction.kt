/*
 * Stores one queued IMAP action per row, tied to a message by account, folder and UID, with an
 * integer type and lifecycle state taken from the companion constants. Each row keeps its attempt
 * count, last attempt time and last error, and composite indices on account plus state and on type
 * plus state let rows be selected by those pairs.
 */
package com.obralix.coremail.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Queue action IMAP — move/delete/mark-seen/toggle-flag.
 */
@Entity(
    tableName = "pending_action",
    indices = [
        Index("account_id"),
        Index("state"),
        Index("message_id"),
        Index(value = ["account_id", "state"]),
        Index(value = ["type", "state"])
    ]
)
/**
 * An id of 0 lets Room assign one on insert, while createdAt is fixed when the object is built,
 * not when it is stored.
 */
data class CorePendingAction(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "account_id") val accountId: String,
    @ColumnInfo(name = "message_id") val messageId: Long,
    @ColumnInfo(name = "folder") val folder: String,
    @ColumnInfo(name = "uid") val uid: Long,
    @ColumnInfo(name = "type") val type: Int,
    @ColumnInfo(name = "bool_value") val boolValue: Boolean? = null,
    @ColumnInfo(name = "target_folder") val targetFolder: String? = null,
    @ColumnInfo(name = "copied_to_target") val copiedToTarget: Boolean = false,
    @ColumnInfo(name = "state") val state: Int = STATE_PENDING,
    @ColumnInfo(name = "attempt_count") val attemptCount: Int = 0,
    @ColumnInfo(name = "last_attempt_at") val lastAttemptAt: Long = 0,
    @ColumnInfo(name = "last_error") val lastError: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
) {
    companion object {
        // Action types
        const val TYPE_COPY = 0
        const val TYPE_MOVE = 1
        const val TYPE_DELETE = 2
        const val TYPE_MARK_SEEN = 3
        const val TYPE_TOGGLE_FLAG = 4
        const val TYPE_DELETE_FORCE = 5
        /**
         * Matches both delete codes, so isDeleteType(5) is true and isDeleteType(1) is false.
         */
        fun isDeleteType(type: Int) = type == TYPE_DELETE || type == TYPE_DELETE_FORCE

        // Lifecycle states
        const val STATE_WAITING = 0
        /**
         * New rows start in this state by default, not at STATE_WAITING.
         */
        const val STATE_PENDING = 1
        const val STATE_IN_PROGRESS = 2
        const val STATE_DONE = 3
        const val STATE_FAILED = 4
    }
}

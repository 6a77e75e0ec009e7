package com.obralix.coremail.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "uid_state",
    primaryKeys = ["account_id", "folder"],
    indices = [Index("uid_validity")]
)
/**
 * One row per account and folder; the stored uid values only hold while uidValidity stays the
 * same.
 */
data class CoreUidState(
    @ColumnInfo(name = "account_id") val accountId: String,
    @ColumnInfo(name = "folder") val folder: String,
    @ColumnInfo(name = "uid_validity") val uidValidity: Long,
    @ColumnInfo(name = "uid_next") val uidNext: Long,
    @ColumnInfo(name = "last_uid_seen") val lastUidSeen: Long,
    @ColumnInfo(name = "highest_mod_seq") val highestModSeq: Long? = null,
    @ColumnInfo(name = "unread_count") val unreadCount: Int = 0,
    @ColumnInfo(name = "last_sync_at") val lastSyncAt: Long = 0,

    /**
     * Folder được đăng ký nhận noti. INBOX luôn = true.
     * Tất cả folder khác mặc định = false.
     */
    @ColumnInfo(name = "subscribed") var subscribed: Boolean = false,

    /**
     * Thời điểm quét tin bị bỏ lỡ lần cuối.
     */
    @ColumnInfo(name = "last_missed_check_at") val lastMissedCheckAt: Long? = null
) {
    /**
     * Runs on every construction, so "INBOX" is always subscribed whatever was passed; the name
     * match is case-sensitive.
     */
    init {
        if (folder == "INBOX") {
            subscribed = true
        }
    }
}

/*
 * Room row for one snooze, holding the account and its snoozeUntil time, indexed so rows can be
 * found by account or by that time; messages join it through snooze_message rows.
 */
package com.obralix.coremail.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Email ẩn tạm thời, hiện lại ở snoozeUntil.
 */
@Entity(
    tableName = "snooze",
    indices = [Index("account_id"), Index("snooze_until")]
)
data class CoreSnooze(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "account_id") val accountId: String,
    @ColumnInfo(name = "snooze_until") val snoozeUntil: Long,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)

/*
 * Join row linking one snooze to one message, and the composite primary key lets each pair exist
 * only once.
 */
package com.obralix.coremail.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Cascading foreign keys drop the link whenever either the snooze row or the message row is
 * deleted.
 */
@Entity(
    tableName = "snooze_message",
    primaryKeys = ["snooze_id", "message_id"],
    foreignKeys = [
        ForeignKey(CoreSnooze::class, ["id"], ["snooze_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(CoreMessage::class, ["id"], ["message_id"], onDelete = ForeignKey.CASCADE)
    ]
)
data class CoreSnoozeMessage(
    @ColumnInfo(name = "snooze_id") val snoozeId: Long,
    @ColumnInfo(name = "message_id") val messageId: Long
)

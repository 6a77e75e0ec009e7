package com.obralix.coremail.db.entity

import androidx.room.ColumnInfo

/**
 * This is not a table, and messageId here is a String, not a Long.
 */
data class FolderLatestStat(
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "uid") val uid: Long,
    @ColumnInfo(name = "message_id") val messageId: String
)

package com.obralix.coremail.db.entity

import androidx.room.ColumnInfo

/**
 * The newest message of a folder, as CoreFolderRowDao.latestMessage reads it.
 */
data class FolderLatestStat(
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "uid") val uid: Long,
    @ColumnInfo(name = "message_id") val messageId: String
)

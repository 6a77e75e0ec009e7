package com.obralix.coremail.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The generated id is the only key. The schema does not keep (accountId, name) unique.
 */
@Entity(tableName = "folders")
data class CoreFolderRow(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountId: String,
    val name: String,
    val type: String,
    val unreadCount: Int = 0,
    val totalCount: Int = 0,
    val uidValidity: Long = 0L,
    val uidNext: Long = 0L,
    val highestModSeq: Long? = null,
    /** Soft-delete flag. */
    val removed: Boolean = false,
    /** Last sync timestamp for this folder (epoch ms). Default 0 means "never synced". */
    val lastSyncAt: Long = 0L,
)

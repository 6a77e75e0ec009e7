/*
 * Room entity recording a blocked sender address for one account.
 */
package com.obralix.coremail.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Unique index keeps each address once per account, though different accounts may block the same
 * address.
 */
@Entity(
    tableName = "core_blacklist",
    indices = [Index(value = ["accountId", "senderEmail"], unique = true)]
)
data class CoreBlacklist(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val accountId: String,
    val senderEmail: String,
    val createdAt: Long
)

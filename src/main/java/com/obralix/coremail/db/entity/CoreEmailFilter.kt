/*
 * Defines a Room table of per-account mail filters, each storing a source folder (INBOX by
 * default), a target folder, a priority, an enabled flag and a blacklist flag.
 */
package com.obralix.coremail.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index on accountId then priority lets queries that select one account's filters
 * and sort them by priority use the index.
 */
@Entity(
    tableName = "email_filters",
    indices = [Index(value = ["accountId", "priority"])],
)
/**
 * An id of 0 lets Room generate the key on insert.
 */
data class CoreEmailFilter(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountId: String,
    val fromFolder: String = "INBOX",
    val targetFolder: String,
    val priority: Int = 0,
    val enabled: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    /** True when this filter is a hide-only blacklist entry. */
    val isBlacklist: Boolean = false,
)

package com.obralix.coremail.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * CoreMail account — chứa đầy đủ config để IMAP/SMTP connect.
 *
 * [id] = email address.
 */
@Entity(tableName = "core_accounts")
data class CoreAccount(
    @PrimaryKey val email: String,
    /**
     * Exact IMAP username for CONNECT/SMTP AUTH. Usually same as [email].
     */
    @ColumnInfo(name = "login_email") val loginEmail: String = email,
    @ColumnInfo(name = "display_name") val displayName: String? = null,
    val authType: String,
    val imapHost: String,
    val imapPort: Int,
    val imapSecurity: Int,
    val smtpHost: String,
    val smtpPort: Int,
    val smtpSecurity: Int,
    val supportsCondStore: Boolean = false,
    val isGmail: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val lastSyncAt: Long = 0L,
    val status: String = "AUTH_FAILED", // default to failed until verified
    /** Bitmask of per-account flags — currently only [FLAG_SMTP_DISABLED]. */
    val flags: Int = 0,
) {
    /**
     * Alias of the primary key, so changing an account's address creates a new row rather than
     * updating this one.
     */
    val id: String get() = email

    /** Microsoft OAuth2 account. */
    val isMicrosoft: Boolean get() = authType == "OUTLOOK_OAUTH"

    /** True when [FLAG_SMTP_DISABLED] is set in [flags]. */
    val isSmtpDisabled: Boolean get() = (flags and FLAG_SMTP_DISABLED) != 0

    /** True when the IMAP host is a Yandex server. */
    val isYandex: Boolean get() = imapHost.contains("yandex", ignoreCase = true)

    companion object {
        // Each flag is one bit stored in the flags column; add new flags as later shifts, such as
        // 1 shl 1, so stored values keep their meaning.
        const val FLAG_SMTP_DISABLED = 1 shl 0
    }
}

/*
 * Room query result that combines an embedded MailData row's columns with a snoozeUntil value; id
 * reads mail.id.
 */
package com.obralix.coremail.db.dao

import androidx.room.ColumnInfo
import androidx.room.Embedded
import com.obralix.coremail.db.entity.MailData

data class SnoozedMailData(
    @Embedded val mail: MailData,
    @ColumnInfo(name = "snoozeUntil") val snoozeUntil: Long
) {
    // Helper to easy access id
    val id: Long get() = mail.id
}

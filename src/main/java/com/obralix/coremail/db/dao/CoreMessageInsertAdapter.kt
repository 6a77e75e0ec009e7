/*
 * Writes a CoreMessage row into core_message by binding the ten entity fields to the ten
 * placeholders in column order. The nullable modSeq and bccAddr are bound as SQL NULL when absent.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter

import com.obralix.coremail.db.entity.CoreMessage

import androidx.sqlite.SQLiteStatement

/**
 * Insert adapter for CoreMessage
 */
internal class CoreMessageInsertAdapter : EntityInsertAdapter<CoreMessage>() {
  /**
   * nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id. INSERT OR IGNORE
   * skips a row that breaks a uniqueness constraint instead of failing, and the stored row stays
   * unchanged.
   */
  override fun createQuery(): String = "INSERT OR IGNORE INTO `core_message` (`id`,`accountId`,`folder`,`uid`,`uidValidity`,`modSeq`,`flags`,`bccAddr`,`msgHeaderId`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

  override fun bind(statement: SQLiteStatement, entity: CoreMessage) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.accountId)
    statement.bindText(3, entity.folder)
    statement.bindLong(4, entity.uid)
    statement.bindLong(5, entity.uidValidity)
    
    // modSeq - nullable
    val modSeq = entity.modSeq
    if (modSeq == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, modSeq)
    }
    
    statement.bindLong(7, entity.flags.toLong())
    
    // bccAddr - nullable
    val bccAddr = entity.bccAddr
    if (bccAddr == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, bccAddr)
    }
    
    statement.bindText(9, entity.msgHeaderId)
    statement.bindLong(10, entity.status.toLong())
  }
}

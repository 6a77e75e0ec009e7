/*
 * Writes a CoreMessagePending row into core_message_pending by binding nine entity fields in
 * column order. bccAddr is bound as NULL when it is absent.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter

import com.obralix.coremail.db.entity.CoreMessagePending

import androidx.sqlite.SQLiteStatement

/**
 * Insert adapter for CoreMessagePending
 */
internal class CoreMessagePendingInsertAdapter : EntityInsertAdapter<CoreMessagePending>() {
  /**
   * nullif turns an id of 0 into NULL, so a new row id is assigned. INSERT OR REPLACE removes any
   * row that conflicts on a uniqueness constraint and stores this one in its place.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `core_message_pending` (`id`,`accountId`,`folder`,`msgHeaderId`,`sourceMessageId`,`flags`,`bccAddr`,`status`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CoreMessagePending) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.accountId)
    statement.bindText(3, entity.folder)
    statement.bindText(4, entity.msgHeaderId)
    statement.bindLong(5, entity.sourceMessageId)
    statement.bindLong(6, entity.flags.toLong())
    val _tmpBccAddr: String? = entity.bccAddr
    if (_tmpBccAddr == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpBccAddr)
    }
    statement.bindLong(8, entity.status.toLong())
    statement.bindLong(9, entity.createdAt)
  }
}

/*
 * Overwrites an existing core_message row with every field of a CoreMessage and finds the row by
 * id. It binds the same ten columns in the same order as the insert adapter, then binds the id
 * again for the WHERE clause.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter

import com.obralix.coremail.db.entity.CoreMessage

import androidx.sqlite.SQLiteStatement

/**
 * Update adapter for CoreMessage
 */
internal class CoreMessageUpdateAdapter : EntityDeleteOrUpdateAdapter<CoreMessage>() {
  /**
   * UPDATE OR ABORT makes a constraint violation fail the statement and undo its changes. An id
   * with no matching row updates nothing.
   */
  override fun createQuery(): String = "UPDATE OR ABORT `core_message` SET `id` = ?,`accountId` = ?,`folder` = ?,`uid` = ?,`uidValidity` = ?,`modSeq` = ?,`flags` = ?,`bccAddr` = ?,`msgHeaderId` = ?,`status` = ? WHERE `id` = ?"

  override fun bind(statement: SQLiteStatement, entity: CoreMessage) {
    // The id is also written into SET. Because the WHERE clause matches the same value, the
    // primary key stays as it was.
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
    statement.bindLong(11, entity.id) // WHERE clause
  }
}

/*
 * Pairs an id with a uid, both Long, compared by value.
 */
package com.obralix.coremail.db.dao

data class MessageIdUid(
    val id: Long,
    val uid: Long,
)

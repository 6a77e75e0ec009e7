/*
 * Pairs a folder name with a Long uid, compared by value.
 */
package com.obralix.coremail.db.dao

data class MessageLocation(val folder: String, val uid: Long)

/*
 * Holds one Long and one String, with value-based equality and copy.
 */
package com.obralix.coremail.db.dao

data class LongString(val l0: Long, val s1: String)

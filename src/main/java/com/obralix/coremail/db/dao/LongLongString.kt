/*
 * Holds two Long values and one String, compared by value.
 */
package com.obralix.coremail.db.dao

data class LongLongString(val l0: Long, val l1: Long, val s2: String)

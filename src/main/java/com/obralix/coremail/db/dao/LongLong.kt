/*
 * Holds two Long values, with value-based equality and copy.
 */
package com.obralix.coremail.db.dao

data class LongLong(val l0: Long, val l1: Long)

/*
 * Pairs two strings, s1 and s2, into one value with data-class structural equality.
 */
package com.obralix.coremail.db.dao

data class StringString(val s1: String, val s2: String)

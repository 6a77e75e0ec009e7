/*
 * Escapes backslash first, then % and _, for LIKE with backslash as escape character, so a_b
 * becomes a\_b.
 */
package com.obralix.coremail.db.dao

fun escapeLikeWildcards(text: String): String =
    text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

@JvmName("escapeLikeWildcardsOf")
fun String.escapeLikeWildcards(): String = escapeLikeWildcards(this)

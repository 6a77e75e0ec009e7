/*
 * Holds an email with an optional signature and auto-BCC text, both null by default.
 */
package com.obralix.coremail.db.entity

data class CoreAccountExtends(
    val email: String,
    val signature: String? = null,
    val autoBcc: String? = null,
)

package com.obralix.coremail.db.entity

data class CoreAddress(
    val email: String,
    val name: String? = null,
    /** Id of the account this address belongs to. */
    val accountId: String = ""
) {
    /**
     * Name "Ann" gives "Ann <a@b>"; a null or blank name gives "a@b"; nothing is escaped.
     */
    fun formatted(): String = if (!name.isNullOrBlank()) "$name <$email>" else email
}

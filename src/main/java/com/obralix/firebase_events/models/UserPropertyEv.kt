/*
 * Immutable pair of strings, compared by value, with generated copy and toString.
 */
package com.obralix.firebase_events.models

data class UserPropertyEv(
    val userPropertyName: String,
    val property: String
)

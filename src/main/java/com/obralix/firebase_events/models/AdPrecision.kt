/*
 * Maps integer precision codes to their string labels.
 */
package com.obralix.firebase_events.models

object AdPrecision {
    const val UNKNOWN            = "UNKNOWN"
    const val ESTIMATED          = "ESTIMATED"
    const val PUBLISHER_PROVIDED = "PUBLISHER_PROVIDED"
    const val PRECISE            = "PRECISE"

    /**
     * Codes 1 to 3 get named labels; 0, negatives and every other value fall back to UNKNOWN.
     */
    fun fromCode(code: Int): String = when (code) {
        1    -> ESTIMATED
        2    -> PUBLISHER_PROVIDED
        3    -> PRECISE
        else -> UNKNOWN
    }
}

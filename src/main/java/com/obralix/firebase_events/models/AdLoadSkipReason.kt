/*
 * String values for load_ad_ev_skip_reason. Only OTHER also lets AdLoadEv send its error message,
 * and ALL lists all seven.
 */
package com.obralix.firebase_events.models

object AdLoadSkipReason {
    const val REMOTE_DISABLED = "remote_disabled"
    const val NO_CONSENT = "no_consent"
    const val LOADING = "loading"
    const val FAILED_COOLDOWN = "failed_cooldown"
    const val CACHED = "cached"
    const val NO_NETWORK = "no_network"
    const val OTHER = "other"

    val ALL = listOf(REMOTE_DISABLED, NO_CONSENT, LOADING, FAILED_COOLDOWN, CACHED, NO_NETWORK, OTHER)
}

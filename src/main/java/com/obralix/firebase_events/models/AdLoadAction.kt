/*
 * String values for load_ad_ev_action. ALL lists all six, and isResult marks the two outcome
 * actions.
 */
package com.obralix.firebase_events.models

object AdLoadAction {
    const val LOAD = "load"
    const val RETRY = "retry"
    const val REFRESH = "refresh"
    const val LOADED = "loaded"
    const val LOAD_FAILED = "load_failed"
    const val SKIP = "skip"

    val ALL = listOf(LOAD, RETRY, REFRESH, LOADED, LOAD_FAILED, SKIP)

    fun isResult(action: String) = action == LOADED || action == LOAD_FAILED
}

/*
 * Defines the reason strings for failed ad shows and translates numeric codes from two sources
 * into them.
 */
package com.obralix.firebase_events.models

object AdShowReason {
    const val NOT_READY       = "not_ready"
    const val EXPIRED         = "expired"
    const val ALREADY_SHOWING = "already_showing"
    const val APP_BACKGROUND  = "app_background"
    const val NO_ACTIVITY     = "no_activity"
    const val SDK_NOT_READY   = "sdk_not_ready"
    const val MEDIATION_ERROR = "mediation_error"
    const val INTERNAL_ERROR  = "internal_error"
    const val OTHER           = "other"

    /**
     * Holds the nine reasons in declaration order.
     */
    val ALL = listOf(
        NOT_READY, EXPIRED, ALREADY_SHOWING, APP_BACKGROUND, NO_ACTIVITY,
        SDK_NOT_READY, MEDIATION_ERROR, INTERNAL_ERROR, OTHER
    )

    /**
     * Only the three listed codes get specific reasons; any other code, including 0, becomes
     * OTHER.
     */
    fun fromMaxCode(code: Int): String = when (code) {
        -5601 -> NO_ACTIVITY
        -24   -> SDK_NOT_READY
        -23   -> ALREADY_SHOWING
        else  -> OTHER
    }

    /**
     * Codes 0 to 4 map one to one, so 3 gives APP_BACKGROUND, while 5 or -1 give OTHER.
     */
    fun fromAdMobCode(code: Int): String = when (code) {
        0    -> INTERNAL_ERROR
        1    -> ALREADY_SHOWING
        2    -> SDK_NOT_READY
        3    -> APP_BACKGROUND
        4    -> MEDIATION_ERROR
        else -> OTHER
    }
}

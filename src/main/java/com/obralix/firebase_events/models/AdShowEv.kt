/*
 * Describes one ad show attempt and flattens it into a Bundle, blanking the failure details when
 * the show succeeded.
 */
package com.obralix.firebase_events.models

import android.os.Bundle
import unnamed.EventValues

data class AdShowEv(
    private val adType: String,
    private val screenName: String,
    private val adUnitId: String,
    private val responseId: String,
    private val result: Int = AdShowResult.SUCCESS,
    private val reason: String = "",
    private val errorCode: Int? = null,
    private val errorMessage: String = "",
    private val connection: String = ""
) {
    val isSuccess: Boolean get() = result == AdShowResult.SUCCESS

    fun toBundle(): Bundle = Bundle().apply {
        putString("show_ad_ev_type", adType)
        putString("screen_name", screenName)
        putString("ad_unit_id", EventValues.paramValue(adUnitId))
        // The response id is emptied only when the reason is NOT_READY, whatever the result is.
        putString("response_id", if (reason == AdShowReason.NOT_READY) "" else responseId)
        putInt("show_ad_ev_result", result)
        putString("show_ad_ev_reason", if (isSuccess) "" else reason)
        // The error code key is left out entirely on success or when no code was given, while the
        // other keys are always present.
        if (!isSuccess) errorCode?.let { putInt("show_ad_ev_error_code", it) }
        putString(
            "show_ad_ev_error_message",
            if (isSuccess) ""
            else {
                // Messages are cut to their first 100 characters, so a 150-character message is
                // sent as characters 0 to 99.
                if (errorMessage.length > 100) {
                    errorMessage.take(100)
                } else {
                    errorMessage
                }
            }
        )
        putString("connection", connection)
    }
}

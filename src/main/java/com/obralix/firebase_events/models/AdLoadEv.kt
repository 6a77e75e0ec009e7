/*
 * Turns one ad-load step into a Bundle, sending each optional field only for the actions that own
 * it and blanking or dropping the rest. The action string decides which fields survive: result
 * actions carry response id and duration, load_failed adds the error code, and skip adds its
 * reason.
 */
package com.obralix.firebase_events.models

import android.os.Bundle
import unnamed.attachEventValue

data class AdLoadEv(
    private val adType: String,             // vd: "interstitial"
    private val action: String,             // one of AdLoadAction
    private val screenName: String,         // vd: "Home"
    private val adUnitId: String,           // vd: "ca-app-pub-xxx/123456"
    private val responseId: String = "",    // sent only on loaded/load_failed
    private val errorCode: Int? = null,     // only on load_failed
    private val errorMessage: String = "",  // sent on load_failed, or on skip with reason "other" (clipped to 100 chars)
    private val skipReason: String = "",    // only on skip; one of AdLoadSkipReason
    private val durationMs: Long? = null,   // only on loaded/load_failed
    private val connection: String = ""     // vd: "wifi"
) {
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString("load_ad_ev_type", adType)
            putString("load_ad_ev_action", action)
            putString("screen_name", screenName)
            putString("ad_unit_id", adUnitId.attachEventValue())
            // Non-result actions still write response_id, as an empty string, rather than leaving
            // the key out.
            putString(
                "response_id",
                if (AdLoadAction.isResult(action)) responseId else ""
            )

            val isLoadedFailed = action == AdLoadAction.LOAD_FAILED
            val isSkip = action == AdLoadAction.SKIP

            if (isLoadedFailed) {
                // A null errorCode leaves the key absent, unlike the string fields, which are
                // always written.
                errorCode?.let {
                    putInt("load_ad_ev_error_code", it)
                }
            }

            val errorMsg = if (isLoadedFailed || (isSkip && skipReason == AdLoadSkipReason.OTHER)) {
                errorMessage
            } else {
                ""
            }
            // For example, a 150-char message is cut to its first 100 chars, while 100 or fewer
            // pass unchanged.
            val errorMsgClip = if (errorMsg.length > 100) {
                errorMsg.substring(0, 100)
            } else {
                errorMsg
            }
            putString("load_ad_ev_error_message", errorMsgClip)

            putString("load_ad_ev_skip_reason", if (isSkip) skipReason else "")

            // Duration is written only for loaded or load_failed, and only when non-null, so the
            // key may be missing.
            if (AdLoadAction.isResult(action)) {
                durationMs?.let { putLong("load_ad_ev_duration", it) }
            }
            putString("connection", connection)
        }
    }
}

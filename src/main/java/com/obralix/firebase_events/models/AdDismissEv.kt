/*
 * Builds the parameter Bundle for an ad dismissal, shaped like the click event but with
 * dismiss_ad_ev_ keys for type and duration.
 */
package com.obralix.firebase_events.models

import android.os.Bundle
import unnamed.attachEventValue

data class AdDismissEv(
    private val adType: String,          // vd: "interstitial"
    private val screenName: String,      // vd: "Home"
    private val adUnitId: String,        // vd: "ca-app-pub-xxx/123456"
    private val responseId: String,      // vd: "abc123"
    private val durationMs: Int          // vd: 2000
) {
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString("dismiss_ad_ev_type", adType)
            putString("screen_name", screenName)
            // Only the ad unit id passes through attachEventValue; the other strings are stored as
            // given.
            putString("ad_unit_id", adUnitId.attachEventValue())
            putString("response_id", responseId)
            putInt("dismiss_ad_ev_duration", durationMs)
        }
    }
}

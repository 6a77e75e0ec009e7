/*
 * Packs one ad click into an Android Bundle of event parameters. Type and duration use
 * click_ad_ev_ keys, and only the ad unit id goes through attachEventValue.
 */
package com.obralix.firebase_events.models

import android.os.Bundle
import unnamed.attachEventValue

data class AdClickEv(
    private val adType: String,          // vd: "interstitial"
    private val screenName: String,      // vd: "Home"
    private val adUnitId: String,        // vd: "ca-app-pub-xxx/123456"
    private val responseId: String,      // vd: "abc123"
    private val durationMs: Int          // vd: 2000
) {
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString("click_ad_ev_type", adType)
            putString("screen_name", screenName)
            putString("ad_unit_id", adUnitId.attachEventValue())
            putString("response_id", responseId)
            // Duration is stored as an Int, so readers must call getInt for this key.
            putInt("click_ad_ev_duration", durationMs)
        }
    }
}

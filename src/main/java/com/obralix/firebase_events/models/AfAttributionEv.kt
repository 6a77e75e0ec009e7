/*
 * Holds five attribution fields and exposes them as a map with af_ keys. toBundle reuses that map,
 * so both outputs share the same keys.
 */
package com.obralix.firebase_events.models

import android.os.Bundle

data class AfAttributionEv(
    val afStatus: String,
    val mediaSource: String,
    val campaign: String,
    val adset: String,
    val ad: String
) {
    fun toPropertyMap(): Map<String, String> =
        mapOf(
            "af_status" to afStatus,
            "af_media_source" to mediaSource,
            "af_campaign" to campaign,
            "af_adset" to adset,
            "af_ad" to ad
        )

    /**
     * Each map entry becomes a string extra, so the Bundle mirrors toPropertyMap exactly.
     */
    fun toBundle(): Bundle = Bundle().apply {
        toPropertyMap().forEach { putString(it.key, it.value) }
    }
}

package com.obralix.firebase_events.models

import android.os.Bundle

/**
 * Log a click on an Ad.
 *
 * @param adType type of the Ad
 * @param screenName Name of the screen when the Ad is clicked
 * @param duration duration logged with the click
 */
@Deprecated("Not in use")
data class ClickAdEv(
    private val adType: String,
    private val screenName: String,
    private val duration: Int
) {
    /**
     * Builds a new Bundle on each call, with duration stored as an Int and the other two values
     * stored as strings.
     */
    fun toBundle(): Bundle {
        return Bundle().also {
            it.putString("ad_type", adType)
            it.putString("screen_name", screenName)
            it.putInt("duration", duration)
        }
    }
}

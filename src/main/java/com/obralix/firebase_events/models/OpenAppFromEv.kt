/*
 * toBundle copies the source and the hour into a new Bundle under the keys open_from and
 * hour_of_day each time it is called.
 */
package com.obralix.firebase_events.models

import android.os.Bundle

/**
 * Where the app was opened from (app_icon, deeplink, a notification...) and the local hour, 0-23.
 */
data class OpenAppFromEv(
    private val source: String,
    private val hourOfDay: Int
) {
    fun toBundle(): Bundle = Bundle().apply {
        putString("open_from", source)
        putInt("hour_of_day", hourOfDay)
    }
}

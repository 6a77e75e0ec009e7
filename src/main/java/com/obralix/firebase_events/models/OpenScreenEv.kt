package com.obralix.firebase_events.models

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import unnamed.EventValues

data class OpenScreenEv(
    private val screenName: String,
    private val popupName: String = ""
) {

    val screenNameValue: String
        get() {
            // An empty popupName adds nothing, so there is no trailing underscore. EventValues.nameToken is
            // applied to each part separately.
            val popupNameValue = if (popupName.isNotEmpty()) "_" + EventValues.nameToken(popupName) else ""
            return EventValues.nameToken(screenName) + popupNameValue
        }

    val screenOpenValue: String
        get() {
            // Uses the raw names, so ("home", "menu") gives "home_menu".
            val popupNameValue = if (popupName.isNotEmpty()) "_$popupName" else ""
            return "${screenName}${popupNameValue}"
        }

    fun toBundle() = Bundle().apply {
        putString(FirebaseAnalytics.Param.SCREEN_NAME, screenNameValue)
    }
}

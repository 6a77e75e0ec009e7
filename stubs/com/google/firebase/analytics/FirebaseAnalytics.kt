// Stand-in for Firebase Analytics, a service that cannot run here: only the members the app calls.
// Logged events are recorded in order, nothing is sent.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    object Param {
        const val SCREEN_NAME = "screen_name"
    }

    /** Each logged event's name and parameters. */
    val loggedEvents = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        // Keeps any name, whereas Firebase drops invalid or reserved event names.
        loggedEvents += name to params
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}

// Stand-in for Firebase Analytics, a service that cannot run here: only the members the app calls.
package com.google.firebase.analytics

class FirebaseAnalytics private constructor() {
    object Param {
        const val SCREEN_NAME = "screen_name"
    }
}

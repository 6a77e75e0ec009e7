// Stand-in for Firebase Analytics and its remote switches, which cannot run here: every event and
// consent status the app would send is kept, in order, in memory.
package unnamed

import android.os.Bundle

object EventLogger {
    val configs = EventConfigs()
    val events = mutableListOf<Pair<String, Bundle>>()

    fun log(name: String, params: Bundle, enabled: Boolean) {
        if (enabled) events += name to params
    }
}

class EventConfigs {
    val openAppFromEvEnable = true
}

object AnalyticsTracker {
    val enabled = true
    val sink = mutableListOf<Pair<String, String>>()
    var consentLogged = false

    fun logConsent(step: String, status: String) {
        sink += step to status
    }
}

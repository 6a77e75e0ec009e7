// Stand-in for the app-open ad (Google Mobile Ads), which cannot run here: no ad loads or shows,
// so the loader never shows one, the state stays IDLE and the callbacks are never called.
package unnamed

import android.os.SystemClock

class AppOpenAdManager {
    var suppressUntil = 0L
    val loader = AppOpenAdLoader()
    val state = AdState.IDLE
    var beforeShowCallback: (() -> Unit)? = null
    var afterShowCallback: (() -> Unit)? = null
    var showCondition: (() -> Boolean)? = null

    fun cancelPending() {}

    fun resetState() {}

    fun skipNextResume() {}
}

class AppOpenAdLoader {
    fun isShowing() = false

    fun currentAd(): AppOpenAd? = null
}

class AppOpenAd(var shouldShow: Boolean, var showRequested: Boolean)

enum class AdState { IDLE }

object AdClock {
    val now: () -> Number = { SystemClock.elapsedRealtime() }
}

/** The app-open ad's before-show (id 23) and after-show (id 24) callbacks. */
class AdCallbacks(val id: Int) : () -> Unit {
    override fun invoke() {}
}

/** Whether the app-open ad may show: never, here. */
class AdPredicates(val id: Int) : () -> Boolean {
    override fun invoke() = false
}

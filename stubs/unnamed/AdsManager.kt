// Stand-in for the ads host (Google Mobile Ads: banners, app-open and interstitial ads), which
// cannot run here: it keeps what the app hands it (activity, foreground, consent listener, ad
// settings) and never loads an ad, since no ad units are known.
package unnamed

import android.app.Activity
import android.app.Application
import android.util.Log
import android.view.View
import java.lang.ref.WeakReference

object AdsManager {
    var skipNextResumeAction: (() -> Unit)? = null
    var activityRef: WeakReference<Activity>? = null
    var consentRequested = false
    var consentListener: ConsentFlowListener? = null
    var foreground = false
        private set
    val lifecycleHooks = LifecycleHooks()

    fun bannerEventListener() {}

    fun adUnits(): List<String> = emptyList()

    fun initialize(application: Application) {}

    fun setForeground(foreground: Boolean) {
        this.foreground = foreground
    }

    fun showConsentForm(consent: Consent, activity: Activity, callback: ConsentFormCallback) {}

    fun start(activity: Activity) {}
}

class LifecycleHooks {
    val onResume: () -> Unit = {}
}

object AdHolders {
    private val banners = BannerHolder()

    fun banners() = banners
}

class BannerHolder {
    var session = 0
    var bannerListenerProvider: (() -> Unit)? = null
    var topBanner: Banner? = null
    var bottomBanner: Banner? = null
}

class Banner(var adView: View?) {
    fun resume() {
        adView?.visibility = View.VISIBLE
    }

    fun destroy() {
        adView = null
    }
}

object AdLog {
    var verbose = false

    fun log(message: String) {
        if (verbose) Log.d("Ads", message)
    }
}

class AdsConfig {
    lateinit var application: Application
    var appOpenIntervalMs = 0L
    var loadRetryDelayMs = 0L
    var hasWindowFocus = false
    private var adUnits: List<String> = emptyList()

    fun setAdUnits(units: List<String>) {
        adUnits = units
    }

    fun isReady() = adUnits.isNotEmpty()
}

/** A run-once flag: [state] is 0 until the first [enter]. */
class InitGuard(private var state: Int) {
    @Synchronized
    fun enter(): Boolean = (state == 0).also { state = 1 }
}

/** Runs [action] the first time it is invoked. */
class DeferredAction(private val guard: InitGuard, private val action: () -> Unit, val id: Int) : () -> Unit {
    override fun invoke() {
        if (guard.enter()) action()
    }
}

/** The launcher's ad actions; id 15 starts the ads once consent allows them. */
class MainActions(private val activity: Activity, val id: Int) : () -> Unit {
    override fun invoke() = AdsManager.start(activity)
}

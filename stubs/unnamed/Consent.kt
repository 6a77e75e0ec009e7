// Stand-in for the consent form (Google UMP), which cannot run here: consent is not required, so
// ads may be requested and no form is ever available; a consent request answers its listener on
// the main looper.
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

object ConsentController {
    val factory = ConsentFactory()
    var globalListener: ConsentHooks? = null

    fun requestConsent(consent: Consent, activity: Activity, listener: ConsentFlowListener) {
        consent.listeners.add(listener)
        consent.handler.postAtTime({ if (consent.listeners.remove(listener)) listener() }, listener, SystemClock.uptimeMillis())
    }
}

class ConsentFactory {
    private val consent by lazy { Consent() }

    fun get(activity: Activity) = consent
}

class Consent {
    val consentInfo = ConsentInfo()
    val listeners: MutableCollection<ConsentFlowListener> = mutableListOf()
    val handler = Handler(Looper.getMainLooper())
    val form: Any? = null

    fun isFormAvailable() = false
}

/** Status codes as UMP's: 0 unknown, 1 not required, 2 required, 3 obtained. */
class ConsentInfo {
    /**
     * Fixed at 1 here, where UMP's getConsentStatus reports the status stored by the last consent
     * info update.
     */
    fun consentStatus() = 1

    fun canRequestAds() = consentStatus() == 1 || consentStatus() == 3
}

class ConsentHooks(val id: Int)

/** Starts the ads once the consent request is answered. */
class ConsentFlowListener(val activity: Activity, val application: Application, private val onDone: DeferredAction) : () -> Unit {
    override fun invoke() = onDone()
}

class ConsentFormCallback(val application: Application, val id: Int)

// Stand-in for the interstitial ad shown at app open (the OPA flow, Google Mobile Ads), which
// cannot run here: the flow starts when the launcher asks and ends at once, since no ad can load.
package unnamed

import android.app.Activity
import android.os.SystemClock
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

class OpaManager {
    var started = false
    var hostAttached = false
    var consentChecked = false
    var adRequested = false
    var adLoaded = false
    var adShown = false
    var adFailed = false
    var timedOut = false
    var skipped = false
    var finished = false
    var startTime = 0L
    var lastCheckTime = 0L
    var elapsed = 0L
    var pausedDuration = 0L
    var lastError: String? = null
    var step = OpaStep.WAITING_CONSENT
    var hostRef: WeakReference<Activity>? = null
    val clock: () -> Number = { SystemClock.elapsedRealtime() }
    val runningState = MutableStateFlow(false)
    var runningListener: ((Boolean) -> Unit)? = null
    var job: Job? = null
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val adShowingState = MutableStateFlow(false)
    var finishReason: OpaFinishReason? = null

    fun isActive() = started && !finished

    fun finish(reason: OpaFinishReason) {
        finished = true
        finishReason = reason
        step = OpaStep.FINISHED
        runningState.value = false
        runningListener?.invoke(false)
    }
}

enum class OpaStep { WAITING_CONSENT, FINISHED }

enum class OpaFinishReason { HOST_DESTROYED, NO_AD }

class OpaFlowTask(private val opa: OpaManager) {
    suspend fun run() {
        opa.consentChecked = true
        opa.skipped = true
        opa.finish(OpaFinishReason.NO_AD)
    }
}

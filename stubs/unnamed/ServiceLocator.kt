// Stand-in for the app's access to Play services and the ads settings: the Play Store cannot be
// reached here, so app updates go to play app-update's FakeAppUpdateManager (one per
// application), and the ads config is one shared object.
package unnamed

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager

object ServiceLocator {
    private var updateManager: Pair<Context, AppUpdateManager>? = null
    private val adsConfig = AdsConfig()

    @Synchronized
    fun appUpdateManager(context: Context): AppUpdateManager {
        val application = context.applicationContext
        updateManager?.let { if (it.first === application) return it.second }
        // The fake reports no update until setUpdateAvailable is called, unlike the Play
        // Store-backed manager.
        return FakeAppUpdateManager(application).also { updateManager = application to it }
    }

    fun adsConfig() = adsConfig
}

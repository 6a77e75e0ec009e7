// Stand-in for the app's resume hook, which shows the app-open ad on return and cannot here; it
// keeps the update priority that the update check reads, and the last activity it was given.
package unnamed

import android.app.Activity
import java.lang.ref.WeakReference

object AppUtils {
    var updatePriority = ""
    var resumedActivity: WeakReference<Activity>? = null

    fun onActivityResumed(activity: Activity) {
        resumedActivity = WeakReference(activity)
    }
}

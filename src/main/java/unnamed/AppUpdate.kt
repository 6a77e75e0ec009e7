/*
 * Runs flexible in-app updates through the store's AppUpdateManager: UpdateInfoHandler, given the
 * update info, either asks the activity for a restart when an update has already downloaded, or
 * registers the activity's install listener and starts the download. UpdateStateListener, as that
 * listener, then asks for the restart once the download finishes.
 */
package unnamed

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.obralix.email.MainActivity

/**
 * Answers the store's update info: a downloaded update asks for a restart, and an available one
 * whose priority reaches the remote "app_update_priority" (0 when unset) starts a flexible download.
 */
class UpdateInfoHandler(private val activity: MainActivity, private val manager: AppUpdateManager) : (AppUpdateInfo) -> Unit {
    override fun invoke(info: AppUpdateInfo) {
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showRestartDialog()
        } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            info.updatePriority() >= (AppUtils.updatePriority.toIntOrNull() ?: 0) &&
            info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
        ) {
            // The listener is registered before the flow starts, so it is in place for the
            // DOWNLOADED state; receiverRegistered tells the activity that it is.
            manager.registerListener(activity.installStateListener)
            activity.receiverRegistered = true
            manager.startUpdateFlowForResult(info, activity.updateLauncher, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))
        }
    }
}

/** Asks for a restart once a flexible update has downloaded. */
class UpdateStateListener(private val activity: MainActivity) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showRestartDialog()
        }
    }
}

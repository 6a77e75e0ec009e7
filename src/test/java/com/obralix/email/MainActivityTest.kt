/*
 * Drives MainActivity through Robolectric's `ActivityController`. Each test either only creates it
 * or runs `setup()` through resume, then idles the main looper so posted work runs. The tests
 * check what the activity queued, which events it logged, which screens it started, the state of
 * its window and the in-app update flow of the `FakeAppUpdateManager` returned by ServiceLocator.
 * `EventLogger.events` and `AppUtils.resumedActivity` are static and outlive a test, so they are
 * reset before each one.
 */
package com.obralix.email

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.WindowInsets
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.obralix.email2018.BaseApplication
import com.obralix.email2018.data.MailTestSupport
import com.obralix.email2018.ui.main.MainActivity as MailboxActivity
import com.obralix.mail.email.emailclient.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import unnamed.AdsManager
import unnamed.AppComponent
import unnamed.AppUtils
import unnamed.EventLogger
import unnamed.MailComposeRequest
import unnamed.MailDetailTarget
import unnamed.NotificationSession
import unnamed.ServiceLocator

/** Each job of the launcher, run through MainActivity as the system starts it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<BaseApplication>()

    @Before
    fun clearRecords() {
        EventLogger.events.clear()
        AppUtils.resumedActivity = null
    }

    /** Runs what a test left queued: Compose's shared main dispatcher waits for it in every later test. */
    @After
    fun runQueuedWork() = idle()

    @Test
    fun launcherStartLogsTheAppIconAndShowsTheRootScreen() {
        val activity = launch(launcherIntent()).setup().get()
        // The root screen draws and logs from posted work, which has to run before the event and
        // the text are read.
        idle()
        val (name, params) = EventLogger.events.single()
        assertEquals("open_app_from_ev", name)
        assertEquals("app_icon", params.getString("open_from"))
        // The event also carries the current hour, which can only be checked against the 0 to 23
        // range.
        assertTrue(params.getInt("hour_of_day") in 0..23)
        assertEquals(listOf("Email"), screenText(activity))
    }

    @Test
    fun notificationQueuesItsMessage() {
        // A notification intent that carries the session's token, plus a folder and a message id.
        val intent = notificationIntent().putExtra("mail_folder", "INBOX").putExtra("mail_message_id", 42L)
        val opened = SystemClock.elapsedRealtime()
        val activity = launch(intent).create().get()
        assertEquals(MailDetailTarget("ann@example.com", "INBOX", 42L), activity.pendingMailDetailHolder.state.value)
        // Ads are held back for about 3 seconds after the open. The bounds are the time before
        // creation plus 3000 ms and the time after it plus 3000 ms.
        assertTrue(activity.appOpenAdManager.suppressUntil in opened + 3000..SystemClock.elapsedRealtime() + 3000)
        // The token, the marker and the message id are stripped from the intent once they have
        // been used.
        assertFalse(intent.hasExtra("notif_t") || intent.hasExtra("from_notification") || intent.hasExtra("mail_message_id"))
    }

    @Test
    fun mailLinkQueuesAComposeRequest() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:ann@example.com?cc=bob@example.com&subject=Hi%20there&body=See%20you"))
        val activity = launch(intent).create().get()
        assertEquals(
            MailComposeRequest(listOf("ann@example.com"), listOf("bob@example.com"), emptyList(), "Hi there", "See you", emptyList()),
            activity.pendingMailToHolder.state.value
        )
        // The link is cleared from the intent after it is read.
        assertNull(intent.data)
    }

    @Test
    fun rootScreenTakesTheQueuedRequestAndShowsIt() {
        val activity = launch(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:ann@example.com?subject=Lunch"))).setup().get()
        idle()
        // Once the root screen has taken the request, the holder is emptied, so it is not shown
        // twice.
        assertNull(activity.pendingMailToHolder.state.value)
        assertEquals(listOf("Email", "New message to ann@example.com", "Lunch"), screenText(activity))
    }

    @Test
    fun rootScreenHandsOnToTheMailboxAndALaterNotificationOpensItAgain() {
        val controller = launch(launcherIntent()).setup()
        idle()
        val launcher = shadowOf(controller.get())
        // The launcher start hands on to the mailbox screen.
        assertEquals(MailboxActivity::class.java.name, launcher.nextStartedActivity.component!!.className)
        controller.newIntent(notificationIntent())
        var opened: Intent? = null
        // The second start happens in posted work, so the test waits for it instead of reading
        // once.
        MailTestSupport.await { opened = launcher.nextStartedActivity; opened != null }
        assertEquals(MailboxActivity::class.java.name, opened!!.component!!.className)
        // Only the CLEAR_TOP bit is checked; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The detail target is taken from the holder when the mailbox is started.
        assertNull(controller.get().pendingMailDetailHolder.state.value)
    }

    @Test
    fun storedDarkThemeColoursTheWindowBeforeTheFirstFrame() {
        // `commit()` writes at once, so the dark mode is stored before the activity reads it in
        // `create()`.
        app.getSharedPreferences("theme_mirror", Context.MODE_PRIVATE).edit().putString("theme_mode", "dark").commit()
        val activity = launch(launcherIntent()).create().get()
        // Only `create()` has run, so the dark background is set before any frame is drawn.
        assertEquals(app.getColor(R.color.window_background_dark), (activity.window.decorView.background as ColorDrawable).color)
    }

    @Test
    fun injectedSingletonsAndViewModelsOutliveARecreation() {
        val controller = launch(launcherIntent()).setup()
        val viewModel = controller.get().mainViewModel
        // Recreation destroys and rebuilds the activity within the same controller.
        controller.recreate()
        val activity = controller.get()
        assertSame(viewModel, activity.mainViewModel)
        // The holder is the application component's singleton, not a copy made for each activity.
        assertSame((app.generatedComponent() as AppComponent).pendingMailToHolderProvider.get(), activity.pendingMailToHolder)
        // The recreated activity logs no second app open.
        assertEquals(1, EventLogger.events.size)
    }

    @Test
    fun resumeAndPauseReachTheirHooksUnlessAnOverlayShows() {
        val controller = launch(launcherIntent()).setup()
        val activity = controller.get()
        assertTrue(activity.resumedState.value)
        assertSame(activity, AppUtils.resumedActivity?.get())
        controller.pause()
        assertFalse(activity.resumedState.value)
        // Cleared by hand, so a non-null value below could only come from the next resume.
        AppUtils.resumedActivity = null
        // With an overlay showing, the resume below still updates `resumedState` but does not
        // record the activity in AppUtils.
        activity.mainViewModel.overlayState.value = true
        controller.resume()
        assertTrue(activity.resumedState.value)
        assertNull(AppUtils.resumedActivity)
    }

    @Test
    fun regainedFocusHidesTheSystemBars() {
        val controller = launch(launcherIntent()).setup()
        val insets = controller.get().window.insetsController!!
        // The bars are shown first, so the assertion proves that the focus change hid them.
        insets.show(WindowInsets.Type.systemBars())
        controller.windowFocusChanged(true)
        // Neither the status bar nor the navigation bar may stay among the requested visible
        // types.
        assertEquals(0, insets.requestedVisibleTypes and (WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()))
    }

    @Test
    fun actionModeIsTrackedAndClosedAtOnceUnderAnOverlay() {
        val activity = launch(launcherIntent()).setup().get()
        val mode = activity.startActionMode(EmptyCallback)!!
        assertSame(mode, activity.actionMode)
        mode.finish()
        assertNull(activity.actionMode)
        activity.mainViewModel.overlayState.value = true
        activity.startActionMode(EmptyCallback)
        // Under an overlay, a mode that starts is finished at once, so none stays tracked.
        assertNull(activity.actionMode)
    }

    @Test
    fun downloadedUpdateAsksForARestartThatInstallsIt() {
        val updates = updateOffered()
        launch(launcherIntent()).setup()
        idle()
        // Once the activity is up, the update check has shown the store's confirmation for version
        // 2.
        assertTrue(updates.isConfirmationDialogVisible)
        download(updates)
        // A finished download is what brings up the restart dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Clicking the button posts work, which has to run before the install splash is checked.
        idle()
        assertTrue(updates.isInstallSplashScreenVisible)
    }

    @Test
    fun destroyReleasesTheAdsReferenceAndTheUpdateListener() {
        val updates = updateOffered()
        val controller = launch(launcherIntent()).setup()
        idle()
        // The receiver is registered during setup.
        assertTrue(controller.get().receiverRegistered)
        controller.pause().stop().destroy()
        // Destroy clears the static activity reference that ads hold.
        assertNull(AdsManager.activityRef)
        assertFalse(controller.get().receiverRegistered)
        download(updates)
        // A download finishing after destroy shows no dialog, because the update listener was
        // removed.
        assertNull(ShadowDialog.getLatestDialog())
    }

    /**
     * Returns the controller without running any lifecycle step; each test chooses `create()` or
     * `setup()`.
     */
    private fun launch(intent: Intent): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, intent)

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    private fun notificationIntent() = Intent(app, MainActivity::class.java)
        .putExtra("from_notification", true)
        .putExtra("notif_t", NotificationSession.current.token(app))
        .putExtra("mail_account_id", "ann@example.com")

    /** The store's update manager, offering version 2 of the app. */
    private fun updateOffered() = (ServiceLocator.appUpdateManager(app) as FakeAppUpdateManager).apply { setUpdateAvailable(2) }

    /**
     * The fake moves through these states only in this order: the user accepts, the download
     * starts, then it completes.
     */
    private fun download(updates: FakeAppUpdateManager) {
        updates.userAcceptsUpdate()
        updates.downloadStarts()
        updates.downloadCompletes()
    }

    /**
     * Runs every task that is due on the main looper, including work that other tasks post.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private object EmptyCallback : ActionMode.Callback {
        // Returning true lets the mode start; the other callbacks do nothing.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
        override fun onDestroyActionMode(mode: ActionMode) {}
    }
}

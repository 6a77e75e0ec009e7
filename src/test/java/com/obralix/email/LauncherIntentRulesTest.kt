/*
 * Builds MainActivity under Robolectric with hand-made intents and reads what it queued in
 * `pendingMailToHolder` or `pendingMailDetailHolder`, or what it recorded in `EventLogger.events`.
 * Activities are only created, never resumed, so these checks see the state right after
 * `onCreate`. The events list is static, so it is cleared before each test to hold only that
 * test's records.
 */
package com.obralix.email

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.obralix.email2018.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.EventLogger
import unnamed.MailComposeRequest

/** The rules MainActivity applies to the intents it is started with. */
@RunWith(RobolectricTestRunner::class)
class LauncherIntentRulesTest {
    private val app = ApplicationProvider.getApplicationContext<BaseApplication>()

    @Before
    fun clearRecords() = EventLogger.events.clear()

    /** Runs what a test left queued: Compose's shared main dispatcher waits for it in every later test. */
    @After
    fun runQueuedWork() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun mailtoDropsRepeatedAddressesAndKeepsFifty() {
        // The link's path lists u1 to u60 in order.
        val addresses = (1..60).map { "u$it@example.com" }
        // The query repeats u1 and adds u61 under the upper-case key "TO". It also gives u2 twice,
        // under "Cc" and "cc".
        val link = "mailto:" + addresses.joinToString(",") + "?TO=u1@example.com,u61@example.com&Cc=u2@example.com&cc=u2@example.com"
        val request = composeRequest(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        // The duplicate u1 is dropped, and the list is cut at 50, so u51 to u61 are lost.
        assertEquals(addresses.take(50), request.to)
        // The two cc keys differ only in case and are merged into one address.
        assertEquals(listOf("u2@example.com"), request.cc)
    }

    @Test
    fun mailtoCapsSubjectAndBodyAndItsQueryOverridesTheExtras() {
        // The link has an empty subject and a body of 20,100 characters.
        val link = "mailto:ann@example.com?subject=&body=" + "b".repeat(20_100)
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(link)).putExtra(Intent.EXTRA_SUBJECT, "Extra subject").putExtra(Intent.EXTRA_TEXT, "Extra text")
        val request = composeRequest(intent)
        // The link's empty subject wins over the subject extra and comes out as null.
        assertNull(request.subject)
        // The body is cut from 20,100 to 20,000 characters.
        assertEquals("b".repeat(20_000), request.body)
        val fromExtras = composeRequest(
            Intent(Intent.ACTION_VIEW, Uri.parse("mailto:ann@example.com")).putExtra(Intent.EXTRA_SUBJECT, "s".repeat(600))
        )
        // Without a link query, the subject extra is used and is cut from 600 to 500 characters.
        assertEquals("s".repeat(500), fromExtras.subject)
    }

    @Test
    fun notificationWithoutTheSessionTokenOpensNothingButLosesItsExtras() {
        // Both a wrong token and no token at all must be refused.
        for (token in listOf("forged", null)) {
            val intent = Intent(app, MainActivity::class.java)
                .putExtra("from_notification", true)
                .putExtra("notif_t", token)
                .putExtra("mail_account_id", "ann@example.com")
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).create().get()
            assertNull(activity.pendingMailDetailHolder.state.value)
            // The account extra is removed from the very intent the activity was given, even
            // though nothing was opened.
            assertFalse(intent.hasExtra("mail_account_id"))
        }
    }

    @Test
    fun openSourceIsTheExplicitOneElseADeeplinkElseNothing() {
        val widget = Intent(Intent.ACTION_MAIN).putExtra("open_from", "widget")
        MainActivity.trackOpenAppSource(widget)
        // The same widget intent is tracked twice, yet the expected list holds "widget" once.
        MainActivity.trackOpenAppSource(widget)
        MainActivity.trackOpenAppSource(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:ann@example.com")))
        MainActivity.trackOpenAppSource(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")))
        MainActivity.trackOpenAppSource(Intent(Intent.ACTION_SEND))
        assertEquals(listOf("widget", "app_icon", "deeplink"), EventLogger.events.map { it.second.getString("open_from") })
    }

    /**
     * `!!` asserts that every intent passed here leaves a compose request queued after `create()`.
     */
    private fun composeRequest(intent: Intent): MailComposeRequest =
        Robolectric.buildActivity(MainActivity::class.java, intent).create().get().pendingMailToHolder.state.value!!
}

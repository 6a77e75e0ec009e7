/*
 * Renders the root screen and reacts to the two pending holders on MainActivity. Three
 * LaunchedEffects keyed on the activity run for as long as it stays the same. One collects compose
 * requests and starts compose, one starts the mailbox once, and one collects notification targets
 * and switches account before reopening the mailbox. The visible column shows only the app name
 * and the last compose request.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obralix.email.MainActivity
import com.obralix.email2018.data.local.AccountLocalStore
import com.obralix.email2018.ui.compose.ComposeMailActivity
import com.obralix.mail.email.emailclient.R
import kotlinx.coroutines.flow.filterNotNull
import com.obralix.email2018.ui.main.MainActivity as MailboxActivity

/**
 * The app's root UI. It hands the mail UI on to the mailbox screen, and takes what the launcher
 * queued, clearing the holder so that the same request can come again: a mail link's compose request
 * opens compose, a notification's message or account opens the mailbox on its account.
 */
@Composable
fun MainContent(activity: MainActivity, themeMode: ThemeMode) {
    // ThemeUtils gets the system's dark setting alongside the chosen mode.
    val dark = ThemeUtils.isDarkTheme(themeMode, isSystemInDarkTheme())
    val textStyle = TextStyle(color = colorResource(if (dark) R.color.text_primary_dark else R.color.text_primary), fontSize = 16.sp)
    // remember keeps the last request across recompositions but not across recreation of the
    // activity.
    var opened by remember { mutableStateOf<Any?>(null) }
    LaunchedEffect(activity) {
        // filterNotNull skips the null that each handled request leaves behind.
        activity.pendingMailToHolder.state.filterNotNull().collect {
            opened = it
            // Clearing the holder lets an equal request count as new later; otherwise the
            // StateFlow would ignore it.
            activity.pendingMailToHolder.state.value = null
            activity.startActivity(composeIntent(activity, it))
        }
    }
    // The mail UI is the mailbox screen: handed on once, or opened on a notification's account.
    val mailbox = Intent(activity, MailboxActivity::class.java)
    // rememberSaveable keeps the flag through recreation, so rotating the screen does not start
    // the mailbox a second time.
    var handedOn by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(activity) {
        // The mailbox is not started here when a notification target is waiting, because the next
        // effect opens it on that target's account instead. The flag is set either way.
        if (!handedOn && activity.pendingMailDetailHolder.state.value == null) activity.startActivity(mailbox)
        handedOn = true
    }
    LaunchedEffect(activity) {
        activity.pendingMailDetailHolder.state.filterNotNull().collect {
            // Cleared first, so the same target can arrive again while this one is being handled.
            activity.pendingMailDetailHolder.state.value = null
            // Only the two target types are expected; any other value throws ClassCastException.
            val accountId = if (it is MailDetailTarget) it.accountId else (it as AccountTarget).accountId
            // CLEAR_TOP brings an existing mailbox screen back to the top instead of stacking
            // another one.
            AccountLocalStore.switchAccount(accountId) { activity.startActivity(mailbox.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) }
        }
    }
    Column(
        Modifier.fillMaxSize()
            .background(colorResource(if (dark) R.color.window_background_dark else R.color.window_background))
            .safeDrawingPadding()
            .padding(16.dp)
    ) {
        BasicText(stringResource(R.string.app_name), style = textStyle.copy(fontSize = 22.sp))
        // Only a compose request shows anything below the title.
        when (val item = opened) {
            is MailComposeRequest -> {
                // The To addresses, joined with ", ", fill the resource string's argument.
                BasicText(stringResource(R.string.main_new_message_to, item.to.joinToString()), style = textStyle)
                item.subject?.let { BasicText(it, style = textStyle) }
                item.body?.let { BasicText(it, style = textStyle) }
            }
        }
    }
}

/** Opens compose with the request's addresses, subject and body, as a mail link gives them. */
private fun composeIntent(context: Context, request: MailComposeRequest) =
    Intent(context, ComposeMailActivity::class.java)
        .setAction(Intent.ACTION_SENDTO)
        .putExtra(Intent.EXTRA_EMAIL, request.to.toTypedArray())
        .putExtra(Intent.EXTRA_CC, request.cc.toTypedArray())
        .putExtra(Intent.EXTRA_BCC, request.bcc.toTypedArray())
        .putExtra(Intent.EXTRA_SUBJECT, request.subject)
        .putExtra(Intent.EXTRA_TEXT, request.body)

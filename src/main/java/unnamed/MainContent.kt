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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obralix.email.MainActivity
import com.obralix.email2018.ui.compose.ComposeMailActivity
import com.obralix.mail.email.emailclient.R
import kotlinx.coroutines.flow.filterNotNull

/**
 * The app's root UI. It takes what the launcher queued (a mail link's compose request,
 * a notification's message or account), clears the holder so that the same request can come again,
 * and shows it.
 */
@Composable
fun MainContent(activity: MainActivity, themeMode: ThemeMode) {
    val dark = ThemeUtils.isDarkTheme(themeMode, isSystemInDarkTheme())
    val textStyle = TextStyle(color = colorResource(if (dark) R.color.text_primary_dark else R.color.text_primary), fontSize = 16.sp)
    var opened by remember { mutableStateOf<Any?>(null) }
    LaunchedEffect(activity) {
        activity.pendingMailToHolder.state.filterNotNull().collect {
            opened = it
            activity.pendingMailToHolder.state.value = null
            activity.startActivity(composeIntent(activity, it))
        }
    }
    LaunchedEffect(activity) {
        activity.pendingMailDetailHolder.state.filterNotNull().collect {
            opened = it
            activity.pendingMailDetailHolder.state.value = null
        }
    }
    Column(
        Modifier.fillMaxSize()
            .background(colorResource(if (dark) R.color.window_background_dark else R.color.window_background))
            .safeDrawingPadding()
            .padding(16.dp)
    ) {
        BasicText(stringResource(R.string.app_name), style = textStyle.copy(fontSize = 22.sp))
        when (val item = opened) {
            is MailComposeRequest -> {
                BasicText(stringResource(R.string.main_new_message_to, item.to.joinToString()), style = textStyle)
                item.subject?.let { BasicText(it, style = textStyle) }
                item.body?.let { BasicText(it, style = textStyle) }
            }
            is MailDetailTarget ->
                BasicText(stringResource(R.string.main_open_message, item.messageId, item.folder, item.accountId), style = textStyle)
            is AccountTarget -> BasicText(stringResource(R.string.main_open_mailbox, item.accountId), style = textStyle)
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

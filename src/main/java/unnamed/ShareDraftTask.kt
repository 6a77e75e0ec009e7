package unnamed

import android.net.Uri
import com.obralix.email.MainActivity

/** Takes what another app shared into a new message, which the root UI opens. */
class ShareDraftTask(
    private val attachments: List<Uri>,
    private val subject: CharSequence?,
    private val text: CharSequence?,
    private val to: List<String>,
    private val cc: List<String>,
    private val bcc: List<String>,
    private val activity: MainActivity
) {
    suspend fun run() {
        activity.pendingMailToHolder.state.value =
            MailComposeRequest(to, cc, bcc, subject?.toString(), text?.toString(), attachments)
    }
}

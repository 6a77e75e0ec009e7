/*
 * Carries a compose request from the launcher to the root UI through a state flow.
 */
package unnamed

import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow

/** A new message to open in compose, from a mail link or a share. */
data class MailComposeRequest(
    val to: List<String>,
    val cc: List<String>,
    val bcc: List<String>,
    val subject: String?,
    val body: String?,
    val attachments: List<Uri>
)

/** The compose request waiting for the root UI; the UI takes it and sets the state back to null. */
class PendingMailToHolder {
    /**
     * A StateFlow ignores a value equal to its current one, which is why the UI resets it to null
     * after taking a request.
     */
    val state = MutableStateFlow<MailComposeRequest?>(null)
}

/*
 * Holds the notification target that the root UI opens next.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/** A notification's message to open. */
data class MailDetailTarget(val accountId: String, val folder: String, val messageId: Long)

/** A notification's account whose mailbox is to open. */
data class AccountTarget(val accountId: String)

/** The [MailDetailTarget] or [AccountTarget] waiting for the root UI; the UI takes it and sets the state back to null. */
class PendingMailDetailHolder {
    /**
     * Typed Any? so that it can hold either target type; MainContent expects one of the two.
     */
    val state = MutableStateFlow<Any?>(null)
}

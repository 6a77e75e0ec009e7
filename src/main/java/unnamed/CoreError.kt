/*
 * Converts a send error to and from its text for the outbox's lastError column.
 */
package unnamed

/** The error an outbox item's last send attempt ended with, kept as its text. */
data class CoreError(val message: String)

/** Stores a [CoreError] in the outbox table's lastError column as its text; null stays null. */
class CoreErrorConverter {
    fun encode(error: CoreError?): String? = error?.message

    fun decode(text: String?): CoreError? = text?.let(::CoreError)
}

/*
 * Shortens over-long text to a char limit without splitting a surrogate pair.
 */
package unnamed

/** Caps the length of text taken from outside the app. */
object TextLimits {
    /** [text] cut to at most [limit] chars, never between the two halves of a surrogate pair. */
    fun truncate(limit: Int, text: String): String {
        if (text.length <= limit) return text
        // For example, limit 3 with a high surrogate at index 2 ends at 2; the limit > 0 check
        // keeps text[-1] from being read.
        val end = if (limit > 0 && Character.isHighSurrogate(text[limit - 1])) limit - 1 else limit
        return text.substring(0, end)
    }
}

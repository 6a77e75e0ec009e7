/*
 * Decodes the percent-encoded parts of a mailto link and splits address lists.
 */
package unnamed

import java.io.ByteArrayOutputStream

/** Reads the parts of a mailto: link (RFC 6068). */
object MailtoParser {
    /**
     * Percent-decodes [text] as UTF-8. A '+' stays a plus, and a '%' without two hex digits after it
     * stays as it is, so no link makes this throw.
     */
    fun decode(text: String): String {
        val bytes = ByteArrayOutputStream()
        var i = 0
        while (i < text.length) {
            // A '%' counts as an escape only with two characters after it: in "a%2" the '%' is
            // copied as it is.
            val high = if (text[i] == '%' && i + 2 < text.length) hexValue(text[i + 1]) else -1
            val low = if (high >= 0) hexValue(text[i + 2]) else -1
            if (low >= 0) {
                // "%C3%A9" writes the bytes C3 and A9, which are decoded together at the end as
                // one character.
                bytes.write(high * 16 + low)
                i += 3
            } else {
                // A surrogate pair is copied whole, because encoding its halves separately would
                // lose the character.
                val end = if (Character.isHighSurrogate(text[i]) && i + 1 < text.length) i + 2 else i + 1
                bytes.write(text.substring(i, end).toByteArray(Charsets.UTF_8))
                i = end
            }
        }
        // Decoding all the bytes at once lets a multi-byte character span several escapes;
        // malformed bytes become U+FFFD.
        return bytes.toString("UTF-8")
    }

    /** The addresses in a list separated by ',' or ';', trimmed, without empty entries. */
    fun splitAddresses(text: String): List<String> = text.split(',', ';').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Returns -1 for anything that is not a hex digit; upper-case digits are lowered first.
     */
    private fun hexValue(c: Char) = "0123456789abcdef".indexOf(c.lowercaseChar())
}

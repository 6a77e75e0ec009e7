package com.obralix.coremail.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.jsoup.Jsoup

/** Body cache — stores HTML/plain text and inline file data per message. */
@Entity(tableName = "body_cache")
data class CoreBodyCache(
    @PrimaryKey val messageHeaderId: String,
    val html: String? = null,
    val plain: String? = null,
    /** Serialized inline files, empty if there are none */
    val inlineFiles: String = "",
    /** Path of the body content when it is kept outside the database */
    val externalPath: String? = null,
    /** Content size in bytes */
    val sizeBytes: Long = 0L,
    /** Timestamp of the fetch */
    val fetchedAt: Long = System.currentTimeMillis(),
    /** True if the entry is pinned */
    val pinned: Boolean = false,
    /** Epoch-ms of the most recent access to the message. */
    val lastAccessAt: Long = System.currentTimeMillis(),
    /**
     * MIME type of the body part (e.g. "text/plain", "text/html", "text/calendar").
     * Defaults to "text/plain".
     */
    val bodyMimeType: String = "text/plain",
) {
    /**
     * Plain-text snippet derived from the cached body, max [maxLength] chars.
     * See [Companion.parseSnippet].
     */
    fun parseSnippet(maxLength: Int): String? = parseSnippet(html, plain, maxLength)

    companion object {
        /** Hard cap on input length before the body is parsed. */
        const val SNIPPET_MAX_INPUT_CHARS = 65_536

        /**
         * Prefers a non-empty [html]; falls back to [text]. The source is capped at
         * [SNIPPET_MAX_INPUT_CHARS], parsed as HTML, reduced to its text with whitespace
         * collapsed, and cut to [maxLength] chars. Returns null when neither source is available.
         */
        fun parseSnippet(html: String?, text: String?, maxLength: Int): String? {
            // An empty html falls through to text, but an empty text is still used and yields "",
            // not null. Null comes only when html is null or empty and text is null.
            val raw = html?.takeIf { it.isNotEmpty() } ?: text ?: return null
            // Capping before parsing bounds the work Jsoup does on very large bodies. The cut may
            // split a tag or entity.
            val capped = if (raw.length > SNIPPET_MAX_INPUT_CHARS) raw.take(SNIPPET_MAX_INPUT_CHARS) else raw
            // Plain text also goes through Jsoup, so markup-like characters in it are parsed and
            // entities decoded.
            val cleaned = Jsoup.parse(capped).text().trim()
            // Cutting happens after collapsing, so maxLength counts collapsed characters. For
            // example, "a \n\n b" becomes "a b", which is 3 chars.
            return Regex("\\s+").replace(cleaned, " ").take(maxLength)
        }
    }
}

/*
 * Parses a stored JSON array of strings back into a list, treating empty text as no values.
 */
package unnamed

import org.json.JSONArray

/** Reads a filter condition's values: the JSON array text it was stored as, or "" for none. */
class CoreLabelsConverter {
    fun fromJson(text: String): List<String> =
        if (text.isEmpty()) emptyList() else JSONArray(text).let { array -> List(array.length()) { array.getString(it) } }
}

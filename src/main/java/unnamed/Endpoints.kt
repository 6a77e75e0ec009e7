/*
 * Builds the URLs the app calls and posts to or reads from them over HttpURLConnection. Each call
 * opens and closes its own connection.
 */
package unnamed

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The URL to call for [url]: as given, unless the `base_url` setting (preferences "endpoints") names
 * another server, such as a stand-in on this machine; then the same path on that server.
 */
fun endpointUrl(context: Context, url: String): String {
    val base = context.getSharedPreferences("endpoints", Context.MODE_PRIVATE).getString("base_url", null)
    return if (base == null) url else base.trimEnd('/') + URL(url).path
}

/** Posts a JSON body; true when the server answers 2xx. */
fun httpPost(url: String, body: String): Boolean {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // The body is sent as UTF-8.
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Network errors throw an exception instead of returning false.
        return connection.responseCode in 200..299
    } finally {
        // disconnect runs even when writing or reading throws.
        connection.disconnect()
    }
}

/** The body that the server answers, or an IOException when it does not answer 2xx. */
fun httpGet(url: String): String {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} from $url")
        return connection.inputStream.use { it.readBytes().decodeToString() }
    } finally {
        connection.disconnect()
    }
}

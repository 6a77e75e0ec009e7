/*
 * Queues login traces in a Room table and prepares them for sending. The repository stores each
 * trace as a JSON string under an id. toJsonArray and compress turn a batch into one compact
 * string, and LoginTraceApi posts a body to the logs server.
 */
package unnamed

import android.content.Context
import android.util.Base64
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/** A queued login trace: [payload] is the JSON object that describes one sign-in attempt. */
class LoginTraceEntry(val id: Long, val payload: String)

/** The queue of login traces that wait to be sent, oldest first, in the `login_trace` table. */
class LoginTraceRepository(val database: RoomDatabase) {

    /**
     * Runs read-only and outside a transaction. ORDER BY id returns the oldest traces first, at
     * most limit of them.
     */
    suspend fun getBatch(limit: Int): List<LoginTraceEntry> = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT id, payload FROM login_trace ORDER BY id LIMIT ?").use { statement ->
            statement.bindLong(1, limit.toLong())
            // step() moves forward one row at a time until it returns false.
            buildList { while (statement.step()) add(LoginTraceEntry(statement.getLong(0), statement.getText(1))) }
        }
    }

    suspend fun insert(payload: String) {
        performSuspending(database, false, true) { connection ->
            connection.prepare("INSERT INTO login_trace (payload) VALUES (?)").use { it.bindText(1, payload); it.step() }
        }
    }

    /**
     * One placeholder per id: [3, 5, 9] gives IN (?, ?, ?), bound in that order starting at index
     * 1.
     */
    suspend fun deleteByIds(ids: List<Long>) = performSuspending(database, false, true) { connection ->
        connection.prepare("DELETE FROM login_trace WHERE id IN (${ids.joinToString { "?" }})").use { statement ->
            ids.forEachIndexed { index, id -> statement.bindLong(index + 1, id) }
            statement.step()
        }
    }

    suspend fun count(): Int = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT COUNT(*) FROM login_trace").use { it.step(); it.getLong(0).toInt() }
    }
}

/** Sends an envelope of login traces to the logs server; true when the server took it. */
class LoginTraceApi(private val context: Context) {
    fun send(body: String): Boolean = httpPost(endpointUrl(context, "https://logs.example/api/v1/uploadLoginTrace"), body)
}

/**
 * Each payload is parsed back into a JSONObject, so the array holds objects rather than quoted
 * strings. A payload that is not a JSON object throws JSONException.
 */
fun List<LoginTraceEntry>.toJsonArray() = JSONArray(map { JSONObject(it.payload) })

/** Gzip, then Base64 without line breaks. */
fun String.compress(): String {
    val bytes = ByteArrayOutputStream()
    // use closes the gzip stream, which writes its trailer, before the bytes are read; reading any
    // earlier would give a truncated stream.
    GZIPOutputStream(bytes).use { it.write(toByteArray()) }
    // NO_WRAP keeps the encoded result on one line.
    return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
}

/*
 * Queues hand-entered mail server settings for upload to the provider catalogue. insert keeps one
 * row per domain in config_contribution, and getAll reads the queue back. toUploadJson turns the
 * list into the request body that ConfigUploader posts, and delete takes a domain's row out.
 * ConfigValidator tells whether a host or domain name is well formed.
 */
package unnamed

import android.content.Context
import android.util.Patterns
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import org.json.JSONArray
import org.json.JSONObject

/** A mail server setting that a user entered by hand, kept to be contributed to the provider catalogue. */
class ConfigContribution(
    val domain: String,
    val incomingHost: String?,
    val incomingPort: Int,
    val outgoingHost: String?,
    val outgoingPort: Int,
)

/** The contributed settings that wait to be uploaded, one per domain, in `config_contribution`. */
class ConfigContributionDao(private val database: RoomDatabase) {

    /**
     * Runs read-only and outside a transaction; a NULL host column comes back as null, and each
     * port, stored as INTEGER, is narrowed with toInt.
     */
    suspend fun getAll(): List<ConfigContribution> = performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT domain, incomingHost, incomingPort, outgoingHost, outgoingPort FROM config_contribution").use { statement ->
            buildList {
                while (statement.step()) {
                    add(ConfigContribution(
                        statement.getText(0),
                        if (statement.isNull(1)) null else statement.getText(1),
                        statement.getLong(2).toInt(),
                        if (statement.isNull(3)) null else statement.getText(3),
                        statement.getLong(4).toInt(),
                    ))
                }
            }
        }
    }

    /** Queues [contribution], replacing an earlier one of its domain. */
    suspend fun insert(contribution: ConfigContribution) {
        performSuspending(database, false, true) { connection ->
            connection.prepare("INSERT OR REPLACE INTO config_contribution (domain, incomingHost, incomingPort, outgoingHost, outgoingPort) VALUES (?, ?, ?, ?, ?)").use {
                it.bindText(1, contribution.domain)
                // A null host binds SQL NULL, which getAll turns back into null.
                contribution.incomingHost?.let { host -> it.bindText(2, host) } ?: it.bindNull(2)
                it.bindLong(3, contribution.incomingPort.toLong())
                contribution.outgoingHost?.let { host -> it.bindText(4, host) } ?: it.bindNull(4)
                it.bindLong(5, contribution.outgoingPort.toLong())
                it.step()
            }
        }
    }

    /**
     * Deleting a domain that has no row changes nothing.
     */
    suspend fun delete(domain: String) = performSuspending(database, false, true) { connection ->
        connection.prepare("DELETE FROM config_contribution WHERE domain = ?").use { it.bindText(1, domain); it.step() }
    }
}

/** A domain or host name is valid when it is a dotted name with a top-level domain, or an IP address. */
object ConfigValidator {
    /**
     * A null name is false without running the pattern, and matches() needs the whole name to fit,
     * so a name with a space in it fails.
     */
    fun isValid(name: String?) = name != null && Patterns.DOMAIN_NAME.matcher(name).matches()
}

/**
 * JSONObject.put with a null value removes the key, so a contribution without an outgoing host
 * becomes an object with no outgoingHost field; an empty list gives "[]".
 */
fun List<ConfigContribution>.toUploadJson(): String = JSONArray(map {
    JSONObject()
        .put("domain", it.domain)
        .put("incomingHost", it.incomingHost)
        .put("incomingPort", it.incomingPort)
        .put("outgoingHost", it.outgoingHost)
        .put("outgoingPort", it.outgoingPort)
}).toString()

/** Posts contributed settings to the logs server; true when the server took them. */
class ConfigUploader(private val context: Context) {
    fun upload(url: String, body: String): Boolean = httpPost(endpointUrl(context, url), body)
}

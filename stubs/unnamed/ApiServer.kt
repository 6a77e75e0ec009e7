// Stand-in for the app's server at https://logs.example, which cannot be reached here: a small HTTP
// server on this machine that keeps, per path, every body posted to it, and answers a GET with the
// body it was given to serve there (404 without one); a body given for a path with its query
// answers that query only. The app calls it when the "endpoints" setting's base_url is set to its
// url (see endpointUrl). The mail UI's domain-settings lookup (KEY_CONFIG_SERVER_URL) and app-info
// server (KEY_APP_SERVER_URL) are served by it the same way.
package unnamed

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ApiServer : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val received = ConcurrentHashMap<String, MutableList<String>>()
    private val served = ConcurrentHashMap<String, String>()

    val url get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            var answer: String? = ""
            if (exchange.requestMethod == "POST") {
                received.computeIfAbsent(path) { Collections.synchronizedList(mutableListOf()) }
                    .add(exchange.requestBody.readBytes().decodeToString())
            } else {
                answer = served[exchange.requestURI.toString()] ?: served[path]
            }
            val bytes = answer?.toByteArray() ?: ByteArray(0)
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun received(path: String): List<String> = received[path].orEmpty().toList()

    fun serve(path: String, body: String) {
        served[path] = body
    }

    override fun close() = server.stop(0)
}

// Stand-in for the sync back end, which can't be had here: an HTTP server on this machine
// keeping the latest state reported for each channel and the enabled flag.
package backend

import com.garlatro.android.service.notification_settings.data.response.trackEvents.*
import com.google.gson.*
import com.sun.net.httpserver.HttpServer
import java.net.*
import java.util.concurrent.*

class SyncBackend {

    val channels = ConcurrentHashMap<String, String>()
    @Volatile var notificationsEnabled: Boolean? = null
    /** channels of each sync, null if unreadable */
    val received = CopyOnWriteArrayList<Map<String, String>?>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val port get() = server.address.port

    init {
        server.createContext("/trackEvents") { exchange ->
            val data = read { JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject["data"].asJsonObject }
            println("back end received: $data")
            val reported = read { data!!["channels"].asJsonObject["channelInfoList"].asJsonObject.entrySet()
                .associate { it.key to it.value.asJsonObject["priority"].asString } }?.also { channels.putAll(it) }
            val enabled = read { data!!["permission"].asJsonObject["granted"].asBoolean }?.also { notificationsEnabled = it }
            received += reported
            // an entry per item: was it read and kept
            val answer = Gson().toJson(ResponseData(mapOf("channels" to ActionStatus(reported != null),
                "permission" to ActionStatus(enabled != null)))).toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
    }

    private fun <T> read(block: () -> T) = try { block() } catch (e: RuntimeException) { null }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

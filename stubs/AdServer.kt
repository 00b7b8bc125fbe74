/*
 * Stand-in for the ad server, an outside service that is not rebuilt here. A small HTTP server on
 * 127.0.0.1 (a free port) that answers the library's GraphQL POSTs by operationName from the plain
 * data files in stubs/data, and serves the files there (the splash image):
 *   GetRemoteConfig -> config.json;  RequestAd / RequestAds -> ads.json, keyed by variables.input.cid
 *   (an object answers RequestAd, an array RequestAds; a unit it does not hold gets no fill);
 *   Invoke -> {"message":"ok"}.
 * It keeps every request it received, so a run can read what the library reported. "${server}" in
 * the data files stands for this server's address. Tests and the README example start it in-process;
 * by hand: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.AdServerKt
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class AdServer(private val dataDir: File = File("stubs/data")) : AutoCloseable {
    /** One received GraphQL request. */
    class Request(val operationName: String, val variables: JSONObject, val authorization: String?) {
        val input: JSONObject get() = variables.optJSONObject("input") ?: JSONObject()
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val address: String get() = "http://127.0.0.1:${server.address.port}"
    val graphqlUrl: String get() = "$address/graphql"
    val requests = CopyOnWriteArrayList<Request>()

    /** The (key, value) of every Invoke received: the events, metrics and properties reported. */
    val invokes: List<Pair<String, String>>
        get() = requests.filter { it.operationName == "Invoke" }.map { it.input.optString("key") to it.input.optString("value") }

    fun start(): AdServer {
        server.createContext("/graphql") { exchange -> exchange.use { answer(it) } }
        server.createContext("/files/") { exchange ->
            exchange.use {
                val file = File(dataDir, it.requestURI.path.removePrefix("/files/"))
                if (file.isFile) reply(it, 200, "image/png", file.readBytes()) else reply(it, 404, "text/plain", ByteArray(0))
            }
        }
        server.start()
        return this
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val request = Request(
            body.getString("operationName"),
            body.optJSONObject("variables") ?: JSONObject(),
            exchange.requestHeaders.getFirst("Authorization")
        )
        requests += request
        val unit = request.input.optString("cid")
        val data = when (request.operationName) {
            "GetRemoteConfig" -> JSONObject().put("getRemoteConfig", load("config.json"))
            "RequestAd" -> JSONObject().put("requestAd", load("ads.json").opt(unit) as? JSONObject ?: JSONObject.NULL)
            "RequestAds" -> JSONObject().put("requestAds", load("ads.json").opt(unit) as? JSONArray ?: JSONArray())
            "Invoke" -> JSONObject().put("invoke", JSONObject().put("message", "ok"))
            else -> null
        }
        if (data == null) {
            reply(exchange, 400, "application/json", """{"errors":[{"message":"unknown operation"}]}""".toByteArray())
        } else {
            reply(exchange, 200, "application/json", JSONObject().put("data", data).toString().toByteArray())
        }
    }

    private fun load(name: String) = JSONObject(File(dataDir, name).readText().replace("\${server}", address))

    private fun reply(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }
}

fun main() {
    val server = AdServer().start()
    println("Stand-in ad server: ${server.graphqlUrl} (run with -Dadrop.graphql.url=${server.graphqlUrl})")
    Thread.currentThread().join()
}

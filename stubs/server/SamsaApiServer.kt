// Stand-in for the Samsa REST API server, which can't be reached here. A small working server on
// 127.0.0.1 (the JDK's HTTP server): GET <base>categories and GET <base>places answer
// {"status": 200, "data": [...]} from sample-data.json, with texts in the language of the "lang"
// header (cs, sk, else de) and only the items changed after the "last_sync" query; GET /images/<name>
// answers a plain one-colour PNG placeholder; any other path gets 404.
package samsa.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

class SamsaApiServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/") { exchange ->
            try {
                respond(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    // read after start(): only then does the server know the port it was given
    val port = server.address.port
    val root = "http://127.0.0.1:${this.port}/"
    val baseUrl = root + "api/v1/"
    private val data = JsonParser.parseString(
        SamsaApiServer::class.java.getResource("/sample-data.json")!!.readText().replace("{root}", root)
    ).asJsonObject

    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val list = path.removePrefix("/api/v1/")
        when {
            exchange.requestMethod == "GET" && (list == "categories" || list == "places") -> {
                val lang = exchange.requestHeaders.getFirst("lang").takeIf { it == "cs" || it == "sk" } ?: "de"
                val lastSync = Regex("last_sync=(\\d+)").find(exchange.requestURI.query ?: "")?.groupValues?.get(1)?.toLong() ?: 0L
                val items = JsonArray()
                data.getAsJsonArray(list).filter { it.asJsonObject["updated"].asLong > lastSync }
                    .forEach { items.add(translate(it, lang)) }
                val body = JsonObject().apply { addProperty("status", 200); add("data", items) }
                send(exchange, 200, "application/json; charset=utf-8", body.toString().toByteArray())
            }
            exchange.requestMethod == "GET" && path.startsWith("/images/") -> send(exchange, 200, "image/png", image(path))
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    /** Replaces every {"cs": .., "sk": .., "de": ..} object by its text in the given language. */
    private fun translate(element: JsonElement, lang: String): JsonElement = when {
        element.isJsonObject && element.asJsonObject.has("de") -> element.asJsonObject[lang]
        element.isJsonObject -> JsonObject().also { copy ->
            element.asJsonObject.entrySet().forEach { (key, value) -> copy.add(key, translate(value, lang)) }
        }
        element.isJsonArray -> JsonArray().also { copy -> element.asJsonArray.forEach { copy.add(translate(it, lang)) } }
        else -> element
    }

    /** A 64 x 64 image of one colour, taken from the image's name. */
    private fun image(path: String): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val rgb = path.hashCode() and 0x7F7F7F
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}

// Stand-in for the recharge portal's server, which cannot be had here: the HTTP front on 127.0.0.1.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class BackendServer(seed: String = "backend/seed.json") {
    val state = Portal.load(seed)
    private var server: HttpServer? = null
    private val gson = Gson()

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(x: HttpExchange) {
        val (code, answer) = try {
            val text = x.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.trimStart().startsWith("{")) gson.fromJson(text, JsonObject::class.java)
            else JsonObject().apply { fields(text).forEach { (k, v) -> addProperty(k, v) } }
            200 to state.handle(x.requestMethod, x.requestURI.path, fields(x.requestURI.rawQuery), body,
                x.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
        } catch (e: Fail) {
            e.code to mapOf("error" to e.message, "code" to e.code)
        } catch (e: Exception) {
            500 to mapOf("error" to e.toString(), "code" to 500)
        }
        val bytes = gson.toJson(answer).toByteArray()
        x.responseHeaders.add("Content-Type", "application/json")
        x.sendResponseHeaders(code, bytes.size.toLong())
        x.responseBody.use { it.write(bytes) }
    }

    private fun fields(s: String?) = (s ?: "").split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
}

fun main(args: Array<String>) {
    val port = BackendServer().start(args.getOrNull(0)?.toInt() ?: 8080)
    println("backend listening on http://127.0.0.1:$port")
}

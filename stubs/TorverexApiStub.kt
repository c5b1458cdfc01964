/*
 * Stand-in for the Torverex API server, which can't be had here: a small working replacement that
 * tests and the example start in-process. It listens on 127.0.0.1 on a port chosen at start and
 * takes POST /log and /crash (a report as JSON) and /feedback (multipart: the report JSON in part
 * "data", files in parts "attachments"). A wrong x-api-key gets 401, a body that is not a report
 * 400, any other path 404. Each accepted report is kept in [received], printed, and answered 201.
 */
package dev.torverex.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MultipartReader
import okio.Buffer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue

class TorverexApiStub(private val apiKey: String) : AutoCloseable {
    /** One accepted report; [attachments] maps each file name to its byte count. */
    class Report(val path: String, val json: JsonObject, val attachments: Map<String, Int>)

    val received = LinkedBlockingQueue<Report>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val status = try { handle(exchange) } catch (e: Exception) { 400 }
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.start()
    }

    private fun handle(exchange: HttpExchange): Int {
        val path = exchange.requestURI.path
        if (exchange.requestMethod != "POST" || path !in listOf("/log", "/crash", "/feedback")) return 404
        if (exchange.requestHeaders.getFirst("x-api-key") != apiKey) return 401
        val body = Buffer().readFrom(exchange.requestBody)
        var json = ""
        val attachments = linkedMapOf<String, Int>()
        if (path == "/feedback") {
            val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
            MultipartReader(body, boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers.values("Content-Disposition").joinToString("; ")
                    val name = Regex("""\bname="?([^";]*)""").find(disposition)?.groupValues?.get(1)
                    val bytes = part.body.readByteArray()
                    if (name == "data") json = String(bytes)
                    if (name == "attachments") {
                        attachments[Regex("""filename="([^"]*)"""").find(disposition)!!.groupValues[1]] = bytes.size
                    }
                }
            }
        } else {
            json = body.readUtf8()
        }
        val report = JsonParser.parseString(json).asJsonObject
        if (!report.has("device_uuid") || !report.has("bundle_identifier")) return 400
        println("stub received POST $path $report attachments=$attachments")
        received.add(Report(path, report, attachments))
        return 201
    }

    override fun close() = server.stop(0)
}

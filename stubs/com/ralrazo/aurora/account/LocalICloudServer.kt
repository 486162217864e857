/* Stand-in for iCloud's CalDAV server (caldav.icloud.com and the partition host it sends a client
   on to), which the tests may not reach: it keeps no calendars itself but hands each request on to
   a plain CalDAV server ([storage], radicale in the tests) and answers in iCloud's own form, which
   the app's iCloud client reads: the calendar-home-set is a full URL on the partition host, with
   its port, and every element is written without a prefix, carrying its namespace itself. */
package com.ralrazo.aurora.account

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.InetSocketAddress

class LocalICloudServer(
    private val storage: String,
    /** The host iCloud names in the calendar-home-set, where the client goes on to. */
    val partitionHost: String = "p01-caldav.icloud.com",
) : AutoCloseable {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val client = OkHttpClient.Builder().followRedirects(false).build()

    /** The loopback port it answers on, for every iCloud host. */
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> exchange.use { handOn(it) } }
        server.start()
    }

    private fun handOn(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val body = exchange.requestBody.readBytes()
        val request = Request.Builder().url(storage.trimEnd('/') + exchange.requestURI.rawPath +
            (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
        exchange.requestHeaders.forEach { (name, values) ->
            if (name.lowercase() !in SKIPPED) values.forEach { request.addHeader(name, it) }
        }
        val type = exchange.requestHeaders.getFirst("Content-Type")?.toMediaTypeOrNull()
        request.method(method, if (method == "GET" || method == "HEAD" || (body.isEmpty() && method == "DELETE")) null else body.toRequestBody(type))
        client.newCall(request.build()).execute().use { response ->
            var answer = response.body?.bytes() ?: ByteArray(0)
            if (response.code == 207) answer = inICloudForm(String(answer, Charsets.UTF_8)).toByteArray()
            response.headers.forEach { (name, value) ->
                if (name.lowercase() !in SKIPPED) exchange.responseHeaders.add(name, value)
            }
            exchange.sendResponseHeaders(response.code, if (answer.isEmpty()) -1 else answer.size.toLong())
            if (answer.isNotEmpty()) exchange.responseBody.write(answer)
        }
    }

    /**
     * A multistatus answer as iCloud writes it: each element unprefixed with its own namespace
     * (xmlns="DAV:", xmlns="urn:ietf:params:xml:ns:caldav" ...), and the calendar-home-set as
     * https://[partitionHost]:443/path.
     */
    private fun inICloudForm(xml: String): String {
        val namespaces = Regex("""xmlns:(\w+)="([^"]+)"""").findAll(xml).associate { it.groupValues[1] to it.groupValues[2] }
        val default = Regex("""xmlns="([^"]+)"""").find(xml)?.groupValues?.get(1) ?: "DAV:"
        var result = Regex("""<(?![/?!])(?:(\w+):)?([\w.-]+)([^>]*)>""").replace(xml) { tag ->
            val (prefix, name, rest) = tag.destructured
            if (rest.contains("xmlns=")) "<$name$rest>"
            else "<$name xmlns=\"${if (prefix.isEmpty()) default else namespaces[prefix]}\"$rest>"
        }
        result = Regex("""</(?:\w+:)?([\w.-]+)>""").replace(result) { "</${it.groupValues[1]}>" }
        return Regex("""(<calendar-home-set[^>]*>\s*<href[^>]*>)(/[^<]*)""").replace(result) {
            it.groupValues[1] + "https://$partitionHost:443" + it.groupValues[2]
        }
    }

    override fun close() {
        server.stop(0)
    }

    private companion object {
        /** Headers of one connection or one body, which each side sets for itself. */
        val SKIPPED = setOf("host", "connection", "content-length", "content-type", "transfer-encoding", "accept-encoding", "content-encoding", "keep-alive")
    }
}

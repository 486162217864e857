/* Stand-in for Google Drive's v3 API (www.googleapis.com/drive, upload and download), which the
   tests may not reach: a working copy of the app-data endpoints Drive backup calls, on a loopback
   port. The tests point the app at it with the "google_api_root" setting. */
package com.ralrazo.aurora.drivesync

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream

/**
 * The Google Drive v3 endpoints that Drive backup calls, on a loopback port: listing the app-data
 * files (by "name contains"), resumable create and update uploads, media download and delete. The
 * files live in [files] (metadata and content) for as long as the server runs.
 */
class LocalDriveServer : AutoCloseable {
    class StoredFile(val meta: JsonObject, var content: ByteArray)

    val files = ConcurrentHashMap<String, StoredFile>()
    private val uploads = ConcurrentHashMap<String, Pair<String?, JsonObject>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var nextId = 1

    /** The root URL the app's "google_api_root" setting takes. */
    val root: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis())

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod
        val path = exchange.requestURI.path.removePrefix("/download")
        val query = query(exchange)
        val body = exchange.requestBody.let {
            if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it
        }.readBytes()
        when {
            method == "GET" && path == "/drive/v3/files" -> {
                val name = Regex("name contains '(.*)'").find(query["q"].orEmpty())?.groupValues?.get(1)
                val list = files.values.filter { name == null || it.meta["name"].asString.contains(name) }
                    .sortedByDescending { it.meta["modifiedTime"].asString }
                json(exchange, JsonObject().apply { add("files", JsonArray().apply { list.forEach { add(it.meta) } }) })
            }
            method == "GET" && path.startsWith("/drive/v3/files/") && query["alt"] == "media" -> {
                val file = files[path.substringAfterLast('/')] ?: return notFound(exchange)
                exchange.sendResponseHeaders(200, if (file.content.isEmpty()) -1 else file.content.size.toLong())
                exchange.responseBody.write(file.content)
            }
            method == "DELETE" && path.startsWith("/drive/v3/files/") -> {
                files.remove(path.substringAfterLast('/')) ?: return notFound(exchange)
                exchange.sendResponseHeaders(204, -1)
            }
            // Starts a resumable upload: a new file (create) or new content for one (update).
            (method == "POST" || method == "PATCH") && path.startsWith("/upload/drive/v3/files") && query["upload_id"] == null -> {
                val id = path.removePrefix("/upload/drive/v3/files").removePrefix("/").ifEmpty { null }
                if (id != null && !files.containsKey(id)) return notFound(exchange)
                val meta = if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body)).asJsonObject
                val uploadId = "u${nextId++}"
                uploads[uploadId] = id to meta
                exchange.responseHeaders.add("Location", "${root}upload/drive/v3/files?uploadType=resumable&upload_id=$uploadId")
                exchange.sendResponseHeaders(200, -1)
            }
            method == "PUT" && path == "/upload/drive/v3/files" -> {
                val (id, meta) = uploads.remove(query["upload_id"]) ?: return notFound(exchange)
                val file = if (id != null) files.getValue(id).also { it.content = body } else {
                    val newId = "file${nextId++}"
                    meta.addProperty("id", newId)
                    meta.addProperty("createdTime", now())
                    StoredFile(meta, body).also { files[newId] = it }
                }
                file.meta.addProperty("modifiedTime", now())
                json(exchange, file.meta)
            }
            else -> notFound(exchange)
        }
    }

    private fun notFound(exchange: HttpExchange) {
        json(exchange, JsonObject().apply {
            add("error", JsonObject().apply { addProperty("code", 404); addProperty("message", "File not found") })
        }, 404)
    }

    private fun json(exchange: HttpExchange, reply: JsonObject, code: Int = 200) {
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() {
        server.stop(0)
    }
}

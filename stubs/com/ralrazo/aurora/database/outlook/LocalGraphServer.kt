/* Stand-in for Microsoft Graph (graph.microsoft.com), which the tests may not reach: a working copy
   of the calendar endpoints Outlook sync calls, on a loopback port. The tests point the app at it
   with the "graph_api_root" setting. */
package com.ralrazo.aurora.database.outlook

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections

/**
 * The Microsoft Graph endpoints that Outlook sync calls, on a loopback port: one calendar group
 * with one calendar whose events are [events]; events posted, patched or deleted change that list,
 * and every request is kept in [requests].
 */
class LocalGraphServer(private val groupId: String, private val calendarId: String) : AutoCloseable {
    data class Request(val method: String, val path: String, val body: String)

    val events: MutableList<JsonObject> = Collections.synchronizedList(ArrayList())
    val requests: MutableList<Request> = Collections.synchronizedList(ArrayList())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var nextId = 1

    /** The service root the app's "graph_api_root" setting takes. */
    val root: String get() = "http://127.0.0.1:${server.address.port}/v1.0"

    init {
        server.createContext("/v1.0/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.removePrefix("/v1.0")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests.add(Request(method, path, body))
        val events = "/me/calendarGroups/$groupId/calendars/$calendarId/calendarView"
        val reply: JsonObject? = when {
            method == "GET" && path == "/me/calendarGroups" -> page(JsonObject().apply {
                addProperty("id", groupId); addProperty("name", "My Calendars")
                addProperty("changeKey", "g1"); addProperty("classId", "0006f0b7-0000-0000-c000-000000000046")
            })
            method == "GET" && path == "/me/calendarGroups/$groupId/calendars" -> page(JsonObject().apply {
                addProperty("id", calendarId); addProperty("name", "Calendar"); addProperty("changeKey", "c1")
                addProperty("canEdit", true); addProperty("isDefaultCalendar", true)
            })
            method == "GET" && (path == events || path == "$events/delta" || path == "$events/microsoft.graph.delta") ->
                page(*synchronized(this.events) { this.events.toTypedArray() })
            method == "POST" && path == "/me/calendars/$calendarId/events" -> {
                val event = JsonParser.parseString(body).asJsonObject
                event.addProperty("id", "created-${nextId++}")
                event.addProperty("type", "singleInstance")
                this.events.add(event)
                event
            }
            method == "PATCH" && path.startsWith("/me/events/") -> {
                // Graph merges the properties sent into the stored event and answers the result.
                val event = this.events.find { it["id"].asString == path.substringAfterLast('/') }
                    ?: return exchange.sendResponseHeaders(404, -1)
                JsonParser.parseString(body).asJsonObject.entrySet().forEach { (name, value) -> event.add(name, value) }
                event
            }
            method == "DELETE" && path.startsWith("/me/events/") -> {
                this.events.removeIf { it["id"].asString == path.substringAfterLast('/') }
                null
            }
            else -> {
                exchange.sendResponseHeaders(404, -1)
                return
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(204, -1)
            return
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (method == "POST") 201 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun page(vararg items: JsonObject) = JsonObject().apply {
        add("value", JsonArray().apply { items.forEach { add(it) } })
    }

    /** An event of the calendar as Graph lists it, with UTC times ("yyyy-MM-ddTHH:mm:ss"). */
    fun addEvent(id: String, subject: String, start: String, end: String) {
        events.add(JsonObject().apply {
            addProperty("id", id); addProperty("subject", subject); addProperty("type", "singleInstance")
            add("start", JsonObject().apply { addProperty("dateTime", start); addProperty("timeZone", "UTC") })
            add("end", JsonObject().apply { addProperty("dateTime", end); addProperty("timeZone", "UTC") })
        })
    }

    override fun close() {
        server.stop(0)
    }
}

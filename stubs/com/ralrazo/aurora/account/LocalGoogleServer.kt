/* Stand-in for Google's servers (the OAuth token endpoint, user info, Calendar v3 and Tasks v1),
   which the tests may not reach: a working copy of the endpoints the app calls, on a loopback port,
   keeping what it is sent. The tests point the app at it with the "google_api_root" setting. */
package com.ralrazo.aurora.account

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

/**
 * Google's hosts for the tests, on a loopback port: the OAuth token endpoint and user info of one
 * user, and the Calendar v3 and Tasks v1 endpoints the app calls (calendar list, task lists, and
 * each calendar's events and each list's tasks: list, insert, update, delete). It keeps what it
 * is sent: [requests] holds "METHOD path" of every call, and the items it stores change with each
 * insert, update and delete. The app reaches it through the "google_api_root" setting.
 */
class LocalGoogleServer(private val sub: String, private val name: String, private val email: String) : AutoCloseable {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val calendars = JsonArray()
    private val taskLists = JsonArray()
    /** Events of a calendar ("calendar/v3/calendars/ID/events") or tasks of a list, by id. */
    private val collections = HashMap<String, LinkedHashMap<String, JsonObject>>()
    private var nextId = 1
    val requests: MutableList<String> = CopyOnWriteArrayList()
    /** The token endpoint refuses the sign-in's code, as Google does for an expired or used one. */
    @Volatile var refuseSignIn = false

    val root: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, JsonObject().apply { addProperty("error", e.toString()) })
            }
        }
        server.start()
    }

    fun addCalendar(id: String, summary: String, vararg events: JsonObject) {
        calendars.add(JsonObject().apply {
            addProperty("kind", "calendar#calendarListEntry")
            addProperty("id", id)
            addProperty("summary", summary)
            addProperty("accessRole", "owner")
            addProperty("backgroundColor", "#4285f4")
        })
        val items = collections.getOrPut("calendar/v3/calendars/$id/events") { LinkedHashMap() }
        events.forEach { items[it["id"].asString] = it }
    }

    fun addTaskList(id: String, title: String, vararg tasks: JsonObject) {
        taskLists.add(JsonObject().apply {
            addProperty("kind", "tasks#taskList")
            addProperty("id", id)
            addProperty("title", title)
        })
        val items = collections.getOrPut("tasks/v1/lists/$id/tasks") { LinkedHashMap() }
        tasks.forEach { items[it["id"].asString] = it }
    }

    /** The items stored in a calendar ("calendar/v3/calendars/ID/events") or task list. */
    @Synchronized
    fun items(collection: String): List<JsonObject> = collections[collection]?.values?.toList() ?: emptyList()

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trimStart('/')
        requests.add("$method /$path")
        // The API client gzips what it sends.
        val input = if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(exchange.requestBody) else exchange.requestBody
        val body = input.use { it.readBytes().toString(Charsets.UTF_8) }
        when (path) {
            "token" -> return if (refuseSignIn) {
                reply(exchange, 400, JsonObject().apply { addProperty("error", "invalid_grant") })
            } else reply(exchange, 200, JsonObject().apply {
                addProperty("access_token", "token-$sub")
                addProperty("token_type", "Bearer")
                addProperty("expires_in", 3600)
                addProperty("refresh_token", "refresh-$sub")
            })
            "v1/userinfo" -> return reply(exchange, 200, JsonObject().apply {
                addProperty("sub", sub)
                addProperty("name", name)
                addProperty("email", email)
            })
            "calendar/v3/users/me/calendarList" -> return reply(exchange, 200, JsonObject().apply { add("items", calendars) })
            "tasks/v1/users/@me/lists" -> return reply(exchange, 200, JsonObject().apply { add("items", taskLists) })
        }
        collections[path]?.let { items ->
            when (method) {
                "GET" -> reply(exchange, 200, JsonObject().apply { add("items", JsonArray().apply { items.values.forEach { add(it) } }) })
                "POST" -> {
                    val item = JsonParser.parseString(body).asJsonObject
                    item.addProperty("id", "server-${nextId++}")
                    item.addProperty("etag", "\"1\"")
                    items[item["id"].asString] = item
                    reply(exchange, 200, item)
                }
                else -> reply(exchange, 405, JsonObject())
            }
            return
        }
        val items = collections[path.substringBeforeLast('/')]
        val id = path.substringAfterLast('/')
        if (items == null || !items.containsKey(id)) {
            return reply(exchange, 404, JsonObject().apply {
                add("error", JsonObject().apply { addProperty("code", 404); addProperty("message", "Not Found") })
            })
        }
        when (method) {
            "GET" -> reply(exchange, 200, items[id]!!)
            "PUT", "PATCH" -> {
                val item = JsonParser.parseString(body).asJsonObject
                item.addProperty("id", id)
                item.addProperty("etag", "\"${nextId++}\"")
                items[id] = item
                reply(exchange, 200, item)
            }
            "DELETE" -> {
                items.remove(id)
                exchange.sendResponseHeaders(204, -1)
                exchange.close()
            }
            else -> reply(exchange, 405, JsonObject())
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() {
        server.stop(0)
    }
}

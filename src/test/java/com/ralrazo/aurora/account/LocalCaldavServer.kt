package com.ralrazo.aurora.account

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * A CalDAV server for the tests: Debian's radicale on a loopback port, with a temporary storage
 * that holds the user [user] (password "secret") and the calendar "Work" with the two [events]
 * of that user. [calendarProps] are the calendar's stored properties (a server that keeps events
 * only in event calendars lists VEVENT alone).
 */
class LocalCaldavServer(
    val user: String = "alice",
    calendarProps: String = """{"tag": "VCALENDAR", "D:displayname": "Work"}""",
) : AutoCloseable {
    val dir: File = Files.createTempDirectory("radicale").toFile()
    val port: Int = ServerSocket(0).use { it.localPort }
    val url: String get() = "http://127.0.0.1:$port/"
    /** A stand-up on 15 and a retro on 18 December 2026, named after the user. */
    val events = listOf(
        ServerEvent("Standup of $user", "20261215T100000Z", "20261215T110000Z"),
        ServerEvent("Retro of $user", "20261218T140000Z", "20261218T150000Z"),
    )
    /** Where the calendar "Work" keeps its events, one .ics file each. */
    val calendarDir: File = File(dir, "store/collection-root/$user/work")
    private val process: Process

    init {
        calendarDir.mkdirs()
        File(calendarDir, ".Radicale.props").writeText(calendarProps)
        for ((index, event) in events.withIndex()) {
            File(calendarDir, "event$index.ics").writeText(
                listOf(
                    "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "BEGIN:VEVENT", "UID:event$index-$user",
                    "DTSTAMP:20261201T090000Z", "DTSTART:${event.start}", "DTEND:${event.end}",
                    "SUMMARY:${event.title}", "END:VEVENT", "END:VCALENDAR", ""
                ).joinToString("\r\n")
            )
        }
        File(dir, "users").writeText("$user:secret\n")
        // Radicale's own server answers in HTTP/1.0 and then closes the connection; the app's
        // CalDAV client does not retry on a failed connection, so the server says so with a
        // "Connection: close" header (python -O lets wsgiref send that hop-by-hop header).
        File(dir, "config").writeText("[headers]\nConnection = close\n")
        process = ProcessBuilder(
            "/usr/bin/python3", "-O", "-m", "radicale", "-C", File(dir, "config").path,
            "--server-hosts", "127.0.0.1:$port",
            "--storage-filesystem-folder", File(dir, "store").path,
            "--auth-type", "htpasswd",
            "--auth-htpasswd-filename", File(dir, "users").path,
            "--auth-htpasswd-encryption", "plain",
            "--rights-type", "owner_only",
        ).redirectErrorStream(true).redirectOutput(File(dir, "log")).start()
        val deadline = System.currentTimeMillis() + 15_000
        while (!listening()) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "radicale did not start: " + File(dir, "log").readText() }
            Thread.sleep(100)
        }
    }

    private fun listening(): Boolean = try {
        Socket("127.0.0.1", port).close()
        true
    } catch (e: Exception) {
        false
    }

    /** The event stored on the server whose text holds [text], or null. */
    fun storedEvent(text: String): File? =
        calendarDir.listFiles()?.firstOrNull { it.isFile && it.name.endsWith(".ics") && it.readText().contains(text) }

    override fun close() {
        process.destroy()
        process.waitFor()
        dir.deleteRecursively()
    }

    /** One of the calendar's events: its title, and its start and end in UTC. */
    class ServerEvent(val title: String, val start: String, val end: String) {
        val startMillis: Long
            get() = LocalDateTime.parse(start, DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")).toInstant(ZoneOffset.UTC).toEpochMilli()
    }
}

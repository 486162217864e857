package com.ralrazo.aurora.account

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files

/**
 * A CalDAV server for the tests: Debian's radicale on a loopback port, with a temporary storage
 * that holds the user "alice" (password "secret") and her calendar "Work" with one event.
 */
class LocalCaldavServer : AutoCloseable {
    val dir: File = Files.createTempDirectory("radicale").toFile()
    val port: Int = ServerSocket(0).use { it.localPort }
    val url: String get() = "http://127.0.0.1:$port/"
    private val process: Process

    init {
        val calendar = File(dir, "store/collection-root/alice/work").apply { mkdirs() }
        File(calendar, ".Radicale.props").writeText("""{"tag": "VCALENDAR", "D:displayname": "Work"}""")
        File(calendar, "standup.ics").writeText(
            listOf(
                "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//test//EN", "BEGIN:VEVENT", "UID:standup@test",
                "DTSTAMP:20261201T090000Z", "DTSTART:20261215T100000Z", "DTEND:20261215T110000Z",
                "SUMMARY:Radicale standup", "END:VEVENT", "END:VCALENDAR", ""
            ).joinToString("\r\n")
        )
        File(dir, "users").writeText("alice:secret\n")
        process = ProcessBuilder(
            "radicale", "-C", "",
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

    override fun close() {
        process.destroy()
        process.waitFor()
        dir.deleteRecursively()
    }
}

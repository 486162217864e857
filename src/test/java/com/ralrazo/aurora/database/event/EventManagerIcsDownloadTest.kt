package com.ralrazo.aurora.database.event

import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A holiday calendar whose address answers with an HTTP error is not a failed download: the result
 * carries the status for the "code: message" report and has no subscription to store.
 */
class EventManagerIcsDownloadTest {

    @Test
    fun httpErrorGivesResultWithoutGroupAndWithTheStatus() {
        ServerSocket(0).use { server ->
            thread {
                server.accept().use { socket ->
                    socket.getInputStream().bufferedReader().let { reader ->
                        while (reader.readLine().orEmpty().isNotEmpty()) {
                            // the request head is read up to its blank line
                        }
                    }
                    socket.getOutputStream().write(
                        "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray()
                    )
                }
            }
            val result = EventManagerIcs.downloadIcs("en.usa", "http://127.0.0.1:${server.localPort}/basic.ics", 0, 2)

            assertTrue(result.isSuccess)
            val ics = result.getOrThrow()
            assertNull(ics.group)
            assertNull(ics.events)
            assertEquals(404, ics.code)
            assertEquals("Not Found", ics.message)
        }
    }
}

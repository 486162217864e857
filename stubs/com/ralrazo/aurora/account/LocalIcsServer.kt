/* Stand-in for a web server that publishes an ICS calendar feed (the link a user subscribes to):
   it serves one feed over https on a loopback port for the tests. */
package com.ralrazo.aurora.account

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * An ICS feed for the tests on a loopback port. The subscription page fetches over https only, so
 * the server has a certificate for 127.0.0.1 (made by the JDK's keytool) that the test trusts
 * through the JVM's trust store setting.
 */
class LocalIcsServer(private val ics: String) : AutoCloseable {
    private val dir: File = Files.createTempDirectory("ics").toFile()
    private val server: HttpsServer
    var requests = 0
        private set

    val url: String get() = "https://127.0.0.1:${server.address.port}/feed.ics"

    // The JVM's trust store settings while the server runs; close() puts back the earlier ones,
    // so later TLS clients (OkHttp builds one even for plain http) do not read a deleted store.
    private val trustSettings = mapOf(
        "javax.net.ssl.trustStore" to File(dir, "server.p12").path,
        "javax.net.ssl.trustStorePassword" to "secret123",
        "javax.net.ssl.trustStoreType" to "PKCS12",
    )
    private val earlierSettings = trustSettings.keys.associateWith { System.getProperty(it) }

    init {
        val keystore = File(dir, "server.p12")
        val keytool = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "local",
            "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.path, "-storepass", "secret123",
        ).redirectErrorStream(true).start()
        check(keytool.waitFor() == 0) { keytool.inputStream.bufferedReader().readText() }
        val store = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, "secret123".toCharArray()) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "secret123".toCharArray()) }
        val context = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        trustSettings.forEach { (key, value) -> System.setProperty(key, value) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(context)
        server.createContext("/feed.ics") { exchange ->
            requests++
            val body = ics.toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/calendar")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() {
        server.stop(0)
        earlierSettings.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        dir.deleteRecursively()
    }
}

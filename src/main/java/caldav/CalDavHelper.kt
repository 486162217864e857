package caldav

import com.lorberio.libserverres.ResourceConfig
import com.ralrazo.aurora.MediaRemoteConfig
import com.ralrazo.aurora.database.caldavbase.xml.CalDAVPropstat
import com.ralrazo.aurora.database.caldavbase.xml.CalDAVResponse
import com.ralrazo.aurora.database.caldavbase.xml.CalendarHomeSet
import com.ralrazo.aurora.database.caldavbase.xml.CurrentUserPrincipal
import com.ralrazo.aurora.database.caldavbase.xml.Multistatus
import com.ralrazo.aurora.database.caldavbase.xml.Prop
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.IoUtils
import intent.AppLogger
import intent.StringUtils
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import okhttp3.CacheControl
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.simpleframework.xml.core.Persister
import org.w3c.dom.Document
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CalDavHelper private constructor() {
    var client: OkHttpClient
    val api: CalDavApi

    val formContentType: String = "application/x-www-form-urlencoded"
    val xmlContentType: String = "application/xml"

    /**
     * One factory is shared by all calls; each parse gets its own DocumentBuilder from it.
     */
    private val documentBuilderFactory: DocumentBuilderFactory =
        DocumentBuilderFactory.newInstance().apply {
            // Responses come from remote servers, so external entities are not resolved
            isExpandEntityReferences = false
            try {
                setFeature("http://xml.org/sax/features/external-general-entities", false)
                setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: ParserConfigurationException) {
                // Not every parser supports these features
            }
        }

    init {

        val sslConfig: SslConfig = createDefaultSslConfig()

        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            .sslSocketFactory(sslConfig.sslSocketFactory, sslConfig.trustManager)
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .addNetworkInterceptor(Interceptor { chain ->
                val response: Response = chain.proceed(chain.request())
                val cacheControlBuilder: CacheControl.Builder = CacheControl.Builder().noCache()
                response.newBuilder().header("Cache-Control", cacheControlBuilder.build().toString()).build()
            })
            .connectionPool(ConnectionPool(6, 5L, TimeUnit.MINUTES))

        client = builder.build()

        val builderRetrofit = Retrofit.Builder()
            .baseUrl(DateNameProvider.getInstance().baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        api = builderRetrofit.create(CalDavApi::class.java)

    }

    fun buildPropfindRequest(
        url: String,
        credential: String,
        content: String,
        contentType: String,
        depth: String
    ): Request {
        return Request.Builder()
            .url(url)
            .method("PROPFIND", content.toRequestBody(contentType.toMediaType()))
            .header("DEPTH", depth)
            .header("Authorization", credential).build()
    }

    fun buildReportRequest(
        url: String, credential: String, content: String, contentType: String,
        depth: String
    ): Request {
        return Request.Builder().url(url).method(
            "REPORT", content.toRequestBody(contentType.toMediaType())
        ).header("DEPTH", depth).header("Authorization", credential).build()
    }


    fun parseCalendarHomeSet(response: Response?): String? {
        if (response != null) {
            AppLogger.log("CalDavHelper", "parseCalendarHomeSet", "response code " + response.code)
        }

        val body: ResponseBody? = response?.body

        // Anything other than a 207 multistatus, or a missing body, yields null without parsing. A
        // parse failure from Persister propagates to the caller.
        if (response?.code == 207 && body != null) {
            // Reading the byte string consumes the body, so the response body cannot be read again
            // by the caller.
            val bodyString: String = body.byteString().string(StandardCharsets.UTF_8)

            val serializer = Persister()

            val multistatus: Multistatus = serializer.read(Multistatus::class.java, bodyString)

            val responses: List<CalDAVResponse>? = multistatus.responses
            if (responses != null) {
                for (res: CalDAVResponse in responses) {
                    val propstats: List<CalDAVPropstat>? = res.propstats
                    if (propstats != null) {
                        for (prop: CalDAVPropstat in propstats) {
                            // The first OK propstat with a home set wins; later responses are not
                            // looked at.
                            if (prop.isHttpOk) {
                                val homeSet: CalendarHomeSet? = prop.prop?.calendarHomeSet
                                if (homeSet != null) {
                                    return homeSet.href
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }


    fun parseCalendars(response: Response?): List<CalDAVResponse?>? {
        if (response != null) {
            AppLogger.log("CalDavHelper", "parseCalendars", "response code " + response.code)
        }
        val body: ResponseBody? = response?.body
        if (response?.code == 207 && body != null) {
            val bodyString: String = body.byteString().string(StandardCharsets.UTF_8)

            val namespaces: LinkedHashMap<String, String> = LinkedHashMap<String, String>()
            // Prefixes are collected by regex from the raw text because the Persister mapping does
            // not keep the namespace of calendar-color. A later declaration of the same prefix
            // overwrites an earlier one.
            val nsRegex: Regex = "xmlns:([\\w]+)=\"([^\"]+)\"".toRegex()
            for (m: MatchResult in nsRegex.findAll(bodyString)) {
                namespaces[m.groupValues[1]] = m.groupValues[2]
            }

            val colorPrefixes: LinkedHashSet<String> = LinkedHashSet<String>()
            // Insertion order is kept, so the first prefix seen on a calendar-color element is the
            // first tried in the fallback loop below. Duplicates collapse to one entry.
            val colorRegex: Regex = "<([\\w]+):calendar-color[^>]*>".toRegex()
            for (m: MatchResult in colorRegex.findAll(bodyString)) {
                colorPrefixes.add(m.groupValues[1])
            }

            val appleNsPrefix: String? =
                namespaces.entries.find { it.value == "http://apple.com/ns/ical/" }?.key
            // Apple's color namespace wins only when its prefix is both declared and actually used
            // on a calendar-color element; a declared but unused Apple prefix falls through to the
            // first color prefix that has a declared namespace.
            val appleNsInUse: Boolean = appleNsPrefix != null && colorPrefixes.contains(appleNsPrefix)

            val serializer: Persister = Persister()


            val result = serializer.read(Multistatus::class.java, bodyString)
            val responses: List<CalDAVResponse>? = result.responses
            if (responses != null) {
                for (res: CalDAVResponse in responses) {
                    val propstats: List<CalDAVPropstat>? = res.propstats
                    if (propstats != null) {
                        for (prop: CalDAVPropstat in propstats) {
                            if (prop.isHttpOk && prop.prop != null) {
                                val calDavProp: Prop = prop.prop!!
                                // Only props that carry a color get a namespace. Props with no
                                // calendar-color are returned untouched.
                                if (calDavProp.calendarColor != null) {
                                    if (appleNsInUse) {
                                        calDavProp.calendarColorNamespace = "http://apple.com/ns/ical/"
                                    } else {
                                        // When no collected prefix has a declared namespace, the
                                        // color is left without a namespace set.
                                        for (prefix: String in colorPrefixes) {
                                            val ns: String? = namespaces[prefix]
                                            if (ns != null) {
                                                calDavProp.calendarColorNamespace = ns
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The list is the same one whose props were updated above, so callers see the
            // namespace set on each color.
            return result.responses
        }
        return null
    }

    fun parseCurrentUserPrincipal(response: Response?): String? {
        if (response != null) {
            AppLogger.log("CalDavHelper", "parseCurrentUserPrincipal", "response code " + response.code)
        }
        val body: ResponseBody? = response?.body

        if (response?.code == 207 && body != null) {
            val bodyString: String = body.byteString().string(StandardCharsets.UTF_8)

            val serializer: Persister = Persister()

            val multistatus: Multistatus = serializer.read(Multistatus::class.java, bodyString)

            val responses: List<CalDAVResponse>? = multistatus.responses
            if (responses != null) {
                for (res: CalDAVResponse in responses) {
                    val propstats: List<CalDAVPropstat>? = res.propstats
                    if (propstats != null) {
                        for (prop: CalDAVPropstat in propstats) {
                            // The first OK propstat that carries a principal wins, scanning
                            // responses in document order.
                            if (prop.isHttpOk) {
                                val principal: CurrentUserPrincipal? = prop.prop?.currentUserPrincipal
                                if (principal != null) {
                                    return principal.href
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    fun propfindCalendarHomeSet(
        url: String,
        credential: String,
        content: String,
        depth: String
    ): Pair<Response, String?> {
        // The first response is closed before being replaced by the retry; its body has
        // already been read by the parser when the status is 207.
        var response: Response =
            client.newCall(
                buildPropfindRequest(
                    url, credential,
                    content, xmlContentType, depth
                )
            ).execute()
        var homeset: String? = parseCalendarHomeSet(response)
        // A null or blank home set triggers one retry with the same body sent as form content
        // type; the second response and result are returned even if the retry also finds nothing.
        if (homeset.isNullOrBlank()) {
            response.close()
            response =
                client.newCall(
                    buildPropfindRequest(
                        url, credential,
                        content, formContentType, depth
                    )
                ).execute()
            homeset = parseCalendarHomeSet(response)
        }
        return Pair(response, homeset)
    }


    fun propfindCalendars(
        url: String,
        credential: String,
        content: String,
        depth: String
    ): Pair<Response, List<CalDAVResponse?>?> {
        val response: Response =
            client.newCall(
                buildPropfindRequest(
                    url, credential,
                    content, xmlContentType, depth
                )
            ).execute()
        val calendars: List<CalDAVResponse?>? = parseCalendars(response)
        return Pair(response, calendars)
    }

    fun propfindCurrentUserPrincipal(
        url: String,
        credential: String,
        content: String,
        depth: String
    ): Pair<Response, String?> {
        var response: Response =
            client.newCall(
                buildPropfindRequest(
                    url, credential,
                    content, xmlContentType, depth
                )
            ).execute()
        var homeset: String? = parseCurrentUserPrincipal(response)
        // Same single retry with the form content type as the home set lookup; the retried
        // response replaces the first one in the returned pair.
        if (homeset.isNullOrBlank()) {
            response =
                client.newCall(
                    buildPropfindRequest(
                        url, credential,
                        content, formContentType, depth
                    )
                ).execute()
            homeset = parseCurrentUserPrincipal(response)
        }
        return Pair(response, homeset)
    }

    fun propfindCalendarList(
        url: String,
        credential: String,
        content: String,
        depth: String
    ): Pair<Response, List<CalDAVResponse?>?> {
        val response: Response =
            client.newCall(
                buildPropfindRequest(
                    url, credential,
                    content, xmlContentType, depth
                )
            ).execute()
        val calendars: List<CalDAVResponse?>? = parseCalendars(response)
        return Pair(response, calendars)
    }

    fun readAsDocument(response: Response?): Document? {
        if (response != null) {
            AppLogger.log("CalDavHelper", "readAsDocument", "response code " + response.code)
        }
        val body: ResponseBody? = response?.body
        // The stream is closed in finally whether parsing succeeds or throws; parse errors still
        // reach the caller.
        if (response?.code == 207 && body != null) {
            val stream: InputStream? = body.byteStream()

            try {
                val builder: DocumentBuilder = documentBuilderFactory.newDocumentBuilder()
                val document: Document = builder.parse(stream)
                return document
            } finally {
                IoUtils.closeQuietly(stream)
            }
        }
        return null
    }


    fun getRemoteConfig(): ResourceConfig? = (MediaRemoteConfig.getResourceConfig())


    fun reportCalendars(
        url: String,
        credential: String,
        content: String,
        depth: String
    ): Pair<Response, List<CalDAVResponse?>?> {
        val response: Response =
            client.newCall(
                buildReportRequest(
                    url, credential,
                    content, xmlContentType, depth
                )
            ).execute()
        val calendars: List<CalDAVResponse?>? = parseCalendars(response)
        return Pair(response, calendars)
    }

    class SslConfig(
        val sslSocketFactory: SSLSocketFactory,
        val trustManager: X509TrustManager
    )

    /**
     * 最底层的网络数据流下载处理
     */
    fun downloadFile(
        url: String,
        tempFile: File,
        saveFile: File?,
        retrofitListener: DownloadListener?
    ): Boolean {
        retrofitListener?.onComplete(url)
        var bResult = false
        var errorMass: String = ""
        try {
            val response: retrofit2.Response<ResponseBody?> = api.downloadStreaming(url).execute()
            bResult = writeResponseToFile(response, tempFile, retrofitListener)
            // Error text is taken after the write so it reflects the same response; it is empty
            // when there is no error body.
            errorMass = errorBodyString(response)
            if (saveFile != null) {
                // The temp file is renamed only when the write succeeded and the file exists; a
                // failed rename reports false.
                bResult = if (bResult && tempFile.exists()) {
                    tempFile.renameTo(saveFile)
                } else {
                    false
                }
            }
        } catch (e: Exception) {
            errorMass = DataReportUtils.getErrorMessage("downloadFile", e)
            throw e
        } finally {
            retrofitListener?.onFinished(url, bResult, errorMass)
        }
        return bResult
    }

    fun downloadToTempFile(
        url: String,
        tempFile: File,
        retrofitListener: DownloadListener
    ): Boolean {
        return downloadFile(url, tempFile, null, retrofitListener)
    }

    fun fetchUrlContent(urlStr: String?): String? {
        if (StringUtils.isEmpty(urlStr)) return null

        val response = api.download(urlStr).execute()

        // A 403 returns null; any other status goes on to read the body, and a missing body
        // returns null.
        if (response.code() == 403) {
            return null
        }

        val bodyString = response.body()?.byteString()?.string(StandardCharsets.UTF_8)
        return bodyString
    }

    companion object {

        private var instance: CalDavHelper? = null

        // Platform default trust manager, used when no other one is supplied
        private val defaultTrustManager: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).let { factory ->
                factory.init(null as KeyStore?)
                // The first X509 trust manager from the platform factory initialised with no
                // keystore; first throws if none exists.
                factory.trustManagers.filterIsInstance<X509TrustManager>().first()
            }

        @JvmStatic
        fun getInstance(): CalDavHelper {
            // Double-checked creation under the class lock; the first caller builds the client and
            // Retrofit API once.
            if (instance == null) {
                synchronized(CalDavHelper::class.java) {
                    if (instance == null) {
                        instance = CalDavHelper()
                    }
                }
            }
            return instance!!
        }

        private fun errorBodyString(raw: retrofit2.Response<*>): String {
            val errorBody = raw.errorBody()
            val string = errorBody?.toString()
            if (string == null) {
                return ""
            }
            return string
        }

        private fun closeQuietly(closeable: Closeable?) {
            try {
                // IOExceptions on close are ignored so cleanup in finally never masks the original
                // outcome.
                closeable?.close()
            } catch (e: IOException) {
            }
        }

        private fun closeAllQuietly(vararg closes: Closeable?) {
            // No-op for an empty argument list; nulls inside it are skipped by closeQuietly.
            if (closes.isEmpty()) {
                return
            }
            for (close: Closeable? in closes) {
                closeQuietly(close)
            }
        }

        fun copyStream(
            inputStream: InputStream,
            outputStream: OutputStream,
            bufferSize: Int,
            totalSize: Long,
            retrofitListener: DownloadListener?
        ) {
            var len = -1
            val bytes = ByteArray(bufferSize)
            var current: Long = 0
            // Each chunk is written and counted before progress is reported, so current equals the
            // bytes written so far; the total may be smaller than current when it came from
            // available.
            while ((inputStream.read(bytes).also { len = it }) != -1) {
                outputStream.write(bytes, 0, len)
                current += len.toLong()
                retrofitListener?.onProgress(retrofitListener.url, current, totalSize)
            }
            // Flushed once at the end; closing is left to the caller.
            outputStream.flush()
        }

        @Throws(IOException::class)
        fun copyStreamWithProgress(
            inputStream: InputStream,
            outputStream: OutputStream,
            totalSize: Long,
            retrofitListener: DownloadListener?
        ) {
            // Buffer of 16 * 1024 = 16384 bytes per read.
            copyStream(inputStream, outputStream, 16 * 1024, totalSize, retrofitListener)
        }

        fun createDefaultSslConfig(): SslConfig {
            return createSslConfig(
                trustManager = null,
                clientCrtStream = null,
                clientCrtPassword = null,
                trustedCrtStreams = null
            )
        }

        private fun createSslConfig(
            trustManager: X509TrustManager?,
            clientCrtStream: InputStream?,
            clientCrtPassword: String?,
            trustedCrtStreams: Array<InputStream>?
        ): SslConfig {
            try {
                val clientKeyManagers: Array<KeyManager>? = createKeyManagers(
                    clientCrtStream,
                    clientCrtPassword
                )
                val trustManagers: Array<TrustManager?>? =
                    createTrustManagers(trustedCrtStreams)

                // An explicit trust manager is used first, then the first X509 one built from the
                // given certificates, then the platform default.
                val trustManagerNonNull: X509TrustManager = trustManager ?: trustManagers
                    ?.filterIsInstance<X509TrustManager>()
                    ?.firstOrNull() ?: defaultTrustManager

                val context: SSLContext = SSLContext.getInstance("TLS")
                context.init(clientKeyManagers, arrayOf<TrustManager?>(trustManagerNonNull), null)
                val sslSocketFactory: SSLSocketFactory = context.socketFactory
                return SslConfig(sslSocketFactory, trustManagerNonNull)
            } catch (e: NoSuchAlgorithmException) {
                // Failures to get or init the TLS context are treated as unrecoverable and surface
                // as AssertionError.
                throw AssertionError(e)
            } catch (e: KeyManagementException) {
                throw AssertionError(e)
            }
        }

        /**
         * Client key managers loaded from a BKS keystore.
         */
        private fun createKeyManagers(
            clientCrtStream: InputStream?,
            clientCrtPassword: String?
        ): Array<KeyManager>? {
            // Without both a stream and a password no client key is presented.
            if (clientCrtStream == null || clientCrtPassword == null) {
                return null
            }
            try {
                val ks: KeyStore = KeyStore.getInstance("BKS")
                ks.load(clientCrtStream, clientCrtPassword.toCharArray())
                val kmf: KeyManagerFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                kmf.init(ks, clientCrtPassword.toCharArray())
                return kmf.keyManagers
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        private fun createTrustManagers(trustedCrtStreams: Array<InputStream>?): Array<TrustManager?>? {
            // A null or empty certificate array yields null, which makes the caller fall back to
            // the default trust manager.
            if (trustedCrtStreams == null || trustedCrtStreams.isEmpty()) {
                return null
            }
            try {
                val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
                val keyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
                keyStore.load(null)
                var i: Int = 0
                for (pem: InputStream in trustedCrtStreams) {
                    // Each certificate is stored under its index as alias, e.g. the third stream
                    // becomes "2", so aliases never collide.
                    keyStore.setCertificateEntry(i.toString(), cf.generateCertificate(pem))
                    // Each stream is closed after its certificate is read; a close failure is only
                    // logged.
                    try {
                        pem.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    i++
                }

                val tmf: TrustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm()
                )
                tmf.init(keyStore)
                return tmf.trustManagers
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


        fun writeResponseToFile(
            response: retrofit2.Response<ResponseBody?>,
            file: File,
            retrofitListener: DownloadListener?
        ): Boolean {
            var os: FileOutputStream? = null
            try {
                // An unsuccessful response returns false without touching the file.
                if (!response.isSuccessful) {
                    return false
                }
                if (!file.exists()) {
                    file.createNewFile()
                }
                // Opening the stream truncates an existing file, so a partial earlier download is
                // overwritten.
                os = FileOutputStream(file)
                writeResponseBody(response, os, retrofitListener)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return false
            } finally {
                closeAllQuietly(os)
            }
            return true
        }

        @Throws(IOException::class)
        private fun writeResponseBody(
            response: retrofit2.Response<ResponseBody?>,
            os: OutputStream,
            retrofitListener: DownloadListener?
        ) {
            var inputStream: InputStream? = null
            try {
                if (response.isSuccessful) {
                    val responseBody: ResponseBody? = response.body()
                    if (responseBody != null) {
                        inputStream = responseBody.byteStream()
                        // available is only a fallback total for progress when the server sends no
                        // length, e.g. contentLength -1 with 8192 bytes buffered gives a total of
                        // 8192.
                        val available: Int = inputStream.available()
                        val contentLength: Long = responseBody.contentLength()
                        copyStreamWithProgress(
                            inputStream,
                            os,
                            if ((contentLength == -1L)) available.toLong() else contentLength,
                            retrofitListener
                        )
                    }
                }
            } finally {
                closeAllQuietly(inputStream)
            }
        }
    }
}

package com.ralrazo.aurora.firebase

import android.content.Context
import android.os.Bundle
import app.AppContext
import com.google.android.gms.internal.measurement.zzdv
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.provider.FirebaseInitProvider
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.MediaRemoteConfig
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.waitFor
import java.io.File
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/**
 * A reported event reaches Firebase Analytics under its name, with its detail parameter cut to
 * the 100 characters Analytics keeps. Firebase starts from its init provider: an exception
 * reported at start is recorded by Crashlytics, Remote Config answers from the app's defaults,
 * and nothing calls out to Firebase's servers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [DataReportUtilsTest.RecordingAnalytics::class],
    instrumentedPackages = ["com.google.firebase.analytics"]
)
class DataReportUtilsTest {

    /** Records what reaches FirebaseAnalytics.logEvent instead of starting the measurement service. */
    @Implements(FirebaseAnalytics::class)
    class RecordingAnalytics {
        @Suppress("FunctionName")
        @Implementation
        fun __constructor__(impl: zzdv?) {
        }

        @Implementation
        fun logEvent(name: String, params: Bundle?) {
            events.add(name to params)
        }

        companion object {
            val events = mutableListOf<Pair<String, Bundle?>>()

            @JvmStatic
            @Implementation
            fun getInstance(context: Context): FirebaseAnalytics =
                ReflectionHelpers.callConstructor(
                    FirebaseAnalytics::class.java,
                    ReflectionHelpers.ClassParameter.from(zzdv::class.java, null)
                )
        }
    }

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        RecordingAnalytics.events.clear()
    }

    @Test
    fun reportedEventReachesAnalyticsWithItsDetail() {
        DataReportUtils.reportEvent("home_tab_switch_click")
        DataReportUtils.reportEventWithParam("sync_google_fail", "failreason", "x".repeat(150))

        assertEquals(listOf("home_tab_switch_click", "sync_google_fail"), RecordingAnalytics.events.map { it.first })
        assertEquals(null, RecordingAnalytics.events[0].second)
        assertEquals("x".repeat(100), RecordingAnalytics.events[1].second!!.getString("failreason"))
    }

    @Test
    fun exceptionReportedAtStartIsRecordedByCrashlyticsAndRemoteConfigGivesItsDefaults() {
        // Every URL connection asks the default proxy selector first: it notes where each would go.
        val calledOut = mutableListOf<URI>()
        val previous = ProxySelector.getDefault()
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> = listOf(Proxy.NO_PROXY).also { calledOut += uri }
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
        try {
            // Android creates the manifest's providers with the process; Robolectric does not.
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
            SharedPrefUtils.setWelcomeFinished(true)
            AppStart.start(AppStart.launchIntent(null))
            val message = "reported at start ${System.nanoTime()}"
            DataReportUtils.reportException(IllegalStateException(message))

            // Crashlytics keeps the report on the device (collection is off without a project).
            val reports = File(RuntimeEnvironment.getApplication().filesDir, ".crashlytics.v3")
            assertNotNull(waitFor { reports.walk().firstOrNull { it.isFile && message in it.readText() } })
            assertEquals("adm_open:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX:13800;", MediaRemoteConfig.getRawConfig("open_ads"))
            assertEquals(emptyList<URI>(), calledOut)
        } finally {
            ProxySelector.setDefault(previous)
            // Crashlytics' crash handler is the JVM's: with no handler before it, it ends the process.
            Thread.setDefaultUncaughtExceptionHandler(previousHandler)
            AppStart.closeAll()
            // FirebaseApp's instances outlive this test's application.
            FirebaseApp.getApps(RuntimeEnvironment.getApplication()).forEach { it.delete() }
        }
    }
}

package com.ralrazo.aurora.firebase

import android.content.Context
import android.os.Bundle
import app.AppContext
import com.google.android.gms.internal.measurement.zzdv
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/**
 * A reported event reaches Firebase Analytics under its name, with its detail parameter cut to
 * the 100 characters Analytics keeps.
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
}

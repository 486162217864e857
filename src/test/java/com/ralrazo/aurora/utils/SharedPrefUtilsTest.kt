package com.ralrazo.aurora.utils

import app.AppContext
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Settings are read back from the preferences file under the key their setter writes, with the
 * caller's default while nothing is stored.
 */
@RunWith(RobolectricTestRunner::class)
class SharedPrefUtilsTest {

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun monthViewWeeksReadsBackWhatWasSetAndDefaultsToSix() {
        assertEquals(6, SharedPrefUtils.getMonthViewWeeks())
        SharedPrefUtils.setMonthViewWeeks(4)
        assertEquals(4, SharedPrefUtils.getMonthViewWeeks())
        // The time picker step defaults to 5 minutes until the one-minute box is ticked.
        assertEquals(5, SharedPrefUtils.getTimeMinuteStep())
        SharedPrefUtils.setTimeMinuteStep(1)
        assertEquals(1, SharedPrefUtils.getTimeMinuteStep())
    }

    @Test
    fun firstVersionCodeIsKeptWhileTheLastFollowsUpdates() {
        // MainApplication's first run wrote the installed version.
        val installed = ShareFeedbackUtils.getVersionCode(RuntimeEnvironment.getApplication())
        assertEquals(installed, SharedPrefUtils.getFirstVersionCode())
        SharedPrefUtils.setVersionCode(1000277L)
        assertEquals(installed, SharedPrefUtils.firstInstallVersion)
        assertEquals(1000277L, SharedPrefUtils.getLastVersionCode())
    }
}

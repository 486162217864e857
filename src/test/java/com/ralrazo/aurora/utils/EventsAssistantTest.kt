package com.ralrazo.aurora.utils

import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.eventsassistant.core.EventsAssistantManager
import com.ralrazo.aurora.activity.SettingsRows
import com.ralrazo.aurora.firebase.DataReportUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

/**
 * The settings page's events-assistant switch turns the assistant on (with the overlay permission
 * granted), and from then on it lists the analytics events the app reports.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EventsAssistantTest {

    @After
    fun tearDown() {
        // The assistant's lists outlive this test's application.
        EventsAssistantManager.clearEvents()
    }

    @Test
    fun switchedOnTheAssistantListsTheReportedEvents() {
        ShadowSettings.setCanDrawOverlays(true)
        val page = SettingsRows.settings().get()
        val row = page.itemBuilder("logAssistant").withTitleRes(R.string.app_name).build()

        assertTrue(page.onItemChecked(row, true))
        assertTrue(EventsAssistantManager.isAssistantEnabled)

        DataReportUtils.reportEventWithParam("assistant_test_click", "detail", "row 3")
        val listed = EventsAssistantManager.allEventsFlow.value.single { it.eventName == "assistant_test_click" }
        assertEquals("{\"detail\":\"row 3\"}", listed.paramsJson)
    }
}

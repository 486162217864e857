package com.ralrazo.aurora.dialog

import app.AppContext
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The reminder choices of the reminder dialogs: presets in minutes before the start, the custom
 * entry last, and all-day offsets counted from the start of the day.
 */
@RunWith(RobolectricTestRunner::class)
class DialogTimeFormatterTest {

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // The rule is kept in SyncPrefItemHelper's cache, a static that outlives this test.
        SharedPrefUtils.setDefaultAllDayEventReminder(100)
    }

    @Test
    fun timedChoicesEndWithTheCustomEntryAndAllDayOnesNameTheirTime() {
        val context = RuntimeEnvironment.getApplication()
        val timed = DialogTimeFormatter.getReminderOptions(context, false, false)
        assertEquals(listOf(0, 5, 10, 15, 30, 60, 1440, -1), timed.map { it.type })
        // The custom entry is marked by its id and carries no offset until the user picks one.
        assertEquals(-1, timed.last().itemId)
        assertEquals(-1, timed.last().value)

        // 900 minutes before the day starts is 09:00 on the day before.
        val allDay = DialogTimeFormatter.getReminderOptions(context, true, false)
        val dayBefore = allDay.first { it.type == 900 }
        assertTrue(dayBefore.title.endsWith(DialogTimeFormatter.formatTime(9, 0)))
        assertEquals("2 days before at " + DialogTimeFormatter.formatTime(9, 0), allDay.first { it.type == 2340 }.title)
    }

    @Test
    fun settingsRulesCheckTheStoredDefault() {
        val context = RuntimeEnvironment.getApplication()
        SharedPrefUtils.setDefaultAllDayEventReminder(2)
        val rules = DialogTimeFormatter.buildAllDayRuleItems(context, true)
        // No reminder comes first; then same day, 1, 2 and 7 days before.
        assertEquals(listOf(-1, 0, 1, 2, 7), rules.map { it.itemId })
        assertEquals(listOf(2), rules.filter { it.isChecked }.map { it.itemId })
        assertEquals("2 days before", rules.first { it.itemId == 2 }.title)
    }
}

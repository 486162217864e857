/*
 * Checks that choosing Monday as the week's first day in the view options screen is saved to
 * preferences, shown as that row's description, and then used by the month view, whose first day
 * cell must fall on a Monday. The test walks the settings rows, taps the dialog's third item, then
 * starts the main activity. tearDown puts Sunday back and closes every started activity, so later
 * tests do not inherit this one's week start or screens.
 */
package com.ralrazo.aurora.activity

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Calendar

/**
 * A setting chosen in Settings > View options (the first day of the week) is shown in its
 * row and read back by the calendar: the month view's weeks start on that day.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class WeekStartSettingTest {

    @After
    fun tearDown() {
        // Restores Sunday, so tests run after this one do not start their weeks on Monday.
        SharedPrefUtils.setFirstDayOfWeek(Calendar.SUNDAY)
        AppStart.closeAll()
    }

    @Test
    fun weekStartChosenInViewOptionsStartsTheMonthRows() {
        val settings = SettingsRows.settings().get()
        val options = SettingsRows.open(settings, "viewOption", SettingActivityViewOption::class.java)
        SettingsRows.tap(options, "weekStart")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // The choices are Saturday, Sunday and Monday.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2L)
        // Runs the work the click posted before the stored value and the row's description are
        // read.
        SettingsRows.idle()

        assertEquals(Calendar.MONDAY, SharedPrefUtils.getFirstDayOfWeek())
        // The expected description is the platform's full weekday name in the default locale, so
        // the check holds in whatever language the test runs.
        val monday = java.text.DateFormatSymbols.getInstance().weekdays[Calendar.MONDAY]
        assertEquals(monday, SettingsRows.row(options, "weekStart").findViewById<TextView>(R.id.settings_item_desc).text.toString())

        // With the welcome marked done, the plain launch intent's activity can be cast to
        // MainActivity.
        SharedPrefUtils.setWelcomeFinished(true)
        val main = AppStart.start(AppStart.launchIntent(null)).activity as MainActivity
        main.switchViewType(CalendarView.TYPE_MONTH, System.currentTimeMillis())
        shadowOf(Looper.getMainLooper()).idle()
        val firstCell = main.getCalendarFragment().getCalendarView().mMonthViewPager.pageCenter!!.dayCells[0].dateKey
        // dateKey packs the date as year, month and day digits: 20261228 / 10000 gives 2026, / 100
        // % 100 gives 12, and % 100 gives 28.
        val firstDay = LocalDate.of(firstCell / 10000, firstCell / 100 % 100, firstCell % 100)
        assertEquals(DayOfWeek.MONDAY, firstDay.dayOfWeek)
    }
}

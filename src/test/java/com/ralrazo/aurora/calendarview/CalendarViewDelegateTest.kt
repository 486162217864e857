/*
 * Tests CalendarViewDelegate, the state the calendar views share: the inclusive range from
 * setRange, the highlight the scheme-date list takes from the selected day, the order of the
 * week-day labels after weekStart, and week numbers across a year end. setUp builds a new delegate
 * for each test, so no range or mark carries over between tests.
 */
package com.ralrazo.aurora.calendarview

import app.calendar.date.CalendarDates
import app.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The calendar views' shared state: which days a page may show, which day carries the mark and
 * the order of the week-day labels.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarViewDelegateTest {

    private lateinit var delegate: CalendarViewDelegate

    @Before
    fun setUp() {
        // AppContext.init runs first so that it holds this test's application before the delegate
        // is constructed.
        AppContext.init(RuntimeEnvironment.getApplication())
        delegate = CalendarViewDelegate(RuntimeEnvironment.getApplication(), null)
    }

    @Test
    fun daysOutsideTheValidRangeAreRejectedAndItsEndsAreKept() {
        // Both ends are inclusive: the day before the start and the day after the end are
        // rejected, and the start and end days are accepted.
        delegate.setRange(2024, 3, 15, 2024, 12, 31)
        assertFalse(CalendarUtils.isInDelegateRange(Calendar(2024, 3, 14), delegate))
        assertTrue(CalendarUtils.isInDelegateRange(Calendar(2024, 3, 15), delegate))
        assertTrue(CalendarUtils.isInDelegateRange(Calendar(2024, 12, 31), delegate))
        assertFalse(CalendarUtils.isInDelegateRange(Calendar(2025, 1, 1), delegate))
    }

    @Test
    fun markedDaysReplaceTheSelectionMarkUntilTheListIsEmpty() {
        delegate.selectedCalendar = Calendar(2024, 5, 2)
        assertTrue(delegate.isHighlighted(Calendar(2024, 5, 2)))

        // A day is passed as the Long of CalendarDates.encodeDate. Once the list holds any day,
        // only listed days are highlighted and the selected day loses its mark.
        delegate.setSchemeDates(mutableListOf(CalendarDates.encodeDate(2024, 5, 10).toLong()))
        assertTrue(delegate.isHighlighted(Calendar(2024, 5, 10)))
        assertFalse(delegate.isHighlighted(Calendar(2024, 5, 2)))

        delegate.setSchemeDates(mutableListOf())
        assertTrue(delegate.isHighlighted(Calendar(2024, 5, 2)))
    }

    @Test
    fun weekDayLabelsStartAtTheWeekStart() {
        delegate.weekStart = java.util.Calendar.MONDAY
        val labels = delegate.dayLabels
        val symbols = android.icu.text.DateFormatSymbols.getInstance()
            .getWeekdays(android.icu.text.DateFormatSymbols.FORMAT, android.icu.text.DateFormatSymbols.SHORT)
        // The expected labels are ICU's short FORMAT names, indexed by java.util.Calendar
        // constants, so the check holds in any default locale.
        assertEquals(symbols[java.util.Calendar.MONDAY], labels[0])
        assertEquals(symbols[java.util.Calendar.SUNDAY], labels[6])
    }

    @Test
    fun theLastDaysOfDecemberAreInWeekOneWhenTheirWeekHoldsTheNewYear() {
        // Weeks from Sunday: 27 December 2026 to 2 January 2027 holds 1 January.
        com.ralrazo.aurora.utils.SharedPrefUtils.setFirstDayOfWeek(java.util.Calendar.SUNDAY)
        // With Sunday first, the week that holds New Year's Day is week 1, including its December
        // days. The Saturday before that week is in week 52.
        assertEquals(1, Calendar(2026, 12, 27).getWeek())
        assertEquals(52, Calendar(2026, 12, 26).getWeek())
    }
}

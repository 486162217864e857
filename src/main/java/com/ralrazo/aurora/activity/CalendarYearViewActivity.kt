/*
 * Shows a year-by-year calendar picker and returns the chosen day to the caller. Tapping a day
 * puts its time in millis under "calendar_date", sets RESULT_OK and finishes; the other select
 * callbacks do nothing. currentYear is set only through showYear and drives both the title and the
 * previous and next buttons; the year-change listener keeps it in step when the pager moves.
 */
package com.ralrazo.aurora.activity

import android.content.Intent
import android.os.Bundle
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.R.id
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarLayout
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.calendarview.YearViewPager
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.pool.TimeUtils.formatDate as getDateToString
import com.lorberio.resimpl.skin.SkinHelper

class CalendarYearViewActivity : BaseActivity() {

    private val tag = CalendarYearViewActivity::class.java.simpleName

    private lateinit var calendarView: CalendarView
    private lateinit var calendarLayout: CalendarLayout

    private var currentYear = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_year_view)
        calendarView = viewHolder?.findView(R.id.calendar_calendarView) as CalendarView
        calendarLayout = viewHolder?.findView(R.id.calendarLayout) as CalendarLayout

        val skinBg = SkinHelper.getSkinColor(this, "bg")
        calendarView.setBackground(skinBg)

        calendarView.showYearLayout(0)
        // The stored first day of the week picks the week start: Monday and Saturday map to their
        // own setters, and any other value falls back to Sunday.
        when (SharedPrefUtils.getFirstDayOfWeek()) {
            java.util.Calendar.MONDAY -> calendarView.setWeekStartWithMon()
            java.util.Calendar.SATURDAY -> calendarView.setWeekStartWithSat()
            else -> calendarView.setWeekStartWithSun()
        }
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                // A null day is ignored and the screen stays open.
                if (calendar == null) return
                val intent = Intent()
                intent.putExtra("calendar_date", calendar.timeInMillis)
                setResult(RESULT_OK, intent)
                finish()
            }

            override fun onEventSelect(eventData: EventData?, calendar: Calendar?) {

            }

            override fun onCalendarLongClick(calendar: Calendar?) {

            }

            override fun onEventClick(eventBean: EventBean, currentTimestamp: Long?) {

            }

            override fun onCalendarDoubleClick(calendar: Calendar?) {

            }

            override fun onCalendarOutOfRange(calendar: Calendar?) {

            }
        })
        calendarView.setOnYearChangeListener { year ->
            showYear(year)
        }

        // Scrolls the pager to one year before currentYear. This handler does not change
        // currentYear itself; only showYear does. The non-null assertion throws if the year pager
        // is missing.
        viewHolder?.setOnClickListener(R.id.calendar_previous) {
            calendarView.findViewById<YearViewPager>(id.yearViewPager)!!
                    .scrollToYear(currentYear - 1, true)
        }
        viewHolder?.setOnClickListener(R.id.calendar_next) {
            calendarView.findViewById<YearViewPager>(id.yearViewPager)!!
                    .scrollToYear(currentYear + 1, true)
        }

        // The first title comes from the current calendar's time, formatted as a four-digit year
        // string and then parsed back into an int.
        val year: String = getDateToString(calendarView.currentCalendar.timeInMillis, "yyyy")
        showYear(Integer.parseInt(year))
    }

    private fun showYear(year: Int) {
        currentYear = year
        viewHolder?.let {
            // result unused
            calendarView.curYear
            val title = "$currentYear"
            it.setText(R.id.calendar_text, title)
        }
    }
}

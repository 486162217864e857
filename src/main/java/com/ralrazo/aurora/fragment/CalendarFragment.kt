package com.ralrazo.aurora.fragment

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.calendarview.CalendarView

/**
 * Tab 0 of the main screen. Its toolbar shows the current month and opens the side drawer.
 */
class CalendarFragment : BaseFragment() {

    /** The calendar of the tab, bound in initViews. */
    class CalendarHolder {
        var calendarView: CalendarView? = null
    }

    val calendarHolder = CalendarHolder()

    /** Only valid once the view is created. */
    fun getCalendarView(): CalendarView = requireNotNull(calendarHolder.calendarView)

    override fun getLayoutId(): Int = R.layout.fragment_calendar

    override fun initViews(rootView: View) {
        calendarHolder.calendarView = rootView.findViewById(R.id.calendar_view)
        rootView.findViewById<TextView>(R.id.toolbar_calendar_date)?.text =
            DateUtils.formatDateTime(
                context,
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_MONTH_DAY or DateUtils.FORMAT_SHOW_YEAR
            )
        rootView.findViewById<View>(R.id.toolbar_calendar_menu)?.setOnClickListener {
            (activity as? MainActivity)?.getDrawerLayout()?.openDrawer(GravityCompat.START)
        }
    }
}

package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.adapter.DayPagerAdapter
import app.calendar.date.CalendarDates
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.fragment.DayViewFragment
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.viewmodel.DaySelectionViewModel

/**
 * The day list: one page per day around the day in "event_time_create" (DayPagerAdapter), swiped
 * to the day before or after. Opened by ActivityNavigator.openEventDayView and the day_list link.
 */
class EventDayViewActivity : BaseActivity() {

    private lateinit var viewModel: DaySelectionViewModel
    private lateinit var pager: ViewPager2
    private lateinit var titleView: TextView
    private lateinit var adapter: DayPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_day_view)
        viewModel = ViewModelProvider(this)[DaySelectionViewModel::class.java]
        viewModel.restoreState(savedInstanceState)

        titleView = findViewById(R.id.day_view_title)
        findViewById<View>(R.id.day_view_close).setOnClickListener { finish() }

        adapter = DayPagerAdapter(this, intent.getLongExtra("event_time_create", System.currentTimeMillis()))
        pager = findViewById(R.id.day_view_pager)
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                showTitle(adapter.getDayMillis(position))
            }
        })
        pager.setCurrentItem(DayPagerAdapter.LOOKAHEAD, false)
        showTitle(adapter.baseTime)
        val sharePanel = findViewById<View>(R.id.day_view_share_panel)
        viewModel.getIsPanelVisible().observe(this) {
            sharePanel.visibility = if (it == true) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.day_view_share_close).setOnClickListener { viewModel.stopSelecting() }
        findViewById<View>(R.id.day_view_share).setOnClickListener { shareSelected() }
        setResult(Activity.RESULT_OK)
    }

    /** A page calls this when its day is loaded; only the page on screen names the title. */
    fun bindDayView(dayMill: Long, fragment: DayViewFragment) {
        if (adapter.getFragmentAt(pager.currentItem) === fragment) {
            showTitle(dayMill)
        }
    }

    /** Opens the share panel over the items selected on the pages. */
    fun showSharePanel() {
        viewModel.getIsPanelVisible().value = true
    }

    /** Opens the share page on the events selected on the pages, as the detail page's Share does for one. */
    private fun shareSelected() {
        val syncIds = (0 until adapter.itemCount).mapNotNull { adapter.getFragmentAt(it) }
            .flatMap { it.events }
            .filter { viewModel.isSelected(it) }
            .mapNotNull { (it.eventData as? EventBean)?.syncId }
            .distinct()
        startActivity(
            Intent(this, MutableShareActivity::class.java)
                .putStringArrayListExtra("event_sync_ids", ArrayList(syncIds))
                .putExtra("share_day_start", adapter.getDayMillis(pager.currentItem))
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

    private fun showTitle(dayMillis: Long) {
        titleView.text = CalendarDates.formatDate(dayMillis, DateFormatUtils.buildDatePattern(showYear = true, showMonth = true, showDay = true, showWeekday = true))
    }
}

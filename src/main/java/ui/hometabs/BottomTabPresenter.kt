package ui.hometabs

import android.view.View
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.lorberio.resimpl.skin.SkinHelper
import intent.DensityUtils

/**
 * Controls the bottom tab bar (main_bottom).
 */
class BottomTabPresenter(private val activity: MainActivity) : MainPageController {

    /**
     * Index order 0..3 must match updateSelectedTab and the click handlers: calendar, events,
     * memo, mine.
     */
    override fun applyTabIcons() {
        activity.viewHolder?.apply {
            setImageDrawableAt(R.id.main_calendar_icon, SkinHelper.parseDrawable(activity, activity.skinConfig(), activity.skinConfig().getTabIcon(0)))
            setImageDrawableAt(R.id.main_events_icon, SkinHelper.parseDrawable(activity, activity.skinConfig(), activity.skinConfig().getTabIcon(1)))
            setImageDrawableAt(R.id.main_memo_icon, SkinHelper.parseDrawable(activity, activity.skinConfig(), activity.skinConfig().getTabIcon(2)))
            setImageDrawableAt(R.id.main_mine_icon, SkinHelper.parseDrawable(activity, activity.skinConfig(), activity.skinConfig().getTabIcon(3)))
        }
    }

    /**
     * A tabSize of 24 keeps the layout's own icon size; any other value resizes all four icons
     * alike.
     */
    override fun applyTabSize() {
        val tabSize = activity.skinConfig().getIntByAttrName("tabSize")
        if (tabSize != 24) {
            val size = DensityUtils.dpToPxInt(tabSize.toFloat())
            activity.viewHolder?.setLayoutSizeAt(R.id.main_calendar_icon, size, size, false)
            activity.viewHolder?.setLayoutSizeAt(R.id.main_events_icon, size, size, false)
            activity.viewHolder?.setLayoutSizeAt(R.id.main_memo_icon, size, size, false)
            activity.viewHolder?.setLayoutSizeAt(R.id.main_mine_icon, size, size, false)
        }
    }

    /**
     * Listeners go on the tab containers, not the icons, so text and icon share one touch target.
     */
    override fun bindClickListeners() {
        activity.viewHolder?.apply {
            setClickListenerAt(R.id.main_calendar) { onCalendarClick(it) }
            setClickListenerAt(R.id.main_events) { onTasksClick(it) }
            setClickListenerAt(R.id.main_memo) { onMemoClick(it) }
            setClickListenerAt(R.id.main_mine) { onMineClick(it) }
        }
    }

    /**
     * Exactly one tab is selected when selectedIndex is 0..3; any other value clears all eight
     * views.
     */
    override fun updateSelectedTab(selectedIndex: Int) {
        activity.viewHolder?.apply {
            setSelectedAt(R.id.main_calendar_text, selectedIndex == 0)
            setSelectedAt(R.id.main_calendar_icon, selectedIndex == 0)
            setSelectedAt(R.id.main_events_text, selectedIndex == 1)
            setSelectedAt(R.id.main_events_icon, selectedIndex == 1)
            setSelectedAt(R.id.main_memo_text, selectedIndex == 2)
            setSelectedAt(R.id.main_memo_icon, selectedIndex == 2)
            setSelectedAt(R.id.main_mine_text, selectedIndex == 3)
            setSelectedAt(R.id.main_mine_icon, selectedIndex == 3)
        }
    }

    /**
     * The divider line is hidden with the bar so no stray line stays at the bottom.
     */
    override fun hideBottomBar() {
        activity.findViewById<View>(R.id.main_bottom)?.visibility = View.GONE
        activity.findViewById<View>(R.id.view_line)?.visibility = View.GONE
    }

    override fun showBottomBar() {
        activity.findViewById<View>(R.id.main_bottom)?.visibility = View.VISIBLE
        activity.findViewById<View>(R.id.view_line)?.visibility = View.VISIBLE
    }

    /* ─────────────────────────────────────────────────────────
     *  Click handlers
     * ───────────────────────────────────────────────────────── */

    private fun onCalendarClick(v: View) {
        // Only the calendar page turns swipe off; the other three tabs turn it back on.
        activity.setSwipeEnabled(false)
        // Read before setCurrentPage, so a tap on the already shown tab sends no switch event.
        val equals = activity.currentPage() == 0
        activity.setCurrentPage(0)
        activity.logEvent("fo_home_calendar_click")
        DataReportUtils.reportClick("home_calendar_click")
        if (!equals) {
            DataReportUtils.reportEvent("home_tab_switch_click")
        }
    }

    private fun onTasksClick(v: View) {
        activity.setSwipeEnabled()
        val equals = activity.currentPage() == 1
        activity.setCurrentPage(1)
        // Opening the tasks page turns Google task auto sync on.
        GoogleTaskManager.setSyncEnabled(true)
        activity.logEvent("fo_home_tasks_tab_click")
        DataReportUtils.reportClick("home_tasks_tab_click")
        if (!equals) {
            DataReportUtils.reportEvent("home_tab_switch_click")
        }
    }

    private fun onMemoClick(v: View) {
        activity.setSwipeEnabled()
        val equals = activity.currentPage() == 2
        activity.setCurrentPage(2)
        activity.logEvent("fo_home_memo_click")
        DataReportUtils.reportClick("home_memo_click")
        if (!equals) {
            DataReportUtils.reportEvent("home_tab_switch_click")
        }
    }

    private fun onMineClick(v: View) {
        activity.setSwipeEnabled()
        val equals = activity.currentPage() == 3
        activity.setCurrentPage(3)
        activity.logEvent("fo_home_mine_click")
        DataReportUtils.reportClick("home_mine_click")
        if (!equals) {
            DataReportUtils.reportEvent("home_tab_switch_click")
        }
    }
}

package ui.hometabs

import android.graphics.Color
import android.view.View
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.lorberio.resimpl.skin.SkinHelper
import intent.DensityUtils

/**
 * Controls the left tab bar (main_left_tab).
 */
class LeftTabPresenter(private val activity: MainActivity) : MainPageController {

    override fun applyTabIcons() {
        activity.viewHolder?.apply {
            // A null chPrimary falls back to a fixed default; a malformed value makes parseColor
            // throw.
            val primaryColor = Color.parseColor(activity.skinConfig().chPrimary ?: "#009EFE")
            setBackgroundColorAt(R.id.main_left_calendar_indicator, primaryColor)
            setBackgroundColorAt(R.id.main_left_events_indicator, primaryColor)
            setBackgroundColorAt(R.id.main_left_memo_indicator, primaryColor)
            setBackgroundColorAt(R.id.main_left_mine_indicator, primaryColor)

            setImageDrawableAt(R.id.main_left_calendar_icon, SkinHelper.parseDrawable(activity, activity.skinConfig(), activity.skinConfig().getTabIcon(0)))
            setImageDrawableAt(R.id.main_left_events_icon, SkinHelper.parseDrawable(activity, activity.skinConfig(), activity.skinConfig().getTabIcon(1)))
            setImageDrawableAt(R.id.main_left_memo_icon, SkinHelper.parseDrawable(activity, activity.skinConfig(), activity.skinConfig().getTabIcon(2)))
            setImageDrawableAt(R.id.main_left_mine_icon, SkinHelper.parseDrawable(activity, activity.skinConfig(), activity.skinConfig().getTabIcon(3)))
        }
    }

    override fun applyTabSize() {
        // 侧边 tab 背景
        if (activity.skinConfig().light && (activity.skinConfig().type == 0 || activity.skinConfig().type == 1)) {
            activity.viewHolder?.apply {
                findView(R.id.main_left_tab)?.setBackgroundColor(Color.parseColor("#F6F6F6"))
            }
        } else {
            activity.viewHolder?.apply {
                setBackgroundSkinAt(R.id.main_left_tab, "mainTab")
            }
        }

        val tabSize = activity.skinConfig().getIntByAttrName("tabSize")
        // A tabSize of 24 keeps the layout's own icon size; any other value resizes all four icons
        // alike.
        if (tabSize != 24) {
            val size = DensityUtils.dpToPxInt(tabSize.toFloat())
            activity.viewHolder?.setLayoutSizeAt(R.id.main_left_calendar_icon, size, size, false)
            activity.viewHolder?.setLayoutSizeAt(R.id.main_left_events_icon, size, size, false)
            activity.viewHolder?.setLayoutSizeAt(R.id.main_left_memo_icon, size, size, false)
            activity.viewHolder?.setLayoutSizeAt(R.id.main_left_mine_icon, size, size, false)
        }
    }

    /**
     * Indices here must match the left tab order in updateSelectedTab: calendar, events, memo,
     * mine.
     */
    override fun bindClickListeners() {
        activity.viewHolder?.apply {
            setClickListenerAt(R.id.main_left_calendar) { onCalendarClick(it) }
            setClickListenerAt(R.id.main_left_events) { onTasksClick(it) }
            setClickListenerAt(R.id.main_left_memo) { onMemoClick(it) }
            setClickListenerAt(R.id.main_left_mine) { onMineClick(it) }
        }
    }

    /**
     * The left bar shows selection twice: a coloured indicator plus the selected state on text and
     * icon. A selectedIndex outside 0..3 clears all of them.
     */
    override fun updateSelectedTab(selectedIndex: Int) {
        activity.viewHolder?.apply {
            setVisibleAt(R.id.main_left_calendar_indicator, selectedIndex == 0)
            setVisibleAt(R.id.main_left_events_indicator, selectedIndex == 1)
            setVisibleAt(R.id.main_left_memo_indicator, selectedIndex == 2)
            setVisibleAt(R.id.main_left_mine_indicator, selectedIndex == 3)

            setSelectedAt(R.id.main_left_calendar_text, selectedIndex == 0)
            setSelectedAt(R.id.main_left_calendar_icon, selectedIndex == 0)
            setSelectedAt(R.id.main_left_events_text, selectedIndex == 1)
            setSelectedAt(R.id.main_left_events_icon, selectedIndex == 1)
            setSelectedAt(R.id.main_left_memo_text, selectedIndex == 2)
            setSelectedAt(R.id.main_left_memo_icon, selectedIndex == 2)
            setSelectedAt(R.id.main_left_mine_text, selectedIndex == 3)
            setSelectedAt(R.id.main_left_mine_icon, selectedIndex == 3)
        }
    }

    /**
     * The name matches BottomTabPresenter, but here it hides the left tab column.
     */
    override fun hideBottomBar() {
        activity.findViewById<View>(R.id.main_left_tab)?.visibility = View.GONE
    }

    override fun showBottomBar() {
        activity.findViewById<View>(R.id.main_left_tab)?.visibility = View.VISIBLE
    }

    /* ─────────────────────────────────────────────────────────
     *  Click handlers
     * ───────────────────────────────────────────────────────── */

    private fun onCalendarClick(v: View) {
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

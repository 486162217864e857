package com.ralrazo.aurora.fragment

import agenda.refresh.EventLoader
import agenda.refresh.LoadRequest
import android.content.Intent
import android.content.res.Configuration
import android.text.format.DateUtils
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.view.GravityCompat
import app.calendar.date.CalendarDates
import app.dialog.DialogHelper
import app.layout.CalendarConfigHandler
import app.calendar.view.CalendarSelectListener
import app.calendar.view.CalendarViewController
import app.reminder.EventMessage
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.ActivityNavigator
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.NotifyMessageActivity
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.DateMarkWeekDialog
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.StickerSelectCallback
import com.ralrazo.aurora.utils.ViewStyleDialog

/**
 * Tab 0 of the main screen. Its toolbar shows the current month, opens the side drawer, the pro
 * page, the week view style, the message centre and the more menu; the add button creates an
 * event on the selected day.
 */
class CalendarFragment : BaseFragment(), CalendarSelectListener {

    /** The calendar of the tab, bound in initViews. */
    class CalendarHolder {
        var calendarView: CalendarView? = null
    }

    val calendarHolder = CalendarHolder()

    /** Applies the week start on every start and resume, and hands the views' taps to this tab. */
    private val controller = CalendarViewController(this)

    private val configHandler by lazy { CalendarConfigHandler(this) }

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
        calendarHolder.calendarView?.setOnCalendarSelectListener(selectListener)
        controller.calendarView = calendarHolder.calendarView
        configHandler.updateForConfig(resources.configuration)
        rootView.findViewById<View>(R.id.calendar_add)?.setOnClickListener { onAddClick() }
        rootView.findViewById<View>(R.id.toolbar_calendar_pro)?.setOnClickListener {
            (activity as? BaseActivity)?.openProPage("home")
        }
        rootView.findViewById<View>(R.id.toolbar_calendar_week_view)?.setOnClickListener { showWeekViewStyle() }
        rootView.findViewById<View>(R.id.toolbar_calendar_message)?.setOnClickListener {
            startActivity(Intent(requireContext(), NotifyMessageActivity::class.java))
        }
        rootView.findViewById<View>(R.id.toolbar_calendar_more)?.setOnClickListener { showMore(it) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configHandler.updateForConfig(newConfig)
    }

    /** A new event on the selected day, at the present time of day. */
    private fun onAddClick() {
        val activity = activity ?: return
        val selected = calendarHolder.calendarView?.selectedCalendar ?: return
        ActivityNavigator.showOutlookRepeatDialog(activity) {
            it.timeCreate = CalendarDates.withDateOf(System.currentTimeMillis(), selected.timeInMillis)
        }
    }

    /** The week view's style: standard, gallery or grid; the week view shows the one saved. */
    private fun showWeekViewStyle() {
        val activity = activity as? BaseActivity ?: return
        DialogHelper.builder(activity)
            .setLayout(R.layout.dialog_view_style)
            .setTitle(R.string.calendar_week_view_style)
            .setConfirm(R.string.general_save)
            .setCancel(R.string.general_cancel)
            .setDialogListener(ViewStyleDialog.createListener(activity, SharedPrefUtils.getWeekViewStyle()) {
                calendarHolder.calendarView?.let { view -> view.setShowMode(view.typeView) }
                loadCalendar()
            })
            .show()
    }

    /** The toolbar's more menu: marking weekdays. */
    private fun showMore(anchor: View) {
        PopupMenu(requireContext(), anchor).apply {
            menu.add(R.string.calendar_mark_weekdays)
            setOnMenuItemClickListener {
                showMarkWeekdays()
                true
            }
        }.show()
    }

    /** The weekdays whose days the month view marks, by column background or date colour. */
    private fun showMarkWeekdays() {
        val activity = activity as? BaseActivity ?: return
        val weekStart = calendarHolder.calendarView?.weekStart ?: return
        // The dialog's columns as Calendar weekdays (1 Sunday ... 7 Saturday) from the week start.
        val dayNumbers = (0 until 7).map { (weekStart - 1 + it) % 7 + 1 }
        DialogHelper.builder(activity)
            .setLayout(R.layout.dialog_mark_weekdays)
            .setTitle(R.string.calendar_mark_weekdays)
            .setConfirm(R.string.general_save)
            .setCancel(R.string.general_cancel)
            .setDialogListener(
                DateMarkWeekDialog.createListener(
                    activity, weekStart, dayNumbers, SharedPrefUtils.isMarkWeekYellow(),
                    StringBuilder(SharedPrefUtils.getWeekendDays())
                ) { calendarHolder.calendarView?.refreshView() }
            )
            .show()
    }

    override fun onReload() = loadCalendar()

    override fun onRefresh() = loadCalendar()

    /** The drawer's task and birthday filters post settings changes. */
    override fun onSettingsChanged() = loadCalendar()

    /**
     * On the first show and back from another screen (an event's editor or detail, the holiday,
     * alternate calendar and moon phase settings among them), the views are loaded and drawn again,
     * as CalendarViewController.refreshState does for its host.
     */
    override fun onResume() {
        super.onResume()
        updateProToolbar()
        loadCalendar()
    }

    /**
     * The scrolling-direction screen posts 10010 (direction) and 10011 (weeks shown);
     * MoonPhaseDataManager posts 10009 once the moon phases are built.
     */
    override fun onMessageEvent(event: EventMessage) {
        if (event.code == 10010 || event.code == 10011) {
            calendarHolder.calendarView?.let { it.setShowMode(it.typeView) }
        } else if (event.code == 10009) {
            calendarHolder.calendarView?.refreshView()
        } else {
            super.onMessageEvent(event)
        }
    }

    /** A day tapped in the week bar or a three-day header becomes the selected day. */
    override fun onDateSelected(calendar: Calendar, fromUser: Boolean) {
        if (fromUser) selectListener.onCalendarSelect(calendar, true)
    }

    /** The day view's tap in its selected slot creates an event at that time. */
    override fun onAddNewClick(millis: Long) {
        val activity = activity ?: return
        ActivityNavigator.showOutlookRepeatDialog(activity) { it.timeCreate = millis }
    }

    override fun onTimeChanged(millis: Long) {}

    override fun onWeekRangeChanged(weekStart: Calendar, weekEnd: Calendar) {}

    override fun onMillisChanged(millis: Long) {}

    override fun onCalendarIntercept(calendar: Calendar, dateCount: Int): Boolean = false

    override fun onCalendarLoaded(calendar: Calendar?) {}

    override fun onCalendarReset(calendar: Calendar?) {}

    override fun onPageScrolled(position: Int, positionOffset: Int) {}

    override fun onPageChanged(position: Int) {}

    override fun onTimeSelected(millis: Long) {}

    /**
     * A day chosen in any view (a tap, or paging the day, week or month) becomes the selected day
     * of every view.
     */
    private val selectListener = object : CalendarView.OnCalendarSelectListener {
        override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
            calendarHolder.calendarView?.setSelectedCalendar(calendar)
            loadCalendar()
        }

        /** An event or task tapped in the day and three-day views opens, as in the day list. */
        override fun onEventSelect(eventData: EventData, calendar: Calendar) {
            val activity = activity ?: return
            when (eventData) {
                is EventBean -> ActivityNavigator.openEvent(activity, eventData)
                is TaskBean -> ActivityNavigator.openTaskDetail(activity, eventData.taskSyncId, eventData.dueDateTime)
            }
        }

        /** A long press on a day opens the sticker picker for it. */
        override fun onCalendarLongClick(calendar: Calendar) {
            val activity = activity as? BaseActivity ?: return
            val current = StickerManager.getSticker(calendar.dateKey)
            DialogUtils.builder(activity).setLayoutId(R.layout.dialog_sticker).setConfirm(R.string.general_done)
                .setListener(StickerSelectCallback(current, activity, getCalendarView(), listOf(R.string.sticker_pick_title),
                    listOf(R.string.sticker_pick_desc), StickerManager.stickers, listOf(calendar.dateKey),
                    StickerManager.stickers.indexOf(StickerManager.getStickerResId(current)), ::loadCalendar))
                .show()
        }

        override fun onEventClick(eventBean: EventBean, currentTimestamp: Long?) {}

        override fun onCalendarDoubleClick(calendar: Calendar) {}

        override fun onCalendarOutOfRange(calendar: Calendar) {}
    }

    /**
     * Reads the events of the days around the selected one into the views, the agenda list from
     * the selected day on, and shows the selected month in the toolbar.
     */
    fun loadCalendar() {
        val view = calendarHolder.calendarView ?: return
        val selected = view.selectedCalendar
        view.delegate.applySchemeDates(
            CalendarViewController.loadCalendarPage(selected, SharedPrefUtils.isTaskShown(), true)
        )
        view.refreshView()
        if (view.typeView == CalendarView.TYPE_AGENDA) {
            val startCode = selected.dateKey
            val endCode = EventDataCenter.dateCodeOf(selected.timeInMillis + AGENDA_DAYS * DateUtils.DAY_IN_MILLIS)
            val timeLine = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME)
            val result = EventLoader().loadEvents(
                LoadRequest(startCode, endCode, EventDataCenter.getCalendarMap(startCode, endCode), timeLine)
            )
            view.mAdapter.setItems(result.items)
        }
        rootView?.findViewById<TextView>(R.id.toolbar_calendar_date)?.text = DateUtils.formatDateTime(
            context,
            selected.timeInMillis,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_MONTH_DAY or DateUtils.FORMAT_SHOW_YEAR
        )
    }

    companion object {
        /** The agenda list shows this many days from the selected one. */
        private const val AGENDA_DAYS = 90
    }
}

package com.ralrazo.aurora.fragment

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.View
import android.view.ViewStub
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import popup.FloatPopup
import app.toast.ToastUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.ActivityNavigator
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.CompletedTasksActivity
import com.ralrazo.aurora.activity.EventSearchActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.SettingActivityViewOption
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.calendarview.CalendarLayout
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.taskorder.AllTaskOrderRepository
import com.ralrazo.aurora.dialog.CopyDateDialogHelper
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.CustomConstraintLayout
import com.ralrazo.aurora.view.showMoreOperationMenu
import app.adapter.AllTasksAdapter
import app.adapter.AllTasksEmpty
import app.adapter.TaskDayAdapter
import adapter.TaskFooter
import app.adapter.TaskItem
import app.adapter.TaskOccurrences
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.calendar.view.CalendarSelectListener
import app.calendar.view.CalendarViewController
import app.layout.TasksConfigHandler
import ordering.TaskOrderSorter
import intent.DensityUtils

class TaskEventsFragment(
    private val layoutId: Int = R.layout.fragment_events
) : BaseFragment(), CalendarSelectListener {

    val configHelper by lazy { createConfigHelper(this) }
    private val showEventWindowKey = "show_event_window"
    private val showCreateGuideKey = "show_create_guide_events"
    val startMillis: Long = System.currentTimeMillis()
    private val startCalendar = java.util.Calendar.getInstance()
    var selectedMillis: Long = startMillis
    private val dayNumbers = mutableListOf<Int>()
    private val pagerAdapterLazy = lazy { createPagerAdapter(this) }
    val pagerAdapter by pagerAdapterLazy
    private val taskAdapterLazy = lazy { createCalendarHelper(this) }
    val taskAdapter by taskAdapterLazy
    private var weekFlags: MutableList<Boolean> = ArrayList()
    private val prefChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        onPreferenceChanged(prefs, key)
    }
    private val calendarHelper by lazy { createCalendarAdapter(this) }

    var selectedCalendar: Calendar? = null
    var showEventGroupPending = false
    var guideShown = false
    var taskViewPicker: View? = null
    var isProUser = false
    var sharedPreferences: SharedPreferences? = null

    override fun initViews(fragmentView: View) {
        weekFlags = SharedPrefUtils.getViewOptions()
        calendarHelper.calendarLayout = fragmentView.findViewById<CalendarLayout>(R.id.calendarLayout)
        calendarHelper.calendarView = fragmentView.findViewById<CalendarView>(R.id.events_calendarView)
        getViewHolder()?.let { holder ->
            sharedPreferences = SharedPrefUtils.getPreferenceStore().getSharedPreferences().apply {
                registerOnSharedPreferenceChangeListener(prefChangeListener)
            }
            holder.setVisibleAt(R.id.events_week_num, weekFlags[4])
            holder.setClickListenerAt(R.id.events_today) { onTodayClick(it) }
            holder.setClickListenerAt(R.id.toolbar_more) { onMoreClick(it) }
            holder.setClickListenerAt(R.id.toolbar_task_view_switch) { onTaskViewSwitchClick(it) }
            val tasksList = holder.findView(R.id.all_tasks_list) as RecyclerView
            tasksList.adapter = taskAdapter
            taskAdapter.attachRecyclerView(tasksList)
            taskAdapter.setItemClickListener { row -> onTaskItemClick(row) }
            taskAdapter.setItemLongClickListener { root, row -> onItemLongPress(root, row) }
            taskAdapter.setCheckedChangeListener { row -> onItemSwipe(row) }
            taskAdapter.setFooterClickListener { onCompletedViewClick() }
            holder.setClickListenerForIds({ view ->
                onToolbarProClick(view)
            }, R.id.toolbar_calendar_active_pro, R.id.toolbar_tasks_pro)
            holder.setClickListenerAt(R.id.events_previous) { onPreviousWeekClick(it) }
            holder.setClickListenerAt(R.id.events_next) { onNextWeekClick(it) }
            holder.setClickListenerAt(R.id.events_add) { onAddEventClick(it) }
            holder.setClickListenerAt(R.id.events_week) { onWeekNumClick(it) }

            val viewPager = holder.findView(R.id.events_viewpager2) as ViewPager2
            viewPager.adapter = pagerAdapter
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    pagerAdapter.setSelectedPosition(position)
                    // The first and the last page update the week title
                    val isEdgePage = position == 0 || position == 8
                    CalendarPool.borrow().use { default ->
                        val calendar = default.calendar
                        // selectedMillis holds the week start, so page p maps to week start minus
                        // one day plus p. With a week starting on the 10th, position 0 is the 9th
                        // and position 8 is the 17th.
                        calendar.timeInMillis = selectedMillis
                        calendar.set(java.util.Calendar.DAY_OF_MONTH, calendar.get(java.util.Calendar.DAY_OF_MONTH) - 1)
                        calendar.set(java.util.Calendar.DAY_OF_MONTH, calendar.get(java.util.Calendar.DAY_OF_MONTH) + position)
                        calendarHelper.selectDate(calendar.timeInMillis)
                        if (isEdgePage) {
                            updateWeekTitle(
                                with(CalendarDates) { calendar.getWeekStartMillis(SharedPrefUtils.getFirstDayOfWeek()) },
                                with(CalendarDates) { calendar.getWeekEndMillis(SharedPrefUtils.getFirstDayOfWeek()) }
                            )
                        } else {
                            val calendarView = calendarHelper.calendarView
                            // Inside the week the title stays, and only the remembered selection
                            // is updated, which lets refreshCalendarView see the same day and skip
                            // rebuilding the pages.
                            selectedCalendar = calendarView?.getSelectedCalendar()
                        }
                    }
                    val calendarView = calendarHelper.calendarView
                    val selected = calendarView?.getSelectedCalendar()
                    val isToday = selected != null && CalendarDates.isToday(selected.getTimeInMillis())
                    holder.setVisibleAt(R.id.events_today, !isToday)
                }
            })
            updateTaskViewMode()
        }
        setViewReady(true)
        configHelper.updateForConfig(resources.configuration)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onRefresh() {
        refreshCurrentView()
    }

    override fun onReload() {
        refreshCurrentView()
    }

    override fun onUpdate() {
        refreshCurrentView()
    }

    override fun notifyListener(visible: Boolean) {
        super.notifyListener(visible)
        if (!visible) {
            return
        }
        if (isTaskAllMode()) {
            refreshTaskList()
            return
        }
        // The pager data is refreshed only when the pager exists. Without a view holder the
        // position falls back to -1.
        val viewPager = getViewHolder()?.findView(R.id.events_viewpager2) as ViewPager2?
        val position = viewPager?.currentItem ?: -1
        if (position >= 0) {
            pagerAdapter.notifyDataSetChanged()
        }
    }

    fun updateTaskViewMode() {
        val isAllMode = isTaskAllMode()
        if (isAllMode) {
            // One-time copy of the date-view sort order into the all-tasks sort setting, the first
            // time the all-tasks mode is shown.
            if (!SharedPrefUtils.isAllTaskSortMigrated()) {
                SharedPrefUtils.setSortOrderAllTaskView(SharedPrefUtils.getSortOrderTaskView())
                SharedPrefUtils.setAllTaskSortMigrated(true)
            }
        }
        getViewHolder()?.let { holder ->
            holder.setVisibleAt(R.id.cl_date_view, !isAllMode)
            holder.setVisibleAt(R.id.cl_all_view, isAllMode)
            holder.setImageResourceAt(
                R.id.toolbar_task_view_switch,
                if (isAllMode) {
                    R.drawable.ic_task_view_all
                } else {
                    R.drawable.ic_task_view_date
                }
            )
        }
        refreshCurrentView()
    }

    /**
     * Marks the task done, then, for a repeating task, looks up its next pending occurrence by
     * taskSyncId to show that date in a toast. No toast appears when no later occurrence is
     * pending.
     */
    fun onRepeatTaskCompleted(row: TaskItem) {
        val isRepeatTask = row.task.hasRepeat
        val baseActivity = activity as BaseActivity
        EventRepository.toggleDone(baseActivity, row.task, false)
        if (isRepeatTask) {
            val nextTime = TaskOccurrences.filterPending(
                EventRepository.getTaskList(includeDone = false)
            ).firstOrNull { it.task.taskSyncId == row.task.taskSyncId }?.occurrenceTime
            if (nextTime != null) {
                val format = DateFormatUtils.buildDatePattern(showMonth = true, showDay = true, abbreviateMonth = true, showWeekday = false)
                val nextDateText = CalendarDates.formatDate(nextTime, format)
                ToastUtils.show(
                    activity,
                    getString(R.string.task_completed_next_occurrence, nextDateText)
                )
            }
        }
        refreshTaskList()
    }

    fun hideTaskViewPicker() {
        taskViewPicker?.visibility = View.GONE
        (activity as? MainActivity)?.setMaskVisible(false)
    }

    fun toggleTaskViewPicker() {
        // The first open inflates the picker lazily. After that it is only shown or hidden, and
        // the mask follows it.
        val isVisible = taskViewPicker?.visibility == View.VISIBLE
        if (isVisible) {
            hideTaskViewPicker()
            return
        }
        if (taskViewPicker == null) {
            inflateTaskViewPicker()
        }
        updateTaskViewColors()
        taskViewPicker?.let { container ->
            container.visibility = View.VISIBLE
            // Raises the picker above the other children so it draws over the list.
            container.z = 10f.dpToPx()
        }
        (activity as? MainActivity)?.setMaskVisible(true, R.color.black_60alpha)
    }

    private fun Float.dpToPx(): Float {
        return DensityUtils.dpToPxFloat(this)
    }

    /**
     * selectDateIfChanged leaves the calendar alone when the date is already selected, but the
     * week title is always rewritten.
     */
    override fun setSelectedDate(calendar: java.util.Calendar) {
        val millis = calendar.timeInMillis
        calendarHelper.selectDateIfChanged(millis)
        updateWeekTitle(
            with(CalendarDates) { calendar.getWeekStartMillis(SharedPrefUtils.getFirstDayOfWeek()) },
            with(CalendarDates) { calendar.getWeekEndMillis(SharedPrefUtils.getFirstDayOfWeek()) }
        )
    }

    fun updateTaskViewColors() {
        // Both rows get one of the two tints: the primary colour marks the inactive side and the
        // shaded text colour the active one, swapped by the current mode.
        taskViewPicker?.let { container ->
            val activeTint = ColorStateList.valueOf(SkinHelper.getTextColorShade(activity, 30))
            val inactiveTint = ColorStateList.valueOf(SkinHelper.getSkinPrimary(activity))
            val isAllMode = isTaskAllMode()
            container.findViewById<ImageView>(R.id.task_view_date_icon)!!
                .setImageTintList(if (isAllMode) activeTint else inactiveTint)
            container.findViewById<TextView>(R.id.task_view_date_text)!!
                .setTextColor(if (isAllMode) activeTint else inactiveTint)
            container.findViewById<ImageView>(R.id.task_view_all_icon)!!
                .setImageTintList(if (isAllMode) inactiveTint else activeTint)
            container.findViewById<TextView>(R.id.task_view_all_text)!!
                .setTextColor(if (isAllMode) inactiveTint else activeTint)
        }
    }

    fun hideCreateGuide() {
        getViewHolder()?.setVisibleAt(R.id.events_create_guide_bubble, false)
        guideShown = false
    }

    fun hideShowEventGroup() {
        if (showEventGroupPending) {
            val holder = getViewHolder()
            // The pending flag is cleared only when the group is actually shown, so a touch before
            // it appears does not cancel it.
            if (holder != null && holder.isShownAt(R.id.show_event_group)) {
                showEventGroupPending = false
                getViewHolder()?.setVisibleAt(R.id.show_event_group, false)
            }
        }
    }

    fun inflateTaskViewPicker() {
        val holder = getViewHolder()
        // The stub can be inflated only once. This method is reached only when taskViewPicker is
        // null, which happens after view creation or after onDestroyView.
        val stub = holder?.findView(R.id.task_view_picker_stub) as ViewStub?
        taskViewPicker = stub?.inflate()
        taskViewPicker?.let { container ->
            container.findViewById<View>(R.id.task_view_date)!!.setOnClickListener {
                onDateTaskViewClick(it)
            }
            container.findViewById<View>(R.id.task_view_all)!!.setOnClickListener {
                onAllTaskViewClick(it)
            }
            container.findViewById<View>(R.id.task_view_picker_shadow)!!.setOnClickListener {
                onPickerShadowClick(it)
            }
        }
    }

    fun onEventAdded(data: EventData?, calendar: Calendar?) {

    }

    fun onEventViewed(view: View, eventData: EventData) {

    }

    fun onEventMoved(eventData: EventData, millis: Long) {
    }

    fun onEventCountChanged(count: Int, totalMillis: Long?) {
    }

    fun onWeekChanged(week: Int) {
    }

    /**
     * Every date selection reloads the pages, keeping them when the day is unchanged. Only
     * user-driven selections are reported.
     */
    override fun onDateSelected(calendar: Calendar, fromUser: Boolean) {
        refreshCalendarView(true)
        if (fromUser) {
            DataReportUtils.reportEvent("tasks_tab_date_click")
        }
    }

    override fun onTimeChanged(millis: Long) {
    }

    override fun onWeekRangeChanged(weekStart: Calendar, weekEnd: Calendar) {
        val start = weekStart.getTimeInMillis()
        val end = weekEnd.getTimeInMillis()
        DataReportUtils.reportEvent("tasks_tab_date_slide")
        updateWeekTitle(start, end)
    }

    override fun onMillisChanged(millis: Long) {
    }

    override fun onCalendarIntercept(calendar: Calendar, dateCount: Int): Boolean {
        return true
    }

    override fun onCalendarLoaded(calendar: Calendar?) {
    }

    override fun onCalendarReset(calendar: Calendar?) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Int) {
    }

    override fun onPageChanged(position: Int) {
    }

    override fun onTimeSelected(millis: Long) {
    }

    /**
     * Mode 1 is the all-tasks list and mode 0 is the date view, matching the values written by the
     * picker handlers.
     */
    private fun isTaskAllMode(): Boolean {
        return SharedPrefUtils.getTaskViewMode() == 1
    }

    fun refreshTaskList() {
        // Returns early before any repository or sort work while no view exists.
        if (getViewHolder() == null) {
            return
        }
        val rawItems = TaskOccurrences.filterPending(EventRepository.getTaskList(includeDone = false))
        val sortedItems = if (SharedPrefUtils.isManualAllTaskSortEnabled()) {
            val source = AllTaskOrderRepository.getVersion()
            val storedOrder = AllTaskOrderRepository.getKeys()
            val keys = rawItems.map { row -> row.orderKey }
            // Reconciles the saved manual order with the keys that are pending now. The result is
            // written back only when it is non-empty and differs, so an unchanged order causes no
            // write.
            val mergedOrder = TaskOrderSorter.mergeOrder(storedOrder, keys)
            if (mergedOrder.isNotEmpty() && mergedOrder != storedOrder) {
                AllTaskOrderRepository.saveKeys(mergedOrder, source)
            }
            // Maps each key to its position, which SortOrderComparator uses to sort.
            val orderIndex = TaskOrderSorter.buildOrder(mergedOrder, keys)
                .withIndex()
                .associate { it.value to it.index }
            rawItems.sortedWith(SortOrderComparator(orderIndex))
        } else {
            TaskOccurrences.sortRows(rawItems, SharedPrefUtils.getSortOrderAllTaskView())
        }
        // Rows in the all-tasks list are always draggable, whichever sort path produced
        // them.
        val tasks = sortedItems.map { row -> row.copy(isDraggable = true) }
        val rows = mutableListOf<Any>()
        // An empty list shows a single empty-state row and no footer. The completed-tasks footer
        // is added only after at least one task.
        if (tasks.isEmpty()) {
            rows.add(AllTasksEmpty(true))
        } else {
            rows.addAll(tasks)
            rows.add(TaskFooter)
        }
        // The row list passed here may hold an empty row or a footer, while the keys cover only
        // the sorted tasks.
        taskAdapter.submitRows(rows, sortedItems.map { row -> row.orderKey })
    }

    fun refreshCurrentView() {
        if (isTaskAllMode()) {
            refreshTaskList()
            return
        }
        refreshCalendarView(false, true)
    }

    /**
     * Sorts rows by their index in the stored manual order. Keys missing from the map get
     * Int.MAX_VALUE and go to the end. sortedWith is stable, so those rows keep their incoming
     * order among themselves.
     */
    class SortOrderComparator(private val order: Map<String, Int>) : Comparator<TaskItem> {
        override fun compare(o1: TaskItem, o2: TaskItem): Int {
            val left = order[o1.orderKey] ?: Int.MAX_VALUE
            val right = order[o2.orderKey] ?: Int.MAX_VALUE
            return compareValues(left, right)
        }
    }

    fun refreshCalendarView(keepSelectedIfSame: Boolean = false, forceReload: Boolean = true) {
        calendarHelper.calendarView?.let { view ->
            getViewHolder()?.setVisibleAt(R.id.events_today, !CalendarDates.isToday(view.getSelectedCalendar().getTimeInMillis()))
            var selectPosition = -1
            val previousSelected = selectedCalendar
            // A selection counts as unchanged only when year, month and day all match. Only then
            // can keepSelectedIfSame skip reloading the dots and rebuilding the pages.
            val isSameSelection = previousSelected != null &&
                previousSelected.year == view.getSelectedCalendar().year &&
                previousSelected.month == view.getSelectedCalendar().month &&
                previousSelected.isSameDay(view.getSelectedCalendar())
            // The pages are rebuilt whenever the caller does not ask to keep them or the selected
            // day has changed.
            if (!keepSelectedIfSame || !isSameSelection) {
                val anchorTime = view.getSelectedCalendar().getTimeInMillis()
                // The dot data loaded here feeds both the calendar view and the day pager, so both
                // show the same week's marks.
                val loadedDots = CalendarViewController.loadWeekOfMillis(anchorTime, SharedPrefUtils.isShowEvents(), forceReload, true)
                view.delegate.applySchemeDates(loadedDots)
                view.invalidate()
                selectedCalendar = view.getSelectedCalendar()
                
                // Get Start of week. Calculated from selected date.
                selectedMillis = with(CalendarDates) { view.getSelectedCalendar().getTimeInMillis().getWeekStartMillis(SharedPrefUtils.getFirstDayOfWeek()) }
                CalendarPool.borrow().use { default ->
                    val calendar = default.calendar
                    calendar.timeInMillis = selectedMillis
                    // Backs up two days because the loop below adds one day before reading each
                    // date, so the first page is the day before the week start. With a week
                    // starting on the 10th, the pages run from the 9th to the 17th.
                    calendar.set(java.util.Calendar.DAY_OF_MONTH, calendar.get(java.util.Calendar.DAY_OF_MONTH) - 2)

                    dayNumbers.clear()
                    // Nine pages: the seven days of the week plus one day on each side.
                    // onPageSelected depends on this count and this offset.
                    for (i in 0 until 9) {
                        calendar.set(java.util.Calendar.DAY_OF_MONTH, calendar.get(java.util.Calendar.DAY_OF_MONTH) + 1)
                        val day = with(CalendarDates) { calendar.getDateCode() }
                        dayNumbers.add(day)
                        if (day == with(CalendarDates) { view.getSelectedCalendar().getDateCodeOfView() }) {
                            selectPosition = i
                        }
                    }
                }

                pagerAdapter.setData(dayNumbers, loadedDots)
            }

            // When the rebuild was skipped, the position is found in the existing day list
            // instead. It stays -1 if the selected day is not among the nine days.
            if (selectPosition == -1) {
                dayNumbers.forEachIndexed { index, day ->
                    if (day == with(CalendarDates) { view.getSelectedCalendar().getDateCodeOfView() }) {
                        selectPosition = index
                    }
                }
            }

            val viewPager2 = getViewHolder()!!.findView(R.id.events_viewpager2) as ViewPager2
            // The pager is moved without animation, and only to a valid page that differs from the
            // current one, so no page change fires without need.
            if (selectPosition != -1 && selectPosition != viewPager2.currentItem && selectPosition < 9) {
                viewPager2.setCurrentItem(selectPosition, false)
            }
        }
    }

    fun updateWeekTitle(startTime: Long, endTime: Long) {
        // The year appears in a label only when that date falls in a different year than
        // startMillis, which is the time this fragment was created.
        val showWeekStart = with(CalendarDates) { startTime.isSameYear(startMillis) }
        val showWeekEnd = with(CalendarDates) { endTime.isSameYear(startMillis) }
        // buildWeekTitle reads startCalendar, so it has to be set first.
        startCalendar.timeInMillis = startTime
        getViewHolder()?.setTextLeaveVisibilityAt(R.id.events_week_num, buildWeekTitle())
        val holder = getViewHolder()
        if (holder != null) {
            val startFormat = DateFormatUtils.buildDatePattern(showYear = !showWeekStart, showMonth = true, showDay = true, abbreviateMonth = true)
            val endFormat = DateFormatUtils.buildDatePattern(showYear = !showWeekEnd, showMonth = true, showDay = true, abbreviateMonth = true)
            val startLabel = CalendarDates.formatDate(startTime, startFormat)
            val endLabel = CalendarDates.formatDate(endTime, endFormat)
            holder.setTextOrGoneAt(R.id.events_week, "$startLabel - $endLabel")
        }
    }

    private fun buildWeekTitle(): String {
        val weekNumber = startCalendar.get(java.util.Calendar.WEEK_OF_YEAR)
        return getString(R.string.general_week_n, weekNumber)
    }

    private fun showAddEventDialog(timeMillis: Long, allDay: Boolean) {
        val activity = activity ?: return
        CopyDateDialogHelper().show(
            activity,
            timeMillis,
            allDay,
            true,
            callback = DateSelectListener(timeMillis, this)
        )
    }

    fun showItemPopup(rootView: View, item: TaskItem) {
        DataReportUtils.reportEvent("tasks_all_longpress_pop_show")
        val task = item.task
        showMoreOperationMenu(
            rootView,
            task,
            activity as BaseActivity,
            16,
            showEditText = true,
            forceShowCopy = true,
            showShareText = false,
            editCallBack = {
                DataReportUtils.reportEvent("tasks_all_longpress_edit")
                false
            },
            copyCallBack = {
                DataReportUtils.reportEvent("tasks_all_longpress_copy")
                false
            },
            deleteCallBack = {
                DataReportUtils.reportEvent("tasks_all_longpress_delete")
                false
            },
            moveNextDayResultCallBack = { time ->
                moveToTodayClick(time)
            },
            moveDateResultCallBack = { time ->
                moveDateClick(time)
            },
            moveToToday = item.occurrenceTime?.let { due -> due < System.currentTimeMillis() } ?: false
        )
    }

    fun showViewOptionsPopup() {
        val popup = FloatPopup()
        val anchorView = getViewHolder()?.findView(R.id.toolbar_more)
        popup.create(activity, R.layout.event_layout_show_events_popup)
            .setAnchor(anchorView)
            .setOffsetX(-100000)
            .setOffsetY(DensityUtils.dpToPx(40))
            .setOnViewCreated { view ->
                bindViewOptionsPopup(this, popup, view)
            }
            .show()
    }

    fun showCreateGuideBubble() {
        // guideShown stops a second bubble in this session, and the stored key stops the bubble in
        // later sessions.
        if (guideShown || !isResumed) {
            return
        }
        val holder = getViewHolder() ?: return
        guideShown = true
        DataReportUtils.reportEvent("fo_home_tasks_tab_click_guide_show")
        holder.setVisibleAt(R.id.events_create_guide_bubble, true)
        holder.setClickListenerAt(R.id.events_guide_close) { onGuideCloseClick(it) }
        SharedPrefUtils.putBoolean(showCreateGuideKey, true)
    }

    private fun createConfigHelper(fragment: TaskEventsFragment): TasksConfigHandler {
        return TasksConfigHandler(fragment)
    }

    private fun createCalendarAdapter(fragment: TaskEventsFragment): CalendarViewController {
        return CalendarViewController(fragment)
    }

    private fun createCalendarHelper(fragment: TaskEventsFragment): AllTasksAdapter {
        return AllTasksAdapter(fragment.activity as BaseActivity)
    }

    private fun createPagerAdapter(fragment: TaskEventsFragment): TaskDayAdapter {
        return TaskDayAdapter(fragment.activity as BaseActivity)
    }

    private fun onAddEventClick(view: View) {
        hideCreateGuide()
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            if (isTaskAllMode()) {
                with(ActivityNavigator) { fragmentActivity.openTaskEditor(null) }
            } else {
                val calendarView = calendarHelper.calendarView
                if (calendarView != null) {
                    // The new item takes the selected day with the current time of day.
                    with(ActivityNavigator) { fragmentActivity.openTaskEditor(null, null, false, CalendarDates.withDateOf(System.currentTimeMillis(), calendarView.getSelectedCalendar().getTimeInMillis())) }
                }
            }
        }
        DataReportUtils.reportEvent("event_tab_plus_click")
    }

    private fun onNextWeekClick(view: View) {
        calendarHelper.calendarView?.scrollToNext(true)
        DataReportUtils.reportEvent("event_tab_week_right")
    }

    private fun onItemSwipe(row: TaskItem) {
        onRepeatTaskCompleted(row)
    }

    private fun onItemLongPress(view: View, row: TaskItem) {
        showItemPopup(view, row)
    }

    private fun onCompletedViewClick() {
        DataReportUtils.reportEvent("tasks_all_show_withcomplete_view")
        (activity as? BaseActivity)?.launchActivity(CompletedTasksActivity::class.java)
    }

    private fun onToolbarProClick(view: View) {
        // Tapping the active-pro button is recorded once. Non-pro users get the gift-box variant
        // of the pro page, and every other case opens the plain one.
        if (view.id == R.id.toolbar_calendar_active_pro) {
            if (!SharedPrefUtils.isActiveProClicked()) {
                SharedPrefUtils.setActiveProClicked(true)
            }
        }
        if (view.id == R.id.toolbar_calendar_active_pro && !isProUser) {
            (activity as BaseActivity).openProPage(
                "tasks",
                null,
                "giftbox"
            )
        } else {
            (activity as BaseActivity).openProPage(
                "tasks"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Index 4 of the view options controls whether the week number is shown. When the list
        // size changed, the whole list is replaced.
        val newWeekFlags = SharedPrefUtils.getViewOptions()
        if (weekFlags.size != newWeekFlags.size) {
            weekFlags = newWeekFlags
            weekFlags[4] = newWeekFlags[4]
            getViewHolder()?.setVisibleAt(R.id.events_week_num, newWeekFlags[4])
        } else if (weekFlags[4] != newWeekFlags[4]) {
            weekFlags[4] = newWeekFlags[4]
            getViewHolder()?.setVisibleAt(R.id.events_week_num, newWeekFlags[4])
        }

        // Refreshes the tasks when refreshToday reports true.
        if (calendarHelper.refreshToday()) {
            onReload()
        }

        val isAllMode = isTaskAllMode()
        if (isAllMode) {
            DataReportUtils.reportEvent("tasks_all_show")
            val rawTasks = EventRepository.getTaskList(includeDone = false)
            val completedItems = TaskOccurrences.expandDoneTasks(rawTasks)
            if (completedItems.isNotEmpty()) {
                DataReportUtils.reportEvent("tasks_all_show_withcomplete")
            }
        } else {
            DataReportUtils.reportEvent("tasks_tab_show")
        }
        if (isAllMode) {
            refreshTaskList()
        } else if (SharedPrefUtils.isShowEvents()) {
            DataReportUtils.reportEvent("tasks_tab_show_eventshow")
        } else {
            DataReportUtils.reportEvent("tasks_tab_show_eventhide")
        }

        updateProToolbar()

        // The show-events hint is shown at most once: the flag is stored as soon as it appears,
        // and only installs with a first version code below the threshold get it.
        if (!SharedPrefUtils.getBoolean(showEventWindowKey)) {
            if (SharedPrefUtils.getFirstVersionCode() < 1000088L) {
                getViewHolder()?.let { holder ->
                    holder.setClickListenerAt(R.id.events_show_guide) { onShowEventsClick(it) }
                    showEventGroupPending = true
                    holder.setVisibleAt(R.id.show_event_group, true)
                    SharedPrefUtils.putBoolean(showEventWindowKey, true)
                    val group = holder.findView(R.id.tasks_root) as CustomConstraintLayout
                    // The first touch anywhere on the root hides the hint, and the listener then
                    // removes itself so later touches pass through untouched.
                    group.setInterceptTouchEventListener(object : CustomConstraintLayout.InterceptListener {
                        override fun onIntercept() {
                            hideShowEventGroup()
                            (holder.findView(R.id.tasks_root) as CustomConstraintLayout).setInterceptTouchEventListener(null)
                        }
                    })
                }
            }
        }

        if (SharedPrefUtils.isCreateGuideEnabled()) {
            if (!SharedPrefUtils.getBoolean(showCreateGuideKey)) {
                // The bubble is posted with a delay. showCreateGuideBubble checks again that the
                // fragment is still resumed, since it may have left in the meantime.
                getViewHolder()?.itemView?.postDelayed({ showCreateGuide() }, 500)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configHelper.onConfigChanged(newConfig)
    }

    /**
     * Unregisters the listener that onViewReady registered. onViewReady registers it only when a
     * view holder existed, so the store may be null here.
     */
    override fun onDestroy() {
        super.onDestroy()
        val preferences = sharedPreferences
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(prefChangeListener)
        }
    }

    /**
     * The picker came from a ViewStub in the old view hierarchy, so it is dropped and inflated
     * again for the next view.
     */
    override fun onDestroyView() {
        hideTaskViewPicker()
        taskViewPicker = null
        // isInitialized is checked so teardown does not create an adapter that was never used.
        if (pagerAdapterLazy.isInitialized()) {
            pagerAdapter.releaseHolders()
        }
        if (taskAdapterLazy.isInitialized()) {
            taskAdapter.detachRecyclerView()
        }
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            hideTaskViewPicker()
        } else if (!isTaskAllMode()) {
            // Coming back into view in date mode always returns to today and today's week.
            calendarHelper.scrollToToday()
            updateWeekTitle(
                with(CalendarDates) { startMillis.getWeekStartMillis(SharedPrefUtils.getFirstDayOfWeek()) },
                with(CalendarDates) { startMillis.getWeekEndMillis(SharedPrefUtils.getFirstDayOfWeek()) }
            )
        }
    }

    private fun onShowEventsClick(view: View) {
        // Show events popup
        showViewOptionsPopup()
    }

    private fun showCreateGuide() {
        showCreateGuideBubble()
    }

    private fun onAllTaskViewClick(view: View) {
        // The mode-switch events are reported only on an actual switch. The mode is written in
        // every case, and the preference listener then applies it.
        if (!isTaskAllMode()) {
            DataReportUtils.reportEvent("tasks_tab_switch_all_click")
            DataReportUtils.reportEvent("tasks_all_show")
            val rawTasks = EventRepository.getTaskList(includeDone = false)
            val completedItems = TaskOccurrences.expandDoneTasks(rawTasks)
            if (completedItems.isNotEmpty()) {
                DataReportUtils.reportEvent("tasks_all_show_withcomplete")
            }
        }
        SharedPrefUtils.setTaskViewMode(1)
        hideTaskViewPicker()
    }

    private fun onMoreClick(view: View) {
        DataReportUtils.reportEvent("tasks_tab_more_click")
        showViewOptionsPopup()
    }

    private fun onTaskViewSwitchClick(view: View) {
        if (isTaskAllMode()) {
            DataReportUtils.reportEvent("tasks_all_switch_click")
        } else {
            DataReportUtils.reportEvent("tasks_tab_switch_click")
        }
        toggleTaskViewPicker()
    }

    private fun onTaskItemClick(item: TaskItem) {
        (activity as? BaseActivity)?.let { base ->
            with(ActivityNavigator) { base.openTaskDetail(item.task.taskSyncId, item.occurrenceTime) }
        }
        DataReportUtils.reportEvent("tasks_tab_item_click")
    }

    private fun onPickerShadowClick(view: View) {
        hideTaskViewPicker()
    }

    private fun onPreviousWeekClick(view: View) {
        calendarHelper.calendarView?.scrollToPrevious(true)
        DataReportUtils.reportEvent("event_tab_week_left")
    }

    private fun onWeekNumClick(view: View) {
        calendarHelper.calendarView?.let { calendarView ->
            showAddEventDialog(calendarView.getSelectedCalendar().getTimeInMillis(), true)
        }
    }

    private fun onGuideCloseClick(view: View) {
        DataReportUtils.reportEvent("fo_home_tasks_tab_click_guide_close")
        hideCreateGuide()
    }

    private fun onDateTaskViewClick(view: View) {
        if (isTaskAllMode()) {
            DataReportUtils.reportEvent("tasks_all_switch_tab_click")
            DataReportUtils.reportEvent("tasks_tab_show")
        }
        SharedPrefUtils.setTaskViewMode(0)
        hideTaskViewPicker()
    }

    private fun onTodayClick(view: View) {
        calendarHelper.scrollToToday()
        DataReportUtils.reportEvent("tasks_tab_backtotoday")
        updateWeekTitle(
            with(CalendarDates) { startMillis.getWeekStartMillis(SharedPrefUtils.getFirstDayOfWeek()) },
            with(CalendarDates) { startMillis.getWeekEndMillis(SharedPrefUtils.getFirstDayOfWeek()) }
        )
    }

    /**
     * These keys must match the stored preference names exactly. Changing one of them re-renders
     * the current mode.
     */
    private fun onPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // The keys SharedPrefUtils stores these settings under.
        when (key) {
            "show_task_description",
            "show_events",
            "show_subtasks_in_list",
            "task_order_type",
            "completedSubtasksBelowTaskView",
            "completed_tasks_bottom",
            "all_tasks_manual_sort",
            "all_task_order_type",
            "showOverDueInList" -> {
                refreshCurrentView()
            }
            "task_view_mode" -> {
                updateTaskViewMode()
            }
            "date_order_custom" -> {
                // Only turning the manual date sort off needs a refresh here.
                if (!SharedPrefUtils.isManualDateItemSortEnabled()) {
                    refreshCurrentView()
                }
            }
        }
    }

    companion object {

        private fun moveDateClick(time: Long) {
            DataReportUtils.reportEvent("tasks_all_longpress_movedate_click")
        }

        private fun moveToTodayClick(time: Long) {
            DataReportUtils.reportEvent("tasks_all_longpress_movetond_click")
        }

        // Popup 显示选项：事件开关
        private fun onEventSwitchChanged(popup: FloatPopup, buttonView: CompoundButton, isChecked: Boolean) {
            // This switch has no isPressed guard, so any change of its checked state, user or not,
            // writes the setting.
            DataReportUtils.reportEvent("tasks_tab_more_click_eventswitch")
            SharedPrefUtils.setShowEvents(isChecked)
            popup.dismiss()
        }

        // Popup 显示选项：完成项置底
        private fun onCompletedBottomChanged(popup: FloatPopup, buttonView: CompoundButton, isChecked: Boolean) {
            // isPressed limits the handler to real user taps. Programmatic isChecked changes leave
            // the setting alone.
            if (buttonView.isPressed) {
                DataReportUtils.reportEvent("tasks_tab_more_click_donebottom")
                SharedPrefUtils.setCompletedTasksBottom(isChecked)
                popup.dismiss()
            }
        }

        // Popup 显示选项：显示子任务
        private fun onShowSubtasksChanged(fragment: TaskEventsFragment, popup: FloatPopup, buttonView: CompoundButton, isChecked: Boolean) {
            if (buttonView.isPressed) {
                DataReportUtils.reportEvent("tasks_tab_more_click_showsub")
                if (isChecked) {
                    val mainActivity = fragment.activity as MainActivity
                    // Subtasks are enabled only after the pro page returns and the user is pro.
                    // Otherwise the switch is reset, and since that reset is not a press, it is
                    // ignored by the handler above.
                    mainActivity.openProPage("tasks_sub", onDismiss = { result ->
                        onSubtaskPurchaseResult(popup, buttonView, result)
                    })
                } else {
                    SharedPrefUtils.setShowSubtasksInList(false)
                    popup.dismiss()
                }
            }
        }

        private fun onSubtaskPurchaseResult(popup: FloatPopup, buttonView: CompoundButton, result: ActivityResult) {
            if (BillingManager.isProUser) {
                SharedPrefUtils.setShowSubtasksInList(true)
                popup.dismiss()
            } else {
                buttonView.isChecked = false
            }
        }

        // Popup 显示选项：更多选项
        private fun onMoreOptionsClick(fragment: TaskEventsFragment, popup: FloatPopup, view: View) {
            DataReportUtils.reportEvent("tasks_tab_more_click_moreoption")
            (fragment.activity as? MainActivity)?.launchActivity(SettingActivityViewOption::class.java) { builder ->
                builder.putExtra("setting_type", 1)
            }
            popup.dismiss()
        }

        // Popup 显示选项：排序
        private fun onSortClick(fragment: TaskEventsFragment, isAllMode: Boolean, popup: FloatPopup, view: View) {
            DataReportUtils.reportEvent("tasks_tab_more_click_sort")
            val composeActivity = fragment.activity as? MainActivity
            if (composeActivity != null) {
                DialogUtils.showTaskSortDialog(composeActivity, isAllMode) {}
                popup.dismiss()
            }
        }

        // Popup 显示选项：搜索
        private fun onSearchClick(fragment: TaskEventsFragment, popup: FloatPopup, view: View) {
            if (fragment.activity is MainActivity) {
                val intent = Intent(fragment.activity, EventSearchActivity::class.java)
                intent.putExtra("view_type", 1)
                (fragment.activity as BaseActivity).launchActivity(intent)
                popup.dismiss()
            }
        }

        // 执行多种初始化与监听绑定：更多弹窗的逻辑
        private fun bindViewOptionsPopup(fragment: TaskEventsFragment, popup: FloatPopup, view: View) {
            val isAllMode = fragment.isTaskAllMode()
            // The events and completed-at-bottom options apply only to the date view, so they are
            // hidden in all-tasks mode.
            view.findViewById<View>(R.id.tv_show_events)!!.visibility = if (isAllMode) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.switch_show_events)!!.visibility = if (isAllMode) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.tv_completed_bottom)!!.visibility = if (isAllMode) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.switch_completed_bottom)!!.visibility = if (isAllMode) View.GONE else View.VISIBLE

            // isChecked is set before each listener is attached, so filling in the current values
            // does not trigger a write.
            val eventsSwitch = view.findViewById<SwitchCompat>(R.id.switch_show_events)!!
            eventsSwitch.isChecked = SharedPrefUtils.isShowEvents()
            eventsSwitch.setOnCheckedChangeListener { btn, checked -> onEventSwitchChanged(popup, btn, checked) }

            val completedBottomSwitch = view.findViewById<SwitchCompat>(R.id.switch_completed_bottom)!!
            completedBottomSwitch.isChecked = SharedPrefUtils.isCompletedTasksBottom()
            completedBottomSwitch.setOnCheckedChangeListener { btn, checked -> onCompletedBottomChanged(popup, btn, checked) }

            val showSubtaskSwitch = view.findViewById<SwitchCompat>(R.id.switch_show_subtasks)!!
            showSubtaskSwitch.isChecked = SharedPrefUtils.isShowSubtasksInList()
            showSubtaskSwitch.setOnCheckedChangeListener { btn, checked -> onShowSubtasksChanged(fragment, popup, btn, checked) }

            view.findViewById<TextView>(R.id.tv_more_options)!!.setOnClickListener { onMoreOptionsClick(fragment, popup, it) }
            view.findViewById<TextView>(R.id.tv_sort)!!.setOnClickListener { onSortClick(fragment, isAllMode, popup, it) }
            view.findViewById<TextView>(R.id.tv_search)!!.setOnClickListener { onSearchClick(fragment, popup, it) }
        }

    }

    private class DateSelectListener(
        private val millis: Long,
        private val fragment: TaskEventsFragment
    ) : CopyDateDialogHelper.CopyCallback {
        /**
         * Moves the selection to the date picked in the dialog and updates the week title to
         * match.
         */
        override fun onDateCopied(year: Int, month: Int, day: Int) {
            CalendarPool.borrow().use { default ->
                val calendar = default.calendar
                calendar.timeInMillis = millis
                // Only the date changes. The time of day from millis is kept.
                calendar.set(year, month, day)
                fragment.setSelectedDate(calendar)
            }
        }
    }
}

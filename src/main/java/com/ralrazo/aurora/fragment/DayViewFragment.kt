package com.ralrazo.aurora.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.ActivityNavigator
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.EventDayViewActivity
import com.ralrazo.aurora.compose.AgendaItem
import com.ralrazo.aurora.compose.DayListUiState
import com.ralrazo.aurora.compose.DayPageContent
import com.ralrazo.aurora.compose.toDayEntry
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.showItemMenu
import com.ralrazo.aurora.viewmodel.DaySelectionViewModel
import app.calendar.date.CalendarDates
import app.calendar.model.EventInfo
import app.layout.RightPaneController
import app.reminder.EventMessage
import app.theme.CalendarTheme as AppTheme
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DayViewFragment(private val layoutId: Int = R.layout.fragment_day_view) : BaseFragment() {
    override fun getLayoutId(): Int = layoutId

    private lateinit var viewModel: DaySelectionViewModel
    private var dayMillis: Long? = null
    var timeWidth = 0
        private set
    private var updateJob: Job? = null

    var events: List<EventInfo> = emptyList()
        private set
    var onDismissCallback: (() -> Unit)? = null

    private var uiState by mutableStateOf(DayListUiState())
    private var refreshCount by mutableIntStateOf(0)
    private var isLandscape by mutableStateOf(false)

    override fun onMessageEvent(messageEvent: EventMessage) {
        super.onMessageEvent(messageEvent)
        when (messageEvent.code) {
            // This code only bumps refreshCount, so the sticker is read again. The list is not
            // reloaded.
            10006 -> {
                increaseRefreshCount()
            }
            // EventDataCenter posts the type of the data changed (below 10000, 10001 for a task),
            // as the item menu's delete, or a save in the editor it opened, does; 10002 is a
            // calendar shown or hidden: the rows are loaded again.
            in 0 until 10000, 10001, 10002 -> reloadIfVisible()
        }
    }

    override fun initViews(fragmentView: View) {
        viewModel =
            ViewModelProvider(requireActivity())[DaySelectionViewModel::class.java]
    }

    fun onCheckClick(key: String) {
        val item = findItemById(key) ?: return
        // While selecting, the check toggles selection. Otherwise only tasks are marked done, and
        // other items ignore the check.
        if (viewModel.getIsSelecting().value == true) {
            selectEvent(item)
        } else if (item.eventData is TaskBean) {
            DataReportUtils.reportEvent("daylist_show_task_done")
            EventRepository.toggleDone(requireContext(), item.eventData, true)
            refreshList()
        }
    }

    fun onItemClick(key: String) {
        val item = findItemById(key) ?: return
        if (viewModel.getIsSelecting().value == true) {
            selectEvent(item)
            return
        }
        // Opening an item dismisses the guide for the rest of the activity.
        resetPendingEvent()
        if ((item.eventData is EventBean) || (item.eventData is TaskBean)) {
            (activity as? BaseActivity)?.run {
                logEvent("fo_daylist_show_withitem_item_click")
            }
        }
        val data = item.eventData
        if (data is EventBean) {
            DataReportUtils.reportEventWithParams("daylist_event_click")
            DataReportUtils.reportEvent("daylist_eventguide_eventcllick")
            ActivityNavigator.openEvent(requireActivity(), data) {
                reloadIfVisible()
            }
        } else if (data is TaskBean) {
            DataReportUtils.reportEvent("daylist_show_task_click")
            ActivityNavigator.openTaskDetail(requireActivity(), data.taskSyncId, data.dueDateTime) {
                reloadIfVisible()
            }
        }
    }

    fun refreshList() {
        val context = context ?: return
        val dayMill = dayMillis ?: return
        val dateCode = CalendarDates.getDateCode(dayMill)
        // This local list holds only EventBean items and shadows the property. Lines marked
        // this.events use the full list.
        val events = events.filter { it.eventData is EventBean }
        val tasks = this.events.filter { it.eventData is TaskBean }

        // Row order is moon phase, then events, then a task header only when tasks exist, then
        // tasks.
        val agendaItems = buildList {
            MoonPhaseDataManager.getPhaseDataForDay(dateCode)?.let {
                add(AgendaItem.MoonItem(it.getDrawableResId(), it.getTimeText(context).toString()))
            }
            addAll(events.map { it.toDayEntry(context, viewModel.isSelected(it)) })
            if (tasks.isNotEmpty()) {
                // The header is told whether event rows come before it.
                add(AgendaItem.TaskHeaderItem(events.isNotEmpty()))
            }
            addAll(tasks.map { it.toDayEntry(context, viewModel.isSelected(it)) })
        }
        // copy keeps showGuide, so refreshing rows does not hide or show the guide.
        uiState = uiState.copy(
            rows = agendaItems,
            empty = this.events.isEmpty(),
            selecting = viewModel.getIsSelecting().value == true
        )
    }


    fun updateData() {
        // Returns before the view exists; onViewCreated calls this again once it does.
        if (view == null) return
        val dayMill = dayMillis ?: return
        events = EventRepository.getCalendarEvents(
            CalendarDates.getDateCode(dayMill),
            includeHidden = false,
            showCompletedTasks = SharedPrefUtils.isShowCompletedTasks()
        ).toList()
        refreshList()
        // isSelectAll lives in the activity-scoped ViewModel and works as a one-shot flag. Display
        // reporting happens once per activity, not once per page. A null value never triggers it.
        if (viewModel.getIsSelectAll().value == false) {
            viewModel.getIsSelectAll().value = true
            val hasTask = events.any { it.eventData is TaskBean }
            val hasContact =
                events.any { it.eventData is EventBean && it.eventData.isContact }
            // hasUiItems reads the rows just built by refreshList, so refreshList must run first.
            // A day with only a moon phase row counts as not empty.
            reportDisplay(hasTask, hasContact, hasUiItems())
        }
        (activity as? EventDayViewActivity)?.bindDayView(dayMill, this)

        // Cancels the previous guide job and hides the guide before deciding again, so a job
        // started for older data cannot set showGuide afterwards.
        updateJob?.cancel()
        uiState = uiState.copy(showGuide = false)
        // The guide needs at least one item, and every item must be editable.
        if (events.isNotEmpty() && events.all { it.eventData.canEdit() }) {
            // pendingItems becomes true after any click, long press or guide close on an item.
            // From then on the guide is not offered in this activity.
            if (viewModel.getPendingItems().value != true) {
                // Shows the event guide for this day, after a short delay when it was last shown on another day
                updateJob =
                    viewLifecycleOwner.lifecycleScope.launch {
                        val lastGuideDate = SharedPrefUtils.getLastGuideDate()
                        // Returns without showing the guide when the stored guide version is below
                        // the threshold, or when a guide date is recorded for a different day. The
                        // -1 written by resetPendingEvent is non-zero, so it counts as a recorded
                        // date here.
                        if (SharedPrefUtils.getGuideVersion() < 1000219L ||
                            (lastGuideDate != 0L && !CalendarDates.isSameDay(
                                lastGuideDate,
                                dayMill
                            ))
                        ) {
                            return@launch
                        }
                        // Reaching this point with a different day means no date was recorded (0),
                        // so the delay applies only to the first showing. A repeat visit to the
                        // recorded day shows the guide at once.
                        if (!CalendarDates.isSameDay(lastGuideDate, dayMill))
                            delay(1000L)
                        // Recording this day lets the guide reappear on this day only; every other
                        // day then fails the check above.
                        SharedPrefUtils.setLastGuideDate(dayMill)
                        uiState = uiState.copy(showGuide = true)
                        DataReportUtils.reportEvent("daylist_eventguide_show")
                    }
            }
        }
    }

    fun reloadIfVisible() {
        // Called from callbacks after other screens close, when this view may already be
        // destroyed.
        if (isAdded && view != null) {
            updateData()
        }
    }


    /**
     * refreshCount is a key of the sticker remember, and each increment recomputes the sticker.
     */
    fun increaseRefreshCount() {
        refreshCount += 1
    }

    fun reportDisplay(hasTask: Boolean, hasContact: Boolean, hasItems: Boolean) {
        if (hasItems) {
            SharedPrefUtils.setNotNoneDisplayCount(SharedPrefUtils.getNotNoneDisplayCount() + 1)
        }
        if (hasTask) {
            DataReportUtils.reportEvent("daylist_show_withtask")
        }
        if (hasContact) {
            DataReportUtils.reportEvent("daylist_show_contactbirth")
        }
        if (hasItems) {
            DataReportUtils.reportEvent("daylist_notnone_display")
        } else {
            DataReportUtils.reportEventWithParams("daylist_none_display")
        }
    }

    fun selectEvent(item: EventInfo) {
        if (item.eventData is EventBean) {
            DataReportUtils.reportEvent("daylist_share_select_event_click")
        }
        viewModel.toggleItem(item)
    }

    fun createEvent() {
        val dayMill = dayMillis ?: return
        (activity as? BaseActivity)?.run {
            logEvent(if (hasEventsOrTasks()) "fo_daylist_create_withitem" else "fo_daylist_create_noitem")
        }
        DataReportUtils.reportEventWithParams("daylist_plus_click")
        // Both are reported on every plus click, whether or not the day has items.
        DataReportUtils.reportEventWithParams("daylist_none_plus_click")
        ActivityNavigator.showOutlookRepeatDialog(requireActivity()) { launcher ->
            launcher.timeCreate = dayMill
            launcher.createType = 4
            launcher.launcher = ActivityResultCallback {
                reloadIfVisible()
            }
        }
    }

    fun resetPendingEvent() {
        // -1 marks a guide date as recorded, which blocks the guide on other days.
        SharedPrefUtils.setLastGuideDate(-1)
        viewModel.getPendingItems().value = true
    }

    private fun findItemById(id: String?): EventInfo? {
        return events.find { DaySelectionViewModel.keyOf(it) == id }
    }

    fun hasEventsOrTasks(): Boolean {
        return events.any { it.eventData is EventBean || it.eventData is TaskBean }
    }

    fun hasUiItems(): Boolean {
        return uiState.rows.isNotEmpty()
    }

    fun onItemLongClick(key: String, anchor: View) {
        // Long press does nothing during selection, so the menu cannot start a second selection.
        if (viewModel.getIsSelecting().value == true) return
        val item = findItemById(key) ?: return
        val data = item.eventData
        resetPendingEvent()
        DataReportUtils.reportEvent("daylist_longpress_event")
        DataReportUtils.reportEvent("daylist_eventguide_eventpress")
        // Reported only for items the menu can move: editable and non-repeating items, and tasks
        // must also have a due date.
        if ((data is TaskBean && data.dueDateTime != null && data.canEdit() && !data.hasRepeat) ||
            (data is EventBean && !data.repeatValid && data.canEdit())
        ) {
            DataReportUtils.reportEvent("daylist_longpress_movetond_show")
        }
        showItemMenu(
            anchor = anchor,
            data = data,
            baseActivity = requireActivity() as BaseActivity,
            fromType = 16,
            enableChange = true,
            needUpdate = data is TaskBean,
            enableSelectAll = true,
            enableShare = true,
            onShareClick = {
                DataReportUtils.reportEvent("daylist_longpress_share")
                viewModel.startSelecting()
                viewModel.selectItems(listOf(item), true)
                if (data is EventBean && data.isContact) {
                    DataReportUtils.reportEvent("daylist_longpress_share_contact")
                }
                (activity as? EventDayViewActivity)?.showSharePanel()
                false
            },
            onEditClick = {
                DataReportUtils.reportEvent("daylist_longpress_edit")
                false
            },
            onCopyClick = {
                DataReportUtils.reportEvent("daylist_longpress_copy")
                false
            },
            onCopyMultiple = {
                DataReportUtils.reportEvent("daylist_longpress_copymulti")
            },
            onDeleteClick = {
                DataReportUtils.reportEvent("daylist_longpress_delete")
                if(data is EventBean && data.isContact){
                    DataReportUtils.reportEvent("daylist_longpress_delete_contact")
                }
                false
            },
            onChangeEvent = {
                DataReportUtils.reportEvent("daylist_longpress_movetond_click")
                reloadIfVisible()
            },
            onChangeTask = {
                DataReportUtils.reportEvent("daylist_longpress_movedate_click")
                reloadIfVisible()
            }
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        isLandscape = RightPaneController.isWideScreenFor(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // Bundle.getLong returns 0 for a missing key, so dayMillis is null only when there are
            // no arguments.
            dayMillis = getLong("dayMill")
            timeWidth = getInt("timeWidth")
        }
        // Start-up value; onConfigurationChanged keeps it current afterwards.
        isLandscape = RightPaneController.isWideScreenFor(resources.configuration)
    }

    override fun onDestroyView() {
        // Stops a pending guide delay before the view goes, so the guide cannot be set on a dead
        // view.
        updateJob?.cancel()
        onDismissCallback?.invoke()
        toolbarHolder = null
        visibilityListener = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ComposeView>(R.id.day_list_compose)!!.apply {
            // Ties the composition to the view lifecycle, so it is disposed together with the
            // view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                // Throws if no skin entry is available for this context.
                val skinEntry = SkinHelper.getCurrentSkinEntry(context)!!
                AppTheme(skinEntry) {
                    dayMillis?.let { dayMillis ->
                        val stickerRes = remember(dayMillis, refreshCount) {
                            val dateCode = CalendarDates.getDateCode(dayMillis)
                            StickerManager.getStickerResId(dateCode)
                        }
                        DayPageContent(
                            state = uiState,
                            dateMillis = dayMillis,
                            position = timeWidth,
                            showCheck = skinEntry.light,
                            iconRes = stickerRes,
                            showHeader = isLandscape,
                            onItemClick = { onItemClick(it) },
                            onCheckClick = { onCheckClick(it) },
                            onLongClick = { key, target -> onItemLongClick(key, target) },
                            onCreate = { createEvent() },
                            onDismissGuide = {
                                resetPendingEvent()
                                DataReportUtils.reportEvent("daylist_eventguide_close")
                            },
                        )
                    }
                }
            }
        }
        // A true value cancels any pending guide job and hides the guide at once.
        viewModel.getPendingItems().observe(viewLifecycleOwner) {
            if (it == true) {
                updateJob?.cancel()
                uiState = uiState.copy(showGuide = false)
            }
        }
        // Selection changes re-run refreshList so the selection marks on rows are redrawn.
        viewModel.getIsSelecting().observe(viewLifecycleOwner) {
            refreshList()
        }
        viewModel.getSelectedKeysData().observe(viewLifecycleOwner) {
            refreshList()
        }
        // Runs after the observers are attached, so the first load sees the current selection
        // state.
        updateData()
    }
}

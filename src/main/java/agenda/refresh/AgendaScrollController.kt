package agenda.refresh

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AgendaAdapter
import app.calendar.date.CalendarDates
import app.calendar.model.AgendaBaseItem
import app.calendar.model.TimeStringEvent
import com.ralrazo.aurora.agenda.AgendaRefreshReason
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils

/**
 * Keeps the agenda list in step with event data and scroll position. Refreshes asked for during a
 * scroll are held back and run once the list is idle again.
 */
class AgendaScrollController(
    private val recyclerView: RecyclerView,
    private val emptyView: View,
    private val adapter: AgendaAdapter,
    private val isAgendaVisible: () -> Boolean,
    private val currentTimeLineText: () -> String,
    private val onVisibleDateChanged: (Long) -> Unit,
    private val onScrollIdle: () -> Unit
) {
    private val eventLoader = EventLoader()
    private val scrollTargetResolver = AgendaScrollAnchors()
    private var state = AgendaState()
    private var eventMap: Map<Long, List<EventAllDay>>? = null

    /**
     * A pending full refresh wins over a pending time-line move, and both flags are cleared before
     * the refresh runs. The rebuilt list already holds a fresh marker, so the time-line move is
     * dropped.
     */
    fun applyPendingScroll() {
        state.pendingRefresh?.let { pending ->
            state = state.copy(pendingRefresh = null, pendingTimeLineRefresh = false)
            AgendaPerfTracker.logPendingRefresh(pending, recyclerView.scrollState)
            refresh(
                refreshReason = pending.reason,
                keepPosition = pending.keepPosition,
                reloadData = pending.reloadData,
                updateWidget = pending.updateWidget
            )
            return
        }
        if (state.pendingTimeLineRefresh) {
            state = state.copy(pendingTimeLineRefresh = false)
            insertCurrentTimeLine()
        }
    }

    fun handleIntent(intent: AgendaIntent) {
        when (intent) {
            is AgendaIntent.Enter -> {
                resetState()
                refresh(
                    refreshReason = AgendaRefreshReason.Enter,
                    keepPosition = false,
                    reloadData = true,
                    updateWidget = intent.updateWidget
                )
            }

            is AgendaIntent.Refresh -> {
                refresh(
                    refreshReason = intent.reason,
                    keepPosition = intent.keepPosition,
                    reloadData = intent.reloadData,
                    updateWidget = intent.updateWidget
                )
            }

            is AgendaIntent.ScrollToDate -> scrollToDate(intent.timeInMillis)
            AgendaIntent.Idle -> onIdleIntent()
        }
    }

    fun isAgendaScrolling(): Boolean {
        return isAgendaVisible() && recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE
    }

    fun onScrollStateChanged(newState: Int) {
        if (!isAgendaVisible()) {
            return
        }
        AgendaPerfTracker.logScrollState(newState, adapter.dataList.size)
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // The first drag marks the state as user-scrolled. From then on restoreAnchor keeps
            // the user's anchor instead of jumping to today.
            state = state.copy(hasUserScrolled = true)
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // onScrollIdle runs before any deferred work is applied, so the deferred refresh sees
            // the list at rest.
            onScrollIdle()
            applyPendingScroll()
        }
    }

    fun refreshVisibleDate() {
        if (!isAgendaVisible()) {
            return
        }
        notifyVisibleDate()
    }

    fun refresh(
        refreshReason: AgendaRefreshReason,
        keepPosition: Boolean,
        reloadData: Boolean,
        updateWidget: Boolean
    ) {
        if (!isAgendaVisible()) {
            return
        }
        val stopwatchId = AgendaPerfTracker.incrementQueryCount()
        AgendaPerfTracker.recordRefresh(
            stopwatchId = stopwatchId,
            refreshReason = refreshReason,
            keepPosition = keepPosition,
            reloadData = reloadData,
            updateWidget = updateWidget,
            scrollState = recyclerView.scrollState,
            hasUserScrolled = state.hasUserScrolled,
            listSize = adapter.dataList.size
        )
        // While the list is scrolling, defer the refresh and merge it with any pending one.
        if (isAgendaScrolling()) {
            val pending = state.pendingRefresh
            val merged = if (pending == null) {
                PendingAgendaRefresh(
                    reason = refreshReason,
                    keepPosition = keepPosition,
                    reloadData = reloadData,
                    updateWidget = updateWidget
                )
            } else {
                // Merging keeps the union of the requests. Any flag that either call set stays
                // set, and differing reasons collapse into Mixed. For example, a keepPosition=true
                // refresh merged with a reloadData=true refresh gives one refresh that does both.
                pending.copy(
                    reason = if (pending.reason == refreshReason) pending.reason else AgendaRefreshReason.Mixed,
                    keepPosition = pending.keepPosition || keepPosition,
                    reloadData = pending.reloadData || reloadData,
                    updateWidget = pending.updateWidget || updateWidget
                )
            }
            state = state.copy(pendingRefresh = merged)
            AgendaPerfTracker.logMergedRefresh(
                refreshReason,
                merged.reason,
                merged.keepPosition,
                merged.reloadData,
                merged.updateWidget,
                recyclerView.scrollState
            )
            return
        }

        val start = AgendaPerfTracker.getRealtimeIfEnabled()
        val calendarValues = EventDataCenter.today.calendarValues
        // The query window runs from one month before today's month to one month after it, so it
        // spans three months around today.
        val startCode = CalendarDates.getDayCode(calendarValues.year, calendarValues.month, -1)
        val endCode = CalendarDates.getDayCode(calendarValues.year, calendarValues.month, 1)
        var queryMillis = 0L
        // Events are cached between refreshes. A query runs only when reloadData is asked for or
        // on the first refresh, when eventMap is still null.
        val shouldReloadEvents = reloadData || eventMap == null
        if (shouldReloadEvents) {
            var start = 0L
            if (AgendaPerfTracker.isEnabled()) {
                start = SystemClock.elapsedRealtime()
            }
            eventMap = EventDataCenter.queryEvents(
                startCode = startCode,
                endCode = endCode,
                isContactShow = false,
                isAllDayEventsShow = SharedPrefUtils.isShowAllDayEvents(),
                isAllDayIncludeInToday = true,
                isTasksShow = SharedPrefUtils.isShowTasks(),
                isHolidaysShow = SharedPrefUtils.isShowHolidays()
            )
            if (AgendaPerfTracker.isEnabled()) {
                queryMillis = SystemClock.elapsedRealtime() - start
            }
        }

        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        // The anchor must be captured from the old list before updateList replaces it. Otherwise
        // it would describe the new rows.
        val scrollTarget = if (keepPosition && layoutManager != null) {
            scrollTargetResolver.captureAnchor(adapter.dataList, layoutManager)
        } else {
            null
        }

        val items: MutableList<AgendaBaseItem>
        val rowStats: AgendaRowStats
        val loadRequest = LoadRequest(
            startCode = startCode,
            endCode = endCode,
            eventMap = requireNotNull(eventMap),
            currentTimeLine = currentTimeLineText()
        )
        var buildMillis = 0L
        if (AgendaPerfTracker.isEnabled()) {
            val buildStart = SystemClock.elapsedRealtime()
            val result = eventLoader.loadEvents(loadRequest)
            items = result.items
            rowStats = result.rowStats
            buildMillis = SystemClock.elapsedRealtime() - buildStart
        } else {
            val result = eventLoader.loadEvents(loadRequest)
            items = result.items
            rowStats = result.rowStats
        }

        var applyMillis = 0L
        if (AgendaPerfTracker.isEnabled()) {
            val uiStart = SystemClock.elapsedRealtime()
            updateList(items)
            applyMillis = SystemClock.elapsedRealtime() - uiStart
        } else {
            updateList(items)
        }
        val restoreAnchorResult: RestoreResult
        var restoreMillis = 0L
        if (AgendaPerfTracker.isEnabled()) {
            val restoreStart = SystemClock.elapsedRealtime()
            restoreAnchorResult = restoreAnchor(
                items = items,
                keepPosition = keepPosition,
                scrollTarget = scrollTarget,
                layoutManager = layoutManager
            )
            restoreMillis = SystemClock.elapsedRealtime() - restoreStart
        } else {
            restoreAnchorResult = restoreAnchor(
                items = items,
                keepPosition = keepPosition,
                scrollTarget = scrollTarget,
                layoutManager = layoutManager
            )
        }

        var widgetMillis = 0L
        if (updateWidget) {
            if (AgendaPerfTracker.isEnabled()) {
                val widgetStart = SystemClock.elapsedRealtime()
                WidgetUtils.updateAllWidgets()
                widgetMillis = SystemClock.elapsedRealtime() - widgetStart
            } else {
                WidgetUtils.updateAllWidgets()
            }
        }

        AgendaPerfTracker.logRefreshStats(
            stopwatchId = stopwatchId,
            refreshReason = refreshReason,
            refreshStart = start,
            queryMillis = queryMillis,
            buildMillis = buildMillis,
            applyMillis = applyMillis,
            restoreMillis = restoreMillis,
            widgetMillis = widgetMillis,
            retainedItems = items.size,
            startCode = startCode,
            endCode = endCode,
            eventDayCount = eventMap?.size ?: 0,
            reloadedEvents = shouldReloadEvents,
            limitApplied = true,
            rowStats = rowStats,
            restored = restoreAnchorResult.restored,
            scrolledToToday = restoreAnchorResult.scrolledToToday,
            restoreAction = restoreAnchorResult.action
        )
    }

    fun onIdleIntent() {
        if (!isAgendaVisible()) {
            return
        }
        val startTime = AgendaPerfTracker.incrementBuildCount()
        AgendaPerfTracker.logRestore(startTime, adapter.dataList.size, recyclerView.scrollState)
        if (isAgendaScrolling()) {
            AgendaPerfTracker.logDataUpdate(startTime, recyclerView.scrollState)
            // A move during a scroll is only flagged. applyPendingScroll moves the marker once the
            // scroll state turns idle.
            state = state.copy(pendingTimeLineRefresh = true)
            return
        }
        insertCurrentTimeLine(startTime)
    }

    // Moves the current-time marker in front of the first item that lies in the future.
    fun insertCurrentTimeLine(
        startTime: Long = AgendaPerfTracker.incrementBuildCount()
    ) {
        val dataList = adapter.dataList
        if (dataList.isEmpty()) {
            return
        }
        val start = AgendaPerfTracker.getRealtimeIfEnabled()
        // The old marker is removed before searching, so insertIndex is counted in the list
        // without it. That makes oldIndex == insertIndex mean the marker stays in place, and it
        // only needs a change notification.
        val oldIndex = dataList.indexOfFirst { it is TimeStringEvent }
        oldIndex.takeIf { it >= 0 }?.let(dataList::removeAt)
        val nowMillis = System.currentTimeMillis()
        val insertIndex = dataList.indexOfFirst { item ->
            val offset = item.getOffsetMillis()
            offset != null && offset > nowMillis
        }.takeIf { it >= 0 } ?: dataList.size

        if (oldIndex == insertIndex) {
            dataList.add(insertIndex, TimeStringEvent(currentTimeLineText()))
            adapter.notifyItemChanged(insertIndex)
        } else {
            // The removal is reported before the insertion so the adapter sees the two steps in
            // the order they happened.
            if (oldIndex >= 0) {
                adapter.notifyItemRemoved(oldIndex)
            }
            dataList.add(insertIndex, TimeStringEvent(currentTimeLineText()))
            adapter.notifyItemInserted(insertIndex)
        }
        AgendaPerfTracker.logQuery(
            startTime = startTime,
            start = start,
            oldIndex = oldIndex,
            newIndex = insertIndex,
            listSize = dataList.size
        )
    }

    fun updateList(items: List<AgendaBaseItem>) {
        emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // The whole list is replaced and notifyDataSetChanged is called, so any earlier item
        // positions are invalid after this.
        adapter.clearItems()
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    fun notifyVisibleDate() {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val dataList = adapter.dataList
        val anchor = scrollTargetResolver.captureAnchor(dataList, layoutManager) ?: return
        AgendaPerfTracker.logPosition(anchor.dayCode, anchor.timeMillis, dataList.size)
        onVisibleDateChanged(anchor.visibleDate)
    }

    fun resetState() {
        state = AgendaState()
    }

    // Short lists or kept positions try to restore the previous anchor; otherwise the list jumps to today.
    fun restoreAnchor(
        items: List<AgendaBaseItem>,
        keepPosition: Boolean,
        scrollTarget: AgendaAnchor?,
        layoutManager: LinearLayoutManager?
    ): RestoreResult {
        if (items.isEmpty()) {
            return RestoreResult()
        }
        var result = RestoreResult()
        if (keepPosition || items.size < 10) {
            var targetApplied = false
            // Before any drag by the user, a kept position means nothing, so the list is shown at
            // today. It only scrolls if today is not already the visible day.
            if (state.hasUserScrolled) {
                if (keepPosition && scrollTarget != null && layoutManager != null) {
                    val itemIndex = scrollTargetResolver.findAnchorRow(items, scrollTarget)
                    if (itemIndex >= 0) {
                        targetApplied = true
                        // When the anchor row is already at the same index, scrolling is skipped,
                        // and only the visible date is reported.
                        if (itemIndex != scrollTarget.rowIndex) {
                            AgendaPerfTracker.logAction(
                                action = "restore_anchor",
                                targetParam = scrollTarget.timeMillis,
                                targetIndex = itemIndex,
                                listSize = items.size
                            )
                            layoutManager.scrollToPositionWithOffset(itemIndex, scrollTarget.scrollOffset)
                            result = result.copy(action = "scroll_anchor")
                        } else {
                            result = result.copy(action = "skip_same_position")
                            notifyVisibleDate()
                        }
                        result = result.copy(restored = true)
                    }
                }
            } else {
                targetApplied = true
                result = result.copy(restored = true)
                result = result.copy(action = "report_today")
                val visibleAnchor = layoutManager?.let { scrollTargetResolver.captureAnchor(items, it) }
                if (visibleAnchor != null && visibleAnchor.dayCode == EventDataCenter.today.dayCode) {
                    notifyVisibleDate()
                } else {
                    result = result.copy(scrolledToToday = true)
                    result = result.copy(action = "scroll_today")
                    // -1 means today's row, resolved by findTodayRow in scrollToPosition.
                    scrollToPosition(position = -1)
                }
            }
            // This is reached when the user has scrolled but the anchor could not be found or
            // restored. The view stays where it is and only the visible date is reported.
            if (!targetApplied) {
                result = result.copy(action = "report_only")
                notifyVisibleDate()
            }
        }
        if (!keepPosition && items.size >= 10) {
            result = result.copy(scrolledToToday = true)
            result = result.copy(action = "scroll_today")
            scrollToPosition(position = -1)
        }
        return result
    }

    fun scrollToPosition(position: Int) {
        val dataList = adapter.dataList
        if (dataList.isEmpty()) {
            return
        }
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // -1 is the sentinel for today's row. Any index out of range, including a failed lookup,
        // is ignored.
        val index = if (position != -1) position else scrollTargetResolver.findTodayRow(dataList)
        if (index !in dataList.indices) {
            return
        }
        AgendaPerfTracker.logAction("current", position.toLong(), index, dataList.size)
        manager.scrollToPositionWithOffset(index, 0)
        notifyVisibleDate()
    }

    fun scrollToDate(timeInMillis: Long) {
        val dataList = adapter.dataList
        if (dataList.isEmpty()) {
            return
        }
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val index = scrollTargetResolver.findRowIndexForTime(dataList, timeInMillis)
        if (index !in dataList.indices) {
            return
        }
        AgendaPerfTracker.logAction("date", timeInMillis, index, dataList.size)
        manager.scrollToPositionWithOffset(index, 0)
        notifyVisibleDate()
    }

    data class RestoreResult(
        val restored: Boolean = false,
        val scrolledToToday: Boolean = false,
        val action: String = "none"
    )
}

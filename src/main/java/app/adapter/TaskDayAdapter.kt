package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.ActivityNavigator
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.dateorder.DateItemOrderRepository
import com.ralrazo.aurora.database.dateorder.DateItemSection
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.exception.CustomException
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.showMoreOperationMenu
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.dateorder.DateItemOrderSorter
import app.dateorder.SyncKeyFactory
import app.calendar.model.EventInfo
import java.util.Comparator
import java.util.LinkedHashMap

class TaskDayAdapter(val activity: BaseActivity) : RecyclerView.Adapter<TaskDayAdapter.DayViewHolder>() {

    private var currentTimeMillis = -1L
    var dayStartMillis = -1L
        private set
    private var todayIndex = -1
    private var dayIndexes = mutableListOf<Int>()
    private var dataByDay = mutableMapOf<Int, Calendar>()
    var scrollToPosition = -1
    private var completedComparator: Comparator<Any?> = UpdateTimeComparator()
    private var selectedPosition = 0
    private var taskComparator: Comparator<TaskBean> =
        compareBy<TaskBean>(
            { it.isEventDone() },
            { it.dueDateTime },
            { it.eventTitle }
        )
    val viewHolders = mutableMapOf<Int, DayViewHolder>()
    private val innerAdapters = mutableMapOf<Int, EventTaskListAdapter>()

    override fun getItemCount(): Int {
        // The page count is fixed at 9. bindHolder indexes dayIndexes by position, so a non-empty
        // weekArray needs at least 9 entries.
        return 9
    }

    fun setData(
        weekArray: List<Int>,
        dataList: Map<Int, Calendar>
    ) {
        currentTimeMillis = System.currentTimeMillis()
        dayStartMillis = CalendarDates.getDayStartMillis(currentTimeMillis)
        // The pooled Calendar is returned by use, so it must not be kept past this block.
        CalendarPool.borrow().use { pooled ->
            pooled.calendar.timeInMillis = currentTimeMillis
            todayIndex = with(CalendarDates) { pooled.calendar.getDateCode() }
        }
        dayIndexes.clear()
        dayIndexes.addAll(weekArray)
        dataByDay.clear()
        dataByDay.putAll(dataList)
        notifyDataSetChanged()
    }

    fun getPriorityComparator(): Comparator<Any?> {
        return when (SharedPrefUtils.getDaySortType()) {
            1 -> ReverseCreateTimeComparator()
            2 -> CreateTimeComparator()
            3 -> TitleComparator()
            else -> AllDayComparator().tieBreak()
        }
    }

    fun isDateOrderEnabled(): Boolean = SharedPrefUtils.isDateOrderEnabled()

    fun isHideCompleted(): Boolean = SharedPrefUtils.isHideCompletedPref()

    fun getSelectedPosition(): Int = selectedPosition

    // 添加组头到列表中
    fun MutableList<Any>.addHeader(title: String, type: Int, expanded: Boolean, items: List<Any>) {
        if (items.isNotEmpty()) {
            // The header row is Pair("title (count)", type), for example "Events (3)". An empty
            // section gets no header at all, even when it is collapsed.
            add(Pair("$title (${items.size})", type))
            if (expanded) {
                addAll(items)
            }
        }
    }

    private class UpdateTimeComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            // Every element must be an EventInfo, or the cast throws.
            return compareValues((o1 as EventInfo).eventData.useUpdateTime(), (o2 as EventInfo).eventData.useUpdateTime())
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DayViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_events_day_list, parent, false)
        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    // 列表绑定加载数据
    fun bindHolder(holder: DayViewHolder, position: Int) {
        viewHolders[position] = holder
        // Before setData runs, the holder is recorded but left unbound.
        if (dayIndexes.isEmpty()) return
        val dayIndex = dayIndexes[position]
        val items = mutableListOf<Any>()

        val calendar = dataByDay[dayIndex]
        val dayItems = calendar?.schemes ?: emptyList()

        val hideCompleted = isHideCompleted()

        val showEvents = sectionVisibility[eventsSectionType] ?: true
        val showDatedTasks = sectionVisibility[datedTasksType] ?: true
        val showNoDateTasks = sectionVisibility[noDateTasksType] ?: true
        val showCompletedTasks = sectionVisibility[completedType] ?: true
        val showTodayTask = sectionVisibility[todayTasksType] ?: true
        val showOverdueTask = sectionVisibility[overdueType] ?: true

        val eventItems = dayItems.filter { it.eventData is EventBean && (!hideCompleted || !it.eventData.isEventDone()) }
        val taskItems = dayItems.filter { it.eventData is TaskBean && (!hideCompleted || !it.eventData.isEventDone()) }.toMutableList()
        taskItems.sortWith(getPriorityComparator())

        var eventRows = eventItems.map { createRow(it, dayIndex, DateItemSection.EVENTS) }
        val overdueContent = mutableListOf<EventInfo>()
        val dateOrderEnabled = isDateOrderEnabled()
        val hasTodayOverdue = todayIndex == dayIndex && dateOrderEnabled
        if (hasTodayOverdue) {
            val overdueTaskList = EventReminderHelper.getTaskList(false, false)
            // Overdue means non-repeating, dated, not done, not Google, and due before the start
            // of today. This list is built only for today's page when date order is enabled.
            overdueTaskList.filter { !it.hasRepeat && it.dueDateTime != null && !it.isEventDone() && it.dueDateTime!! < dayStartMillis && !it.isGoogle() }.toMutableList().sortedWith(getPriorityComparator())
                .forEach {
                    val taskColor = it.colorInt ?: EventReminderHelper.getTaskColorInt(it)
                    overdueContent.add(EventInfo(it, taskColor, 1, 0))
                }
        }
        var overdueRows = overdueContent.map { createRow(it, dayIndex, DateItemSection.OVERDUE_TASKS) }
        var datedTaskRows = taskItems.map { createRow(it, dayIndex, DateItemSection.DATED_TASKS) }

        val completedItems = mutableListOf<Any>()
        // Done items are gathered into the completed section only when hiding completed is on.
        // Otherwise the filters above leave them in their own sections.
        if (hideCompleted) {
            dayItems.forEach {
                if (it.eventData.isEventDone()) completedItems.add(it)
            }
        }
        val noDateTaskContent = mutableListOf<EventInfo>()
        val hasTodayTask = todayIndex == dayIndex
        if (hasTodayTask) {
            val completedTaskList = EventReminderHelper.getTaskList(false, true)
            val completedTasks = completedTaskList.filter { it.isEventDone() }.toMutableList()
            val incompleteTasks = completedTaskList.filter { !it.isEventDone() }.toMutableList()
            if (hideCompleted) {
                completedTasks.forEach {
                    val taskColor = it.colorInt ?: EventReminderHelper.getTaskColorInt(it)
                    completedItems.add(EventInfo(it, taskColor, 1, 0))
                }
            }
            // All of these tasks are incomplete, so the order comes down to due time and then
            // title.
            incompleteTasks.sortedWith(taskComparator).forEach {
                val taskColor = it.colorInt ?: EventReminderHelper.getTaskColorInt(it)
                noDateTaskContent.add(EventInfo(it, taskColor, 1, 0))
            }
        }
        // A null section keeps no-date rows out of manual ordering and dragging.
        var noDateTaskRows = noDateTaskContent.map { createRow(it, dayIndex, null) }

        completedItems.sortWith(completedComparator)
        var completedTaskRows = completedItems.map { createRow(it as EventInfo, dayIndex, DateItemSection.COMPLETED_ITEMS) }

        // 应用手动排序
        val sectionMap: LinkedHashMap<DateItemSection, MutableList<DateItemRow>> = linkedMapOf(
            DateItemSection.EVENTS to eventRows.toMutableList(),
            DateItemSection.OVERDUE_TASKS to overdueRows.toMutableList(),
            DateItemSection.DATED_TASKS to datedTaskRows.toMutableList(),
            DateItemSection.COMPLETED_ITEMS to completedTaskRows.toMutableList(),
        )
        applyManualOrder(dayIndex, sectionMap)
        eventRows = sectionMap[DateItemSection.EVENTS] ?: eventRows
        overdueRows = sectionMap[DateItemSection.OVERDUE_TASKS] ?: overdueRows
        datedTaskRows = sectionMap[DateItemSection.DATED_TASKS] ?: datedTaskRows
        completedTaskRows = sectionMap[DateItemSection.COMPLETED_ITEMS] ?: completedTaskRows

        items.addHeader(activity.getString(R.string.general_events), eventsSectionType, showEvents, eventRows)
        items.addHeader(activity.getString(R.string.task_overdue), overdueType, showOverdueTask, overdueRows)
        // With date order on, this section is toggled under the today-task type, so its collapse
        // state is separate from the dated-task one.
        items.addHeader(activity.getString(if (dateOrderEnabled) R.string.today_tasks else R.string.task_with_date),
            if (dateOrderEnabled) todayTasksType else datedTasksType,
            if (dateOrderEnabled) showTodayTask else showDatedTasks, datedTaskRows)
        items.addHeader(activity.getString(R.string.task_without_date), noDateTasksType, showNoDateTasks, noDateTaskRows)
        items.addHeader(activity.getString(R.string.phrase_completed_items), completedType, showCompletedTasks, completedTaskRows)

        // The -1 marker stands for an empty day. Overdue and no-date rows do not count toward this
        // check.
        if (eventItems.isEmpty() && taskItems.isEmpty() && completedItems.isEmpty()) {
            items.add(0, -1)
        }

        holder.recyclerView.layoutManager = LinearLayoutManager(activity)
        // 获取或创建 Adapter
        var adapter = innerAdapters[position]
        if (adapter == null) {
            adapter = EventTaskListAdapter(activity, this, position)
            adapter.setItemClickListener { rowData, _ ->
                when (rowData) {
                    is DateItemRow -> handleItemClick(rowData)
                    is Pair<*, *> -> handleHeaderClick(position, rowData)
                }
            }
            adapter.setDragListener(RowLongPressListener(adapter, this))
            innerAdapters[position] = adapter
        }
        adapter.refreshPrefs()

        // A day with no Calendar entry falls back to the time of the last setData.
        val startTimeMillis = dataByDay[dayIndex]?.getTimeInMillis() ?: currentTimeMillis
        adapter.setStartTimeMillis(startTimeMillis)

        holder.recyclerView.adapter = adapter
        adapter.attachToRecyclerView(holder.recyclerView)

        // 按 section 枚举序收集各分区的排序项
        val allRows = DateItemSection.entries.flatMap { section -> sectionMap.getValue(section).mapNotNull { it.asDateItem } }
        adapter.updateDayData(dayIndex, items, allRows)

        // 恢复上次滚动位置
        try {
            if (scrollToPosition != -1) {
                // Posting defers the scroll until the new rows are laid out. restoreScroll clears
                // scrollToPosition, so the restore happens once.
                holder.itemView.post {
                    restoreScroll(holder)
                }
            }
        } catch (e: Exception) {
            DataReportUtils.logException(CustomException("TaskTab Adapter Scroll:$e", e))
        }

        // The Int marker alone counts as "without item".
        if (items.isNotEmpty() && items.any { it !is Int }) {
            DataReportUtils.logEvent("tasks_tab_show_withitem")
            if (items.any { ((it as? DateItemRow)?.eventInfo?.eventData as? TaskBean)?.isGoogle() == true }) {
                DataReportUtils.logEvent("tasks_tab_show_withggtask")
            }
        } else {
            DataReportUtils.logEvent("tasks_tab_show_withoutitem")
        }
    }

    fun createRow(eventInfo: EventInfo, dayCode: Int, section: DateItemSection?): DateItemRow {
        val eventData = eventInfo.eventData
        val itemKey = when (eventData) {
            is TaskBean -> if (eventData.dueDateTime != null) SyncKeyFactory.taskKey(eventData.taskSyncId) else null
            is EventBean -> SyncKeyFactory.eventKey(eventData.groupType, eventData.groupSyncId, eventData.syncId, eventData.originalInstanceTime ?: eventData.startTime.time, dayCode)
            else -> null
        }
        // A row is draggable only when it has both a section and a key. No-date rows pass a null
        // section, and tasks without a due time get a null key.
        return DateItemRow(eventInfo, dayCode, section, itemKey, isDraggable = section != null && itemKey != null)
    }

    // 应用手动排序（per-date 域隔离：只处理本天 section）
    fun applyManualOrder(dayCode: Int, sectionMap: MutableMap<DateItemSection, MutableList<DateItemRow>>) {
        // 重复 itemKey 清除
        val seen = mutableSetOf<String>()
        for (rows in sectionMap.values) {
            rows.forEachIndexed { i, row ->
                val k = row.itemKey
                if (k != null && !seen.add(k)) {
                    rows[i] = row.copy(itemKey = null, isDraggable = false)
                }
            }
        }

        // The duplicate cleanup above runs even when manual ordering is off. With ordering off, or
        // with no stored order for this day, rows keep the order the comparators gave them.
        if (!SharedPrefUtils.isManualSortEnabled()) return
        val storedOrder = DateItemOrderRepository.getDayOrder(dayCode) ?: return

        // 收集本天可拖拽 items（按 section 枚举序）
        val allItems = DateItemSection.entries.flatMap { s -> sectionMap[s]?.mapNotNull { it.asDateItem } ?: emptyList() }

        // The version is read before merging, so any save is tagged with the version the merge was
        // based on.
        val version = DateItemOrderRepository.getVersion()
        val merged = DateItemOrderSorter.mergeOrder(storedOrder.itemKeys, allItems)
        // Storage is written only when this day has items the stored order did not know about.
        // Otherwise, binding a page never writes.
        if (merged.hasNewItems) {
            DateItemOrderRepository.saveDayOrder(dayCode, merged.storedKeys, version)
        }

        // 按 section 的投影顺序排序
        sectionMap.forEach { (section, rows) ->
            val projectionKeys = merged.projectedKeys[section] ?: emptyList()
            val indexMap = projectionKeys.withIndex().associate { (i, key) -> key to i }
            // Rows whose key is null or missing from the projection rank as Int.MAX_VALUE and end
            // up last. The list sort is stable, so they keep their earlier relative order. For
            // example, with {a:0, b:1}, the rows [x(no key), b, a] become [a, b, x].
            rows.sortWith(SectionOrderComparator(indexMap))
        }
    }

    private class SectionOrderComparator(
        private val orderMap: Map<String, Int>
    ) : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            val r1 = o1 as DateItemRow
            val r2 = o2 as DateItemRow
            val idx1 = r1.itemKey?.let { orderMap[it] } ?: Int.MAX_VALUE
            val idx2 = r2.itemKey?.let { orderMap[it] } ?: Int.MAX_VALUE
            return compareValues(idx1, idx2)
        }
    }

    fun releaseHolders() {
        // This resets drag state only. The cached adapters and holders stay in their maps.
        innerAdapters.values.forEach { it.resetDragState() }
    }

    private fun handleItemClick(row: DateItemRow) {
        val item = row.eventInfo
        val itemData = item.eventData
        when (itemData) {
            is EventBean -> {
                with(ActivityNavigator) { activity.openEvent(itemData) }
                DataReportUtils.logEvent("event_tab_events_detail")
                DataReportUtils.logEvent("tasks_tab_item_click")
            }
            is TaskBean -> {
                with(ActivityNavigator) { activity.openTaskDetail(itemData.taskSyncId, itemData.dueDateTime) }
                DataReportUtils.logEvent("tasks_tab_item_click")
            }
        }
    }

    private fun handleHeaderClick(position: Int, header: Pair<*, *>) {
        val type = header.second as? Int
        type?.let {
            // Only types already present in sectionVisibility toggle. Other header types are
            // ignored.
            sectionVisibility[it]?.let { isVisible ->
                sectionVisibility[it] = !isVisible
                val layoutManager = viewHolders[position]?.recyclerView?.layoutManager as? LinearLayoutManager
                // If the page's holder is not found, the flag still flips, but the refresh waits
                // until the next bind.
                if (layoutManager != null) {
                    scrollToPosition = layoutManager.findFirstVisibleItemPosition()
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun Comparator<Any?>.tieBreak(): Comparator<Any?> {
        val by = this
        return Comparator { a, b ->
            val cmp = by.compare(a, b)
            if (cmp != 0) return@Comparator cmp
            // These casts need TaskBean data, so this comparator must only sort task lists.
            val ta = (a.extractEventData() as TaskBean)
            val tb = (b.extractEventData() as TaskBean)
            val timeA = (if (ta.allDay) ta.createTime else ta.dueDateTime)
            val timeB = (if (tb.allDay) tb.createTime else tb.dueDateTime)
            compareValues(timeA, timeB)
        }
    }

    companion object {
        // 提取 eventData，兼容 EventInfo 和非 EventInfo
        private fun Any?.extractEventData(): Any? = (this as? EventInfo)?.eventData ?: this
    }

    private fun restoreScroll(holder: DayViewHolder) {
        val layoutManager = holder.recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(scrollToPosition, 0)
        scrollToPosition = -1
    }

    // 每页承载当天列表的容器
    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.events_rv)!!
    }

    private class TitleComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            return compareValues((o1!!.extractEventData() as TaskBean).title, (o2!!.extractEventData() as TaskBean).title)
        }
    }

    // 按照创建时间升序
    private class CreateTimeComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            return compareValues((o1!!.extractEventData() as TaskBean).createTime, (o2!!.extractEventData() as TaskBean).createTime)
        }
    }

    // 按照创建时间降序
    private class ReverseCreateTimeComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            return compareValues((o2!!.extractEventData() as TaskBean).createTime, (o1!!.extractEventData() as TaskBean).createTime)
        }
    }

    private class AllDayComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            // Booleans are compared in reverse, so all-day tasks come first. tieBreak then orders
            // all-day tasks by create time and timed tasks by due time.
            return compareValues((o2!!.extractEventData() as TaskBean).allDay, (o1!!.extractEventData() as TaskBean).allDay)
        }
    }

    // 分组类型
    private val eventsSectionType = 0
    private val datedTasksType = 1
    private val noDateTasksType = 2
    val completedType = 3
    private val todayTasksType = 4
    val overdueType = 5

    // 长按菜单监听
    private class RowLongPressListener(
        private val taskAdapter: EventTaskListAdapter,
        private val dayAdapter: TaskDayAdapter
    ) : EventTaskListAdapter.DragListener {
        override fun onItemLongPress(root: View, row: DateItemRow) {
            DataReportUtils.logEvent("tasks_tab_longpress")
            DataReportUtils.logEvent("tasks_tab_longpress_pop_show")
            val info = row.eventInfo
            val bean = info.eventData as? TaskBean

            val showMoveToNdDay = bean?.let {
                it.dueDateTime != null && it.canEdit() && !it.hasRepeat
            } == true
            if (showMoveToNdDay) {
                DataReportUtils.logEvent("tasks_tab_longpress_movetond_show")
            } else if (info.eventData is EventBean && !info.eventData.repeatValid && info.eventData.canEdit()) {
                DataReportUtils.logEvent("tasks_tab_longpress_movetond_show")
            }
            // isBefore is computed once, when the menu opens, against the page's start time.
            val isBefore = bean?.let {
                it.dueDateTime != null && it.canEdit() && !it.hasRepeat &&
                        CalendarDates.isDueBefore(it.dueDateTime!!, taskAdapter.getStartTimeMillis())
            } == true

            showMoreOperationMenu(root, info.eventData, dayAdapter.activity, 16, true, true, false, true,
                editCallBack = {
                    DataReportUtils.logEvent("tasks_tab_longpress_edit")
                    false
                },
                copyCallBack = {
                    DataReportUtils.logEvent("tasks_tab_longpress_copy")
                    false
                },
                copyMultiCallBack = {
                    DataReportUtils.logEvent("tasks_tab_longpress_copymulti")
                },
                deleteCallBack = {
                    DataReportUtils.logEvent("tasks_tab_longpress_delete")
                    false
                },
                moveNextDayResultCallBack = {
                    if (!isBefore) {
                        DataReportUtils.logEvent("tasks_tab_longpress_movetond_click")
                    }
                },
                moveDateResultCallBack = {
                    DataReportUtils.logEvent("tasks_tab_longpress_movedate_click")
                },
                moveToToday = isBefore
            )
        }
    }

    /**
     * Keep this map below the section type fields. Property initializers run in source order, and
     * those fields are not const, so placing this map above them would read every type as 0 and
     * collapse all keys into one.
     */
    val sectionVisibility: MutableMap<Int, Boolean> = linkedMapOf(
        eventsSectionType to true,
        datedTasksType to true,
        noDateTasksType to true,
        completedType to true,
        todayTasksType to true,
        overdueType to true
    )

    fun setSelectedPosition(position: Int) {
        if (selectedPosition != position) {
            selectedPosition = position
            // Only adapters already cached are told about selection changes. Re-selecting the same
            // page is a no-op.
            innerAdapters.forEach { (pos, adp) ->
                adp.onPauseDrag(pos == position)
            }
        }
    }

    fun setScrollPosition(y: Int) {
        scrollToPosition = y
    }
}

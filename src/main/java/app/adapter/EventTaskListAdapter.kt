package app.adapter

import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogHelper
import app.dateorder.DateItem
import app.dateorder.DateItemOrderSorter
import com.ralrazo.aurora.database.dateorder.DateItemSection
import com.ralrazo.aurora.database.dateorder.DateItemOrderRepository
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import app.calendar.date.CalendarDates
import app.calendar.model.EventInfo
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.SubTask
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.descriptionText
import com.ralrazo.aurora.view.locationText
import com.ralrazo.aurora.view.hasAttachments
import com.ralrazo.aurora.view.hasReminder
import com.ralrazo.aurora.view.isRepeatValid
import intent.ColorUtils
import java.util.Comparator
import kotlin.math.abs

class EventTaskListAdapter(
    private val activity: BaseActivity,
    private val eventsHorizontalVpAdapter: TaskDayAdapter,
    private val tabPosition: Int
) : BaseListAdapter() {
    private var selectedDay: Int? = null
    private var timestampMillis = System.currentTimeMillis()
    private val itemViewType = 1
    private val emptyViewType = 2
    private val titleViewType = 0

    /**
     * These preferences are read once. refreshPrefs must be called for changes to take effect.
     */
    private var showDescription = SharedPrefUtils.getShowDescription()
    private var showSubTasks = SharedPrefUtils.isShowSubtasksInList()
    private var showTaskSubTasks = SharedPrefUtils.isShowSubtasksInList()
    private var sortSubTasksByStatus = SharedPrefUtils.isCompletedTasksBottom()

    private var dragListener: DragListener? = null
    private var generation: Long = 0
    /**
     * 10dp in pixels. At density 3 this is 30px.
     */
    private val dragThreshold = activity.resources.displayMetrics.density * 10f
    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
    private var pendingPress: PendingPress? = null
    private var activeDrag: ActiveDrag? = null
    private var recyclerView: RecyclerView? = null
    private var allOrderItems: List<DateItem> = emptyList()

    /**
     * Long presses on draggable rows are detected here rather than by ItemTouchHelper. DOWN is
     * never consumed, so clicks and checkboxes on the row keep working.
     */
    private val dragTouchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(
            recyclerView: RecyclerView,
            event: MotionEvent
        ): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // The pager keeps neighbouring pages attached, so touches are only handled on
                    // the selected tab.
                    if (!isOnCurrentTab()) {
                        return false
                    }
                    clearPendingPress(restoreView = true)
                    val child = recyclerView.findChildViewUnder(event.x, event.y) ?: return false
                    val holder = recyclerView.getChildViewHolder(child) as? ViewHelperHolder ?: return false
                    val item = getEventAt(holder.bindingAdapterPosition) ?: return false
                    if (!item.isDraggable) return false
                    // A press that starts on a checkbox is left to the checkbox and never becomes
                    // a drag.
                    if (isPointInCheckBox(child, event.rawX.toInt(), event.rawY.toInt())) {
                        return false
                    }
                    startLongPress(holder, item, event)
                    return false
                }

                MotionEvent.ACTION_MOVE -> {
                    val pending = pendingPress ?: return false
                    val dx = event.rawX - pending.downX
                    val dy = event.rawY - pending.downY
                    // Before the lift, moving past the system touch slop means the finger is
                    // scrolling, so the pending press is dropped. After the lift, the finger must
                    // travel dragThreshold (10dp) before a real drag starts. At density 2.75 that
                    // is 27.5px.
                    val threshold = if (pending.lifted) dragThreshold else touchSlop
                    if (abs(dx) > threshold || abs(dy) > threshold) {
                        if (pending.lifted) {
                            promotePendingPress(pending)
                        } else {
                            clearPendingPress(restoreView = true)
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    val pending = pendingPress
                    // A lifted press released without enough movement counts as a long press.
                    // Returning true takes the UP from the row so it does not also fire its click.
                    if (pending != null && pending.lifted) {
                        val item = getEventAt(pending.holder.bindingAdapterPosition)
                        clearPendingPress(restoreView = true)
                        // The row is matched again by key, since the holder may have been rebound
                        // while the finger was down.
                        if (item != null && item.itemKey == pending.itemKey) {
                            dragListener?.onItemLongPress(pending.holder.itemView, item)
                        }
                        return true
                    }
                    clearPendingPress(restoreView = true)
                }

                MotionEvent.ACTION_CANCEL -> {
                    // During an active drag the lifted view is restored by commitActiveDrag or
                    // cancelActiveDrag, not here.
                    clearPendingPress(restoreView = activeDrag == null)
                }
            }
            return false
        }

    }

    private data class PendingPress(
        val holder: ViewHelperHolder,
        val itemKey: String,
        val generation: Long,
        val downX: Float,
        val downY: Float,
        val originalTranslationZ: Float,
        val longPressRunnable: Runnable,
        var lifted: Boolean = false
    )

    private data class ActiveDrag(
        val dayDateInt: Int,
        val generation: Long,
        val repositoryGeneration: Long,
        val section: DateItemSection,
        val sourceKey: String,
        val initialSectionKeys: List<String>,
        val itemView: View,
        val originalTranslationZ: Float,
        var cancelled: Boolean = false
    )

    private val itemTouchCallback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val item = getEventAt(viewHolder.bindingAdapterPosition)
            return if (item != null && item.isDraggable) {
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            } else {
                makeMovementFlags(0, 0)
            }
        }

        /**
         * ItemTouchHelper's own long-press is off; drags start only through startDrag in
         * promotePendingPress.
         */
        override fun isLongPressDragEnabled(): Boolean = false

        override fun isItemViewSwipeEnabled(): Boolean = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // swipe is not used
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            return moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        }

        /**
         * This runs when the drag ends, whether the row was dropped or the drag was cancelled, so
         * the order is committed or undone here.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            commitActiveDrag()
        }

        /**
         * Drops are only allowed onto rows of the selected day that are in the same section as the
         * dragged row.
         */
        override fun canDropOver(
            recyclerView: RecyclerView,
            current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val currentItem = getEventAt(current.bindingAdapterPosition)
            val targetItem = getEventAt(target.bindingAdapterPosition)
            return currentItem?.dayDateInt == selectedDay &&
                targetItem?.dayDateInt == selectedDay &&
                DateItemOrderSorter.isSameSection(currentItem?.asDateItem, targetItem?.asDateItem)
        }
    }

    private val itemTouchHelper = ItemTouchHelper(itemTouchCallback)

    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            titleViewType -> R.layout.adapter_event_task_title
            emptyViewType -> R.layout.layout_empty_events_view
            else -> R.layout.adapter_event_task
        }
    }

    /**
     * A Pair is a section title and an Int is the empty placeholder. Any other value is bound as
     * an item row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is Pair<*, *> -> titleViewType
            is Int -> emptyViewType
            is DateItemRow -> itemViewType
            else -> itemViewType
        }
    }

    /**
     * A recycled holder may be rebound to another row, so a press it owns is dropped before its
     * runnable can lift the wrong item.
     */
    override fun onViewRecycled(holder: ViewHelperHolder) {
        if (pendingPress?.holder === holder) {
            clearPendingPress(restoreView = true)
        }
        clearItemListeners(holder.itemView)
        super.onViewRecycled(holder)
    }

    override fun bindItem(baseViewHolder: ViewHelperHolder, position: Int) {
        val item = getItem(position)
        val view = baseViewHolder.itemView
        // Holders are reused, so touch state, long-click listeners and any lifted appearance from
        // the previous binding are cleared first.
        clearItemListeners(view)
        if (item is Pair<*, *>) {
            val title = item.first
            if (title is String) {
                baseViewHolder.setTextOrGoneAt(R.id.adapter_tv_title, title)
            }
            // A section with no visibility entry counts as expanded. A scaleY of -1 flips the
            // arrow.
            val showData = eventsHorizontalVpAdapter.sectionVisibility[item.second as? Int] != false
            baseViewHolder.setScaleYAt(R.id.adapter_more, if (showData) -1f else 1f)
            val index = item.second as? Int
            val completedIndex = eventsHorizontalVpAdapter.completedType
            // The help icon appears only on the title of the completed section.
            baseViewHolder.setVisibleAt(R.id.adapter_qa, index != null && index == completedIndex)
            baseViewHolder.setClickListenerAt(R.id.adapter_qa) {
                showOverdueDialog()
            }
            bindItemClick(baseViewHolder, item, position)
        } else if (item is DateItemRow) {
            bindLongClick(baseViewHolder, item)
            bindItemClick(baseViewHolder, item, position)
            val eventInfo: EventInfo = item.eventInfo
            val data = eventInfo.eventData
            val showEvent = data is EventBean
            val showTask = data is TaskBean
            val isAllDay = eventInfo.isSpanning
            val showReminder = data.hasReminder
            val hasAttachment = showEvent && data.hasAttachments
            val hasLocation = showEvent && data.locationText.isNotEmpty()
            val hasSubtask = showTask && data.subTaskList.isNotEmpty()
            val hasRepeat = data.isRepeatValid
            val descriptionText = data.descriptionText
            val hasDesc = descriptionText.isNotEmpty()
            baseViewHolder.setTextLeaveVisibilityAt(R.id.event_title, data.eventTitle)

            val colorInt = if (data is TaskBean) EventReminderHelper.getTaskColorInt(data) else EventReminderHelper.getEventColor(data as EventBean)
            var alpha = 100
            if (data.isEventDone()) {
                baseViewHolder.setTextColorAt(R.id.event_title, SkinHelper.getSkinColor(baseViewHolder.getContext(), "text-38").toInt())
                baseViewHolder.addPaintFlagAt(R.id.event_title, Paint.STRIKE_THRU_TEXT_FLAG)
                baseViewHolder.setCheckedAt(R.id.event_done, true)
                (baseViewHolder.findView(R.id.event_done) as CheckBox).buttonTintList =
                    ColorStateList.valueOf(
                        SkinHelper.getTextColorShade(
                            baseViewHolder.getContext(),
                            38
                        )
                    )
                alpha = 50
            } else {
                baseViewHolder.setTextColorAt(R.id.event_title, SkinHelper.getSkinColor(baseViewHolder.getContext(), "text-87").toInt())
                baseViewHolder.removePaintFlagAt(R.id.event_title, Paint.STRIKE_THRU_TEXT_FLAG)
                baseViewHolder.setCheckedAt(R.id.event_done, false)
                (baseViewHolder.findView(R.id.event_done) as CheckBox).buttonTintList =
                    ColorStateList.valueOf(
                        SkinHelper.getTextColorShade(
                            baseViewHolder.getContext(),
                            60
                        )
                    )
                alpha = 100
            }
            baseViewHolder.setOnCheckedChangeListenerAt(R.id.event_done) { button, isChecked ->
                if (button.isPressed) {
                    EventReminderHelper.toggleDone(baseViewHolder.getContext(), data, false)
                    // With tab sorting on, the whole page is rebound through the pager adapter,
                    // keeping the first visible position. Otherwise only this row is refreshed.
                    if (data is TaskBean && SharedPrefUtils.isManualSortEnabled()) {
                        val holder = eventsHorizontalVpAdapter.viewHolders[tabPosition]
                        (holder?.recyclerView?.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                            val scrollPosition = layoutManager.findFirstVisibleItemPosition()
                            eventsHorizontalVpAdapter.scrollToPosition = scrollPosition
                            eventsHorizontalVpAdapter.notifyItemChanged(tabPosition)
                        }
                    } else {
                        notifyItemChanged(baseViewHolder.layoutPosition)
                    }
                    DataReportUtils.logEvent("tasks_tab_itemdone_click")
                }
            }

            //set the icon
            val iconColor = ColorUtils.getShade(colorInt, alpha)
            SkinHelper.applyBackground(
                baseViewHolder.getContext(),
                SkinHelper.getCurrentSkinEntry(baseViewHolder.getContext()),
                baseViewHolder.findView(R.id.adapter_iv_type),
                "directfit/shape_rect_solid:" + ColorUtils.toHexString(iconColor) + "_corners:8:0:0:8",
                -1
            )

            baseViewHolder.setVisibleAt(R.id.event_reminder_icon, showReminder)
            baseViewHolder.setVisibleAt(R.id.event_attachment_icon, hasAttachment)
            baseViewHolder.setVisibleAt(R.id.event_location_icon, hasLocation)
            baseViewHolder.setVisibleAt(R.id.event_subtask_icon, hasSubtask)
            baseViewHolder.setVisibleAt(R.id.event_repeat_icon, hasRepeat)
            baseViewHolder.setVisibleAt(R.id.event_desc_icon, hasDesc)

            if (showTask && hasDesc && showDescription) {
                baseViewHolder.setTextOrGoneAt(R.id.task_desc, descriptionText)
                baseViewHolder.setVisibleAt(R.id.task_desc, true)
            } else {
                baseViewHolder.setVisibleAt(R.id.task_desc, false)
            }

            // Subtasks are listed only for tasks that are not done.
            if (showTask && showTaskSubTasks && hasSubtask && !(data.isEventDone())) {
                val task = data
                baseViewHolder.setVisibleAt(R.id.subtask_layout, true)
                baseViewHolder.removeAllViewsAt(R.id.subtask_layout)
                // The list is copied so that sorting leaves the task's own subtask order
                // untouched.
                val subTaskList = task.subTaskList.toMutableList()
                val comparator = if (sortSubTasksByStatus) {
                    ChainedSubTaskComparator(SubTaskCompleteComparator())
                } else {
                    SubTaskIndexComparator()
                }
                subTaskList.sortWith(comparator)
                val inflater = LayoutInflater.from(baseViewHolder.getContext())
                for (subTask in subTaskList) {
                    addSubTaskRow(baseViewHolder, subTask, inflater, task, comparator, subTaskList)
                }
            } else {
                baseViewHolder.setVisibleAt(R.id.subtask_layout, false)
            }

            var timeText = ""
            when (data) {
                is TaskBean -> {
                    // A task due before the shown day, in the same month as timestampMillis, shows
                    // its full due date. The early return only skips the time-text assignment at
                    // the end, which this branch has already done.
                    if (data.dueDateTime != null && data.dueDateTime!! < eventsHorizontalVpAdapter.dayStartMillis &&
                        with(CalendarDates) { timestampMillis.isSameMonth(eventsHorizontalVpAdapter.dayStartMillis) }
                    ) {
                        if (isAllDay) {
                            timeText = CalendarDates.formatDateWithPattern(
                                data.dueDateTime!!,
                                DateFormatUtils.buildDatePattern(
                                    showMonth = true,
                                    showDay = true,
                                    showWeekday = true,
                                    shortDay = false
                                )
                            )
                            baseViewHolder.setTextOrGoneAt(R.id.event_time_full, timeText)
                            return
                        } else {
                            timeText = DateFormatUtils.formatDateTime(data.dueDateTime!!)
                            baseViewHolder.setTextOrGoneAt(R.id.event_time_full, timeText)
                            return
                        }
                    }

                    if (isAllDay) {
                        timeText = baseViewHolder.getContext().getString(R.string.event_all_day)
                    } else {
                        if (data.dueDateTime != null) {
                            timeText = DateFormatUtils.formatDateDefault(data.dueDateTime!!)
                        }
                    }
                }

                is EventBean -> {
                    val startTime = data.startTime.time
                    val endTime = data.endTime.time
                    if (isAllDay) {
                        timeText = baseViewHolder.getContext().getString(R.string.event_all_day)
                    } else {
                        // A multi-day event shows its start time only when it starts after the
                        // start of the reference day. Otherwise it is labelled all day.
                        if (data.durationDays() > 1) {
                            if (startTime > CalendarDates.getDayStartMillis(timestampMillis)) {
                                timeText = DateFormatUtils.formatDateDefault(startTime)
                            } else {
                                timeText = baseViewHolder.getContext().getString(R.string.event_all_day)
                            }
                        } else {
                            timeText = DateFormatUtils.formatDateDefault(startTime) + " - " + DateFormatUtils.formatDateDefault(endTime)
                        }
                    }
                }
            }
            baseViewHolder.setTextOrGoneAt(R.id.event_time_full, timeText)
        } else {
            baseViewHolder.setTextResAt(R.id.layout_empty_content, R.string.task_empty_title_noevent)
        }
    }

    private fun addSubTaskRow(
        holder: ViewHelperHolder,
        subTask: SubTask,
        inflater: LayoutInflater,
        task: TaskBean,
        constructor: Comparator<SubTask>,
        subTaskList: MutableList<SubTask>
    ) {
        val item = inflater.inflate(R.layout.layout_subtask, null)
        val cb = item.findViewById<CheckBox>(R.id.cb_subtask)!!
        cb.isChecked = subTask.complete
        // With status sorting on, a toggle sorts the shared list again and rebuilds every row, so
        // the changed subtask moves to its new place.
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                EventReminderHelper.toggleSubTask(task, subTask, true)
                val tvTitle = item.findViewById<TextView>(R.id.tv_title)!!
                applySubTaskStyle(tvTitle, subTask)
                if (sortSubTasksByStatus) {
                    subTaskList.sortWith(constructor)
                    holder.removeAllViewsAt(R.id.subtask_layout)
                    for (otherSubTask in subTaskList) {
                        addSubTaskRow(holder, otherSubTask, inflater, task, constructor, subTaskList)
                    }
                }
            }
        }
        val tvTitle = item.findViewById<TextView>(R.id.tv_title)!!
        tvTitle.setText(subTask.text)
        applySubTaskStyle(tvTitle, subTask)
        holder.addChildAt(R.id.subtask_layout, item)
    }

    fun applySubTaskStyle(tvTitle: TextView, subTask: SubTask) {
        // Clearing strike-through uses a mask, so other paint flags on the view are kept.
        tvTitle.setTextColor(SkinHelper.getSkinColor(tvTitle.context, if (subTask.complete) "text-30" else "text-60").toInt())
        tvTitle.paintFlags = if (subTask.complete) {
            tvTitle.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            tvTitle.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    /**
     * false sorts before true, so incomplete subtasks come first.
     */
    private class SubTaskCompleteComparator : Comparator<SubTask> {
        override fun compare(o1: SubTask, o2: SubTask): Int {
            return compareValues(o1.complete, o2.complete)
        }
    }

    private class SubTaskIndexComparator : Comparator<SubTask> {
        override fun compare(o1: SubTask, o2: SubTask): Int {
            return compareValues(o1.index, o2.index)
        }
    }

    /**
     * Ties are broken by index, so subtasks with the same status keep their stored order.
     */
    private class ChainedSubTaskComparator(
        private val primary: Comparator<SubTask>
    ) : Comparator<SubTask> {
        override fun compare(o1: SubTask, o2: SubTask): Int {
            val primaryResult = primary.compare(o1, o2)
            return if (primaryResult != 0) {
                primaryResult
            } else {
                compareValues(o1.index, o2.index)
            }
        }
    }

    fun clearItemListeners(view: View) {
        view.setOnTouchListener(null)
        view.setOnLongClickListener(null)
        view.isLongClickable = false
        restoreItemView(view)
    }

    private fun bindLongClick(holder: ViewHelperHolder, item: DateItemRow) {
        val view = holder.itemView
        // Only rows that cannot be dragged get a plain long-click. Draggable rows report long
        // presses through dragTouchListener after the lift.
        if (!item.isDraggable) {
            view.setOnLongClickListener { v ->
                if (!isOnCurrentTab()) {
                    return@setOnLongClickListener true
                }
                dragListener?.onItemLongPress(v, item)
                true
            }
        }
    }

    /**
     * A CANCEL reaching the RecyclerView marks the drag as cancelled, so commitActiveDrag discards
     * the move.
     */
    fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
            activeDrag?.cancelled = true
        }
        return false
    }

    /**
     * Attaching to the same view again does nothing. Any drag on the old view is cancelled and its
     * listeners are removed before the new view is wired up.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        if (this.recyclerView === recyclerView) return
        cancelActiveDrag(restoreDown = false)
        this.recyclerView?.removeOnItemTouchListener(dragTouchListener)
        this.recyclerView?.setOnTouchListener(null)
        itemTouchHelper.attachToRecyclerView(null)
        this.recyclerView = recyclerView
        recyclerView.setOnTouchListener(this::onTouch)
        recyclerView.addOnItemTouchListener(dragTouchListener)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Bumping generation makes any queued long-press runnable and any drag in progress stale.
     */
    fun resetDragState() {
        generation++
        clearPendingPress(restoreView = true)
        activeDrag?.let { restoreItemView(it.itemView, it.originalTranslationZ) }
        activeDrag = null
        recyclerView?.parent?.requestDisallowInterceptTouchEvent(false)
        recyclerView?.removeOnItemTouchListener(dragTouchListener)
        recyclerView?.setOnTouchListener(null)
        itemTouchHelper.attachToRecyclerView(null)
        recyclerView = null
    }

    private fun showOverdueDialog() {
        DialogUtils.builder(activity)
            .setContent(R.string.overdue_desc)
            .setTitle(0)
            .setConfirm(R.string.general_got_it)
            .setDialogListener(SubTaskDialogCallback())
            .show()
    }

    private class SubTaskDialogCallback : DialogHelper.DialogListener() {

        override fun onButtonClick(
            dialog: AppCompatDialog,
            baseViewHolder: ViewHelperHolder,
            position: Int
        ) {
            //do nothing
        }
    }

    fun getStartTimeMillis(): Long {
        return timestampMillis
    }

    fun setStartTimeMillis(startTimeMillis: Long) {
        this.timestampMillis = startTimeMillis
    }

    private fun getEventAt(position: Int): DateItemRow? {
        // Returns null for positions outside the list, including NO_POSITION (-1), and for title
        // or empty rows.
        return if (position in dataList.indices) dataList[position] as? DateItemRow else null
    }

    /**
     * A press or drag in progress is abandoned before the rows are replaced. The generation bump
     * stops their callbacks from acting on the new rows.
     */
    fun updateDayData(dayDateInt: Int, rows: List<Any>, allOrderItems: List<DateItem>) {
        clearPendingPress(restoreView = true)
        if (activeDrag != null) {
            cancelActiveDrag(restoreDown = true)
        }
        generation++
        selectedDay = dayDateInt
        this.allOrderItems = allOrderItems
        this.setItems(rows.toMutableList())
        notifyDataSetChanged()
    }

    fun refreshPrefs() {
        showDescription = SharedPrefUtils.getShowDescription()
        showSubTasks = SharedPrefUtils.isShowSubtasksInList()
        showTaskSubTasks = SharedPrefUtils.isShowSubtasksInList()
        sortSubTasksByStatus = SharedPrefUtils.isCompletedTasksBottom()
    }

    fun setDragListener(listener: DragListener?) {
        this.dragListener = listener
    }

    fun isOnCurrentTab(): Boolean {
        return eventsHorizontalVpAdapter.getSelectedPosition() == tabPosition
    }

    /**
     * Nothing is cleared while activePaused is true.
     */
    fun onPauseDrag(activePaused: Boolean) {
        if (activePaused) {
            return
        }
        clearPendingPress(restoreView = true)
        cancelActiveDrag(restoreDown = false)
    }


    interface DragListener {
        fun onItemLongPress(view: View, item: DateItemRow)
    }

    /**
     * Rows without a key cannot be matched again later, so they never arm a long press. pending is
     * lateinit so the runnable can compare itself by identity with the press that owns it.
     */
    private fun startLongPress(
        holder: ViewHelperHolder,
        item: DateItemRow,
        event: MotionEvent
    ) {
        val itemKey = item.itemKey ?: return
        lateinit var pending: PendingPress
        val runnable = Runnable {
            // Only the press that posted this runnable may lift the row. A newer press, or a
            // cleared one, leaves a different or null pendingPress, and this run then does
            // nothing.
            if (pendingPress !== pending) {
                return@Runnable
            }
            // A bumped generation means the rows were reloaded or drag state was reset after the
            // press began, so the held position may point at different data.
            if (pending.generation != generation || !isOnCurrentTab()) {
                return@Runnable
            }
            val currentItem = getEventAt(holder.bindingAdapterPosition)
            // The holder can now show another row. The lift goes ahead only if the same key is
            // still bound there and belongs to the selected day.
            if (currentItem == null || currentItem.itemKey != itemKey || selectedDay == null || currentItem.dayDateInt != selectedDay) {
                clearPendingPress(restoreView = true)
                return@Runnable
            }
            pending.lifted = true
            DataReportUtils.logEvent("tasks_tab_longpress_drag")
            // Once the row is lifted, the parent must not intercept the following moves, or the
            // pager would take them as a page swipe.
            recyclerView?.parent?.requestDisallowInterceptTouchEvent(true)
            liftItemView(holder.itemView)
            holder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }
        pending = PendingPress(
            holder = holder,
            itemKey = itemKey,
            generation = generation,
            downX = event.rawX,
            downY = event.rawY,
            originalTranslationZ = ViewCompat.getTranslationZ(holder.itemView),
            longPressRunnable = runnable,
        )
        pendingPress = pending
        // The lift fires after the system long-press timeout, unless a move, release or rebind
        // removes the callback first.
        holder.itemView.postDelayed(runnable, ViewConfiguration.getLongPressTimeout().toLong())
    }

    /**
     * A press becomes a drag only once, only in the generation it started in, and only if its row
     * is still draggable, keyed, on the selected day and with the same key. The long-press
     * runnable is removed and pendingPress is cleared, so a later clearPendingPress cannot restore
     * the view while it is being dragged.
     */
    private fun promotePendingPress(pending: PendingPress) {
        if (activeDrag != null || pending.generation != generation) return
        val item = getEventAt(pending.holder.bindingAdapterPosition)
        val dayDateInt = selectedDay
        val section = item?.section
        val itemKey = item?.itemKey
        if (item == null || dayDateInt == null || section == null || itemKey == null ||
            !item.isDraggable || item.dayDateInt != dayDateInt || itemKey != pending.itemKey
        ) {
            return
        }
        activeDrag = ActiveDrag(
            dayDateInt = dayDateInt,
            generation = generation,
            repositoryGeneration = DateItemOrderRepository.getVersion(),
            section = section,
            sourceKey = itemKey,
            initialSectionKeys = collectSectionKeys(section),
            itemView = pending.holder.itemView,
            originalTranslationZ = pending.originalTranslationZ,
        )
        pending.holder.itemView.removeCallbacks(pending.longPressRunnable)
        pendingPress = null
        DataReportUtils.logEvent("tasks_tab_longpress_drag_move")
        itemTouchHelper.startDrag(pending.holder)
    }

    private fun clearPendingPress(restoreView: Boolean) {
        pendingPress?.let { pending ->
            pending.holder.itemView.removeCallbacks(pending.longPressRunnable)
            if (restoreView) {
                restoreItemView(pending.holder.itemView, pending.originalTranslationZ)
            }
            // The parent's disallow flag is released here only when no drag has taken it over.
            if (pending.lifted && activeDrag == null) {
                recyclerView?.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        pendingPress = null
    }

    /**
     * activeDrag is cleared first, so a second clearView call returns early. The new order is
     * saved only if the drag was not cancelled, is for the same day and generation, the repository
     * version has not changed since the drag began, the order actually changed, and the dragged
     * key is still in the section.
     */
    private fun commitActiveDrag() {
        val drag = activeDrag ?: return
        activeDrag = null
        recyclerView?.parent?.requestDisallowInterceptTouchEvent(false)
        restoreItemView(drag.itemView, drag.originalTranslationZ)

        val finalKeys = collectSectionKeys(drag.section)
        val sameDay = drag.generation == generation && drag.dayDateInt == selectedDay
        if (!drag.cancelled && sameDay) {
            if (drag.repositoryGeneration == DateItemOrderRepository.getVersion() &&
                finalKeys != drag.initialSectionKeys && drag.sourceKey in finalKeys
            ) {
                // Null means the section's keys no longer match allOrderItems, so the on-screen
                // order is undone.
                val newAllOrderItems = renameSectionItems(drag.section, finalKeys)
                if (newAllOrderItems == null) {
                    restoreSectionOrder(drag.section, drag.initialSectionKeys)
                    return
                }

                // A stored day order is reused only while manual sort is on. Otherwise a complete
                // order is built from the reordered items.
                val storedOrder = if (SharedPrefUtils.isManualSortEnabled()) DateItemOrderRepository.getDayOrder(drag.dayDateInt) else null
                val nextKeys = if (storedOrder != null) {
                    DateItemOrderSorter.reorderSection(storedOrder.itemKeys, newAllOrderItems, drag.section, finalKeys)
                } else {
                    DateItemOrderSorter.dedupeKeys(newAllOrderItems)
                }
                if (nextKeys == null) {
                    restoreSectionOrder(drag.section, drag.initialSectionKeys)
                    return
                }

                // The save is given the repository version read at drag start. A false result is
                // treated like any other rejection and the rows are restored.
                if (DateItemOrderRepository.saveDayOrder(
                        drag.dayDateInt,
                        nextKeys,
                        drag.repositoryGeneration
                    )
                ) {
                    if (!SharedPrefUtils.isManualSortEnabled()) {
                        // The switch is posted so it runs after the drag callback has finished.
                        // switchToManualSort checks the version again before changing the
                        // preference.
                        recyclerView?.post { switchToManualSort(drag) }
                    }
                } else {
                    restoreSectionOrder(drag.section, drag.initialSectionKeys)
                }
                return
            }
        }
        // This covers cancelled and rejected drags. Rows are only restored while the same day is
        // still shown, because another day's rows have already replaced them.
        if (sameDay && finalKeys != drag.initialSectionKeys) {
            restoreSectionOrder(drag.section, drag.initialSectionKeys)
        }
    }

    /**
     * Detaching and reattaching ItemTouchHelper drops whatever drag it is still tracking, so the
     * row is not left selected after new data arrives.
     */
    private fun cancelActiveDrag(restoreDown: Boolean) {
        activeDrag?.let {
            it.cancelled = true
            restoreItemView(it.itemView, it.originalTranslationZ)
        }
        activeDrag = null
        recyclerView?.parent?.requestDisallowInterceptTouchEvent(false)
        if (restoreDown) {
            val targetRecyclerView = recyclerView
            itemTouchHelper.attachToRecyclerView(null)
            if (targetRecyclerView != null) {
                itemTouchHelper.attachToRecyclerView(targetRecyclerView)
            }
        }
    }

    /**
     * Moves are only allowed within one section of the dragged day. Remove-then-insert shifts the
     * rows in between. Moving 2 to 5 lifts the row at 2, moves rows 3 to 5 up by one, and places
     * it at 5.
     */
    private fun moveItem(fromIndex: Int, toIndex: Int): Boolean {
        val drag = activeDrag ?: return false
        if (fromIndex !in dataList.indices || toIndex !in dataList.indices) return false
        if (drag.generation != generation) return false
        if (drag.dayDateInt != selectedDay) return false
        val fromItem = getEventAt(fromIndex)
        val toItem = getEventAt(toIndex)
        val fromSection = fromItem?.asDateItem
        val toSection = toItem?.asDateItem
        if (fromItem == null || fromItem.dayDateInt != drag.dayDateInt ||
            toItem == null || toItem.dayDateInt != drag.dayDateInt ||
            !DateItemOrderSorter.isSameSection(fromSection, toSection) ||
            fromSection?.section != drag.section
        ) {
            return false
        }
        dataList.add(toIndex, dataList.removeAt(fromIndex))
        notifyItemMoved(fromIndex, toIndex)
        return true
    }

    private fun collectSectionKeys(section: DateItemSection): List<String> {
        return dataList.mapNotNull { (it as? DateItemRow)?.takeIf { item -> item.isDraggable && item.section == section }?.itemKey }
    }

    private fun restoreSectionOrder(section: DateItemSection, keys: List<String>) {
        // The saved keys are written back into exactly the slots the section's draggable rows now
        // occupy. For indexes [3, 4, 5] and keys [b, a, c], slot 3 gets b, slot 4 gets a and slot
        // 5 gets c. Nothing changes if the count or the key set differs.
        val indexes = dataList.indices.filter { index -> getEventAt(index)?.takeIf { it.isDraggable && it.section == section } != null }
        val itemsByKey = indexes.mapNotNull { index -> getEventAt(index) }.associateBy { it.itemKey }
        if (indexes.size != keys.size || itemsByKey.keys != keys.toSet()) return
        keys.forEachIndexed { index, key -> dataList[indexes[index]] = itemsByKey.getValue(key) }
        notifyDataSetChanged()
    }

    private fun restoreItemView(view: View, translationZ: Float = 0f) {
        view.animate().cancel()
        view.scaleX = 1f
        view.scaleY = 1f
        ViewCompat.setTranslationZ(view, translationZ)
    }

    /**
     * Lifting scales the row by 1% and raises it 4dp, which is 12px at density 3.
     */
    private fun liftItemView(view: View) {
        view.animate().cancel()
        view.scaleX = 1.01f
        view.scaleY = 1.01f
        ViewCompat.setTranslationZ(view, 4f * view.resources.displayMetrics.density)
    }

    /**
     * Raw screen coordinates are compared with each visible checkbox's global visible rect,
     * searching child views recursively.
     */
    private fun isPointInCheckBox(root: View, x: Int, y: Int): Boolean {
        if (root is CheckBox) {
            val rect = Rect()
            if (root.isShown && root.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return true
            }
        }
        if (root is ViewGroup) {
            for (index in 0 until root.childCount) {
                if (isPointInCheckBox(root.getChildAt(index), x, y)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * This builds the section's items again in finalKeys order, keeping the slots other sections
     * occupy. For example A(s1), x(s2), B(s1) with finalKeys [B, A] gives B, x, A. The result is
     * null when the key sets differ.
     */
    fun renameSectionItems(
        section: DateItemSection,
        finalKeys: List<String>
    ): List<DateItem>? {
        val sourceItems = allOrderItems.filter { it.section == section }
        if (sourceItems.map { it.key }.toSet() != finalKeys.toSet()) return null
        val keysIterator = finalKeys.iterator()
        return allOrderItems.map { item ->
            if (item.section == section) {
                DateItem(keysIterator.next(), section)
            } else {
                item
            }
        }
    }

    /**
     * Manual sort is not switched on if the repository changed after the drag began.
     */
    private fun switchToManualSort(drag: ActiveDrag) {
        if (DateItemOrderRepository.getVersion() != drag.repositoryGeneration) return
        SharedPrefUtils.setManualSortEnabled(true)
        ToastUtils.showResourceToast(activity, R.string.task_sort_changed_to_manual)
    }
}

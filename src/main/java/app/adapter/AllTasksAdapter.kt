package app.adapter

import android.content.res.ColorStateList
import android.graphics.Color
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
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.calendar.date.CalendarDates
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.task.data.SubTask
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.database.taskorder.AllTaskOrderRepository
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.descriptionText
import intent.ColorUtils
import ordering.TaskOrderMerger
import app.toast.ToastUtils
import java.util.Comparator
import kotlin.math.abs

class AllTasksAdapter(
    private val activity: BaseActivity,
) : BaseListAdapter() {

    private data class PendingPress(
        val holder: ViewHelperHolder,
        val key: String,
        val generation: Long,
        val downX: Float,
        val downY: Float,
        val originalTranslationZ: Float,
        val runnable: Runnable,
        var lifted: Boolean = false,
    )

    private data class ActiveDrag(
        val key: String,
        val generation: Long,
        val repositoryGeneration: Long,
        val initialKeys: List<String>,
        val itemView: View,
        val originalTranslationZ: Float,
        var cancelled: Boolean = false,
    )

    private var recyclerView: RecyclerView? = null
    private var pendingPress: PendingPress? = null
    private var activeDrag: ActiveDrag? = null
    private var generation = 0L
    private var currentKeys = listOf<String>()
    private var taskClickListener: ((TaskItem) -> Unit)? = null
    private var itemLongClickListener: ((View, TaskItem) -> Unit)? = null
    private var checkedChangeListener: ((TaskItem) -> Unit)? = null
    private var footerClickListener: (() -> Unit)? = null
    private var sortChangedListener: (() -> Unit)? = null
    private val liftedDragSlop = activity.resources.displayMetrics.density * 10f
    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
    private val todayStartMillis = CalendarDates.getDayStartMillis(System.currentTimeMillis())

    private val dragCallback = object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val item = getItemAt(viewHolder.bindingAdapterPosition)
            return if (item?.isDraggable == true) {
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            } else {
                makeMovementFlags(0, 0)
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            val fromPosition = viewHolder.bindingAdapterPosition
            val toPosition = target.bindingAdapterPosition
            // Moves are only accepted during a drag started by this adapter's long-press flow.
            if (activeDrag == null) return false
            val fromItem = getItemAt(fromPosition)
            val toItem = getItemAt(toPosition)
            if (fromItem == null || toItem == null || !fromItem.isDraggable || !toItem.isDraggable) {
                return false
            }
            // The backing list is updated to match the visual move, so getDataKeys reflects the
            // order on screen when the drag ends.
            dataList.add(toPosition, dataList.removeAt(fromPosition))
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        // Long-press dragging is handled by touchListener so that a press can lift the row and
        // then be released as a long click.
        override fun isLongPressDragEnabled(): Boolean = false

        override fun isItemViewSwipeEnabled(): Boolean = false

        override fun canDropOver(
            recyclerView: RecyclerView,
            current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            val currentItem = getItemAt(current.bindingAdapterPosition)
            val targetItem = getItemAt(target.bindingAdapterPosition)
            return currentItem?.isDraggable == true && targetItem?.isDraggable == true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        // Runs when the drag ends for any reason, including a cancel, so finishDrag decides
        // between saving and restoring.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            finishDrag()
        }
    }

    private val itemTouchHelper = ItemTouchHelper(dragCallback)

    private val touchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    cancelPendingPress(restoreView = true)
                    val child = recyclerView.findChildViewUnder(event.x, event.y) ?: return false
                    val holder = recyclerView.getChildViewHolder(child) as? ViewHelperHolder ?: return false
                    val item = getItemAt(holder.bindingAdapterPosition) ?: return false
                    if (!item.isDraggable) return false
                    // Touches on a visible checkbox are left alone so it can be toggled without
                    // starting a press.
                    if (isTouchOnCheckBox(child, event.rawX.toInt(), event.rawY.toInt())) {
                        return false
                    }
                    beginPendingPress(holder, item, event)
                }
                MotionEvent.ACTION_MOVE -> {
                    val pending = pendingPress ?: return false
                    val dx = event.rawX - pending.downX
                    val dy = event.rawY - pending.downY
                    // Before the lift, any move past the system touch slop counts as a scroll and
                    // cancels the press; after the lift a larger slop of 10dp (10 px at density 1,
                    // 30 px at density 3) is needed to start the drag.
                    val slop = if (pending.lifted) liftedDragSlop else touchSlop
                    if (abs(dx) > slop || abs(dy) > slop) {
                        if (pending.lifted) {
                            beginDrag(pending)
                        } else {
                            cancelPendingPress(restoreView = true)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    val pending = pendingPress
                    // Releasing a lifted row without moving it acts as a long click, and the event
                    // is consumed so no normal click follows.
                    if (pending?.lifted == true) {
                        val item = getItemAt(pending.holder.bindingAdapterPosition)
                        cancelPendingPress(restoreView = true)
                        // The click fires only if the holder still shows the task that was
                        // pressed.
                        if (item != null && item.orderKey == pending.key) {
                            itemLongClickListener?.invoke(pending.holder.itemView, item)
                        }
                        return true
                    }
                    cancelPendingPress(restoreView = true)
                }
                // While a drag is active the lifted look belongs to it and is reset in finishDrag,
                // so it is not reset here.
                MotionEvent.ACTION_CANCEL -> cancelPendingPress(restoreView = activeDrag == null)
            }
            return false
        }
    }

    companion object

    fun attachRecyclerView(recyclerView: RecyclerView) {
        // Attaching the same list twice would add the touch listener twice.
        if (this.recyclerView === recyclerView) return
        this.recyclerView?.removeOnItemTouchListener(touchListener)
        this.recyclerView?.setOnTouchListener(null)
        itemTouchHelper.attachToRecyclerView(null)
        this.recyclerView = recyclerView
        // A cancel delivered to the list marks the active drag, so finishDrag throws away its
        // order instead of saving it.
        recyclerView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
                activeDrag?.cancelled = true
            }
            false
        }
        recyclerView.addOnItemTouchListener(touchListener)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    fun detachRecyclerView() {
        cancelPendingPress(restoreView = true)
        clearActiveDrag()
        recyclerView?.removeOnItemTouchListener(touchListener)
        recyclerView?.setOnTouchListener(null)
        itemTouchHelper.attachToRecyclerView(null)
        recyclerView = null
    }

    fun setItemClickListener(listener: ((TaskItem) -> Unit)?) {
        taskClickListener = listener
    }

    fun getItemLongClickListener(): ((View, TaskItem) -> Unit)? = itemLongClickListener

    fun setItemLongClickListener(listener: ((View, TaskItem) -> Unit)?) {
        itemLongClickListener = listener
    }

    fun setCheckedChangeListener(listener: ((TaskItem) -> Unit)?) {
        checkedChangeListener = listener
    }

    fun setFooterClickListener(listener: (() -> Unit)?) {
        footerClickListener = listener
    }

    fun setSortChangedListener(listener: (() -> Unit)?) {
        sortChangedListener = listener
    }

    /**
     * Any pending press or drag belongs to the old rows and is dropped, and the generation is
     * bumped so their callbacks are ignored later.
     */
    fun submitRows(rows: List<Any>, allCurrentKeys: List<String>) {
        cancelPendingPress(restoreView = true)
        clearActiveDrag()
        generation++
        currentKeys = allCurrentKeys.distinct()
        setItems(rows.toMutableList<Any>())
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is TaskItem -> 0
            is AllTasksEmpty -> 1
            else -> 2
        }
    }

    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            0 -> R.layout.adapter_event_task
            1 -> R.layout.adapter_all_tasks_empty
            else -> R.layout.adapter_all_tasks_footer
        }
    }

    override fun bindItem(holder: ViewHelperHolder, pos: Int) {
        val view = holder.itemView
        // Holders are reused across view types, so listeners and the lift from an earlier binding
        // are cleared first.
        clearItemBindings(view)
        when (val row = getItem(pos)) {
            is TaskItem -> bindTask(holder, row)
            is AllTasksEmpty -> {
                holder.setTextResAt(
                    R.id.all_tasks_empty_title,
                    if (row.hasCompletedTasks) R.string.all_tasks_no_pending else R.string.all_tasks_empty
                )
                holder.setVisibleAt(R.id.all_tasks_empty_desc, row.hasCompletedTasks)
                holder.setVisibleAt(R.id.all_tasks_empty_completed, row.hasCompletedTasks)
                holder.setClickListenerAt(R.id.all_tasks_empty_completed) { footerClickListener?.invoke() }
            }
            else -> {
                val label = holder.findView(R.id.all_tasks_completed) as TextView
                label.paintFlags = label.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                holder.setClickListenerAt(R.id.all_tasks_completed) { footerClickListener?.invoke() }
            }
        }
    }

    override fun onViewRecycled(holder: ViewHelperHolder) {
        recycleHolder(holder)
    }

    override fun recycleHolder(holder: ViewHelperHolder) {
        // A recycled holder may be rebound to another row, so a press waiting on it is cancelled.
        if (pendingPress?.holder === holder) {
            cancelPendingPress(restoreView = true)
        }
        clearItemBindings(holder.itemView)
        super.recycleHolder(holder)
    }

    private fun bindTask(holder: ViewHelperHolder, item: TaskItem) {
        val task = item.task
        holder.itemView.setOnClickListener { taskClickListener?.invoke(item) }
        // Draggable rows get their long click from touchListener on release; only the other rows
        // use the view's own long click.
        if (!item.isDraggable) {
            holder.itemView.setOnLongClickListener {
                itemLongClickListener?.invoke(it, item)
                true
            }
        }
        holder.setTextLeaveVisibilityAt(R.id.event_title, task.title)
        val taskColorInt = EventRepository.getTaskColorInt(task)
        if (task.isEventDone()) {
            val doneTextColor = SkinHelper.getSkinColor(activity, "text-38")
            holder.setTextColorAt(R.id.event_title, doneTextColor)
            holder.addPaintFlagAt(R.id.event_title, Paint.STRIKE_THRU_TEXT_FLAG)
            holder.setCheckedAt(R.id.event_done, true)
        } else {
            val normalTextColor = SkinHelper.getSkinColor(activity, "text-87")
            holder.setTextColorAt(R.id.event_title, normalTextColor)
            holder.removePaintFlagAt(R.id.event_title, Paint.STRIKE_THRU_TEXT_FLAG)
            holder.setCheckedAt(R.id.event_done, false)
        }
        (holder.findView(R.id.event_done) as CheckBox).buttonTintList =
            ColorStateList.valueOf(SkinHelper.getTextColorShade(activity, if (task.isEventDone()) 54 else 50))
        // Only user taps are reported; setCheckedAt during binding also fires this listener but
        // the view is not pressed then.
        holder.setOnCheckedChangeListenerAt(R.id.event_done) { view, _ ->
            if (view.isPressed) checkedChangeListener?.invoke(item)
        }
        val tintString = ColorUtils.toHexColor(
            ColorUtils.applyAlpha(
                taskColorInt,
                if (task.isEventDone()) 50 else 100
            )
        )
        SkinHelper.applyBackground(
            activity,
            SkinHelper.getCurrentSkinEntry(activity),
            holder.findView(R.id.adapter_iv_type),
            "directfit/shape_rect_solid:${tintString}_corners:8:0:0:8",
            -1,
        )
        val iconIconColor = SkinHelper.getSkinColor(
            activity,
            if (task.isEventDone()) "text-38" else "text-70"
        )
        holder.setImageTintColorAt(R.id.event_reminder_icon, iconIconColor)
        holder.setImageTintColorAt(R.id.event_repeat_icon, iconIconColor)
        holder.setImageTintColorAt(R.id.event_desc_icon, iconIconColor)
        holder.setTextColorAt(R.id.task_desc, iconIconColor)
        holder.setVisibleAt(R.id.event_reminder_icon, task.hasReminder)
        holder.setVisibleAt(R.id.event_repeat_icon, task.hasRepeat)
        holder.setVisibleAt(R.id.event_location_icon, false)
        holder.setVisibleAt(R.id.event_attachment_icon, false)
        holder.setVisibleAt(R.id.event_subtask_icon, task.subTaskList.isNotEmpty())
        val desc = task.descriptionText
        holder.setVisibleAt(R.id.event_desc_icon, desc.isNotEmpty())
        if (SharedPrefUtils.isShowTaskDescription() && desc.isNotEmpty()) {
            holder.setTextOrGoneAt(R.id.task_desc, desc)
            holder.setVisibleAt(R.id.task_desc, true)
        } else {
            holder.setVisibleAt(R.id.task_desc, false)
        }
        bindTime(holder, item)
        bindSubTasks(holder, task)
    }

    private fun bindTime(holder: ViewHelperHolder, item: TaskItem) {
        val date = item.occurrenceTime
        val dateString = when {
            date == null -> ""
            CalendarDates.isToday(date) && item.task.allDay -> activity.getString(R.string.general_today)
            CalendarDates.isToday(date) -> DateFormatUtils.formatTime(date)
            else -> CalendarDates.formatDate(
                date,
                DateFormatUtils.buildDatePattern(
                    showMonth = true,
                    showDay = true,
                    appendPattern = true,
                    showWeekday = true,
                    abbreviateMonth = true
                )
            )
        }
        // Overdue means dated before the start of today, taken once when the adapter was created,
        // and not done.
        holder.setTextOrGoneAt(R.id.event_time_full, dateString)
        // Overdue, unfinished tasks are shown in red.
        val color = SkinHelper.getColorAttrOrDefault(
            activity,
            if (date != null && date < todayStartMillis && !item.task.isEventDone()) {
                "red"
            } else if (item.task.isEventDone()) {
                "text-38"
            } else {
                "text-70"
            },
            if (date != null && date < todayStartMillis && !item.task.isEventDone()) {
                Color.RED
            } else if (item.task.isEventDone()) {
                SkinHelper.getTextColorShade(activity, 38)
            } else {
                SkinHelper.getTextColorShade(activity, 70)
            },
        )
        holder.setTextColorAt(R.id.event_time_full, color)
    }

    private fun bindSubTasks(holder: ViewHelperHolder, task: TaskBean) {
        // Children are cleared even when hidden, so a reused holder never shows another task's
        // subtasks.
        val visible = SharedPrefUtils.isShowSubtasksInList() && task.subTaskList.isNotEmpty() && !task.isEventDone()
        holder.setVisibleAt(R.id.subtask_layout, visible)
        holder.removeAllViewsAt(R.id.subtask_layout)
        if (!visible) return
        val subTasks = task.subTaskList.toMutableList()
        // With completed subtasks at the bottom, incomplete ones (false sorts before true) come
        // first, each group ordered by index.
        val comparator = if (SharedPrefUtils.isCompletedTasksBottom()) {
            ThenByIndexComparator(CompleteComparator())
        } else {
            IndexComparator()
        }
        subTasks.sortWith(comparator)
        for (subTask in subTasks) {
            val sub = LayoutInflater.from(activity)
                .inflate(R.layout.layout_subtask, null)
            val subTaskCb = sub.findViewById<CheckBox>(R.id.cb_subtask)!!
            val tvTitle = sub.findViewById<TextView>(R.id.tv_title)!!
            subTaskCb.isChecked = subTask.complete
            tvTitle.text = subTask.text
            styleSubTaskText(tvTitle, subTask)
            // Only user taps toggle; setting isChecked above runs before this listener is added,
            // so binding does not toggle.
            subTaskCb.setOnCheckedChangeListener { button, _ ->
                if (button.isPressed) {
                    EventRepository.toggleSubTask(task, subTask, true)
                    styleSubTaskText(tvTitle, subTask)
                }
            }
            holder.addChildAt(R.id.subtask_layout, sub)
        }
    }

    private fun styleSubTaskText(tvTitle: TextView, subTask: SubTask) {
        tvTitle.setTextColor(
            SkinHelper.getSkinColor(
                activity,
                if (subTask.complete) "text-30" else "text-60"
            )
        )
        tvTitle.paintFlags = if (subTask.complete) {
            tvTitle.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            tvTitle.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    // A long press lifts the row; moving past the slop afterwards starts the actual drag.
    private fun beginPendingPress(
        holder: ViewHelperHolder,
        item: TaskItem,
        event: MotionEvent,
    ) {
        // lateinit lets the runnable compare itself against the PendingPress that holds it, since
        // the runnable has to exist before that object is built.
        lateinit var pending: PendingPress
        val runnable = Runnable {
            // The posted callback is ignored if another press replaced this one or the rows were
            // resubmitted after it was posted.
            if (pendingPress !== pending || pending.generation != generation) return@Runnable
            val currentItem = getItemAt(holder.bindingAdapterPosition)
            // The holder may have been rebound to another task during the timeout, so the key is
            // checked again before lifting.
            if (currentItem?.orderKey != item.orderKey) {
                cancelPendingPress(restoreView = true)
                return@Runnable
            }
            pending.lifted = true
            DataReportUtils.reportEvent("tasks_all_longpress_drag")
            // After the lift, the parent must not steal the gesture, otherwise vertical moves
            // would scroll it instead of dragging.
            recyclerView?.parent?.requestDisallowInterceptTouchEvent(true)
            liftView(holder.itemView)
            holder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }
        pending = PendingPress(
            holder = holder,
            key = item.orderKey,
            generation = generation,
            downX = event.rawX,
            downY = event.rawY,
            originalTranslationZ = ViewCompat.getTranslationZ(holder.itemView),
            runnable = runnable,
        )
        pendingPress = pending
        holder.itemView.postDelayed(runnable, ViewConfiguration.getLongPressTimeout().toLong())
    }

    private fun beginDrag(pending: PendingPress) {
        // Only one drag at a time, and never for a press from before the last resubmit.
        if (activeDrag != null || pending.generation != generation) return
        val item = getItemAt(pending.holder.bindingAdapterPosition) ?: return
        if (!item.isDraggable || item.orderKey != pending.key) return
        activeDrag = ActiveDrag(
            key = item.orderKey,
            generation = generation,
            repositoryGeneration = AllTaskOrderRepository.getVersion(),
            initialKeys = getDataKeys(),
            itemView = pending.holder.itemView,
            originalTranslationZ = pending.originalTranslationZ,
        )
        // The lift callback has already run; it is removed and the press cleared so a later up or
        // cancel does not reset the lifted row mid-drag.
        pending.holder.itemView.removeCallbacks(pending.runnable)
        pendingPress = null
        DataReportUtils.reportEvent("tasks_all_longpress_drag_move")
        itemTouchHelper.startDrag(pending.holder)
    }

    private fun finishDrag() {
        val drag = activeDrag ?: return
        // Cleared first so a second clearView call returns at once.
        activeDrag = null
        recyclerView?.parent?.requestDisallowInterceptTouchEvent(false)
        resetLift(drag.itemView, drag.originalTranslationZ)
        val visibleKeys = getDataKeys()
        // The drag is discarded if the touch was cancelled, the rows were resubmitted, the stored
        // order changed underneath, nothing moved, or the dragged task is gone.
        if (
            drag.cancelled ||
            drag.generation != generation ||
            drag.repositoryGeneration != AllTaskOrderRepository.getVersion() ||
            visibleKeys == drag.initialKeys ||
            !visibleKeys.contains(drag.key)
        ) {
            // The old order is put back only while the list is still the one the drag started on;
            // after a resubmit the new rows are already correct.
            if (drag.generation == generation && visibleKeys != drag.initialKeys) {
                restoreOrder(drag.initialKeys)
            }
            return
        }

        // Merge the new visible order into the stored order; on failure the old order comes back.
        val allKeys = if (SharedPrefUtils.isAllTasksManualSort()) AllTaskOrderRepository.getKeys() else emptyList()
        val merged = TaskOrderMerger.mergeKeys(allKeys, currentKeys, visibleKeys)
        if (merged == null) {
            restoreOrder(drag.initialKeys)
            return
        }
        // The save is checked against the repository generation captured when the drag began, so a
        // store that changed in between is not overwritten.
        if (!AllTaskOrderRepository.saveKeys(merged, drag.repositoryGeneration)) {
            restoreOrder(drag.initialKeys)
            return
        }
        // The first successful manual reorder switches sorting to manual once and tells the user;
        // later drags skip this.
        if (!SharedPrefUtils.isAllTasksManualSort()) {
            SharedPrefUtils.setAllTasksManualSort(true)
            ToastUtils.showToast(activity, R.string.task_sort_changed_to_manual)
            sortChangedListener?.invoke()
        }
    }

    private fun clearActiveDrag() {
        activeDrag?.let { resetLift(it.itemView, it.originalTranslationZ) }
        activeDrag = null
        recyclerView?.parent?.requestDisallowInterceptTouchEvent(false)
    }

    private fun cancelPendingPress(restoreView: Boolean) {
        pendingPress?.let { pending ->
            pending.holder.itemView.removeCallbacks(pending.runnable)
            if (restoreView) {
                resetLift(pending.holder.itemView, pending.originalTranslationZ)
            }
            // Only a lifted press blocked the parent; during a drag the drag releases it instead.
            if (pending.lifted && activeDrag == null) {
                recyclerView?.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        pendingPress = null
    }

    private fun liftView(view: View) {
        view.animate().cancel()
        view.scaleX = 1.01f
        view.scaleY = 1.01f
        ViewCompat.setTranslationZ(view, view.resources.displayMetrics.density * 4f)
    }

    /**
     * Defaults to zero elevation when the view's earlier value is not known, as when a holder is
     * rebound.
     */
    private fun resetLift(view: View, originalTranslationZ: Float = 0f) {
        view.animate().cancel()
        view.scaleX = 1f
        view.scaleY = 1f
        ViewCompat.setTranslationZ(view, originalTranslationZ)
    }

    private fun clearItemBindings(view: View) {
        view.setOnClickListener(null)
        view.setOnLongClickListener(null)
        view.isLongClickable = false
        resetLift(view)
    }

    /**
     * Returns null for out-of-range positions, including NO_POSITION (-1), and for rows that are
     * not tasks.
     */
    private fun getItemAt(position: Int): TaskItem? = dataList.getOrNull(position) as? TaskItem

    private fun getDataKeys(): List<String> = dataList.filterIsInstance<TaskItem>().map { it.orderKey }

    // Touches that start on a visible checkbox must not begin a long-press drag.
    private fun isTouchOnCheckBox(view: View, rawX: Int, rawY: Int): Boolean {
        if (view is CheckBox) {
            val rect = Rect()
            if (view.isShown && view.getGlobalVisibleRect(rect) && rect.contains(rawX, rawY)) {
                return true
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                if (isTouchOnCheckBox(view.getChildAt(i), rawX, rawY)) {
                    return true
                }
            }
        }
        return false
    }

    private fun restoreOrder(order: List<String>) {
        val taskBeans = dataList.filterIsInstance<TaskItem>()
        val taskBeanMap = taskBeans.associateBy { it.orderKey }
        val orderSet = order.toSet()
        // Restores only when the same set of tasks is still shown; if rows were added or removed
        // since the drag began, the current list is left as it is.
        if (taskBeanMap.keys != orderSet) return
        val taskBeansOrder = order.map { taskBeanMap.getValue(it) }
        val iterator = taskBeansOrder.iterator()
        // Rows that are not TaskItem keep their slots; only task slots are refilled, in the saved
        // order, so headers, the empty row and the footer never move.
        for (i in dataList.indices) if (dataList[i] is TaskItem) dataList[i] = iterator.next()
        notifyDataSetChanged()
    }

    private class CompleteComparator : Comparator<SubTask> {
        override fun compare(a: SubTask, b: SubTask): Int {
            return compareValues(a.complete, b.complete)
        }
    }

    private class IndexComparator : Comparator<SubTask> {
        override fun compare(a: SubTask, b: SubTask): Int {
            return compareValues(a.index, b.index)
        }
    }

    private class ThenByIndexComparator(
        private val comparator: Comparator<SubTask>,
    ) : Comparator<SubTask> {
        override fun compare(a: SubTask, b: SubTask): Int {
            val result = comparator.compare(a, b)
            // Ties in the primary comparator are broken by index so the order is stable.
            return if (result != 0) result else compareValues(a.index, b.index)
        }
    }
}

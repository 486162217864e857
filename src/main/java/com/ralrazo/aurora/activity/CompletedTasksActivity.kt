package com.ralrazo.aurora.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.view.showMoreOperationMenu
import app.adapter.AllTasksAdapter
import app.adapter.AllTasksEmpty
import app.adapter.TaskItem
import app.adapter.TaskOccurrences
import app.reminder.EventMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen that lists the completed tasks.
 */
class CompletedTasksActivity(
        private val adEnabled: Boolean = true
) : BaseActivity() {

    private val adapter by lazy { AllTasksAdapter(this) }

    /**
     * Lets callers turn ads off for this screen through the constructor argument.
     */
    val isAdEnabled: Boolean get() = adEnabled

    fun reloadData() = loadCompletedTasks()

    fun refreshData() = loadCompletedTasks()

    /** The data centres' messages: 10001 (tasks changed) refreshes the list, 10002 reloads it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        if (message.code == 10001) refreshData() else if (message.code == 10002) reloadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_completed_tasks)
        EventBus.getDefault().register(this)

        viewHolder?.apply {
            setClickListenerAt(R.id.toolbar_back) { onBackPressedDispatcher.onBackPressed() }
            findViewById<RecyclerView>(R.id.completed_tasks_list).adapter = adapter
        }
        adapter.setItemClickListener { row: TaskItem ->
            with(ActivityNavigator) {
                this@CompletedTasksActivity.openTaskDetail(
                    row.task.taskSyncId,
                    row.occurrenceTime
                )
            }
        }
        adapter.setItemLongClickListener { view, row -> showTaskPopup(view, row) }
        // Toggling with false and then reloading drops the row from this list once the task is no
        // longer done.
        adapter.setCheckedChangeListener { row ->
            EventReminderHelper.toggleDone(this@CompletedTasksActivity, row.task, false)
            loadCompletedTasks()
        }
    }

    override fun onResume() {
        super.onResume()
        loadCompletedTasks()
    }

    override fun onDestroy() {
        // The adapter is detached before the base teardown runs.
        adapter.detachRecyclerView()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun loadCompletedTasks() {
        val occurrences = TaskOccurrences.expandDoneTasks(EventReminderHelper.getTaskList(false))
        // Completed rows are never draggable
        val rows = occurrences.map { it.copy(isDraggable = false) }
        // An empty list is replaced by one placeholder row, so the adapter never receives an empty
        // list.
        adapter.submitRows(rows.ifEmpty { listOf(AllTasksEmpty(false)) }, emptyList())
    }

    private fun showTaskPopup(anchor: View, row: TaskItem) {
        showMoreOperationMenu(anchor, row.task, this, 16, true, true, false, true)
    }
}

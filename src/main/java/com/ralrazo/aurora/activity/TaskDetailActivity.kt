/*
 * loadTask reads the task from EventRepository and turns it into a DetailUiState held in Compose
 * state, so the ComposeView redraws whenever state is replaced. It runs at creation, after a
 * successful edit and after each completion toggle. The task field keeps the loaded bean for the
 * delete button, the toggle and the description and subtask rows. Every change made here sets
 * RESULT_OK, so the caller can reload.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.ActivityNavigator.openTaskEditor
import com.ralrazo.aurora.compose.DetailUiState
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import app.diary.view.DiaryBindings
import app.theme.CalendarTheme

/**
 * Shows one task (extra task_id), at the occurrence given by task_date_click when present; the
 * task is edited, completed or deleted from here.
 */
class TaskDetailActivity : BaseActivity() {

    /**
     * Assigning a new value is what redraws the screen; until loadTask runs, this only marks the
     * content as a task.
     */
    private var state by mutableStateOf(DetailUiState(task = true))
    /**
     * A plain field, not Compose state: the description and subtask rows pick up a new value only
     * because loadTask sets it before replacing state.
     */
    private var task: TaskBean? = null

    /**
     * Read from the intent on every access.
     */
    private val taskId: String? get() = intent.getStringExtra("task_id")

    /**
     * Null when the extra is absent, so the task's own due date is used instead.
     */
    private val dateClick: Long?
        get() = if (intent.hasExtra("task_date_click")) intent.getLongExtra("task_date_click", -1) else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataReportUtils.reportEvent("taskview_show_total")
        setContentView(R.layout.activity_task_detail)
        requireViewById<View>(R.id.toolbar_back).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        requireViewById<View>(R.id.task_detail_edit).setOnClickListener {
            // Only an OK result from the editor reloads this screen and passes RESULT_OK on to
            // this screen's caller.
            openTaskEditor(taskId, dateClick, editQuick = false, launcher = ActivityResultCallback { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    loadTask()
                }
            })
        }
        requireViewById<View>(R.id.task_detail_more).setOnClickListener {
            // The only action besides editing: the task is deleted and the screen closes.
            task?.let { EventRepository.deleteTask(this, it) }
            setResult(Activity.RESULT_OK)
            finish()
        }
        requireViewById<ComposeView>(R.id.detail_compose).apply {
            setContent {
                CalendarTheme(getSkinEntry()) {
                    TaskDetailContent(state) { toggleDone() }
                }
            }
        }
        // Runs after the content is set, so the first real state replaces the placeholder.
        loadTask()
    }

    private fun loadTask() {
        // A task deleted meanwhile (or a stale link) closes the screen.
        val found = EventRepository.findTaskBySyncId(taskId) ?: run {
            finish()
            return
        }
        task = found
        // A clicked occurrence date wins over the stored due date for the shown start.
        val due = dateClick ?: found.dueDateTime
        state = DetailUiState(
            title = found.title,
            task = true,
            completed = occurrence(found).isEventDone(),
            start = DiaryBindings.formatDateWithLunar(this, due, found.allDay),
            hasDescription = found.description.isNotBlank(),
            hasAttachments = found.hasAttachments,
            group = EventRepository.getTaskGroupOrDefault(found).groupName,
            repeat = if (found.hasRepeat) getString(R.string.general_repeat) else "",
        )
    }

    /** A repeating task is shown and marked done at the occurrence it was opened at. */
    private fun occurrence(found: TaskBean): TaskBean =
        dateClick?.takeIf { found.hasRepeat }?.let { TaskBean(found).apply { dueDateTime = it } } ?: found

    private fun toggleDone() {
        task?.let {
            // The occurrence copy is passed, so for a repeating task the date that was opened is
            // toggled; loadTask then re-reads the task, so the checkbox shows what was stored.
            EventRepository.toggleDone(this, occurrence(it), true)
            setResult(Activity.RESULT_OK)
            loadTask()
        }
    }

    @Composable
    private fun TaskDetailContent(state: DetailUiState, onToggle: () -> Unit) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // A tap on the row or on the checkbox itself calls the same toggle.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { onToggle() }) {
                Checkbox(checked = state.completed, onCheckedChange = { onToggle() })
                Text(text = state.title, fontSize = 20.sp)
            }
            Text(text = state.start, modifier = Modifier.padding(top = 12.dp))
            if (state.repeat.isNotEmpty()) Text(text = state.repeat, modifier = Modifier.padding(top = 8.dp))
            Text(text = state.group, modifier = Modifier.padding(top = 8.dp))
            if (state.hasDescription) {
                // The text comes from the task field; state only carries whether there is any.
                Text(text = task?.description.orEmpty(), modifier = Modifier.padding(top = 12.dp))
            }
            task?.subTaskList?.forEach { sub ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null onCheckedChange makes the subtask boxes display-only here.
                    Checkbox(checked = sub.complete, onCheckedChange = null)
                    Text(text = sub.text.orEmpty())
                }
            }
        }
    }
}

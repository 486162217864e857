/*
 * All edits go into editState.currentTask, the task object of RepeatTaskEditor. Title and
 * description are copied into it at save, while date, time, repeat, reminders and subtasks write
 * into it at once. After each such change the matching bind method redraws its views, and
 * notifyHost calls the callback that TaskEditComposeHost registered, so its part of the screen
 * updates too. save checks the title, drops blank subtasks and hands over to completeTask. The
 * editor then reports through onSelected, which closes with RESULT_OK. The host is installed last
 * in onCreate and removed in onDestroy.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SubTaskAdapter
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.task.data.SubTask
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.RepeatTaskEditor
import com.ralrazo.aurora.helper.TaskDialogHelper
import com.ralrazo.aurora.helper.TaskEditComposeHost
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.EventRepeat
import db.ReminderCallback
import db.RepeatCallback
import db.SubTaskListener
import java.util.Calendar

/**
 * Creates or edits a task (extras of ActivityNavigator.openTaskEditor). Quick mode (extra
 * task_edit_quick) is the short sheet; dragging it up switches to the full editor. A task with a
 * due date takes a repeat from TaskDialogHelper's repeat dialog and its reminders from its reminder
 * dialog. The result
 * carries task_id and task_edit_quick.
 */
class TaskEditActivity : BaseActivity() {

    private lateinit var editState: RepeatTaskEditor
    private lateinit var host: TaskEditComposeHost
    /**
     * Null until onCreate registers the host's scheduleUpdate, so the notifyHost calls made by the
     * binds earlier in onCreate do nothing.
     */
    private var hostCallback: (() -> Unit)? = null
    /**
     * Starts as MODE_QUICK or MODE_FULL from the intent; the expand button is the only thing that
     * changes it, and only to full.
     */
    private var currentMode = MODE_FULL

    /**
     * Looked up on every access; the !! throws if the layout lacks the view.
     */
    private val titleView: EditText get() = findViewById(R.id.task_edit_title)!!
    private val descView: EditText get() = findViewById(R.id.task_edit_desc)!!
    /** The editor's subtask rows: text, done check and remove; Enter on a row adds the next one. */
    private val subtaskAdapter by lazy { SubTaskAdapter(true, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_edit)
        currentMode = if (intent.getBooleanExtra("task_edit_quick", false)) MODE_QUICK else MODE_FULL
        editState = RepeatTaskEditor(this, object : RepeatTaskEditor.OnEditCallback {
            // Any success from the editor closes with RESULT_OK, whatever code it passes; a cancel
            // leaves the editor open.
            override fun onSelected(resultCode: Int) = closeWithResult(Activity.RESULT_OK)
            override fun onCancel() = Unit
        })
        // Reported once per creation, after the mode is read from the intent.
        DataReportUtils.reportEvent(if (isQuickMode()) "task_qcreate_show" else "task_fcreate_show")

        // The listeners below capture this object itself, not a later value of
        // editState.currentTask.
        val task = editState.currentTask
        titleView.setText(task.title)
        descView.setText(task.description)
        bindSubtasks()
        bindDateTime()

        findViewById<View>(R.id.task_edit_cl_add_subtask)!!.setOnClickListener { addSubtask() }
        findViewById<View>(R.id.task_edit_date)!!.setOnClickListener { pickDate() }
        findViewById<View>(R.id.task_edit_time)!!.setOnClickListener { pickTime() }
        // The repeat dialog writes the chosen rule into the task; the row shows it.
        findViewById<View>(R.id.task_edit_repeat)!!.setOnClickListener {
            TaskDialogHelper.showRepeatDialog(this, task, object : RepeatCallback {
                // The chosen repeat is not read here; only the host is told to refresh.
                override fun onRepeatSelected(repeat: EventRepeat?) = notifyHost()
            })
        }
        // The reminder list shows the task's reminders; a tap opens the reminder dialog, whose
        // choice (and alarm switch) the task takes.
        findViewById<View>(R.id.task_edit_reminder_rv)!!.setOnClickListener {
            TaskDialogHelper.showReminderDialog(this, task, object : ReminderCallback {
                override fun onReminderSelected(reminders: EventReminders, screenLockStatus: Int) {
                    // The reminders and the alarm switch are stored before bindReminders redraws
                    // the list from the task.
                    task.reminders = reminders
                    task.setEnableScreenLock(screenLockStatus)
                    bindReminders()
                }
            })
        }
        bindReminders()
        findViewById<View>(R.id.task_edit_expand)!!.setOnClickListener {
            // After expanding, the result reports task_edit_quick as false.
            currentMode = MODE_FULL
            notifyHost()
        }
        findViewById<View>(R.id.task_edit_done_quick)!!.setOnClickListener { save() }
        findViewById<View>(R.id.event_edit_done)!!.setOnClickListener { save() }

        host = TaskEditComposeHost(this)
        host.install()
        // Registered only after install, so every later change schedules a host update.
        setHostCallback(host::scheduleUpdate)
    }

    override fun onDestroy() {
        // host is lateinit; the check avoids an exception when the activity is destroyed before
        // onCreate reached the host.
        if (::host.isInitialized) {
            host.uninstall()
            host.clearActivityCallbacks()
        }
        super.onDestroy()
    }

    internal fun getEditState(): RepeatTaskEditor = editState

    fun getCurrentMode(): Int = currentMode

    fun isQuickMode(): Boolean = currentMode == MODE_QUICK

    fun setHostCallback(callback: (() -> Unit)?) {
        hostCallback = callback
    }

    /** Closes the input method before a dialog is anchored to a row. */
    fun prepareForAction() {
        // Runs before a dialog is anchored to a row.
        hideSoftInput(currentFocus)
    }

    /** Leaves without saving. */
    fun requestClose() {
        // The result still carries the task's task_id, although nothing was saved.
        closeWithResult(Activity.RESULT_CANCELED)
    }

    private fun notifyHost() {
        hostCallback?.invoke()
    }

    private fun bindSubtasks() {
        val subtasks = editState.currentTask.subTaskList
        // The adapter is given the task's own list, which the click handlers below change in
        // place.
        subtaskAdapter.setItems(subtasks)
        // The rows write their text into the subtasks themselves.
        subtaskAdapter.setChangeListener(object : SubTaskListener {
            override fun onSubTaskChanged(subTask: SubTask) = Unit

            // Enter on a row appends a new empty subtask.
            override fun onEditDone(position: Int) = addSubtask()
        })
        subtaskAdapter.addChildClickListener(R.id.adapter_subtask_complete) { item, _, position ->
            (item as SubTask).complete = !item.complete
            subtaskAdapter.notifyItemChanged(position)
        }
        subtaskAdapter.addChildClickListener(R.id.adapter_subtask_clear) { _, _, position ->
            subtasks.removeAt(position)
            // Indices are renumbered after the removal, so each subtask's index equals its
            // position again.
            subtasks.forEachIndexed { index, subTask -> subTask.index = index }
            subtaskAdapter.setItems(subtasks)
            subtaskAdapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.task_edit_rv_subtask)!!.apply {
            layoutManager = LinearLayoutManager(this@TaskEditActivity)
            adapter = subtaskAdapter
        }
    }

    /** A new empty subtask at the end, which takes the focus. */
    private fun addSubtask() {
        val subtasks = editState.currentTask.subTaskList
        // For example, with three subtasks the new one gets index 3 and becomes the fourth row,
        // which then takes the focus.
        subtasks.add(SubTask(index = subtasks.size))
        subtaskAdapter.setItems(subtasks)
        subtaskAdapter.setFocusedPosition(subtasks.size - 1)
        subtaskAdapter.notifyItemInserted(subtasks.size - 1)
    }

    private fun bindDateTime() {
        val due = editState.currentTask.dueDateTime
        findViewById<TextView>(R.id.task_edit_date)!!.text =
            due?.let { DateFormat.getMediumDateFormat(this).format(it) } ?: getString(R.string.task_without_date)
        findViewById<TextView>(R.id.task_edit_time)!!.text =
            due?.let { DateFormat.getTimeFormat(this).format(it) } ?: ""
        notifyHost()
    }

    /** One line per reminder, as the task's due time words it, or "No reminder". */
    private fun bindReminders() {
        val task = editState.currentTask
        val due = task.dueDateTime
        val times = task.reminders?.reminderTimes.orEmpty()
        // A task with no due date shows "No reminder" even when reminders are stored, since their
        // text is worded from the due time.
        val lines = if (due == null || times.isEmpty()) listOf(getString(R.string.phrase_no_reminder))
        else times.map { EventRepository.getReminderText(this, due, it, task.allDay, isEvent = false) }
        val list = findViewById<LinearLayout>(R.id.task_edit_reminder_rv)!!
        list.removeAllViews()
        lines.forEach { line -> list.addView(TextView(this).apply { text = line }) }
        notifyHost()
    }

    /**
     * Uses the app's current zone, starting from the due time or, when there is none, from the
     * editor's startTime.
     */
    private fun dueCalendar(): Calendar = Calendar.getInstance(MainApplication.currentTimeZone).apply {
        timeInMillis = editState.currentTask.dueDateTime ?: editState.startTime
    }

    private fun pickDate() {
        val calendar = dueCalendar()
        DatePickerDialog(this, { _, year, month, day ->
            calendar.set(year, month, day)
            setDue(calendar.timeInMillis)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun pickTime() {
        val calendar = dueCalendar()
        TimePickerDialog(this, { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            setDue(calendar.timeInMillis)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show()
    }

    private fun setDue(time: Long) {
        editState.currentTask.dueDateTime = time
        // The due time is stored with the app's current zone id.
        editState.currentTask.dueDateTimeZone = MainApplication.currentTimeZone.id
        bindDateTime()
        // Reminders are rebound because their wording depends on the due time.
        bindReminders()
    }

    private fun save() {
        // A title of only spaces counts as empty.
        val title = titleView.text.toString().trim()
        // A task needs a title: the editor stays open with the title focused.
        if (title.isEmpty()) {
            titleView.requestFocus()
            return
        }
        val task = editState.currentTask
        task.title = title
        task.description = descView.text.toString()
        // Rows added empty with Enter or the add button are dropped here, before the task is
        // saved.
        task.subTaskList.removeAll { it.text.isNullOrBlank() }
        // The outcome comes back through onSelected, which closes the screen.
        editState.completeTask()
    }

    private fun closeWithResult(resultCode: Int) {
        // Both a save and a cancel report the task id and whether the screen was still in quick
        // mode.
        setResult(
            resultCode,
            Intent()
                .putExtra("task_id", editState.currentTask.taskSyncId)
                .putExtra("task_edit_quick", isQuickMode())
        )
        finish()
    }

    companion object {
        const val MODE_QUICK = 0
        const val MODE_FULL = 1
    }
}

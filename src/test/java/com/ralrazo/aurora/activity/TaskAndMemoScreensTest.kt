/*
 * Drives the task and memo editors in Robolectric against a test database that is opened before
 * each test and closed after it, and reads each saved item back by the sync id the editor puts in
 * its result intent. Most tests build an activity from the intent the app's navigation would send,
 * type into its views, click done, then check the stored TaskBean or memo. Dialogs are reached
 * through ShadowDialog's latest dialog, RecyclerView rows are measured and laid out by hand before
 * they are looked up, and Compose rows are clicked by invoking their OnClick semantics action.
 * Changed preferences and created tasks are restored or deleted in finally blocks.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AllTasksAdapter
import app.adapter.TaskItem
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A task written in the task editor, done, in the completed list; its subtasks; a weekly
 * task written in the editor on the next week's day; its reminders picked in the editor (a preset and a
 * custom time); a memo written in the memo editor and opened
 * again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TaskAndMemoScreensTest {

    @Before
    fun setUp() {
        // Every test reads and writes tasks and memos through the database this opens.
        TestDatabase.open()
    }

    @After
    fun tearDown() {
        // Runs before TestDatabase.close, so whatever AppStart started is closed while the
        // database is still open.
        com.ralrazo.aurora.AppStart.closeAll()
        TestDatabase.close()
    }

    @Test
    fun taskSavedInTheEditorAndDoneShowsInCompletedTasks() {
        val app = RuntimeEnvironment.getApplication()
        // The extras of ActivityNavigator.openTaskEditor for a new task in quick mode.
        val intent = Intent(app, TaskEditActivity::class.java)
            .putExtra("task_edit_quick", true)
        // setup() runs create, start and resume, so the editor's views are ready to be typed into.
        val editor = Robolectric.buildActivity(TaskEditActivity::class.java, intent).setup().get()
        editor.findViewById<EditText>(R.id.task_edit_title).setText("Buy stamps")
        // The quick done button saves at once: the lines below read the result and the stored task
        // without running the looper.
        editor.findViewById<android.view.View>(R.id.task_edit_done_quick).performClick()

        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // task_id carries the new task's sync id; findTaskBySyncId gives null when no task has it,
        // which assertNotNull catches.
        val taskId = shadowOf(editor).resultIntent.getStringExtra("task_id")
        val task = EventReminderHelper.findTaskBySyncId(taskId)
        assertNotNull(task)
        assertEquals("Buy stamps", task!!.title)

        // The check box of a task row: EventRepository.toggleDone, as the task lists call it.
        EventReminderHelper.toggleDone(app, task, true)

        // The completed list is built after the toggle, so it loads the task as already done.
        val completed = Robolectric.buildActivity(CompletedTasksActivity::class.java,
            Intent(app, CompletedTasksActivity::class.java)).setup().get()
        val adapter = completed.findViewById<RecyclerView>(R.id.completed_tasks_list).adapter as AllTasksAdapter
        // Entries of other types in dataList are filtered out, and the list must hold exactly this
        // one task.
        val titles = adapter.dataList.filterIsInstance<TaskItem>().map { it.task.title }
        assertEquals(listOf("Buy stamps"), titles)

        // Deleted from its long-press menu, the task leaves the list at once.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The looper is run first so posted work is done before the view holder at position 0 is
        // asked for; the !! fails the test if none is bound.
        completed.findViewById<RecyclerView>(R.id.completed_tasks_list).findViewHolderForAdapterPosition(0)!!
            .itemView.performLongClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The long press shows a popup window, and its delete view is taken from the shadow
        // application's latest popup.
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.tv_delete).performClick()
        // This reads the same adapter instance taken earlier, so the delete must change its
        // dataList in place for the check to pass.
        assertTrue(adapter.dataList.none { it is TaskItem })
    }

    @Test
    fun newTaskTakesTheDefaultDueTimeAndAllDayTaskReminder() {
        val app = RuntimeEnvironment.getApplication()
        // Settings: a new task's due time all day; all-day tasks reminded a day before (at 9:00),
        // all-day events not at all.
        com.ralrazo.aurora.utils.SharedPrefUtils.setDefaultDueTimeMinutes(-2)
        // With these three settings written before the editor is built, the new task takes its
        // reminder from the all-day task setting.
        com.ralrazo.aurora.utils.SharedPrefUtils.setDefaultAllDayTaskReminder(101)
        com.ralrazo.aurora.utils.SharedPrefUtils.setDefaultAllDayEventReminder(-1)
        try {
            val editor = Robolectric.buildActivity(TaskEditActivity::class.java,
                Intent(app, TaskEditActivity::class.java).putExtra("task_edit_quick", true)).setup().get()
            editor.findViewById<EditText>(R.id.task_edit_title).setText("Renew passport")
            editor.findViewById<android.view.View>(R.id.task_edit_done_quick).performClick()
            val task = EventReminderHelper.findTaskBySyncId(shadowOf(editor).resultIntent.getStringExtra("task_id"))!!
            // The -2 due time setting gives an all-day task.
            assertTrue(task.allDay)
            // 15 × 3,600,000 ms is 15 hours: 9:00 on the day before lies 15 hours before the start
            // of the task's day, so the stored reminder is an offset counted back from that start.
            assertEquals(listOf(15 * 3_600_000L), task.reminders!!.reminderTimes)
            // The task alarm default (Settings > create options) is off.
            assertEquals(0, task.enableScreenLock)
        } finally {
            // Written back in finally, so later tests see these values and not this test's, even
            // if an assertion failed.
            com.ralrazo.aurora.utils.SharedPrefUtils.setDefaultDueTimeMinutes(-1)
            com.ralrazo.aurora.utils.SharedPrefUtils.setDefaultAllDayTaskReminder(100)
            com.ralrazo.aurora.utils.SharedPrefUtils.setDefaultAllDayEventReminder(100)
        }
    }

    @Test
    fun subtasksWrittenInTheEditorAreSavedWithTheTask() {
        val app = RuntimeEnvironment.getApplication()
        // visible() attaches the window, so the subtask list can be measured and laid out below.
        val editor = Robolectric.buildActivity(TaskEditActivity::class.java,
            Intent(app, TaskEditActivity::class.java).putExtra("task_edit_quick", true)).setup().visible().get()
        editor.findViewById<EditText>(R.id.task_edit_title).setText("Post the parcel")
        val rows = editor.findViewById<RecyclerView>(R.id.task_edit_rv_subtask)
        // Measures the list at 1080 wide with no height limit, so every subtask row is laid out,
        // then returns the row at this position; it is called again after each change because a
        // new row only gets a view after a new layout pass.
        fun row(position: Int): android.view.View {
            rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED))
            rows.layout(0, 0, 1080, rows.measuredHeight)
            return rows.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // The add row gives a subtask row; Enter (done) on it gives the next one.
        editor.findViewById<android.view.View>(R.id.task_edit_cl_add_subtask).performClick()
        row(0).findViewById<EditText>(R.id.adapter_subtask_txt).apply {
            setText("Buy tape")
            // The done action on the first row's text field adds the second row, which row(1)
            // finds next.
            onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        }
        row(1).findViewById<EditText>(R.id.adapter_subtask_txt).setText("Weigh it")
        // Only the first subtask is marked complete, so the saved pair for the second must stay
        // false.
        row(0).findViewById<android.view.View>(R.id.adapter_subtask_complete).performClick()
        editor.findViewById<android.view.View>(R.id.task_edit_done_quick).performClick()

        val task = EventReminderHelper.findTaskBySyncId(shadowOf(editor).resultIntent.getStringExtra("task_id"))!!
        // Compared as text and complete pairs in list order, so a swapped order or a lost
        // completion both fail.
        assertEquals(listOf("Buy tape" to true, "Weigh it" to false), task.subTaskList.map { it.text to it.complete })
    }

    @Test
    fun weeklyTaskSavedInTheEditorShowsOnTheNextWeeksDay() {
        val app = RuntimeEnvironment.getApplication()
        com.ralrazo.aurora.ComposeFrames.resume()
        val looper = shadowOf(android.os.Looper.getMainLooper())
        // ActivityNavigator.openTaskEditor for a new task in the full editor.
        val editor = Robolectric.buildActivity(TaskEditActivity::class.java, Intent(app, TaskEditActivity::class.java)).setup().visible().get()
        // The looper is run so the Compose content of the full editor exists before its semantics
        // nodes are searched.
        looper.idle()
        editor.findViewById<EditText>(R.id.task_edit_title).setText("Sweep the yard Wk7")
        // The repeat row says there is none yet; a tap opens the repeat dialog.
        com.ralrazo.aurora.nodes(editor.window.decorView)
            .firstNotNullOf { com.ralrazo.aurora.clickableWith(it, app.getString(R.string.general_none)) }
            .config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!.invoke()
        // Runs the click's posted work so the repeat dialog is the latest dialog when it is read.
        looper.idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.repeat_weekly).performClick()
        dialog.findViewById<android.view.View>(R.id.dialog_confirm).performClick()
        looper.idle()
        // The full editor saves through event_edit_done and not through the quick editor's done
        // button.
        editor.findViewById<android.view.View>(R.id.event_edit_done).performClick()

        val task = EventReminderHelper.findTaskBySyncId(shadowOf(editor).resultIntent.getStringExtra("task_id"))!!
        assertEquals(com.ralrazo.aurora.database.event.model.EventRepeat.TYPE_WEEKLY, task.repeat!!.repeatType)
        // Turns a time in milliseconds into its day code through EventDataCenter.Today and lists
        // the sync ids of the tasks getDayEvents returns for that day.
        fun tasksOn(millis: Long) = com.ralrazo.aurora.database.event.EventRepository
            .getDayEvents(com.ralrazo.aurora.database.EventDataCenter.Today(millis).dayCode, true)
            .filterIsInstance<com.ralrazo.aurora.database.task.data.TaskBean>().map { it.taskSyncId }
        try {
            val due = task.dueDateTime!!
            // due + 7 × 86,400,000 ms is the same hour seven days later, where a weekly task must
            // be listed; due + 86,400,000 ms is the next day, where it must not be.
            assertTrue(task.taskSyncId in tasksOn(due + 7 * 86_400_000L))
            assertTrue(task.taskSyncId !in tasksOn(due + 86_400_000L))
        } finally {
            // The task lists outlive the test; a repeating task would show on every later test's days.
            com.ralrazo.aurora.database.event.EventRepository.deleteTask(app, task)
        }
    }

    /** The row of a list (the reminder dialog's, a wheel) whose text view shows this text, scrolled to and laid out as on a phone. */
    private fun rowWithText(list: RecyclerView, height: Int, textId: Int, text: String): android.view.View {
        // Scrolls to each position in turn and lays the list out at 1080 wide and at most height
        // tall, because only rows in view have child views to search.
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<android.widget.TextView>(textId)?.text?.toString() == text }?.let { return it }
        }
        // Reached only when no position shows the text, so a missing row fails the way an
        // assertion does.
        throw AssertionError("no row shows $text")
    }

    /** A new task in the full editor, titled, its reminder list tapped: TaskDialogHelper's reminder dialog. */
    private fun taskReminderDialog(title: String): Pair<TaskEditActivity, android.app.Dialog> {
        val app = RuntimeEnvironment.getApplication()
        com.ralrazo.aurora.ComposeFrames.resume()
        val editor = Robolectric.buildActivity(TaskEditActivity::class.java, Intent(app, TaskEditActivity::class.java)).setup().visible().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        editor.findViewById<EditText>(R.id.task_edit_title).setText(title)
        // The click on the reminder list opens the reminder dialog; the looper is then run so it
        // is shown before being read.
        editor.findViewById<android.view.View>(R.id.task_edit_reminder_rv).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The title check makes sure the latest dialog is the reminder dialog and not some other
        // one.
        assertEquals(app.getString(R.string.dialog_reminder_title), dialog.findViewById<android.widget.TextView>(R.id.dialog_title).text.toString())
        return editor to dialog
    }

    @Test
    fun reminderPickedInTheTaskEditorIsSavedWithTheTask() {
        val app = RuntimeEnvironment.getApplication()
        val (editor, dialog) = taskReminderDialog("Call the plumber Rm3")
        // A new task is reminded at its due time (the default); half an hour before is added.
        rowWithText(dialog.findViewById(R.id.dialog_recyclerview), 1920, R.id.dialog_item_title,
            com.ralrazo.aurora.dialog.DialogTimeFormatter.formatOffset(app, 30)).performClick()
        // Confirming writes the choice back to the editor's reminder list, which is then read as
        // text.
        dialog.findViewById<android.view.View>(R.id.dialog_confirm).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val listed = com.ralrazo.aurora.ViewDump.texts(editor.findViewById(R.id.task_edit_reminder_rv))
        // The expected label is built by getReminderText from the same 1,800,000 ms offset, so the
        // check does not depend on the wording of the string resources.
        assertTrue(listed.contains(com.ralrazo.aurora.database.event.EventRepository.getReminderText(app, 0L, 1_800_000L, false, isEvent = false)))
        editor.findViewById<android.view.View>(R.id.event_edit_done).performClick()

        val task = EventReminderHelper.findTaskBySyncId(shadowOf(editor).resultIntent.getStringExtra("task_id"))!!
        // 0 is the at-due-time reminder a new task starts with, and 1,800,000 ms = 30 × 60,000 ms
        // is the added half hour, in that order.
        assertEquals(listOf(0L, 1_800_000L), task.reminders!!.reminderTimes)
    }

    @Test
    fun customReminderTimeIsSavedWithTheTask() {
        val app = RuntimeEnvironment.getApplication()
        val (editor, dialog) = taskReminderDialog("Defrost the freezer Rm4")
        // Customize opens the custom time dialog: 2 on the number wheel, hours on the unit wheel.
        rowWithText(dialog.findViewById(R.id.dialog_recyclerview), 1920, R.id.dialog_item_title,
            app.getString(R.string.general_customize)).performClick()
        // The looper is run so the custom time dialog is the latest dialog, replacing the reminder
        // dialog held in dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val custom = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.reminder_time_custom), custom.findViewById<android.widget.TextView>(R.id.dialog_title).text.toString())
        // The wheels are laid out at most 450 tall, so only some rows are attached at each scroll
        // position.
        rowWithText(custom.findViewById(R.id.dialog_rv_number), 450, R.id.wheel_item_text, "2").performClick()
        // The unit wheel's item is matched against the hours string lowercased with Locale.ROOT,
        // so the match does not depend on the default locale's case rules.
        rowWithText(custom.findViewById(R.id.dialog_rv_time), 450, R.id.wheel_item_text,
            app.getString(R.string.general_hours).lowercase(java.util.Locale.ROOT)).performClick()
        // The custom dialog is confirmed first, then the reminder dialog behind it; the outer
        // confirm is what hands the list back to the editor.
        custom.findViewById<android.view.View>(R.id.dialog_confirm).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        dialog.findViewById<android.view.View>(R.id.dialog_confirm).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        editor.findViewById<android.view.View>(R.id.event_edit_done).performClick()

        val task = EventReminderHelper.findTaskBySyncId(shadowOf(editor).resultIntent.getStringExtra("task_id"))!!
        // 7,200,000 ms = 2 × 3,600,000 ms, the two hours picked on the wheels, added after the
        // default 0.
        assertEquals(listOf(0L, 7_200_000L), task.reminders!!.reminderTimes)
    }

    @Test
    fun repeatingTaskIsDoneAtTheOccurrenceOpenedInItsDetail() {
        val app = RuntimeEnvironment.getApplication()
        com.ralrazo.aurora.ComposeFrames.resume()
        val first = java.util.Calendar.getInstance().apply { set(2026, 2, 2, 9, 0, 0) }.timeInMillis
        // The task repeats daily from the first time, and its due time zone is the default zone of
        // the test's JVM.
        val task = com.ralrazo.aurora.database.task.TaskManagerApp.addTask(
            com.ralrazo.aurora.database.task.data.TaskBean("", System.currentTimeMillis(), first, title = "Water ferns").apply {
                dueDateTimeZone = java.util.TimeZone.getDefault().id
                repeat = com.ralrazo.aurora.database.event.model.EventRepeat().apply {
                    repeatType = com.ralrazo.aurora.database.event.model.EventRepeat.TYPE_DAILY
                }
            }, null)
        // The third day's row opens the detail (ActivityNavigator.openTaskDetail) and its check is tapped.
        val third = first + 2 * 86_400_000L
        // task_date_click gives the third day's occurrence, so the detail page shows that day and
        // not the first one.
        val detail = Robolectric.buildActivity(TaskDetailActivity::class.java, Intent(app, TaskDetailActivity::class.java)
            .putExtra("task_id", task.taskSyncId).putExtra("task_date_click", third)).setup().visible().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The task is in the app's own list, named as the drawer's task filter calls it.
        assertTrue(com.ralrazo.aurora.ViewDump.texts(detail.window.decorView).contains(app.getString(R.string.general_tasks)))
        // The test relies on the completion check being the first node with an OnClick action in
        // the detail's semantics tree.
        com.ralrazo.aurora.nodes(detail.window.decorView)
            .first { it.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick) }
            .config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!.invoke()

        // The task is read again from storage, so the checks below see what the click saved.
        val stored = EventReminderHelper.findTaskBySyncId(task.taskSyncId)!!
        try {
            // A copy moved to the third day's due time counts as done, while the stored task at
            // its first time does not, so completion is kept per occurrence.
            assertTrue(com.ralrazo.aurora.database.task.data.TaskBean(stored).apply { dueDateTime = third }.isEventDone())
            assertTrue(!stored.isEventDone())
        } finally {
            // The task lists outlive the test; a repeating task would show on every later test's days.
            com.ralrazo.aurora.database.event.EventRepository.deleteTask(app, stored)
        }
    }

    @Test
    fun tasksTabNamesItsMoreOptionsAndTheAllViewOpensTheCompletedList() {
        val app = RuntimeEnvironment.getApplication()
        val task = com.ralrazo.aurora.database.task.TaskManagerApp.addTask(
            com.ralrazo.aurora.database.task.data.TaskBean("", System.currentTimeMillis(), title = "Oil the hinges"), null)
        val second = com.ralrazo.aurora.database.task.TaskManagerApp.addTask(
            com.ralrazo.aurora.database.task.data.TaskBean("", System.currentTimeMillis(), title = "Sand the door"), null)
        // With the welcome flow marked finished, the launch intent brings up MainActivity, which
        // the cast needs.
        com.ralrazo.aurora.utils.SharedPrefUtils.setWelcomeFinished(true)
        val main = com.ralrazo.aurora.AppStart.start(com.ralrazo.aurora.AppStart.launchIntent(null)).activity as MainActivity
        // Tab index 1 is taken as the tasks tab; the looper is then run so its fragment has a
        // view.
        main.switchTab(1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val tab = main.getCurrentTabFragment().requireView()
        tab.findViewById<android.view.View>(R.id.toolbar_more).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow
        assertEquals(app.getString(R.string.task_sort_title), popup.contentView.findViewById<android.widget.TextView>(R.id.tv_sort).text.toString())
        // The popup is dismissed so the next popup read is not this one.
        popup.dismiss()
        try {
            // The view picker's All shows the pending tasks and, below them, the way to the completed list.
            tab.findViewById<android.view.View>(R.id.toolbar_task_view_switch).performClick()
            tab.findViewById<android.view.View>(R.id.task_view_all).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val list = tab.findViewById<RecyclerView>(R.id.all_tasks_list)
            // Two task rows fit on the first screen: each row is one line of the list, not a stack of its views
            // (tasks earlier tests left may be listed above them, so each row is measured on its own).
            val adapter = list.adapter as AllTasksAdapter
            for (title in listOf("Oil the hinges", "Sand the door")) {
                // indexOfFirst picks this title's row wherever it sits, above or below tasks left
                // by other tests.
                val position = adapter.dataList.indexOfFirst { it is TaskItem && it.task.title == title }
                // A separate view holder is created and bound for the row, so its height is
                // measured on its own and not as part of the list's layout.
                val row = adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
                row.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.width, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED))
                // Two rows of this height must fit within the list's laid out height.
                assertTrue(row.measuredHeight * 2 <= list.height)
            }
            // Measured with no height limit, so every item up to the last, the footer, gets a view
            // holder.
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED))
            list.layout(0, 0, 1080, list.measuredHeight)
            val footer = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView
            val link = footer.findViewById<android.widget.TextView>(R.id.all_tasks_completed)
            assertEquals(app.getString(R.string.all_tasks_view_completed), link.text.toString())
            link.performClick()
            // The footer's link starts CompletedTasksActivity, which is read from the shadow
            // application's started intents.
            assertEquals(CompletedTasksActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            // Task view mode 0 is written back so later tests do not open the tasks tab in the All
            // view.
            com.ralrazo.aurora.utils.SharedPrefUtils.setTaskViewMode(0)
            com.ralrazo.aurora.database.event.EventRepository.deleteTask(app, task)
            com.ralrazo.aurora.database.event.EventRepository.deleteTask(app, second)
        }
    }

    @Test
    fun memoWrittenInTheEditorOpensAgainAsWritten() {
        val app = RuntimeEnvironment.getApplication()
        // ActivityNavigator.openMemoEditor for a new memo.
        val intent = Intent(app, MemoEditorActivity::class.java).putExtra("calendar_desc", "")
        // A new memo comes from an empty calendar_desc extra and no memo_sync_id.
        val editor = Robolectric.buildActivity(MemoEditorActivity::class.java, intent).setup().get()
        // editorLayer holds the title widget and the content widgets that are typed into below.
        val layer = editor.findViewById<com.ralrazo.aurora.view.EditorContainer>(R.id.memo_editor_container).editorLayer
        layer.titleWidget!!.editText.setText("Trip")
        layer.firstContentWidget!!.editText.setText("Pack the tent")
        editor.findViewById<android.view.View>(R.id.memo_editor_done).performClick()

        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val syncId = shadowOf(editor).resultIntent.getStringExtra("memo_sync_id")
        // single fails if no memo or more than one memo has this sync id.
        val saved = MemoManager.getMemoList(false).single { it.memoSyncId == syncId }
        assertEquals("Trip", saved.title)
        // The typed text must be saved as exactly one text block of the body.
        assertEquals("Pack the tent", (saved.bodyList!!.single() as DiaryBodyText).content)

        // Built from memo_sync_id, so the editor loads the stored memo rather than starting a new
        // one.
        val reopened = Robolectric.buildActivity(MemoEditorActivity::class.java,
            Intent(app, MemoEditorActivity::class.java).putExtra("memo_sync_id", syncId)).setup().get()
        val layer2 = reopened.findViewById<com.ralrazo.aurora.view.EditorContainer>(R.id.memo_editor_container).editorLayer
        assertEquals("Trip", layer2.titleWidget!!.text)
        assertEquals("Pack the tent", layer2.firstContentWidget!!.text)
    }
}

/*
 * Runs the task tab under Robolectric on a 400 by 4000 dp screen, so the all-tasks list lays its
 * rows out together and they can be found and touched without scrolling. setUp opens a test
 * database, marks the welcome as done and saves the stored view mode before choosing the all-tasks
 * view; tearDown closes the activities, restores that mode and the list options the tests change,
 * clears the saved task order and closes the database. Tasks are made through the quick task
 * editor or TaskManagerApp, the tab is opened by a deep link through AppStart, and touches go to
 * the activity as MotionEvents with the main looper advanced between them.
 */
package com.ralrazo.aurora.database.taskorder

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AllTasksAdapter
import app.adapter.TaskItem
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.TestDatabase
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.TaskEditActivity
import com.ralrazo.aurora.fragment.TaskEventsFragment
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The task tab's view switch between the date view and all tasks; a task dragged to another
 * place in the all-tasks list keeps that place when the list is shown again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w400dp-h4000dp")
class TaskOrderTest {
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The shared Order prefix keeps these apart from any other task, and ownTitles keeps only
     * these.
     */
    private val titles = listOf("Order walk dog", "Order water plants", "Order post letter")
    /**
     * The view mode stored before the test, restored in tearDown.
     */
    private var viewMode = 0

    @Before
    fun setUp() {
        TestDatabase.open()
        SharedPrefUtils.setWelcomeFinished(true)
        viewMode = SharedPrefUtils.getTaskViewMode()
        // The task tab's all-tasks view, as its view switch leaves it.
        SharedPrefUtils.setTaskViewMode(1)
    }

    @After
    fun tearDown() {
        AppStart.closeAll()
        SharedPrefUtils.setTaskViewMode(viewMode)
        SharedPrefUtils.setAllTasksManualSort(false)
        SharedPrefUtils.setShowSubtasksInList(true)
        // Clearing the saved order means a later test starts from the default list order.
        AllTaskOrderRepository.clear()
        TestDatabase.close()
    }

    /**
     * Advances the main looper's clock by ms and runs what was posted for that span, such as a
     * pending long press or an animation step.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A task written in the task editor (ActivityNavigator.openTaskEditor, quick mode). */
    private fun createTask(title: String) {
        val editor = Robolectric.buildActivity(TaskEditActivity::class.java,
            Intent(app, TaskEditActivity::class.java).putExtra("task_edit_quick", true)).setup().get()
        editor.findViewById<EditText>(R.id.task_edit_title).setText(title)
        editor.findViewById<View>(R.id.task_edit_done_quick).performClick()
        // isFinishing shows that Done was accepted and the editor closed.
        assertTrue(editor.isFinishing)
    }

    private fun openTaskList(): Pair<MainActivity, RecyclerView> {
        // The deep link opens the app on the task tab; 500 ms of looper time lets the tab and its
        // list lay out before they are read.
        val main = AppStart.start(AppStart.launchIntent("calendarpage://splash/task_tab")).activity as MainActivity
        idle(500)
        val fragment = main.getCurrentTabFragment() as TaskEventsFragment
        return main to fragment.requireView().findViewById(R.id.all_tasks_list)
    }

    /**
     * Only TaskItem entries with one of this test's titles, in adapter order, so headers and other
     * tasks don't affect the comparisons.
     */
    private fun ownTitles(list: RecyclerView): List<String> =
        (list.adapter as AllTasksAdapter).dataList.filterIsInstance<TaskItem>()
            .map { it.task.title.orEmpty() }.filter { it in titles }

    /** The window point at the middle of the row of [title]. */
    private fun rowPoint(list: RecyclerView, title: String): Pair<Float, Float> {
        // The row's adapter position; findViewHolderForAdapterPosition finds it only while the row
        // is laid out, which the tall screen makes sure of.
        val position = (list.adapter as AllTasksAdapter).dataList
            .indexOfFirst { it is TaskItem && it.task.title == title }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val at = IntArray(2)
        row.getLocationInWindow(at)
        // x is 60% across the row and y is half its height, in window coordinates, as
        // dispatchTouchEvent on the activity expects.
        return (at[0] + row.width * 0.6f) to (at[1] + row.height / 2f)
    }

    private fun touch(activity: Activity, action: Int, x: Float, y: Float, downTime: Long) {
        // Every event of one gesture carries the same downTime, which ties DOWN, the MOVEs and UP
        // together; the meta state is 0.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        activity.dispatchTouchEvent(event)
        event.recycle()
    }

    @Test
    fun theViewSwitchPicksTheAllTasksViewAndTheDateView() {
        // The date view is chosen before the tab opens, so the first pick below switches away from
        // it.
        SharedPrefUtils.setTaskViewMode(0)
        val (main, _) = openTaskList()
        val tab = (main.getCurrentTabFragment() as TaskEventsFragment).requireView()
        // The switch, the add button and the day's list are on the tab, not drawn as nothing.
        for (id in listOf(R.id.toolbar_task_view_switch, R.id.events_add, R.id.events_viewpager2)) {
            val view = tab.findViewById<View>(id)
            // Each view must be showing, have a size and end within the tab's height.
            assertTrue(view.isShown && view.width > 0 && view.height > 0 && view.bottom <= tab.height)
        }
        // Opens the picker with the switch, checks its shadow shows, taps a row and checks the
        // picker has closed, with 100 ms after each tap.
        fun pick(row: Int) {
            tab.findViewById<View>(R.id.toolbar_task_view_switch).performClick()
            idle(100)
            assertTrue(tab.findViewById<View>(R.id.task_view_picker_shadow).isShown)
            tab.findViewById<View>(row).performClick()
            idle(100)
            assertTrue(!tab.findViewById<View>(R.id.task_view_picker_shadow).isShown)
        }
        pick(R.id.task_view_all)
        assertEquals(1, SharedPrefUtils.getTaskViewMode())
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.cl_all_view).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.cl_date_view).visibility)
        pick(R.id.task_view_date)
        assertEquals(0, SharedPrefUtils.getTaskViewMode())
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.cl_date_view).visibility)
    }

    @Test
    fun movedTaskKeepsItsPlace() {
        titles.forEach { createTask(it) }
        val (main, list) = openTaskList()
        val before = ownTitles(list)
        assertEquals(titles.toSet(), before.toSet())

        // Long press on the first of the three, then drag it below the last. (Dragging it past
        // the list's edge would start the edge scroll, which never settles under Robolectric.)
        val moved = before.first()
        val (x, fromY) = rowPoint(list, moved)
        val rowHeight = list.findViewHolderForAdapterPosition(0)!!.itemView.height
        // A quarter of a row below the middle of the last row: past it, but still inside the list.
        val toY = rowPoint(list, before.last()).second + rowHeight / 4f
        val down = SystemClock.uptimeMillis()
        touch(main, MotionEvent.ACTION_DOWN, x, fromY, down)
        // Holding still for 700 ms of looper time makes the press a long press, which starts the
        // drag.
        idle(700)
        var y = fromY
        while (y < toY) {
            // Steps of a sixteenth of a row with 20 ms between them give a steady drag rather than
            // one jump.
            y += rowHeight / 16f
            touch(main, MotionEvent.ACTION_MOVE, x, y, down)
            idle(20)
        }
        touch(main, MotionEvent.ACTION_UP, x, y, down)
        idle(1000)
        // The first title moved to the end, so [A, B, C] becomes [B, C, A].
        val after = before.drop(1) + moved
        assertEquals(after, ownTitles(list))

        // Shown again, the list keeps the moved order.
        AppStart.closeAll()
        // A newly opened tab has to show the moved order, not the default one.
        assertEquals(after, ownTitles(openTaskList().second))
    }

    @Test
    fun longPressMenuOffersCopyForATask() {
        createTask(titles[0])
        val (main, list) = openTaskList()
        // A long press released where it began opens the row's menu.
        val (x, y) = rowPoint(list, titles[0])
        val down = SystemClock.uptimeMillis()
        touch(main, MotionEvent.ACTION_DOWN, x, y, down)
        idle(700)
        // Released at the same point after the same 700 ms hold, with no move in between.
        touch(main, MotionEvent.ACTION_UP, x, y, down)
        idle(100)
        val menu = shadowOf(app).latestPopupWindow.contentView
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.tv_copy).visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.tv_share_text).visibility)
    }

    @Test
    fun subtasksTurnedOffInTheViewOptionsLeaveTheList() {
        // A task with one subtask, added directly instead of through the editor.
        com.ralrazo.aurora.database.task.TaskManagerApp.addTask(com.ralrazo.aurora.database.task.data.TaskBean(
            "", System.currentTimeMillis(), title = "Water the fern",
            subTaskList = arrayListOf(com.ralrazo.aurora.database.task.data.SubTask(text = "Fill the can"))), null)
        val (main, list) = openTaskList()
        // The row is looked up again on each call, because the list can rebind once the option
        // changes.
        fun subtasksShown() = list.findViewHolderForAdapterPosition((list.adapter as AllTasksAdapter).dataList
            .indexOfFirst { it is TaskItem && it.task.title == "Water the fern" })!!.itemView
            .findViewById<View>(R.id.subtask_layout).visibility == View.VISIBLE
        assertTrue(subtasksShown())
        // The tab's view options: "show subtasks" switched off by a tap.
        (main.getCurrentTabFragment() as TaskEventsFragment).requireView().findViewById<View>(R.id.toolbar_more).performClick()
        idle(100)
        val switch = shadowOf(app).latestPopupWindow.contentView
            .findViewById<android.widget.CompoundButton>(R.id.switch_show_subtasks)
        // Pressed is set before the check changes, as a tap would leave it.
        switch.isPressed = true
        switch.isChecked = false
        idle(100)
        assertTrue(!subtasksShown())
    }
}

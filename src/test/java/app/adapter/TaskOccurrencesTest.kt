/*
 * Builds TaskItem rows from TaskBeans that set only a creation time, a due time and a title. It
 * then checks TaskOccurrences.sortRows under two sort codes: 3 orders by title and 0 is the
 * default order.
 */
package app.adapter

import com.ralrazo.aurora.database.task.data.TaskBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The all-tasks list: sorting by title, and the default order that puts dated tasks first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TaskOccurrencesTest {

    private fun task(title: String, createTime: Long, due: Long?) =
        TaskItem(TaskBean("local", createTime, dueDateTime = due, title = title))

    @Test
    fun titleSortIgnoresCase() {
        val rows = listOf(task("b", 1, null), task("A", 2, null), task("c", 3, null))
        assertEquals(listOf("A", "b", "c"), TaskOccurrences.sortRows(rows, 3).map { it.task.title })
    }

    @Test
    fun defaultSortPutsDatedTasksFirstByDueThenCreation() {
        val rows = listOf(
            task("undated", 1, null),
            task("later", 2, 2_000L),
            task("sooner", 4, 1_000L),
            task("sooner too", 3, 1_000L),
        )
        // Both 1_000L tasks come before the 2_000L one, and between them creation time 3 precedes
        // 4. The task with a null due time comes last.
        assertEquals(
            listOf("sooner too", "sooner", "later", "undated"),
            TaskOccurrences.sortRows(rows, 0).map { it.task.title },
        )
    }
}

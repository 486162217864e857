package app.adapter

import com.ralrazo.aurora.database.task.data.TaskBean
import app.dateorder.SyncKeyFactory

/**
 * The defaults come from the task. orderKey is derived from taskSyncId and occurrenceTime from
 * dueDateTime.
 */
data class TaskItem(
    val task: TaskBean,
    val orderKey: String = SyncKeyFactory.taskKey(task.taskSyncId),
    val occurrenceTime: Long? = task.dueDateTime,
    val completionTime: Long? = null,
    val isDraggable: Boolean = true,
)

package db

import com.ralrazo.aurora.database.task.data.SubTask

/**
 * Told when the text of a subtask row changes and when editing of the row at position ends.
 */
interface SubTaskListener {
    fun onSubTaskChanged(subTask: SubTask)

    fun onEditDone(position: Int)
}

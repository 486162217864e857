package app.database.task;

import com.ralrazo.aurora.database.task.data.TaskBean;

import java.util.List;

public interface TaskDao {

    // Replaces an existing row with the same key.
    long insertTask(TaskBean taskBean);

    /**
     * Uses the same replace-on-conflict rule as insertTask and returns one row id per input task.
     */
    List<Long> insertTasks(List<TaskBean> tasks);

    // Aborts on a key conflict.
    long insertOrAbortTask(TaskBean taskBean);

    /**
     * Returns every row, including rows whose delete flag is set.
     */
    List<TaskBean> getAllTasks();
}

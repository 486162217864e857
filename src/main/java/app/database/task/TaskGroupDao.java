package app.database.task;

import com.ralrazo.aurora.database.task.data.TaskGroup;

import java.util.List;

public interface TaskGroupDao {

    // Replaces an existing row with the same key.
    long insertTaskGroup(TaskGroup taskGroup);

    /**
     * Uses the same replace rule as insertTaskGroup and runs in one transaction; returns one row
     * id per group.
     */
    List<Long> insertTaskGroups(List<TaskGroup> taskGroups);

    /**
     * Returns every row, including rows whose delete flag is set.
     */
    List<TaskGroup> getAllTaskGroups();
}

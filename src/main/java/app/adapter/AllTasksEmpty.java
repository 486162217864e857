package app.adapter;

/**
 * Empty task state that records whether completed tasks exist.
 */
public final class AllTasksEmpty {
    public final boolean hasCompletedTasks;

    public AllTasksEmpty(boolean hasCompletedTasks) {
        this.hasCompletedTasks = hasCompletedTasks;
    }

    public final boolean getHasCompletedTasks() {
        return hasCompletedTasks;
    }

    /**
     * Two instances are equal when they agree on hasCompletedTasks, so there are only two distinct
     * values.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AllTasksEmpty)) return false;
        AllTasksEmpty other = (AllTasksEmpty) obj;
        return hasCompletedTasks == other.hasCompletedTasks;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: same flag, same hash.
        return Boolean.hashCode(hasCompletedTasks);
    }

    @Override
    public String toString() {
        return "AllTasksEmpty(hasCompletedTasks=" + hasCompletedTasks + ")";
    }
}

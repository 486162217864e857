package com.ralrazo.aurora.helper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs one TaskHandle on its own single-thread scheduler with a fixed delay between runs; each
 * start replaces the previous schedule.
 */
public class PeriodicRunner {

    public long intervalMillis;
    public ScheduledExecutorService executor;
    public TaskHandle task;

    public PeriodicRunner(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void start(TaskHandle task) {
        // Stopping first disables the old handle and shuts its executor down, so two schedules
        // never run at once.
        stop();
        this.task = task;
        executor = Executors.newSingleThreadScheduledExecutor();
        if (executor != null) {
            // The first run waits one full interval; later runs wait that long after the previous
            // run ends, so a slow run pushes later ones back rather than overlapping.
            executor.scheduleWithFixedDelay(new WeakTaskRunnable(task),
                    intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        try {
            if (task != null) {
                // Disabling the handle makes a run that is already queued skip its body even if
                // shutdownNow does not reach it in time.
                task.setEnabled(false);
            }
            if (executor != null) {
                executor.shutdownNow();
            }
            executor = null;
        } catch (Exception e) {
            /* 阻止奔溃 */
        }
    }

    /**
     * Holds the handle only weakly, so the scheduled job alone does not keep the handle alive;
     * once it is collected, each run does nothing.
     */
    public static class WeakTaskRunnable implements Runnable {
        public WeakReference<TaskHandle> taskRef;

        public WeakTaskRunnable(TaskHandle task) {
            this.taskRef = new WeakReference<TaskHandle>(task);
        }

        @Override
        public void run() {
            // A thrown exception would cancel all later runs of a fixed-delay schedule, so it is
            // caught here to keep the schedule going.
            try {
                TaskHandle task = taskRef.get();
                if (task != null && task.isEnabled() && task.getRunnable() != null) {
                    task.getRunnable().run();
                }
            } catch (Exception e) {
                /* 阻止崩溃 */
            }
        }
    }

    public static class TaskHandle {
        public Runnable runnable;
        public boolean enabled = true;

        public TaskHandle(Runnable runnable) {
            this.runnable = runnable;
        }

        public Runnable getRunnable() {
            return runnable;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}

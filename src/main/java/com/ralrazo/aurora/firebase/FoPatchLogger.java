package com.ralrazo.aurora.firebase;

import android.app.Activity;

import com.ralrazo.aurora.activity.MainActivity;

/**
 * Joins step names with "_" and sends them as one "fo_patch" event, for example "start_load_exit".
 * Only the static instance receives log() calls.
 */
public class FoPatchLogger {
    public static FoPatchLogger instance;

    public final StringBuilder detail;
    public boolean reported;
    public int count;

    public FoPatchLogger(String step) {
        detail = new StringBuilder();
        count = 0;
        append(step);
    }

    public static void log(String step) {
        if (instance != null) {
            instance.append(step);
        }
    }

    /**
     * reportExit runs before instance is cleared, so its log("exit") still reaches this logger.
     * The order of these two lines matters.
     */
    public static void onMainActivityClosed(Activity activity) {
        if (instance != null && activity instanceof MainActivity) {
            instance.reportExit();
            instance = null;
        }
    }

    public final void append(String step) {
        // Null or blank steps are ignored and are not counted.
        if (count <= 10 && step != null && step.trim().length() > 0) {
            // The separator goes only between entries, never before the first one.
            if (count != 0) {
                detail.append("_");
            }
            detail.append(step);
            ++count;
        }
        // Reaching the tenth step sends the event at once and sets reported, so a later exit sends
        // no second report.
        if (count == 10 && !reported) {
            reported = true;
            DataReportUtils.INSTANCE.reportEvent("fo_patch", "detail", detail.toString());
        }
    }

    public final void reportExit() {
        // reported is set before log("exit") appends, so this path sends at most one report.
        if (!reported) {
            reported = true;
            log("exit");
            DataReportUtils.INSTANCE.reportEvent("fo_patch", "detail", detail.toString());
        }
    }
}

package app.logging;

import android.util.Log;

/**
 * The numeric levels are the values of android.util.Log.VERBOSE (2) and Log.WARN (5).
 */
public abstract class LogLevels {

    // Only the level check is made; nothing is logged and the result is dropped.
    public static void isVerboseLoggable(String tag, String message) {
        Log.isLoggable(tag, 2);
    }

    // Only the level check is made; nothing is logged and the result is dropped.
    public static void isWarnLoggable(String tag, String message) {
        Log.isLoggable(tag, 5);
    }

}

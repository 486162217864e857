package mediation.ad;

import android.util.Log;

public abstract class AdLogger {
    /**
     * Every method here is gated on DebugFlags.enabled2; String.valueOf turns a null object into
     * "null".
     */
    public static void logError(Object object) {
        if (DebugFlags.enabled2) {
            Log.e("adengine", String.valueOf(object));
        }
    }

    public static void logErrorDefaultTag(Object object) {
        if (DebugFlags.enabled2) {
            logErrorWithTag("adengine", object);
        }
    }

    public static void logErrorWithTag(String tag, Object object) {
        if (DebugFlags.enabled2) {
            Log.e(tag, String.valueOf(object));
        }
    }

    public static void debugLog(Object object) {
        if (DebugFlags.enabled2) {
            debugLogWithTag("adengine", object);
        }
    }

    public static void debugLogWithTag(String tag, Object object) {
        if (DebugFlags.enabled2) {
            String.valueOf(object);
        }
    }
}

package app.toast;

import android.content.Context;
import android.widget.Toast;

import app.AppContext;

/**
 * Toast helpers that ignore a null context and any failure while showing.
 */
public abstract class ToastUtils {
    /**
     * Uses the context from AppContext.get(); if that is null, nothing is shown.
     */
    public static void showResourceToast(int resourceId) {
        showToast(AppContext.get(), resourceId, Toast.LENGTH_SHORT);
    }

    public static void showResourceToast(Context context, int resourceId) {
        showToast(context, resourceId, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Last as long as {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     */
    public static void showToast(Context context, int resourceId, int duration) {
        if (context != null) {
            // Any exception while creating or showing the toast is swallowed, so callers never see
            // a failure.
            try {
                // resourceId must name a string resource; a missing id throws inside the try and
                // is ignored.
                Toast.makeText(context, resourceId, duration).show();
            } catch (Exception ignore) {
            }
        }
    }

    public static void showTextToast(Context context, String text) {
        showTextToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Last as long as {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     */
    public static void showTextToast(Context context, String text, int duration) {
        if (context != null) {
            try {
                Toast.makeText(context, text, duration).show();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Needs no context argument, so it can be called where no Context is at hand.
     */
    public static void showAppTextToast(String text) {
        showTextToast(AppContext.get(), text, Toast.LENGTH_SHORT);
    }

    /*
     * Short names that callers use for the methods above.
     */
    public static void show(int resourceId) {
        showResourceToast(resourceId);
    }

    public static void show(Context context, int resourceId) {
        showResourceToast(context, resourceId);
    }

    public static void show(Context context, String text) {
        showTextToast(context, text);
    }

    public static void showToast(Context context, int resourceId) {
        showResourceToast(context, resourceId);
    }

    public static void showToast(Context context, String text) {
        showTextToast(context, text);
    }

    public static void showToast(String text) {
        showAppTextToast(text);
    }

    public static void showToastRes(Context context, int resourceId) {
        showResourceToast(context, resourceId);
    }
}

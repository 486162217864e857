package permission;

import java.util.Map;

/**
 * Receives the outcome of a runtime permission request made through PermissionsActivity.
 */
public interface PermissionCallback {

    /**
     * Called when a permission was denied and the system will not ask again. Returning true means
     * the callback handled it (usually by showing a dialog that leads to the settings), and
     * onResult is then not called.
     */
    default boolean onDenied() {
        return false;
    }

    /**
     * grantResults maps each requested permission to whether it is granted; prevDenied is true
     * when at least one of them is denied for good.
     */
    default void onResult(Map<String, Boolean> grantResults, boolean allGranted, boolean prevDenied) {
    }

    /** Called when the request ends without an answer (the activity went away mid-request). */
    default void onCancel() {
    }
}

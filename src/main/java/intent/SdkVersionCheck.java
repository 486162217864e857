package intent;

import android.os.Build;

public abstract class SdkVersionCheck {

    public static boolean isAndroid15OrNewer() {
        // API level 35 is Android 15.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    /** Window.setNavigationBarContrastEnforced exists from API 29 (Android 10). */
    public static boolean supportsNavBarContrast() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }


}

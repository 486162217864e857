package app.autostart;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import intent.ActivityIntents;
import intent.AppLogger;

import java.lang.reflect.Method;

public abstract class DeviceUtils {

    /**
     * Returns the provider's currentstate for this package. It returns 1 when the provider is
     * absent, has no row, or the query throws. hasBackgroundPopupPermission treats only 0 as
     * granted.
     */
    public static int getVivoBgStartState(Context context) {
        String pkg = context.getPackageName();
        String[] selectArgs = {pkg};
        Uri contentUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null, "pkgname = ?", selectArgs, null);
            if (cursor == null) return 1;
            if (cursor.moveToFirst()) {
                int currentstate = cursor.getInt(cursor.getColumnIndex("currentstate"));
                cursor.close();
                return currentstate;
            }
            cursor.close();
            return 1;
        } catch (Exception e) {
            AppLogger.log(e.toString());
        }
        return 1;
    }

    /**
     * Same lookup and same fallback value of 1 as getVivoBgStartState, on a different provider
     * path.
     */
    public static int getVivoLockScreenState(Context context) {
        String pkg = context.getPackageName();
        String[] selectArgs = {pkg};
        Uri contentUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null, "pkgname = ?", selectArgs, null);
            if (cursor == null) return 1;
            if (cursor.moveToFirst()) {
                int currentstate = cursor.getInt(cursor.getColumnIndex("currentstate"));
                cursor.close();
                return currentstate;
            }
            cursor.close();
            return 1;
        } catch (Exception e) {
            AppLogger.log(e.toString());
        }
        return 1;
    }

    /**
     * checkOpNoThrow is looked up by reflection with an (int, int, String) signature. If the
     * lookup or the call fails, the op counts as not allowed.
     */
    public static boolean checkMiuiOp(Context context, int op) {
        AppOpsManager systemService = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int value;
        try {
            Class c = systemService.getClass();
            Method m = c.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            value = (int) m.invoke(systemService, new Object[]{op, Process.myUid(), context.getPackageName()});
        } catch (Exception e) {
            AppLogger.logWithTag("TAG", "miui display window in the background: not support");
            return false;
        }

        return value == AppOpsManager.MODE_ALLOWED;
    }

    public static final String[] overlayExemptModels = new String[]{"CPH1607", "CPH1701", "CPH2015", "PH1609", "CPH1611",
            "RMX1941", "OP486C", "CPH1893", "CPH2083", "OP47CFL1", "A1601", "RMX3710", "RMX3997"};

    /**
     * Overlay permission is required first. Xiaomi is checked before Vivo. Every other device
     * passes once overlay permission is granted.
     */
    public static boolean hasBackgroundPopupPermission(Context context) {
        if (!Settings.canDrawOverlays(context)) {
            return false;
        }
        if (DeviceUtils.isXiaomi()) {
            return checkMiuiOp(context, 10021);
        } else if (DeviceUtils.isVivo()) {
            return getVivoBgStartState(context) == 0;
        }

        return true;
    }

    public static boolean isOnePlus() {
        return matchesBrand("oneplus");
    }

    public static boolean isOppo() {
        // Models in overlayExemptModels count as Oppo whatever their brand.
        return matchesBrand("oppo") || isOverlayExemptDevice();
    }

    public static boolean isColorOsDevice() {
        return matchesBrand("oppo") || matchesBrand("realme") || matchesBrand("vivo") || matchesBrand("oneplus") || isOverlayExemptDevice();
    }

    /**
     * Compared ignoring case against both Build.DEVICE and Build.MODEL.
     */
    public static boolean isOverlayExemptDevice() {
        for (String model : overlayExemptModels) {
            if (model.equalsIgnoreCase(Build.DEVICE) || model.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substring match on lowercased manufacturer, brand and model, so the argument must be
     * lowercase. A model name containing the word also matches.
     */
    public static boolean matchesBrand(String brand) {
        return Build.MANUFACTURER.toLowerCase().contains(brand) || Build.BRAND.toLowerCase().contains(brand) || Build.MODEL.toLowerCase().contains(brand);
    }

    /**
     * matchesBrand already covers "google" in model and brand, so the later checks only add
     * "pixel".
     */
    public static boolean isGoogleDevice() {
        boolean matchGoogle = DeviceUtils.matchesBrand("google");
        if (matchGoogle) {
            return true;
        }
        String model = Build.MODEL;
        if (model.toLowerCase().contains("pixel") || model.toLowerCase().contains("google")) {
            return true;
        }
        String brand = Build.BRAND;
        if (brand.toLowerCase().contains("pixel") || brand.toLowerCase().contains("google")) {
            return true;
        }
        return false;
    }

    public static boolean isSamsung() {
        return matchesBrand("samsung");
    }

    public static boolean isVivo() {
        return matchesBrand("vivo");
    }

    public static boolean isXiaomi() {
        return matchesBrand("xiaomi");
    }

    /**
     * On failure it falls back to the app details screen.
     */
    public static void openMiuiPermissionEditor(Activity activity) {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setComponent(new ComponentName("com.miui.securitycenter","com.miui.permcenter.permissions.PermissionsEditorActivity"));
            intent.putExtra("extra_pkgname","calendar.agenda.calendarplanner.agendaplanner");
            activity.startActivity(intent);
        } catch (Exception e) {
            AppLogger.log(e.toString());
            openAppDetails(activity);
        }
    }

    public static void openOplusPowerSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.oplus.battery", "com.oplus.powermanager.fuelgaue.PowerControlActivity");
            intent.setAction("secure.intent.action.softPermissionDetail");
            intent.putExtra("packagename", activity.getPackageName());
            activity.startActivity(intent);
        } catch (Exception e) {
            AppLogger.log(e.toString());
            openAppDetails(activity);
        }
    }

    public static void openAppDetails(Activity activity) {
        ActivityIntents.openAppSettings(activity);
    }

    public static void openVivoPermissionPage(Activity activity) {
        try {
            String model = Build.MODEL;
            // contains is case-sensitive here. Y85 models other than Y85A, and "vivo Y53L", use
            // the tabbed page; all others use the detail page.
            boolean vivo = model.contains("Y85") && (!model.contains("Y85A"));
            vivo = vivo || model.contains("vivo Y53L");
            if (vivo) {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                intent.putExtra("packagename", activity.getPackageName());
                intent.putExtra("tabId", "1");
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
                intent.putExtra("packagename", activity.getPackageName());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            AppLogger.log(e.toString());
            openAppDetails(activity);
        }
    }

    /*
     * Names that callers use for the checks above.
     */
    public static boolean isMiui() {
        return isXiaomi();
    }

    /** A vendor ROM that limits background work and pop-ups (MIUI, ColorOS, OnePlus, vivo). */
    public static boolean isCustomRom() {
        return isXiaomi() || isOppo() || isColorOsDevice() || isOnePlus() || isVivo();
    }

    /** MIUI asks for a separate permission before a widget can be pinned, so a tip is shown there. */
    public static boolean needWidgetShowTip() {
        return isXiaomi();
    }

    /** The system calendar provider is installed. */
    public static boolean isCalendarSupported() {
        android.content.Context context = app.AppContext.get();
        return context != null
                && context.getPackageManager().resolveContentProvider("com.android.calendar", 0) != null;
    }

    /** OnePlus and OPPO share the OPlus power manager page. */
    public static void openOnePlusBackgroundSettings(Activity activity) {
        openOplusPowerSettings(activity);
    }

    public static void openOppoBackgroundSettings(Activity activity) {
        openOplusPowerSettings(activity);
    }
}

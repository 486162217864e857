package app.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import intent.ActivityIntents;
import intent.AppLogger;
import intent.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table of vendor settings screens. Entries are scanned in insertion order and the first matching
 * entry that succeeds wins.
 */
public class AutoStartManager {
    public List vendorEntries;

    public static AutoStartManager instance;

    public static AutoStartManager getInstance() {
        if (instance == null) {
            synchronized (AutoStartManager.class) {
                if (instance == null) {
                    instance = new AutoStartManager();
                }
            }
        }
        return instance;
    }

    /**
     * An entry matches on brand first and on manufacturer second, both compared ignoring case.
     * Entries without a brand can match only by manufacturer.
     */
    public AutoStartManager() {
        vendorEntries = new ArrayList();
        vendorEntries.clear();

        AutoStartEntry entry;

        /**
         * Huawei Settings
         */
        entry = new AutoStartEntry();
        entry.setManufacturer("huawei");
        entry.addComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        entry.addComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        vendorEntries.add(entry);

        /**
         * samsung
         */
        entry = new AutoStartEntry();
        entry.setManufacturer("samsung");
        entry.addComponent("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
        entry.addComponent("com.samsung.android.sm_cn", "com.samsung.android.sm_cn.autorun.ui.AutoRunActivity");
        vendorEntries.add(entry);

        /**
         * xiaomi
         */
        entry = new AutoStartEntry();
        entry.setBrand("xiaomi");
        entry.setManufacturer("xiaomi");
        entry.addComponent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        vendorEntries.add(entry);

        /**
         * oppo
         */
        entry = new AutoStartEntry();
        entry.setManufacturer("oppo");
        entry.addComponent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        entry.addComponent("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
        entry.addComponent("com.oppo.safe", "com.coloros.safecenter.startupapp.StartupAppListActivity");
        vendorEntries.add(entry);

        /**
         * vivo
         */
        entry = new AutoStartEntry();
        entry.setManufacturer("vivo");
        entry.addComponent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        entry.addComponent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        entry.addComponent("com.vivo.permissionmanager", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
        vendorEntries.add(entry);

        /**
         * yulong
         */
        entry = new AutoStartEntry();
        entry.setManufacturer("ulong");
        entry.addComponent("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
        vendorEntries.add(entry);

        /**
         * meizu
         */
        entry = new AutoStartEntry();
        entry.setManufacturer("meizu");
        entry.addComponent("com.meizu.safe", "com.meizu.safe.permission.PermissionMainActivity");
        vendorEntries.add(entry);

        /**
         * oneplus
         */
        entry = new AutoStartEntry();
        entry.setManufacturer("oneplus");
        entry.addComponent("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
        vendorEntries.add(entry);

        /**
         * nokia
         */
        entry = new AutoStartEntry();
        entry.setManufacturer("nokia");
        entry.addComponent("com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity");
        vendorEntries.add(entry);

        /**
         * letv
         */
        entry = new AutoStartEntry();
        // This is the only entry with an action; launchEntry tries the action before any of its
        // components.
        entry.setBrand("letv");
        entry.setManufacturer("letv");
        entry.setAction("com.letv.android.permissionautoboot");
        entry.addComponent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
        vendorEntries.add(entry);

        /**
         * asus
         */
        entry = new AutoStartEntry();
        entry.setBrand("asus");
        entry.setManufacturer("asus");
        entry.addComponent("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity");
        entry.addComponent("com.asus.mobilemanager", "com.asus.mobilemanager.powersaver.PowerSaverSettings");
        vendorEntries.add(entry);

    }

    /**
     * Tries the action first, then each component in list order. Any exception moves on to the
     * next candidate. True means a start call returned without throwing.
     */
    public final boolean launchEntry(Context context, AutoStartEntry vendorEntry) {
        if (vendorEntry == null || context == null) return false;

        String action = vendorEntry.getAction();
        if (!StringUtils.isBlank(action)) {
            try {
                startAction(context, action);
                return true;
            } catch (Exception e) {
            }
        }

        List<ComponentName> components = vendorEntry.getComponents();
        for (ComponentName component : components) {
            try {
                startComponent(context, component);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Starts nothing. It returns true if any matching entry has a component that resolves, and
     * keeps scanning past matches that don't resolve. Actions are not considered.
     */
    public boolean launchMatchingEntry(Context context) {
        for (Iterator iterator = vendorEntries.iterator(); iterator.hasNext(); ) {
            AutoStartEntry vendorEntry = (AutoStartEntry) iterator.next();
            boolean match = false;
            if (vendorEntry.getBrand() != null && vendorEntry.getBrand().equalsIgnoreCase(Build.BRAND)) {
                match = true;
            }
            if (!match && vendorEntry.getManufacturer() != null && vendorEntry.getManufacturer().equalsIgnoreCase(Build.MANUFACTURER)) {
                match = true;
            }
            if (match && canResolveEntry(context, vendorEntry)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only components are checked, so an entry with only an action always returns false here.
     */
    public final boolean canResolveEntry(Context context, AutoStartEntry vendorEntry) {
        if (vendorEntry == null || context == null) return false;
        List<ComponentName> components = vendorEntry.getComponents();
        for (ComponentName component : components) {
            if (canResolveComponent(context, component)) {
                return true;
            }
        }

        return false;
    }

    public final boolean canResolveComponent(Context context, ComponentName component) {
        Intent it = new Intent();
        it.setComponent(component);
        // A null result means no installed activity answers this explicit component.
        return context.getPackageManager().resolveActivity(it, 0) != null;
    }

    public final void startComponent(Context context, ComponentName component) {
        AppLogger.log("startIntent componentName " + component);
        Intent intent = new Intent();
        intent.setComponent(component);
        ActivityIntents.startActivitySafely(context, intent);
    }

    public final void startAction(Context context, String action) {
        AppLogger.log("startIntent action " + action);
        Intent intent = new Intent(action);
        ActivityIntents.startActivitySafely(context, intent);
    }

    /**
     * If no matching entry launches, it falls back to the system app-details page for this
     * package. That call is counted as success unless it throws.
     */
    public boolean launchAutoStartSettings(Context context) {
        AppLogger.log("brand " + Build.BRAND);
        AppLogger.log("model " + Build.MODEL);
        AppLogger.log("manufacturer " + Build.MANUFACTURER);
        for (Iterator iterator = vendorEntries.iterator(); iterator.hasNext(); ) {
            AutoStartEntry vendorEntry = (AutoStartEntry) iterator.next();
            boolean match = false;
            if (vendorEntry.getBrand() != null && vendorEntry.getBrand().equalsIgnoreCase(Build.BRAND)) {
                match = true;
            }
            if (!match && vendorEntry.getManufacturer() != null && vendorEntry.getManufacturer().equalsIgnoreCase(Build.MANUFACTURER)) {
                match = true;
            }
            if (match) {
                if (launchEntry(context, vendorEntry)) {
                    return true;
                }
            }
        }
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityIntents.startActivitySafely(context, intent);
            return true;
        } catch (Exception e) {

        }
        return false;
    }
}

package mediation.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

import mediation.ad.adapter.BannerAdLoader;
import mediation.ad.drainage.DrainageApp;

/**
 * Lazy singleton with double-checked locking; the field is volatile so another thread never sees a
 * half-built instance.
 */
public class AdSharedPrefImpl {
    public volatile static AdSharedPrefImpl instance;

    public static AdSharedPrefImpl getInstance() {
        if (instance == null) {
            synchronized (AdSharedPrefImpl.class) {
                if (instance == null) {
                    instance = new AdSharedPrefImpl();
                }
            }
        }
        return instance;
    }

    public long getLongValue(String key) {
        return getLong(key, 0);
    }

    public String getAdReportDate() {
        // Falls back to an empty string when no app context is set, so callers never get null.
        return BannerAdLoader.appContext != null ? getStringWithDefault("ad_report_date", "") : "";
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // All reads and writes in this class use the "pref_app" file with mode 0 (private). An
        // empty key or missing context returns the caller's default.
        return (!TextUtils.isEmpty(key) && BannerAdLoader.appContext != null) ? BannerAdLoader.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getBoolean(key, defaultValue) : defaultValue;
    }

    public String getLocalDrainageConfig() {
        return getString("local_drainage_config");
    }

    public long getStoredLong(String key) {
        return getLong(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return (!TextUtils.isEmpty(key) && BannerAdLoader.appContext != null) ? BannerAdLoader.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getInt(key, defaultValue) : defaultValue;
    }

    /**
     * An empty key or missing context yields 0 here, not the caller's default.
     */
    public long getLong(String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        return BannerAdLoader.appContext != null ? BannerAdLoader.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getLong(key, defaultValue) : 0L;
    }

    public List getDrainageAppList(String prefix) {
        // The key is the prefix plus a suffix, for example "home" gives "home_drainage_app_list".
        return new Gson().fromJson(getString(prefix + "_drainage_app_list"), new TypeToken<List<DrainageApp>>() {
        }.getType());
    }

    public long getDrainageFirebaseRefreshTime() {
        return getLong("drainage_firebase_refresh_time", 0L);
    }

    public long getDrainageShowTime(String prefix) {
        return getLong(prefix + "_drainage_show_time", 0L);
    }

    public String getString(String key) {
        // A missing key reads as an empty string, never null.
        return TextUtils.isEmpty(key) ? "" : BannerAdLoader.appContext != null ? BannerAdLoader.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getString(key, "") : "";
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return TextUtils.isEmpty(key) ? "" : BannerAdLoader.appContext != null ? BannerAdLoader.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getString(key, defaultValue) : "";
    }

    public boolean isLocalDrainageDisabled() {
        return getBoolean("local_drainage_disable", false);
    }

    /**
     * Writes are silently dropped when the key is empty or no context is set. apply() commits
     * asynchronously.
     */
    public void putInt(String key, int value) {
        if (!TextUtils.isEmpty(key) && BannerAdLoader.appContext != null) {
            BannerAdLoader.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        if (!TextUtils.isEmpty(key) && BannerAdLoader.getAppContext() != null) {
            BannerAdLoader.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
        }
    }

    public void putString(String key, String value) {
        if (!TextUtils.isEmpty(key) && BannerAdLoader.appContext != null) {
            BannerAdLoader.appContext.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    public void removeDrainageApp(String prefix, DrainageApp drainageApp) {
        List drainageAppList = getDrainageAppList(prefix);
        if (drainageAppList == null) {
            return;
        }
        Iterator it = drainageAppList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            DrainageApp savedApp = (DrainageApp) it.next();
            // Matches on package name only, and only the first match is removed.
            if (drainageApp.getPkg().equals(savedApp.getPkg())) {
                drainageAppList.remove(savedApp);
                saveDrainageAppList(prefix, drainageAppList);
                // Breaking right after the removal keeps the iterator from advancing over the
                // modified list.
                break;
            }
        }
    }

    public void setLocalDrainageConfig(String config) {
        putString("local_drainage_config", config);
    }

    public void saveDrainageAppList(String prefix, List apps) {
        String json = new Gson().toJson(apps);
        putString(prefix + "_drainage_app_list", json);
    }

    public void saveDrainageShowTime(String prefix, long time) {
        putLong(prefix + "_drainage_show_time", time);
    }

    public void saveLongValue(String key, long value) {
        putLong(key, value);
    }

    public void saveAdReportDate(String date) {
        if (BannerAdLoader.appContext != null) {
            putString("ad_report_date", date);
        }
    }

    /**
     * A stored 0 counts as absent, so a saved 0 will be overwritten, while any non-zero value is
     * kept.
     */
    public void putLongIfAbsent(String key, long value) {
        if (!TextUtils.isEmpty(key) && BannerAdLoader.appContext != null) {
            long existing = getStoredLong(key);
            if (existing == 0L) {
                putLong(key, value);
            }
        }
    }

}

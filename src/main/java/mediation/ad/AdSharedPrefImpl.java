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

    public long getLongValue(String str) {
        return getLong2(str, 0);
    }

    public String getAdReportDate() {
        // Falls back to an empty string when no app context is set, so callers never get null.
        return BannerAdLoader.appContext != null ? getStringWithDefault("ad_report_date", "") : "";
    }

    public boolean getBoolean2(String str, boolean z) {
        // All reads and writes in this class use the "pref_app" file with mode 0 (private). An
        // empty key or missing context returns the caller's default.
        return (!TextUtils.isEmpty(str) && BannerAdLoader.appContext != null) ? BannerAdLoader.appContext.getSharedPreferences("pref_app", 0).getBoolean(str, z) : z;
    }

    public String getLocalDrainageConfig() {
        return getString4("local_drainage_config");
    }

    public long getStoredLong(String str) {
        return getLong2(str, 0);
    }

    public int getInt2(String str, int i) {
        return (!TextUtils.isEmpty(str) && BannerAdLoader.appContext != null) ? BannerAdLoader.appContext.getSharedPreferences("pref_app", 0).getInt(str, i) : i;
    }

    /**
     * An empty key or missing context yields 0 here, not the caller's default.
     */
    public long getLong2(String str, long j) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return BannerAdLoader.appContext != null ? BannerAdLoader.appContext.getSharedPreferences("pref_app", 0).getLong(str, j) : 0L;
    }

    public List getDrainageAppList(String str) {
        // The key is the prefix plus a suffix, for example "home" gives "home_drainage_app_list".
        String stringWithDefault = getString4(str + "_drainage_app_list");
        return (List) new Gson().fromJson(stringWithDefault, new TypeToken<List<DrainageApp>>() {
        }.getType());
    }

    public long getDrainageFirebaseRefreshTime() {
        return getLong2("drainage_firebase_refresh_time", 0L);
    }

    public long getDrainageShowTime(String str) {
        return getLong2(str + "_drainage_show_time", 0L);
    }

    public String getString4(String str) {
        // A missing key reads as an empty string, never null.
        return TextUtils.isEmpty(str) ? "" : BannerAdLoader.appContext != null ? BannerAdLoader.appContext.getSharedPreferences("pref_app", 0).getString(str, "") : "";
    }

    public String getStringWithDefault(String str, String str2) {
        return TextUtils.isEmpty(str) ? "" : BannerAdLoader.appContext != null ? BannerAdLoader.appContext.getSharedPreferences("pref_app", 0).getString(str, str2) : "";
    }

    public boolean isLocalDrainageDisabled() {
        return getBoolean2("local_drainage_disable", false);
    }

    /**
     * Writes are silently dropped when the key is empty or no context is set. apply() commits
     * asynchronously.
     */
    public void putInt2(String str, int i) {
        if (!TextUtils.isEmpty(str) && BannerAdLoader.appContext != null) {
            BannerAdLoader.appContext.getSharedPreferences("pref_app", 0).edit().putInt(str, i).apply();
        }
    }

    public void putLong2(String str, long j) {
        if (!TextUtils.isEmpty(str) && BannerAdLoader.getAppContext() != null) {
            BannerAdLoader.appContext.getSharedPreferences("pref_app", 0).edit().putLong(str, j).apply();
        }
    }

    public void putString2(String str, String str2) {
        if (!TextUtils.isEmpty(str) && BannerAdLoader.appContext != null) {
            BannerAdLoader.appContext.getSharedPreferences("pref_app", 0).edit().putString(str, str2).apply();
        }
    }

    public void removeDrainageApp(String str, DrainageApp drainageApp) {
        List drainageAppList = getDrainageAppList(str);
        if (drainageAppList == null) {
            return;
        }
        Iterator it = drainageAppList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            DrainageApp drainageApp2 = (DrainageApp) it.next();
            // Matches on package name only, and only the first match is removed.
            if (drainageApp.getPkg().equals(drainageApp2.getPkg())) {
                drainageAppList.remove(drainageApp2);
                saveDrainageAppList(str, drainageAppList);
                // Breaking right after the removal keeps the iterator from advancing over the
                // modified list.
                break;
            }
        }
    }

    public void setLocalDrainageConfig(String str) {
        putString2("local_drainage_config", str);
    }

    public void saveDrainageAppList(String str, List list) {
        String json = new Gson().toJson(list);
        putString2(str + "_drainage_app_list", json);
    }

    public void saveDrainageShowTime(String str, long j) {
        putLong2(str + "_drainage_show_time", j);
    }

    public void saveLongValue(String str, long j) {
        putLong2(str, j);
    }

    public void saveAdReportDate(String str) {
        if (BannerAdLoader.appContext != null) {
            putString2("ad_report_date", str);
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
                putLong2(key, value);
            }
        }
    }

}

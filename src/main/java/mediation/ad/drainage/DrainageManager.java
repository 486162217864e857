package mediation.ad.drainage;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import mediation.ad.AdSharedPrefImpl;
import mediation.ad.adapter.BannerAdLoader;

public class DrainageManager {
    public static DrainageManager instance;
    public DrainageConfig config;

    public static synchronized DrainageManager getInstance() {
        if (instance == null) {
            instance = new DrainageManager();
        }
        return instance;
    }

    public static boolean removeUnavailableApps(Context context, DrainageConfig drainageConfig) {
        boolean modified = false;
        List<DrainageApp> drainageAppList = drainageConfig.getDrainageAppList();
        String drainageType = drainageConfig.getDrainageType();

        if (drainageAppList != null) {
            Iterator<DrainageApp> iterator = drainageAppList.iterator();
            while (iterator.hasNext()) {
                try {
                    DrainageApp app = iterator.next();

                    // Check for type mismatch
                    if (drainageType != null && app != null && !TextUtils.isEmpty(app.getType())) {
                        if (!drainageType.contains(app.getType())) {
                            iterator.remove();
                            modified = true;
                            continue;
                        }
                    }

                    // Drop apps that are already installed or are this app itself
                    if (!TextUtils.isEmpty(app.getPkg()) && !isPackageNotInstalled(context, app.getPkg())) {
                        iterator.remove();
                    }
                } catch (Exception e) {
                    // An entry that throws during its check is dropped and reported instead of
                    // stopping the whole filter.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    iterator.remove();
                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * Lines are joined without separators, which JSON tolerates. On an IOException, whatever was
     * read so far is returned, possibly "".
     */
    public static String readAssetFile(Context context, String filePath) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(filePath)));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * A null name returns false, so callers treat it like an installed package.
     */
    public static boolean isPackageNotInstalled(Context context, String pkgName) {
        return pkgName != null && !pkgName.equals(context.getPackageName()) && context.getPackageManager().getLaunchIntentForPackage(pkgName) == null;
    }

    /**
     * Runs the load at most once while config is set. Returns early, leaving config null, when the
     * loader is off or local drainage is disabled.
     */
    public synchronized void loadConfig() {
        if (!BannerAdLoader.getInstance().isEnabled() || AdSharedPrefImpl.getInstance().isLocalDrainageDisabled()) {
            return;
        }

        Context context = BannerAdLoader.getAppContext();
        Gson gson = new Gson();
        if (config == null) {
            String json = AdSharedPrefImpl.getInstance().getLocalDrainageConfig();
            boolean isAssetsConfig = false;
            if (TextUtils.isEmpty(json)) {
                json = readAssetFile(BannerAdLoader.appContext, "drainage_config.json");
                isAssetsConfig = true;
            }
            config = gson.fromJson(json, DrainageConfig.class);

            // For an asset config the || short-circuits, so the filter does not run now. The
            // unfiltered copy is saved and gets filtered the next time it is read from prefs.
            if (isAssetsConfig || removeUnavailableApps(context, config)) {
                AdSharedPrefImpl.getInstance().setLocalDrainageConfig(gson.toJson(config));
            }
        }
    }

    public DrainageConfig getConfig() {
        return config;
    }
}

package com.smaato.sdk.adapters.admob;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.smaato.sdk.core.util.TextUtils;

import java.util.List;
import java.util.Map;

public class SMAAdMobAdapter extends Adapter {

    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();

    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    /**
     * Splits the dotted version string into major, minor and patch, e.g. "22.7.2" gives
     * VersionInfo(22, 7, 2). A string with fewer than three numeric parts throws and falls back to
     * 0.0.0.
     */
    private static VersionInfo createVersionInfo() {
        try {
            String versionString = "22.7.2";
            String[] splits = versionString.split("\\.");
            return new VersionInfo(
                Integer.parseInt(splits[0]),
                Integer.parseInt(splits[1]),
                Integer.parseInt(splits[2])
            );
        } catch (Exception e) {
            return new VersionInfo(0, 0, 0);
        }
    }

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    public String getSmaatoAdapterVersion() {
        return "22.7.2";
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        // Reports success at once without reading the configurations, so AdMob never waits on this
        // adapter to initialise.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    public VersionInfo getSDKVersionInfo_2() {
        return SDK_VERSION;
    }

    public VersionInfo getVersionInfo_2() {
        return ADAPTER_VERSION;
    }

    /**
     * The "parameter" server value is parsed as a query string whose keys match
     * case-insensitively, so "adspaceid=123" also yields "123". Returns null when the key is
     * absent.
     */
    public String extractAdspaceId(MediationAdConfiguration configuration) {
        Bundle serverParameters = configuration.getServerParameters();
        String parameter = serverParameters.getString("parameter");
        Map<String, String> queryMap = TextUtils.parseQueryToCaseInsensitiveMap(parameter);
        return queryMap.get("adSpaceId");
    }
}

/* Stand-in for the Smaato SDK (com.smaato.android.sdk), which is not served here:
   the mediation details an interstitial request carries. */
package com.smaato.sdk.interstitial;

public class InterstitialBase {
    static String mediationAdapterVersion;
    static String mediationNetworkSDKVersion;
    static String mediationNetworkName;

    public static void setMediationAdapterVersion(String version) {
        mediationAdapterVersion = version;
    }

    public static void setMediationNetworkSDKVersion(String version) {
        mediationNetworkSDKVersion = version;
    }

    public static void setMediationNetworkName(String name) {
        mediationNetworkName = name;
    }
}

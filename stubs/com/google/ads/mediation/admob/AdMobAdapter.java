/* Stand-in for the AdMob network adapter of the Google Mobile Ads SDK (play-services-ads), which is not
   served here: the app only compares its class name with the adapter that answered a load. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}

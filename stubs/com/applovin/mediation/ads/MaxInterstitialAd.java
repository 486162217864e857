/* Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here:
   an interstitial. It loads no ad and tells its listener so. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        NoAd.tell(listener, adUnitId);
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(String placement) {
        // No ad was loaded, so there is nothing to show.
    }
}

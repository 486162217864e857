/* Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here:
   an app-open ad. It loads no ad and tells its listener so. */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAppOpenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoAd.tell(listener, adUnitId);
    }

    public void showAd() {
        // No ad was loaded, so there is nothing to show.
    }
}

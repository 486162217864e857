/* Stand-in for the Smaato SDK (com.smaato.android.sdk), which is not served here:
   the interstitial loader. It loads no ad and tells the listener so. */
package com.smaato.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

public final class Interstitial extends InterstitialBase {
    private Interstitial() {
    }

    public static void loadAd(String adSpaceId, EventListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.NO_AD_AVAILABLE, adSpaceId)));
    }
}

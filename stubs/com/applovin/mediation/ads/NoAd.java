/* Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here:
   the answer every load gets, later on the main thread. */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

final class NoAd {
    static final MaxError ERROR = () -> "No ad: the AppLovin MAX SDK is not part of this build";

    private NoAd() {
    }

    static void tell(MaxAdListener listener, String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, ERROR);
            }
        });
    }
}

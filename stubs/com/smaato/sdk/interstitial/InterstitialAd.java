/* Stand-in for the Smaato SDK (com.smaato.android.sdk), which is not served here:
   a loaded interstitial. None is ever loaded here. */
package com.smaato.sdk.interstitial;

import android.app.Activity;

public abstract class InterstitialAd {
    public abstract void showAd(Activity activity);
}

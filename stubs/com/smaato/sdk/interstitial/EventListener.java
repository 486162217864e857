/* Stand-in for the Smaato SDK (com.smaato.android.sdk), which is not served here:
   the listener of an interstitial. */
package com.smaato.sdk.interstitial;

public interface EventListener {
    void onAdLoaded(InterstitialAd ad);

    void onAdFailedToLoad(InterstitialRequestError error);

    void onAdError(InterstitialAd ad, InterstitialError error);

    void onAdOpened(InterstitialAd ad);

    void onAdClosed(InterstitialAd ad);

    void onAdClicked(InterstitialAd ad);

    void onAdImpression(InterstitialAd ad);

    void onAdTTLExpired(InterstitialAd ad);
}

package com.smaato.sdk.adapters.admob.interstitial;

import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;

/**
 * The AdMob mediation adapter for Smaato interstitials; its simple name is the mediation network
 * name that SMAAdMobInterstitialAd reports to Smaato.
 */
public class SMAAdMobSmaatoInterstitialAdapter extends SMAAdMobAdapter {
}

package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialBase;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

/**
 * AdMob interstitial ad creator and provider
 */
public class SMAAdMobInterstitialAd implements EventListener {

    private static final String TAG = SMAAdMobInterstitialAd.class.getSimpleName();

    // AdMob SDK interstitial ad loading callback object
    private MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;

    // AdMob SDK interstitial ad showing callback object
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    public SMAAdMobInterstitialAd() {
    }

    /**
     * Maps Smaato errors to AdMob codes under the "com.smaato.android.sdk" domain: internal and
     * unloaded give 0, invalid request 1, network 2, no ad 3. Any other value also gives 3.
     */
    private AdError create(InterstitialError interstitialError, String errorMessage) {
        switch (interstitialError) {
            case INTERNAL_ERROR:
                return new AdError(0, errorMessage, "com.smaato.android.sdk");
            case INVALID_REQUEST:
                return new AdError(1, errorMessage, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(2, errorMessage, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(3, errorMessage, "com.smaato.android.sdk");
            case AD_UNLOADED:
                return new AdError(0, errorMessage, "com.smaato.android.sdk");
            default:
                return new AdError(3, errorMessage, "com.smaato.android.sdk");
        }
    }
    /**
     * Loads a Smaato interstitial ad and reports the result to the given AdMob callback.
     *
     * @param adSpaceId Smaato ad space id
     * @param sessionId unused
     * @param mediationAdLoadCallback AdMob load callback
     */
    public void loadAd(String adSpaceId, String sessionId,
        MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        // The callback is kept so the asynchronous Smaato events can reach it. A second call
        // replaces the earlier callback.
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        // These mediation values are set on InterstitialBase before the request, so the loadAd
        // call that follows is made with them already in place.
        InterstitialBase.setMediationAdapterVersion("20.3.0");
        InterstitialBase.setMediationNetworkSDKVersion("20.3.0");
        InterstitialBase.setMediationNetworkName(SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName());
        Interstitial.loadAd(adSpaceId, this);
    }

    @Override
    public void onAdClicked(InterstitialAd interstitialAd) {
        Objects.onNotNull(mediationInterstitialAdCallback, callback -> {
            callback.reportAdClicked();
        });
    }

    @Override
    public void onAdClosed(InterstitialAd interstitialAd) {
        Objects.onNotNull(mediationInterstitialAdCallback, callback -> {
            callback.onAdClosed();
        });
    }

    @Override
    public void onAdError(InterstitialAd interstitialAd, InterstitialError interstitialError) {
        String errorMessage = "Smaato interstitial ad failed to load. Error: " + interstitialError.toString();
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.onAdFailedToShow(create(interstitialError, errorMessage));
            return;
        }
        Objects.onNotNull(mediationAdLoadCallback, callback -> {
            final AdError admobError = create(interstitialError, errorMessage);
            callback.onFailure(admobError);
        });
    }

    @Override
    public void onAdFailedToLoad(InterstitialRequestError interstitialRequestError) {
        String errorMessage =
            "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError()
                .toString();
        Objects.onNotNull(mediationAdLoadCallback, callback -> {
            final AdError admobError = create(interstitialRequestError.getInterstitialError(), errorMessage);
            callback.onFailure(admobError);
        });
    }

    @Override
    public void onAdImpression(InterstitialAd interstitialAd) {
        Objects.onNotNull(mediationInterstitialAdCallback, callback -> {
            callback.reportAdImpression();
        });
    }

    @Override
    public void onAdLoaded(com.smaato.sdk.interstitial.InterstitialAd ad) {
        Objects.onNotNull(mediationAdLoadCallback, callback -> {
            // The show callback is only set here, on a successful load, so click, impression, open
            // and close events before this point are dropped.
            mediationInterstitialAdCallback = callback.onSuccess((Context context) -> {
                // Showing needs an Activity; any other Context is reported as a failure to show
                // instead of showing.
                if (context instanceof Activity) {
                    ad.showAd((Activity) context);
                } else {
                    Log.e(TAG, "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects");
                    Objects.onNotNull(mediationInterstitialAdCallback, showCallback -> {
                        showCallback.onAdFailedToShow(SMAAdError.createInvalidRequestError("Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects"));
                    });
                }
            });
        });
    }

    @Override
    public void onAdOpened(InterstitialAd interstitialAd) {
        Objects.onNotNull(mediationInterstitialAdCallback, callback -> {
            callback.onAdOpened();
        });
    }

    @Override
    public void onAdTTLExpired(InterstitialAd interstitialAd) {
        // An expired ad is reported as a load failure with an invalid-request error, on the same
        // load callback used for other failures.
        Objects.onNotNull(mediationAdLoadCallback, callback -> {
            callback.onFailure(SMAAdError.createInvalidRequestError("Smaato interstitial ad expired."));
        });
    }

    /**
     * Clearing both callbacks makes every later Smaato event a no-op, since each handler checks
     * for null first.
     */
    public void onDestroy() {
        this.mediationAdLoadCallback = null;
        this.mediationInterstitialAdCallback = null;
    }
}

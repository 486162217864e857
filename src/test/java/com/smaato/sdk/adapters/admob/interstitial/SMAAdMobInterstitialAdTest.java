/*
 * Drives the Smaato interstitial adapter for AdMob mediation through three paths: a load that
 * finds no ad, an error after a successful load, and a destroy before the failure arrives.
 * RecordingCallback keeps the AdError that onFailure receives. Its onSuccess throws, so an
 * unexpected load fails the test. A load failure is delivered on the main looper, so each test
 * idles the looper before its asserts.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMAAdMobInterstitialAdTest {

    /**
     * Holds the last load failure, which stays null until onFailure runs; subclasses may override
     * onSuccess to accept a load.
     */
    private static class RecordingCallback
            implements MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> {
        AdError failure;

        @Override
        public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd ad) {
            throw new AssertionError("no Smaato ad can load here");
        }

        @Override
        public void onFailure(AdError error) {
            failure = error;
        }
    }

    @Test
    public void noAdFromSmaatoReachesAdMobAsNoFillInSmaatoDomain() {
        RecordingCallback callback = new RecordingCallback();
        new SMAAdMobInterstitialAd().loadAd("130626424", "session", callback);
        // Runs the failure that was posted to the main thread, so that callback.failure is set
        // before the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();

        // The AdMob-side error carries code 3, the Smaato domain, and a message that embeds the
        // Smaato error name.
        assertEquals(3, callback.failure.getCode());
        assertEquals("com.smaato.android.sdk", callback.failure.getDomain());
        assertEquals("Smaato interstitial ad failed to load. Error: NO_AD_AVAILABLE", callback.failure.getMessage());
    }

    @Test
    public void anErrorWhileShowingALoadedAdIsAShowFailure() {
        // A one-element array lets the anonymous callback store the error in a captured,
        // effectively final local.
        AdError[] showFailure = new AdError[1];
        MediationInterstitialAdCallback shown = new MediationInterstitialAdCallback() {
            public void reportAdClicked() {}
            public void reportAdImpression() {}
            public void onAdOpened() {}
            public void onAdClosed() {}
            public void onAdFailedToShow(AdError error) { showFailure[0] = error; }
        };
        RecordingCallback callback = new RecordingCallback() {
            @Override
            public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd ad) { return shown; }
        };
        SMAAdMobInterstitialAd ad = new SMAAdMobInterstitialAd();
        ad.loadAd("130626424", "session", callback);
        InterstitialAd loaded = new InterstitialAd() {
            @Override
            public void showAd(Activity activity) {}
        };
        // onAdLoaded completes the load through onSuccess, which returns shown. An error for the
        // same ad after that point must go to onAdFailedToShow, not to the load failure.
        ad.onAdLoaded(loaded);
        ad.onAdError(loaded, InterstitialError.INTERNAL_ERROR);

        assertNull(callback.failure);
        // INTERNAL_ERROR reaches the show callback with code 0, and the load callback stays
        // untouched.
        assertEquals(0, showFailure[0].getCode());
    }

    @Test
    public void afterDestroyALateFailureIsDropped() {
        RecordingCallback callback = new RecordingCallback();
        SMAAdMobInterstitialAd ad = new SMAAdMobInterstitialAd();
        ad.loadAd("130626424", "session", callback);
        // Destroying the adapter before the looper runs means the posted failure must not reach
        // the callback.
        ad.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(callback.failure);
    }
}

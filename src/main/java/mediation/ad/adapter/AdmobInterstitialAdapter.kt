package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration
import kotlinx.coroutines.launch
import mediation.ad.AdEventTracker
import mediation.ad.AdLogger
import mediation.ad.DebugFlags
import mediation.ad.UserValueSegmentation

 /**
  * Interstitial adapter with two load paths. When preload is enabled for adType it uses
  * InterstitialAdPreloader; otherwise it does a one-shot InterstitialAd.load.
  */
 class AdmobInterstitialAdapter(
    context: Context?,
    key: String,
    placement: String?,
) : BaseAdAdapter(context, key, placement) {

    init {
        // The load timeout is 20000 ms, which is 20 seconds.
        timeoutMillis = 20000
    }

    var interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    override fun getSource(): IAdMediationAdapter.AdSource =
        IAdMediationAdapter.AdSource.admob
    override fun getAdType(): String =
        "adm_media_interstitial"
    private val adUnitId = key


    override fun loadAd(context: Context, adSize: Int, listener: AdAdapterListener) {

        val isLongPress = DebugFlags.enabled2
        this.listener = listener
        if (ActivityHolder.isPreloadEnabled(getAdType())) {
            AdLogger.logErrorDefaultTag("admobPreload enabled for adType: ${getAdType()}, key = $adUnitId")
            attachListeners()
            scheduleTimeout()
            // The preloader is started only once per ad unit; later loads reuse its buffer
            val preloaderPaused = ActivityHolder.preloadedAds[adUnitId]
            // The first load for an ad unit starts the preloader and marks it in preloadedAds.
            // Later loads only ask whether the buffer holds an ad.
            if (preloaderPaused == null) {
                // A buffer size of 1 keeps at most one ad waiting per ad unit.
                val preloadConfig = PreloadConfiguration.Builder(adUnitId)
                    .setBufferSize(1)
                    .build()
                val preloadCallback = object : PreloadCallbackV2() {
                    override fun onAdFailedToPreload(preloadId: String, adError: AdError) {
                        // The preloader gives no code here, so the error text becomes "0_".
                        reportFailure(0, "")
                    }

                    override fun onAdPreloaded(preloadId: String, responseInfo: ResponseInfo?) {
                        // A preload only counts as a load while this adapter holds no ad of its
                        // own.
                        if (interstitialAd == null) {
                              onLoaded();
                        }
                    }

                    override fun onAdsExhausted(preloadId: String) {
                        reportFailure(0, "")
                    }
                }
                InterstitialAdPreloader.start(adUnitId, preloadConfig, preloadCallback)
                ActivityHolder.preloadedAds[adUnitId] = true
            } else {
                val isAdAvailable = InterstitialAdPreloader.isAdAvailable(adUnitId)
                if (isAdAvailable) {
                      onLoaded();
                } else {
                    reportFailure(0, "");

                }
            }
        } else {
            val adRequest = AdRequest.Builder().build()
            // launch returns at once, so attachListeners and scheduleTimeout run before any load
            // callback.
            kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
                InterstitialAd.load(
                    context,
                    adUnitId,
                    adRequest,
                    object : InterstitialAdLoadCallback(), OnPaidEventListener {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            super.onAdLoaded(interstitialAd)
                            this@AdmobInterstitialAdapter.interstitialAd = interstitialAd
                            // The load callback object is also the paid-event listener for the
                            // loaded ad.
                            this@AdmobInterstitialAdapter.interstitialAd?.onPaidEventListener = this
                            this@AdmobInterstitialAdapter.interstitialAd?.fullScreenContentCallback =
                                object : FullScreenContentCallback() {
                                    override fun onAdClicked() {
                                        notifyClicked()
                                    }

                                    override fun onAdDismissedFullScreenContent() {}
                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {}
                                    override fun onAdImpression() {
                                    }

                                    override fun onAdShowedFullScreenContent() {
                                    }
                                }
                              onLoaded();
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            super.onAdFailedToLoad(loadAdError)
                            val errCode: Int? = loadAdError.code
                            val errMgs: String? = loadAdError.message
                            reportFailure(errCode, errMgs)
                        }

                        override fun onPaidEvent(adValue: AdValue) {
                            AdEventTracker.getInstance()
                                .logAdValue("inter_am", adValue.valueMicros.toDouble())
                            // Listeners are detached after the first paid event is logged.
                            detachListeners()
                        }
                    }
                )
            }
            attachListeners()
            scheduleTimeout()
        }
    }

    private fun onLoaded() {
        val context = ActivityHolder.currentContext();
        if (context != null) {
            UserValueSegmentation.getOrCreate(context).recordAdRequest(getAdType(), true)
        }
        loadedTime = System.currentTimeMillis();
        notifyLoaded();
        cancelTimeout();

    }

    private fun reportFailure(errCode: Int?, errMgs: String?) {
        // For example, code 3 with message "No fill" gives "3_No fill". A null part prints as
        // "null".
        val errMsg = "${errCode}_${errMgs}"
        val context = ActivityHolder.currentContext();
        if (context != null) {
            UserValueSegmentation.getOrCreate(context).recordAdRequest(getAdType(), false)
        }
        notifyError(errMsg)
        if (DebugFlags.enabled2) {
            // Posting to the main handler makes the toast get built on the main thread.
            ActivityHolder.mainHandler().post {
                showToast(errMsg)
            }
        }
        cancelTimeout()
    }

    private fun showToast(errMsg: String) {
        Toast.makeText(
            ActivityHolder.currentContext(),
            errMsg,
            Toast.LENGTH_SHORT
        ).show()
    }


     override fun show(activity: Activity, scenes: String) {
        setScene(scenes)
        if (ActivityHolder.isPreloadEnabled(getAdType())) {
            // In preload mode the ad is taken from the preloader only at show time, unless one is
            // already held. If pollAd gives null, show is skipped but reportShown still runs.
            if (interstitialAd == null) {
                interstitialAd = InterstitialAdPreloader.pollAd(adUnitId)
            }
        }
        onViewBound(null)
        interstitialAd?.show(activity)
        // A shown preloaded ad is spent: the next show polls a new one, and later preloads count
        // as loads again.
        if (ActivityHolder.isPreloadEnabled(getAdType())) interstitialAd = null
        reportShown()
    }
}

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
import com.google.android.gms.ads.appopen.AppOpenAd

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mediation.ad.AdEventTracker
import mediation.ad.DebugFlags

/**
 * Adapter for Google AdMob App Open Ads, supporting both ad loading and lifecycle callbacks.
 */
class AdmobOpenAdsAdapter(
    context: Context?,
    unitId: String,
    networkName : String?
) : BaseAdAdapter(context, unitId, networkName){

    /**
     * Returns the provider source for this adapter.
     * For AdMob, this returns admob.
     */
    override fun getSource(): IAdMediationAdapter.AdSource {
        return IAdMediationAdapter.AdSource.admob
    }

    /**
     * Returns the string representing the ad type for tracking or logging.
     * For this adapter, it's always "adm_open" for AdMob app open ads.
     */
    override fun getAdType(): String =
        "adm_open"

    /** The currently loaded app open ad from AdMob. */
    var appOpenAd: AppOpenAd? = null
    /**
     * Holds its own copy of unitId so the debug swap in loadAd changes only this adapter's request
     * id.
     */
    private var openAdUnitId: String

    init {
        openAdUnitId = unitId
        // App open loads time out after 20000 ms.
        timeoutMillis = 20000L
    }

    /**
     * Loads an app open ad from AdMob, sets lifecycle and timeout handling.
     * @param context Context from which ad is loaded.
     * @param autoShow Number of ads requested; not used by this adapter.
     * @param callback Listener notified about the load result.
     */
    override fun loadAd(context: Context, autoShow: Int, callback: AdAdapterListener) {
        // In debug mode a fixed unit id replaces the configured one.
        if (DebugFlags.enabled2) {
            this.openAdUnitId = "ca-app-pub-3940256099942544/3419835294"
        }
        this.listener = callback
        val builder: AdRequest = AdRequest.Builder().build()
        // Load on the main dispatcher
        GlobalScope.launch(Dispatchers.Main) {
            // Dispatched to the main dispatcher. When loadAd runs on the main thread this is
            // queued, so attachListeners and scheduleTimeout run before the request starts.
            AppOpenAd.load(context, openAdUnitId, builder, AppOpenLoadCallback(this@AdmobOpenAdsAdapter))
        }
        attachListeners()
        scheduleTimeout()
    }

    private fun handleLoadError(code: Int?, message: String?) {
        // Same format as the native adapter, e.g. code 3 with message "x" gives "3_x".
        val error = "${code}_$message"
        notifyError(error)
        if (DebugFlags.enabled2) {
            BannerAdLoader.getMainHandler().post {
                showToast(error)
            }
        }
        cancelTimeout()
    }

    private fun showToast(message: String) {
       Toast.makeText(BannerAdLoader.getAppContext(), message, Toast.LENGTH_SHORT).show()
    }

    private fun handleLoadSuccess() {
        // Records the load time and cancels the timeout so it cannot also report this load.
        loadedTime = System.currentTimeMillis()
        notifyLoaded()
        cancelTimeout()
    }

    /**
     * Shows the app open ad in the specified activity and keeps
     * [BannerAdLoader.isOpenAdShowing] up to date while it is on screen.
     * @param activity Activity in which to show the ad.
     */
    override fun show(activity: Activity, sceneName: String) {
        // onViewBound and setScene run even when no ad is loaded and nothing is shown.
        this.onViewBound(null)
        this.setScene(sceneName)
        if (appOpenAd != null) {
            // The callback is assigned before show so the show events are received.
            // isOpenAdShowing is true only from a successful show until dismissal, and is cleared
            // if showing fails.
            appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when dismissed.
                    BannerAdLoader.isOpenAdShowing = false
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    BannerAdLoader.isOpenAdShowing = false
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    BannerAdLoader.isOpenAdShowing = true
                    reportShown()
                }

                override fun onAdClicked() {
                    // Clicks go through notifyClicked, as in the native adapter.
                    notifyClicked()
                }
            }
            appOpenAd!!.show(activity)
        }
    }

    /**
     * Handles AppOpenAd load callbacks.
     * Stores the loaded ad in the adapter and notifies it about the result.
     * Implements OnPaidEventListener to log ad value.
     */
    class AppOpenLoadCallback(val adapter: AdmobOpenAdsAdapter) :
        AppOpenAd.AppOpenAdLoadCallback(),
        OnPaidEventListener {

        /**
         * Called when the ad is successfully loaded.
         * Stores the ad reference and notifies the adapter.
         * @param ad The loaded AppOpenAd instance.
         */
        override fun onAdLoaded(ad: AppOpenAd) {
            super.onAdLoaded(ad)
            adapter.appOpenAd = ad
            // The paid listener is attached before handleLoadSuccess reports the load.
            adapter.appOpenAd?.onPaidEventListener = this@AppOpenLoadCallback
            adapter.handleLoadSuccess()
        }

        /**
         * Called when loading the ad fails.
         * @param loadAdError The AdMob error that occurred.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Called when an ad request failed.
            super.onAdFailedToLoad(loadAdError)
            adapter.handleLoadError(loadAdError.code, loadAdError.message)
        }

        override fun onPaidEvent(adValue: AdValue) {
            AdEventTracker.getInstance()
                .logAdValue("openads_am", adValue.valueMicros.toDouble())
            // Listeners are detached once the value is logged.
            adapter.detachListeners()
        }
    }
}

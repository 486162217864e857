package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import mediation.ad.adapter.IAdMediationAdapter.AdSource
import mediation.ad.AdEventTracker
import mediation.ad.AdViewConfig
import mediation.ad.DebugFlags

open class AdMobMRECAdapter(
    context: Context,
    placement: String,
    networkName: String,
    adKey: String
) : BaseAdAdapter(context, placement, networkName), OnPaidEventListener {

    var adView: AdView? = null
    var adKey: String = ""
    private var viewabilityDetector: ViewabilityDetector? = null

    init {
        this.adKey = adKey
    }

    /**
     * Builds the AdView once and reuses it on later loads. The context must be an Activity because
     * the size is resolved from it; any other context makes the cast throw ClassCastException.
     */
    private fun ensureAdView(context: Context) {
        if (adView == null) {
            adView = AdView(context)
            adView!!.setAdSize(resolveAdSize(context as Activity))
            adView!!.adUnitId = placement.toString()
            adView!!.adListener = object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    notifyClicked()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e("devlog2", "FAIL ADMOB")
                    super.onAdFailedToLoad(loadAdError)
                    handleFailure(loadAdError.code, loadAdError.message)
                    // isEnabled stays false after a failed load until a later onAdLoaded sets it
                    // back to true.
                    setEnabled(false)
                }

                override fun onAdImpression() {
                    Log.e("devlog2", "DISPLAY ADMOB")
                    loadTime = System.currentTimeMillis()
                    super.onAdImpression()
                    reportShown()

                    // 启动广告暴露时间监听
                    if (viewabilityDetector == null) {
                        // Created on the first impression only; later impressions restart
                        // detection on the same detector.
                        viewabilityDetector = ViewabilityDetector(adView, "admob_mrec", scene)
                    }
                    viewabilityDetector?.startDetection()
                }

                override fun onAdLoaded() {
                    Log.e("devlog2", "LOADED ADMOB")
                    loadedTime = System.currentTimeMillis()
                    setEnabled(true)
                    super.onAdLoaded()
                    onLoaded()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    notifyClicked()
                }
            }
        }
    }

    private fun handleFailure(code: Int, message: String?) {
        val text = "${code}_${message}"
        notifyError(text)
        // Posted to the main handler so the toast is shown on the main thread whichever thread
        // runs this callback.
        if (DebugFlags.enabled2)
            ActivityHolder.mainHandler().post {
                showToast(
                    text
                )
            }
        cancelTimeout()
    }

    private fun onLoaded() {
        loadedTime = System.currentTimeMillis()
        notifyLoaded()
        cancelTimeout()
    }

    override fun createAdView(context: Context?, config: AdViewConfig?): View {
        onViewBound(adView)
        // Expects load to have run first; adView!! throws NullPointerException while no view
        // exists.
        return adView!!
    }

    override fun getAdSizeText(): String = adKey

    override fun getSource(): AdSource = AdSource.admob

    override fun getAdType(): String = "adm_media_mrec"

    override fun loadAd(context: Context, timeoutMillis: Int, listener: AdAdapterListener) {
        // When canRetry() is false, this returns before storing the listener, so nothing is loaded
        // and no callback follows.
        if (!canRetry()) return
        this.listener = listener
        ensureAdView(context)
        val r = AdRequest.Builder().build()

        // Set before loadAd so revenue for this request reaches onPaidEvent.
        adView!!.onPaidEventListener = this
        adView!!.loadAd(r)
        attachListeners()
        scheduleTimeout()
    }

    override fun onPaidEvent(adValue: AdValue) {
        // valueMicros is in millionths of the currency unit, e.g. 1500 means 0.0015.
        AdEventTracker.getInstance().logAdValue("mrec_am", adValue.valueMicros.toDouble())
        detachListeners()
    }

    companion object {
        private fun showToast(s: String) {
            Toast.makeText(ActivityHolder.appContext(), s, Toast.LENGTH_SHORT).show()
        }

    }
}

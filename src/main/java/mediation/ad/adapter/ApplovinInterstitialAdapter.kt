package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import mediation.ad.adapter.IAdMediationAdapter.AdSource
import mediation.ad.DebugFlags

class ApplovinInterstitialAdapter(context: Context, key: String, networkName: String) :
    BaseAdAdapter(context, key, networkName), MaxAdListener, MaxAdRevenueListener {

    private var interstitialAd: MaxInterstitialAd? = null
    val adKey: String = key

    init {
        // The timeout for this adapter is fixed at 20000 ms (20 s); load never reads its
        // timeoutMillis argument.
        timeoutMillis = 20000L
    }

    override fun getAdType(): String = "lovin_media_interstitial"

    override fun loadAd(context: Context, timeoutMillis: Int, listener: AdAdapterListener) {
        this.listener = listener
        // MaxInterstitialAd needs an Activity. Any other context reports an error to the listener,
        // and throws when DebugFlags.enabled2 is set.
        if (context !is Activity) {
            listener.onError("No activity context found!")
            if (DebugFlags.enabled2) throw RuntimeException("applovin interstitial need activity context !")
            return
        }
        if (interstitialAd == null) {
            interstitialAd = MaxInterstitialAd(placement, context).apply {
                setListener(this@ApplovinInterstitialAdapter)
            }
        }
        interstitialAd!!.apply {

            loadAd()
            setRevenueListener(this@ApplovinInterstitialAdapter)
            attachListeners()
            scheduleTimeout()
        }

    }

    override fun onTimeout() {
        listener?.onError("TIME_OUT")
    }

    override fun show(
        activity: Activity,
        scenes: String
    ) {
        onViewBound(null)
        scene = scenes
        // Needs a prior load; interstitialAd!! throws while no ad was created.
        interstitialAd!!.apply {
            if (isReady) {
                showAd(scenes)
            }
        }
        reportShown()
    }

    override fun getSource(): AdSource {
        return AdSource.lovin
    }

    override fun onAdLoaded(ad: MaxAd) {
        loadedTime = System.currentTimeMillis()
        listener?.onAdLoaded(this)
        cancelTimeout()
    }

    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {
        listener?.onAdClosed(this)
    }

    override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdLoadFailed(unitId: String, error: MaxError) {
        notifyError(error.message)
        cancelTimeout()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        listener?.onError(error.message)
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        logRevenue(ad.revenue)
    }
}

package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxInterstitialAd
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

    override fun load(context: Context, timeoutMillis: Int, listener: AdAdapterListener) {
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

    override fun getAdSource(): AdSource {
        return AdSource.lovin
    }

}

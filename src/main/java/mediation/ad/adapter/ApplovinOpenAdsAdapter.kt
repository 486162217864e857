package mediation.ad.adapter

import android.app.Activity
import android.content.Context

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mediation.ad.DebugFlags

class ApplovinOpenAdsAdapter(context: Context?, key: String, scene: String?) : BaseAdAdapter(context, key, scene), MaxAdListener {

    override fun getSource(): IAdMediationAdapter.AdSource =
        IAdMediationAdapter.AdSource.lovin
    override fun getAdType(): String =
        "lovin_open"
    private var adKey = key
    var appOpenAd: MaxAppOpenAd? = null

    init {
        // 自定义某些平台的超时时间
        timeoutMillis = 20_000L
    }

    override fun loadAd(
        context: Context,
        priorityTime: Int,
        listener: AdAdapterListener
    ) {
        if (DebugFlags.enabled2) {
            adKey = "ca-app-pub-3940256099942544/3419835294"
        }

        this.listener = listener
        // The ad is created and loaded on the main thread. attachListeners and scheduleTimeout run
        // first, before the coroutine does, so the 20 s timeout starts ahead of the actual load.
        GlobalScope.launch(Dispatchers.Main) {
            // One MaxAppOpenAd is reused across loads. With a null adUnitId none is created and no
            // load callback follows.
            if (appOpenAd == null) {
                appOpenAd = adKey?.let {
                    MaxAppOpenAd(
                        it,
                        context as Activity
                    )
                }
            }
            appOpenAd?.setListener(this@ApplovinOpenAdsAdapter)

            appOpenAd?.loadAd()
        }
        attachListeners()
        scheduleTimeout()
    }

    override fun show(activity: Activity, scenes: String) {
        onViewBound(null)
        setScene(scenes)
        // Does nothing if no ad was ever created.
        appOpenAd?.showAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        listener?.onAdLoaded(this)
        cancelTimeout()
    }

    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdLoadFailed(unitId: String, error: MaxError) {
        listener?.onError(error.message)
        cancelTimeout()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        listener?.onError(error.message)
    }
}

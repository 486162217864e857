package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import mediation.ad.AdLogger
import mediation.ad.AdViewConfig
import mediation.ad.DebugFlags
import mediation.ad.NetworkUtils

open class ApplovinMRECAdapter(context: Context?, placement: String?, scene: String?) : BaseAdAdapter(context, placement, scene), MaxAdViewAdListener, MaxAdRevenueListener {

    override fun getSource(): IAdMediationAdapter.AdSource =
        IAdMediationAdapter.AdSource.lovin
    override fun getAdType(): String =
        "lovin_media_mrec"
    private var adView: MaxAdView? = null
    val refreshDelay = 5000L
    var isVisible = false
        private set
    private var loopStarted = false


    companion object
    var isRefreshing = false
    var isReloadPending = false


    init {
        // 自定义某些平台的超时时间
        timeoutMillis = 20_000L
    }

    override fun onTimeout() {
        listener?.onError("TIME_OUT")
    }

    override fun loadAd(
        context: Context,
        priorityTime: Int,
        listener: AdAdapterListener
    ) {
        this.listener = listener

        // MaxAdView needs an Activity. Otherwise the failure goes to the listener, or it throws
        // when DebugFlags.enabled2 is set.
        if (context !is Activity) {
            listener?.onError("No activity context found!")
            if (DebugFlags.enabled2) {
                throw RuntimeException("applovin interstitial need activity context !")
            }
            return
        }
        if (adView == null) {
            adView = MaxAdView(placement, MaxAdFormat.MREC, context).apply {
                setListener(this@ApplovinMRECAdapter)
                setRevenueListener(this@ApplovinMRECAdapter)
            }
        }

        // Fixed 300×250 dp; at density 2.0 that is 600×500 px.
        val widthPx = NetworkUtils.dpToPx(300).toInt()
        val heightPx = NetworkUtils.dpToPx(250).toInt()
        adView!!.layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
        adView!!.loadAd()
        scheduleTimeout()
        // Each load begins with auto-refresh stopped until polling or the host reports the view
        // visible.
        onVisibilityChanged(false)
    }

    override fun createAdView(context: Context?, config: AdViewConfig?): View? {
        return adView
    }

    override fun onVisibilityChanged(visible: Boolean) {
        isVisible = visible
        // A visibility change starts polling only when none runs; otherwise it only toggles
        // auto-refresh.
        if (!loopStarted) {
            loadNextBanner()
        }
        if (visible) {
            adView?.startAutoRefresh()
        } else {
            adView?.stopAutoRefresh()
        }
    }

    /**
     * Self-rescheduling poll on the main thread every refreshDelay (5000 ms). It stops when a failed
     * load has dropped the view, or when the view has no parent after isReloadPending was set by an
     * on-screen round.
     */
    fun loadNextBanner() {
        loopStarted = true

        GlobalScope.launch(Dispatchers.Main) {
            delay(refreshDelay)

            // Without a view there is nothing to poll; the next load starts polling again.
            if (adView == null) {
                isRefreshing = false
                loopStarted = false
                return@launch
            }

            // In the background, refresh is paused and isRefreshing is cleared so a later visible
            // round restarts it.
            if (!BannerAdLoader.isAppForeground) {
                adView?.stopAutoRefresh()
                isRefreshing = false
                if (adView?.parent == null && isReloadPending) {
                    return@launch
                }
                loadNextBanner()
                AdLogger.logErrorDefaultTag("MAXBannerAdapter loadNextbanner")
                return@launch
            }

            // Refresh needs the view attached, marked visible, and its parent passing
            // isViewVisible. The null parent short-circuits before the cast.
            if (adView?.parent == null || !isVisible || !isViewVisible(adView?.parent as View)) {
                adView?.stopAutoRefresh()
                isRefreshing = false
                if (adView?.parent == null && isReloadPending) {
                    return@launch
                }
                loadNextBanner()
                AdLogger.logErrorDefaultTag("MAXBannerAdapter loadNextbanner")
                return@launch
            }

            // Avoids restarting auto-refresh on every round while it already runs.
            if (!isRefreshing) {
                adView?.startAutoRefresh()
                isRefreshing = true
            }
            // After this, detaching the view ends the polling chain.
            isReloadPending = true
            AdLogger.logErrorDefaultTag("MAXbannerAdapter loadAd")
            loadNextBanner()
            AdLogger.logErrorDefaultTag("MAXBannerAdapter loadNextbanner")
            return@launch
        }
    }

    fun isViewVisible(view: View?): Boolean {
        if (view == null || view.width == 0 || view.height == 0) return false
        val activity = view.context as? Activity ?: return false

        // Views in any Activity other than BannerAdLoader's current one never count as visible.
        if (BannerAdLoader.currentActivity != activity) {
            return false
        }
        val rect = Rect()
        val visible = view.getGlobalVisibleRect(rect)
        if (!visible) return false
        rect.intersect(
            0,
            0,
            view.resources.displayMetrics.widthPixels,
            view.resources.displayMetrics.heightPixels
        )
        val visibleArea = rect.width() * rect.height()
        val totalArea = view.width * view.height
        return visibleArea >= totalArea
    }

    override fun onAdLoaded(ad: MaxAd) {
        listener?.onAdLoaded(this)
        cancelTimeout()
    }

    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdLoadFailed(unitId: String, error: MaxError) {
        listener?.onError(error.message)

        // Dropping the view makes the next loadAd create a fresh MaxAdView, and createAdView
        // returns null until then.
        removeListener()
        adView = null
        cancelTimeout()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        listener?.onError(error.message)
        removeListener()
        adView = null
    }

    override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdExpanded(ad: MaxAd) {}

    override fun onAdCollapsed(ad: MaxAd) {}

    override fun onAdRevenuePaid(ad: MaxAd) {
        logRevenue(ad.revenue)

        listener?.onPaidEvent(ad.revenue,
            ad.format.label,
            ad.networkName,
            AD_PLATFORM_APPLOVIN)
    }

    override fun show(activity: Activity, scenes: String) {
        onViewBound(null)
    }
}

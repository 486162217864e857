package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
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

class ApplovinBannerAdapter(context: Context?, key: String, scene: String?) : BaseAdAdapter(context, key, scene), MaxAdViewAdListener, MaxAdRevenueListener {

    override fun getSource(): IAdMediationAdapter.AdSource =
        IAdMediationAdapter.AdSource.lovin
    override fun getAdType(): String =
        "lovin_media_banner"
    private var adView: MaxAdView? = null
    private val adKey = key
    val refreshDelay = 5000L
    var isVisible = false
        private set
    private var loopStarted = false


    companion object
    var isRefreshing = false
    var isReloadPending = false


    override fun onTimeout() {
        listener?.onError("TIME_OUT")
    }

    init {
        // 自定义某些平台的超时时间
        timeoutMillis = 20_000L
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
            adView = MaxAdView(adKey, context).apply {
                setListener(this@ApplovinBannerAdapter)
                setRevenueListener(this@ApplovinBannerAdapter)
            }
        }

        // Full width, 50 dp tall; at density 2.0 that is 100 px.
        val height = NetworkUtils.dpToPx(50).toInt()
        val heightPx = height
        adView!!.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx
        )
        adView!!.loadAd()
        scheduleTimeout()
        // A new load starts with auto-refresh off. The polling loop or a later visibility change
        // turns it on.
        onVisibilityChanged(false)
    }

    override fun createAdView(context: Context?, config: AdViewConfig?): View {
        return adView!!
    }

    override fun onVisibilityChanged(visible: Boolean) {
        isVisible = visible
        // A visibility change starts the polling chain only when none runs; otherwise it just
        // toggles auto-refresh.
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
     * Self-rescheduling poll on the main thread. Every refreshDelay (5000 ms) it checks state and
     * queues the next round. The chain ends when a failed load has dropped the view, or when the
     * view has no parent while isReloadPending is set, that is, after it was once refreshed on
     * screen and then detached.
     */
    fun loadNextBanner() {
        loopStarted = true

        GlobalScope.launch(Dispatchers.Main) {
            delay(refreshDelay)

            // A failed load drops the view; the chain ends here and the next loadAd starts it again.
            if (adView == null) {
                isRefreshing = false
                loopStarted = false
                return@launch
            }

            // In the background, refresh is paused and isRefreshing is cleared, so the next
            // visible round starts it again.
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

            // Auto-refresh runs only while the view is attached, marked visible by the host, and
            // its parent passes isViewVisible. The parent cast is reached only after the null
            // check has failed, so it never casts null.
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

            // Keeps startAutoRefresh from being called again on every 5 s round while it is
            // already running.
            if (!isRefreshing) {
                adView?.startAutoRefresh()
                isRefreshing = true
            }
            // From here on, detaching the view ends the polling chain instead of waiting for it to
            // come back.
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
        // Only a parent inside the Activity that BannerAdLoader holds as current can count as
        // visible.
        if (BannerAdLoader.currentActivity != activity) {
            return false
        }
        val rect = Rect()
        val visible = view.getGlobalVisibleRect(rect)
        if (!visible) return false
        // The visible rectangle is clipped to the display bounds before its area is measured.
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

        // The failed view is dropped so the next loadAd builds a new MaxAdView. createAdView needs
        // a prior loadAd, since it unwraps adView.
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

package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.BannerView
import intent.ActivityIntents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mediation.ad.AdLogger
import mediation.ad.AdViewConfig
import mediation.ad.adapter.IAdMediationAdapter.AdSource

/**
 * Fyber FairBid banner adapter. mrec true requests an MREC size, and false or null requests SMART.
 */
class DTBannerAdapter(context: Context, placement: String, network: String, mrec: Boolean?) : BaseAdAdapter(context, placement, network) {
    private var bannerView: BannerView? = null

    private fun createContainer(context: Context) {
        bannerContainer = FrameLayout(context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bannerContainer!!.setLayoutParams(params)
    }

    override fun loadAd(context: Context, index: Int, listener: AdAdapterListener) {
        this.listener = listener

        // The container is created first because createAdView and loadBannerView dereference it
        // with !!, so calling either before loadAd throws NullPointerException.
        createContainer(context)

        attachListeners()
        scheduleTimeout()

        val placementId = this.placement
        // With a null placement, bannerView stays null and the safe calls below skip setting the
        // listener and loading without any error.
        bannerView = if (placementId != null) BannerView(context, placementId) else null
        bannerView?.let { bannerContainer!!.addView(it) }

        val adOptions = BannerOptions()

        if (mrec == true) {
            adOptions.withSize(BannerSize.MREC)
        } else {
            adOptions.withSize(BannerSize.SMART)
        }

        // The listener is kept in a field so that every refresh in loadBannerView reuses the same
        // callbacks.
        bannerListener = object  : BannerListener {
            override fun onClick(placementId: String) {
                Log.d("Banner", "onClick")
            }

            override fun onError(placementId: String, error: BannerError) {
                Log.d("Banner", "onError")
            }

            override fun onLoad(placementId: String) {
                Log.d("Banner", "onLoad")
                loadedTime = System.currentTimeMillis()
                notifyLoaded()
                cancelTimeout()
            }

            override fun onShow(placementId: String, impressionData: ImpressionData) {
                Log.d("Banner", "onShow")
            }

            override fun onRequestStart(placementId: String, requestId: String) {
                Log.d("Banner", "onRequestStart")
            }
        }
        bannerView?.setBannerListener(bannerListener)

        bannerView?.load(adOptions)
    }

    override fun createAdView(context: Context?, config: AdViewConfig?): View {
        loadTime = System.currentTimeMillis()
        return bannerContainer!!
    }

    override fun getAdType(): String {
        return "dt_media_banner"
    }

    override fun getSource(): AdSource {
        return AdSource.dt
    }

    override fun onVisibilityChanged(visible: Boolean) {
        isVisible = visible

        // The flag stops each visibility toggle from starting another refresh loop. It is cleared
        // only when the loop ends, so at most one loop exists per adapter.
        if (visible && !nextLoadScheduled) {
            loadNextBanner()
        }
    }

    /**
     * True only for a non-empty view whose Activity is BannerAdLoader.currentActivity and whose
     * whole area is on screen. A non-Activity context always gives false.
     */
    private fun isViewFullyShown(view: View?): Boolean {
        if (view == null || view.width == 0 || view.height == 0) return false
        val ctx = view.context ?: return false
        if (ctx is Activity) {
            if (BannerAdLoader.currentActivity != ctx) return false
        } else {
            return false
        }

        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) return false

        val screenRect = Rect(
            0,
            0,
            view.resources.displayMetrics.widthPixels,
            view.resources.displayMetrics.heightPixels
        )
        // Clips to the display. A 1080x170 view with 100 px below the bottom edge keeps 1080x70 =
        // 75600 of 183600 px, so it counts as not fully shown.
        rect.intersect(screenRect)

        val visibleArea = rect.width() * rect.height()
        val totalArea = view.width * view.height

        return visibleArea >= totalArea
    }

    private fun loadBannerView() {
        val placementId = this.placement
        // Uses the container's context, so loadAd must have run first.
        bannerView = if (placementId != null) BannerView(bannerContainer!!.context, placementId) else null
        bannerView?.let {
            bannerContainer!!.removeAllViews()
            bannerContainer!!.addView(it)
        }

        val adOptions = BannerOptions()

        if (mrec == true) {
            adOptions.withSize(BannerSize.MREC)
        } else {
            adOptions.withSize(BannerSize.SMART)
        }

        bannerView?.setBannerListener(bannerListener)
        bannerView?.load(adOptions)
    }

    /**
     * Waits refreshDelay ms, then reschedules itself, even when nothing loads, until the
     * container's Activity is finishing or destroyed.
     */
    fun loadNextBanner() {
        nextLoadScheduled = true
        GlobalScope.launch(Dispatchers.Main) {
            delay(refreshDelay)
            if (!ActivityIntents.isActivityAlive(bannerContainer?.context as? Activity)) {
                nextLoadScheduled = false
                return@launch
            }
            if (BannerAdLoader.quickLoadEnabled) {
                if (bannerContainer?.getParent() != null && isVisible) {
                    // Tests the container's parent, not the container itself.
                    if (isViewFullyShown(bannerContainer?.getParent() as View)) {
                        loadBannerView()
                        Log.e("iwisun2", "loadAd quick dt")
                        lastLoadTime = System.currentTimeMillis()
                        AdLogger.logErrorDefaultTag("iwi dtBannerAdapter loadAd")
                    }
                }
            }
            loadNextBanner()
            AdLogger.logErrorDefaultTag("AdmobBannerAdapter loadNextbanner")
        }
    }

    private var bannerContainer: FrameLayout? = null
    private var bannerListener: BannerListener? = null
    private var isVisible = false
    private var mrec: Boolean? = mrec
    private var nextLoadScheduled = false
    private var lastLoadTime: Long = 0

    /**
     * Read once at construction. Later changes to defaultRefreshDelay do not reach this adapter.
     */
    private val refreshDelay: Long = BannerAdLoader.getInstance().defaultRefreshDelay
}

package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import intent.ActivityIntents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mediation.ad.AdEventTracker
import mediation.ad.AdLogger
import mediation.ad.AdViewConfig
import mediation.ad.DebugFlags

/** Admob 定时刷新横幅广告适配器（不监听生命周期） */
public class AdmobBannerQuickAdapter(
    context: Context,
    placement: String,
    networkName: String
    , var adUnitId: String
) :
    BaseAdAdapter(context, placement, networkName),
    OnPaidEventListener {

    private var adView: AdView? = null

    var isInitialLoaded = false

    var visible = false
        private set

    private var nextLoadScheduled = false

    var lastLoadTime: Long = 0

    /**
     * delay() reads this as milliseconds, so a ttl of 30000 refreshes every 30 seconds. The value
     * is read once, at construction.
     */
    val refreshInterval = BannerAdLoader.getConfig().ttl.toLong()

    private fun createAdView(context: Context) {
        if (adView == null) {
            adView = AdView(context).apply {
                adSize = resolveAdSize(context as Activity)
                adUnitId = placement.toString()
                adListener = object : AdListener() {

                    override fun onAdClicked() {
                        super.onAdClicked()
                        notifyClicked()
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        val code = loadAdError.code
                        val message = loadAdError.message
                        setEnabled(false)
                        onLoadFailure(code, message)
                        Log.e("zelmor2", "postAdLoadFail quick ADMOB")

                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        loadTime=System.currentTimeMillis();
                        reportShown()

                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // 只有首次加载成功才通知，后续刷新不再通知
                        if (!isInitialLoaded) {
                            onLoadSuccess()
                            lastLoadTime = System.currentTimeMillis()
                            isInitialLoaded = true
                        }
                        setEnabled(true)
						loadedTime=System.currentTimeMillis()
                        Log.e("zelmor2", "onAdLoaded quick ADMOB")
                        AdLogger.logErrorDefaultTag("zel AdmobBannerAdapter onAdLoaded")
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        notifyClicked()
                    }
                }
            }
        }
    }

    /** 加载失败：上报错误，调试模式下弹出提示 */
    private fun onLoadFailure(code: Int?, message: String?) {
        val error = "${code}_$message"
        notifyError(error)
        if (DebugFlags.enabled2) {
            BannerAdLoader.getMainHandler().post { showToast(error) }
        }
        cancelTimeout()
    }

    private fun onLoadSuccess() {
        loadedTime = System.currentTimeMillis()
        notifyLoaded()
        cancelTimeout()
    }

    override fun createAdView(context: Context?, config: AdViewConfig?): View? {
        onViewBound(adView)
        // This throws if loadAd has not run yet, because only loadAd builds the view.
        return adView!!
    }

    override fun getSource(): IAdMediationAdapter.AdSource? {
        return IAdMediationAdapter.AdSource.admob
    }

    override fun getAdType(): String? {
        return "adm_media_quick_banner"
    }

    override fun onVisibilityChanged(visible: Boolean) {
        this.visible = visible
        // nextLoadScheduled is cleared only when the loop ends, so a visible call starts a refresh
        // loop only while none runs. Hiding does not stop the loop; it only makes later rounds
        // skip the request.
        if (visible && !nextLoadScheduled) {
            scheduleNextLoad()
        }
    }

    /**
     * There is no retry check here, so each call replaces the listener and sends a new request on
     * the same view.
     */
    override fun loadAd(context: Context, priority: Int, listener: AdAdapterListener) {
        this.listener = listener
        if (DebugFlags.enabled2) {
         	// This must happen before createAdView, which copies placement into the view's ad unit
         	// only when the view is first built.
         	placement ="ca-app-pub-3940256099942544/6300978111"
        }
        createAdView(context)
        // Dispatchers.Main dispatches this block for later, so on the main thread the paid-event
        // listener, listeners and timeout below are set before the request goes out.
        GlobalScope.launch(Dispatchers.Main) {
            val builder = AdRequest.Builder()
            adView!!.loadAd(builder.build())
        }
        // 设置付费事件监听器，跟踪收益
        adView!!.onPaidEventListener = this
        attachListeners()
        scheduleTimeout()
    }

    /**
     * 检查视图是否在前台 Activity 的屏幕内可见
     */
    fun isViewVisible(view: View?): Boolean {
        // Zero size means the view is not laid out yet, so it counts as not visible.
        if (view == null || view.width == 0 || view.height == 0) return false

        // 视图必须属于当前前台的 Activity
        val context = view.context
        // A view whose context is not itself an Activity, such as a wrapper, counts as not
        // visible.
        if (context != null && context is Activity) {
            if (BannerAdLoader.currentActivity != context) {
                return false
            }
        } else {
            return false
        }

        // 在屏幕内可见
        val visibleRect = Rect()
        // This is false when the view is fully clipped or off screen.
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false
        }
        // This clips the rect to the display, so parts beyond the screen edge are not counted.
        visibleRect.intersect(
            0,
            0,
            view.getResources().getDisplayMetrics().widthPixels,
            view.getResources().getDisplayMetrics().heightPixels
        )
        val visibleArea = visibleRect.width() * visibleRect.height()
        return visibleArea >= view.getWidth() * view.getHeight()
    }

    /**
     * 延迟后在满足条件时刷新广告，并继续调度下一次刷新
     */
    public fun scheduleNextLoad() {
        // The loop schedules itself again after every wait, whether or not it refreshed, so it
        // keeps running until the ad view's Activity is finishing or destroyed.
        nextLoadScheduled = true

        // 延迟加载
        GlobalScope.launch(Dispatchers.Main) {
            delay(refreshInterval)
            if (!ActivityIntents.isActivityAlive(adView?.context as? Activity)) {
                nextLoadScheduled = false
                return@launch
            }
            // In the background the wait still repeats and only the request is skipped.
            if (BannerAdLoader.isForeground) {
                val container = adView
                // 仅在广告已挂载、可见且容器在屏幕内时刷新
                val shouldRefresh =
                    container?.getParent() != null && (visible && isViewVisible(adView?.getParent() as View))
                if (shouldRefresh) {
                    // 加载新广告
                    val adView = this@AdmobBannerQuickAdapter.adView
                    // Rounds are skipped while a request is in flight, so refreshes never overlap.
                    if (adView != null && !adView.isLoading()) {
                        val builder = AdRequest.Builder()
                        adView?.loadAd(builder.build())
                        Log.e("zelmor2", "loadAd quick ADMOB")
                        // Results of refreshes arrive only through onAdLoaded, which stops
                        // notifying after the first success.
                        lastLoadTime = System.currentTimeMillis()
                        AdLogger.logErrorDefaultTag("zel AdmobBannerAdapter loadAd")
                    }
                }
            }
            scheduleNextLoad()
            AdLogger.logErrorDefaultTag("AdmobBannerAdapter loadNextbanner")
        }
    }

    override fun onPaidEvent(adValue: AdValue) {
        // 上报广告收益数据，用于统计和分析
        AdEventTracker.getInstance().logAdValue("banner_am", adValue.valueMicros.toDouble())
        detachListeners()
    }

    override fun getAdSizeText(): String {
        return adUnitId!!
    }

    companion object {

        private fun showToast(toast: String) {
            Toast.makeText(BannerAdLoader.getAppContext(), toast, Toast.LENGTH_SHORT).show()
        }
    }
}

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mediation.ad.AdEventTracker
import mediation.ad.AdViewConfig
import mediation.ad.DebugFlags

/** Admob 横幅广告适配器（不监听生命周期） */
open class AdmobBannerAdapter(
    context: Context?,
    placement: String?,
    networkName: String?
,
	var adUnitId: String?) :
    BaseAdAdapter(context, placement, networkName),
    OnPaidEventListener {

    private var adView: AdView? = null

    // 曝光检测器
    private var viewabilityDetector: ViewabilityDetector? = null
    /**
     * The context must be an Activity because the ad size is resolved from it. The view is built
     * only once, so later calls keep the first size and ad unit.
     */
    fun createAdView(context: Context) {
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
                        onLoadFailure(code, message)
                        // This marks the adapter unusable until a later load succeeds in
                        // onAdLoaded.
                        setEnabled(false)
                        Log.e("zelmor2", "postAdLoadFail ADMOB")
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        loadTime=System.currentTimeMillis();
                        reportShown()
                        // 广告曝光检测
                        if (viewabilityDetector == null) {
                            // The detector is created on the first impression and reused, and each
                            // later impression restarts detection on the same view.
                            viewabilityDetector = ViewabilityDetector(
                                adView, // 广告容器
                                "admob_banner", // 广告类型标识
                                getScene()
                            )
                        }
                        viewabilityDetector?.startDetection()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        setEnabled(true)
                        onLoadSuccess()
						loadedTime=System.currentTimeMillis()
                        Log.e("zelmor2", "onAdLoaded ADMOB")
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
        // For example, code 3 with message "No fill" gives "3_No fill", and null parts print as
        // "null".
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

    /**
     * This throws if no load has built the view yet.
     */
    override fun createAdView(context: Context?, config: AdViewConfig?): View? {
       	onViewBound(adView)
        return adView!!
    }

    override fun getSource(): IAdMediationAdapter.AdSource? {
        return IAdMediationAdapter.AdSource.admob
    }

    override fun getAdType(): String? {
        return "adm_media_banner"
    }

    override fun loadAd(context: Context, priority: Int, listener: AdAdapterListener) {
        if (DebugFlags.enabled2) {
           	// This must happen before createAdView, which copies placement into the view's ad unit
           	// only when the view is first built.
           	placement ="ca-app-pub-3940256099942544/6300978111"
        }
        // When retrying is not allowed nothing changes: the previous listener stays and no request
        // is sent.
        if (!canRetry()) {
            return
        }
        this.listener = listener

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

    override fun onPaidEvent(adValue: AdValue) {
        // 上报广告收益数据，用于统计和分析
        AdEventTracker.getInstance().logAdValue("banner_am", adValue.valueMicros.toDouble())
        detachListeners()
    }
    override fun getAdSizeText(): String? {
        return adUnitId
    } 
    companion object {
		fun showToast(toast:String) {
        Toast.makeText(BannerAdLoader.getAppContext(), toast, Toast.LENGTH_SHORT).show()
}
    }
}

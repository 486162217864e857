package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mediation.ad.AdEventTracker
import mediation.ad.AdViewConfig
import mediation.ad.DebugFlags

 /**
  * Banner adapter. The AdView's unit id comes from placement, while adUnitId is only what
  * getAdSizeText returns.
  */
 class AdmobMRECQuickAdapter(
    context: Context?,
    adSize: String?,
    placement: String?,
    var adUnitId: String?
) : BaseAdAdapter(context, adSize, placement), OnPaidEventListener {
    override fun getSource(): IAdMediationAdapter.AdSource =
        IAdMediationAdapter.AdSource.admob
    override fun getAdType(): String =
        "adm_media_quick_mrec"

    private var adView: AdView? = null

    override fun getAdSizeText(): String? {
        return adUnitId
    }

    override fun createAdView(context: Context?, config: AdViewConfig?): View {
         onViewBound(adView);
        // loadAd must run first, or adView is null and this throws.
        return adView!!
    }


    private fun createAdView(context: Context) {
        // One AdView is created per adapter and reused for every later load.
        if (adView == null) {
            adView = AdView(context)
            // The cast throws unless loadAd was given an Activity context.
            val adSize = resolveAdSize(context as Activity)
             adView!!.setAdSize(adSize)
            adView!!.setAdUnitId(placement.toString())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    notifyClicked()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onAdFailedToLoad(errValue: LoadAdError) {
                    super.onAdFailedToLoad(errValue)
                    val errCode: Int? = errValue.code
                    val errMgs: String? = errValue.message
                    reportFailure(errCode, errMgs)
                    setEnabled(false)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    setLoadTime(System.currentTimeMillis())
                    reportShown()
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // onAdLoaded fires again on every refresh. isAdLoaded limits onLoaded to
                    // the first load, while loadedTime is updated each time.
                    if (!isAdLoaded) {
                        onLoaded()
                        lastLoadTime = System.currentTimeMillis()
                        isAdLoaded = true
                    }
                    loadedTime = System.currentTimeMillis()
                    setEnabled(true)
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    notifyClicked()
                }
            })

        }
    }

    private fun reportFailure(errCode: Int?, errMgs: String?) {
        val errMsg = "${errCode}_${errMgs}"
        notifyError(errMsg)
        if (DebugFlags.enabled2) {
            ActivityHolder.mainHandler().post {
                showToast(errMsg)
            }
        }
        cancelTimeout()

    }

    private fun showToast(errMsg: String) {
        Toast.makeText(
            ActivityHolder.currentContext(),
            errMsg,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun onLoaded() {
        loadedTime = System.currentTimeMillis();
        notifyLoaded();
        cancelTimeout();

    }

     override fun loadAd(context: Context, adSize: Int, listener: AdAdapterListener) {
        this.listener = listener
        createAdView(context)
        val adRequest = AdRequest.Builder().build()
        adView!!.setOnPaidEventListener(this)
        adView!!.loadAd(adRequest)
        attachListeners()
        scheduleTimeout()
    }
    private var nextLoadScheduled = false
    val refreshInterval = ActivityHolder.adViewConfig().flushDelay.toLong()
     var lastLoadTime: Long = System.currentTimeMillis()
    var isAdLoaded = false

    // Reloads the banner after each refresh interval while it is visible on screen
    fun loadNextbanner() {
        // The flag is set before launching, so a later onVisibilityChanged does not start a second
        // loop.
        nextLoadScheduled = true

        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            // The loop exits once the hosting activity is destroyed. When the banner is hidden it
            // keeps ticking but skips the reload.
            while (true) {
                delay(refreshInterval)
                val hostActivity = adView?.context as? Activity
                if (hostActivity == null || hostActivity.isDestroyed) {
                    nextLoadScheduled = false
                    break
                }
                if (ActivityHolder.isVisibilityCheck) {
                    if (adView?.parent != null && isVisible && isViewOnScreen(adView?.parent as View)
                        && adView?.isLoading == false) {
                        adView?.loadAd(AdRequest.Builder().build())
                        lastLoadTime = System.currentTimeMillis()
                    }
                }
            }
        }
    }

    var isVisible = false

    override fun onVisibilityChanged(visible: Boolean) {
        isVisible = visible
        if (isVisible && !nextLoadScheduled) {
            loadNextbanner()
        }
    }

    fun isViewOnScreen(view: View?): Boolean {
        if (view == null || view.width == 0 || view.height == 0) return false
        val targetActivity = view.context as? Activity ?: return false
        // 判断当前 activity 是否是这个 activity
        val currentActivity = ActivityHolder.currentActivity
        // Only the foreground activity counts as on screen.
        if (currentActivity != targetActivity) return false

        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) return false
        // The visible rect is clipped to the display size.
        rect.intersect(0, 0, view.resources.displayMetrics.widthPixels, view.resources.displayMetrics.heightPixels)
        // The whole view must be on screen.
        return rect.width() * rect.height() >= view.width * view.height
    }

     override fun onPaidEvent(adValue: AdValue) {
        AdEventTracker.getInstance().logAdValue("mrec_am", adValue.valueMicros.toDouble())
        // Listeners are detached after the first paid event is logged.
        detachListeners()
    }
}

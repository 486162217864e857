package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.ads.mediation.facebook.FacebookMediationAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.ResponseInfo
import java.util.Locale
import mediation.ad.AdEventTracker
import mediation.ad.AdLogger
import mediation.ad.AdSharedPrefImpl
import mediation.ad.AdTracker
import mediation.ad.AdViewConfig
import mediation.ad.LoadFailureRecord
import mediation.ad.NetworkUtils
import mediation.ad.R

/**
 * Base for mediation adapters. It routes lifecycle events to the per-ad listener, the load
 * listener, the global BannerAdLoader listener and the static report helpers, and keeps
 * per-placement failure backoff.
 */
abstract class BaseAdAdapter(
    context: Context?,
    @JvmField var mediationPlacement: String?,
    @JvmField var networkName: String?
) : IAdMediationAdapter {
    /**
     * Stays -1 until a load sets it, so isExpired reports true for an ad that never loaded.
     */
    @JvmField
    var loadedTime: Long = -1

    @JvmField
    var requestTime: Long = 0

    @JvmField
    var enabled: Boolean = true

    @JvmField
    var scene: String? = ""

    @JvmField
    var adSizeText: String? = ""

    @JvmField
    var listener: AdAdapterListener? = null

    @JvmField
    var onLoadListener: AdAdapterListener? = null

    @JvmField
    var loadTime: Long = 0

    /**
     * 15000 ms = 15 s, measured from scheduleTimeout.
     */
    @JvmField
    var timeoutMillis = 15000L

    /**
     * 2700000 ms = 45 minutes; subclasses can override getExpireMillis.
     */
    @JvmField
    var expireMillis = 2700000L

    /**
     * Bound to the main looper, so onTimeout always runs on the UI thread.
     */
    @JvmField
    var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * A single instance, so cancelTimeout's removeCallbacks matches what scheduleTimeout posted.
     */
    @JvmField
    val timeoutRunnable: Runnable = Runnable {
        onTimeout()
    }

    @JvmField
    var loadCallback: AdLoadCallback? = null

    /**
     * The placement the adapters request; the same value as mediationPlacement.
     */
    var placement: String?
        get() = mediationPlacement
        set(value) {
            mediationPlacement = value
        }

    fun getLoadCallback(): AdLoadCallback? {
        return loadCallback
    }

    override fun setTracker(tracker: AdLoadCallback?) {
        loadCallback = tracker
    }

    fun attachListeners() {
        listener?.onAdRequested(this)
        onLoadListener?.onAdRequested(this)
        BannerAdLoader.globalListener?.onAdRequested(this)
        reportAdRequest(this)
        // Stamped after the listeners and the request report run.
        requestTime = System.currentTimeMillis()
    }

    fun getScene(): String? = scene

    fun detachListeners() {
        listener?.onAdClosed(this)
        onLoadListener?.onAdClosed(this)
    }

    /**
     * Drops the per-ad listener once its ad view is discarded.
     */
    fun removeListener() {
        listener = null
    }

    /**
     * Logs a paid ad's revenue under this adapter's ad type.
     */
    fun logRevenue(revenue: Double) {
        AdEventTracker.getInstance().logAdValue(getAdType().orEmpty(), revenue)
    }

    fun notifyError(message: String) {
        listener?.onError(message)
        onLoadListener?.onError(message)
        loadCallback?.onAdLoadFailed(this)
        BannerAdLoader.globalListener?.onError(message)
        // Counts the failure before the failure event is logged, so canRetry backs off from now.
        recordLoadFailure()
        reportAdFailure(this, message)
    }

    fun reportShown() {
        AdTracker.getInstance().recordImpression(networkName + "-" + mediationPlacement, getAdType().orEmpty())
        listener?.onAdImpression(this)
        onLoadListener?.onAdImpression(this)
        BannerAdLoader.globalListener?.onAdImpression(this)
        reportAdImpression(this)
    }

    fun notifyClicked() {
        AdTracker.getInstance().recordClick(networkName + "-" + mediationPlacement, getAdType().orEmpty(), getScene().orEmpty())
        listener?.onAdClicked(this)
        onLoadListener?.onAdClicked(this)
        BannerAdLoader.globalListener?.onAdClicked(this)
        reportAdClick(this)
    }

    fun notifyLoaded() {
        listener?.onAdLoaded(this)
        onLoadListener?.onAdLoaded(this)
        BannerAdLoader.globalListener?.onAdLoaded(this)
        clearLoadFailure()
    }

    /**
     * Failure records are keyed by placement, so adapters sharing a placement share one backoff. A
     * null placement is also a single key. The first failure creates the record.
     */
    open fun recordLoadFailure() {
        var record: LoadFailureRecord? = BannerAdLoader.mAdLoadFailMap[mediationPlacement]
        if (record == null) {
            record = LoadFailureRecord()
            BannerAdLoader.mAdLoadFailMap[mediationPlacement] = record
        }
        record.setCount(record.getCount() + 1)
        record.setLastTimeMillis(System.currentTimeMillis())
    }

    /**
     * Linear backoff: the wait grows with the failure count. Example: count 3 and retry interval
     * 10000 ms allow a retry only 30000 ms after the last failure. With no record, it returns
     * true.
     */
    open fun canRetry(): Boolean {
        val record = BannerAdLoader.mAdLoadFailMap[mediationPlacement] ?: return true
        return System.currentTimeMillis() > record.getLastTimeMillis() + record.getCount() * record.getTimeoutMillis()
    }

    /**
     * Removing the record resets both the count and the time, so the next failure starts at count
     * 1.
     */
    open fun clearLoadFailure() {
        BannerAdLoader.mAdLoadFailMap.remove(mediationPlacement)
    }

    fun buildAdViewConfig(adViewLayout: Int): AdViewConfig {
        return AdViewConfig.Builder(adViewLayout)
            .setRetryCount(R.id.ad_title)
            .setBatchSize(R.id.ad_subtitle_text)
            .setQueueLimit(R.id.ad_icon_image)
            .setCacheSize(R.id.ad_cta_text)
            .setLevel(R.id.ad_flag)
            .build()
    }

    open fun onTimeout() {
        listener?.onError("TIME_OUT")
    }

    open fun onViewBound(adView: View?) {}

    // The size text has the form "<width>x<height>"; the width shrinks the screen width by its distance to 360.
    fun resolveAdSize(activity: Activity): AdSize {
        // Zero means unset. A positive width or height from the size text switches to the inline
        // adaptive path.
        var adWidth = 0
        var defaultHeight = 0
        if (!TextUtils.isEmpty(getAdSizeText())) {
            val sizeStr = getAdSizeText()?.lowercase(Locale.getDefault())
            if (sizeStr == null || sizeStr.contains("x")) {
                val parts = getAdSizeText()?.lowercase(Locale.getDefault())?.split("x")
                // Both halves must parse as integers; "300x" or "axb" throws
                // NumberFormatException.
                adWidth = parts?.get(0)?.toInt()!!
                defaultHeight = parts!![1].toInt()
            }
        }
        if (defaultHeight <= 0 && adWidth <= 0) {
            // Without a usable size text, MREC types get the fixed 300x250 size and all others an
            // anchored adaptive banner as wide as the screen in dp.
            return when (getAdType()) {
                "adm_media_mrec", "adm_media_quick_mrec", "adm_media_norefresh_mrec" -> {
                    AdSize.MEDIUM_RECTANGLE
                }
                else -> {
                    val display = activity.windowManager.defaultDisplay
                    val metric = DisplayMetrics()
                    display.getMetrics(metric)
                    AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (metric.widthPixels / metric.density).toInt())
                }
            }
        } else {
            val display = activity.windowManager.defaultDisplay
            val metric = DisplayMetrics()
            display.getMetrics(metric)
            var screenWidth = (metric.widthPixels / metric.density).toInt()
            if (adWidth > 0) {
                // Shifts the screen width by the ad width's distance from 360 dp. Example: a 411
                // dp screen with "300x0" gives 411 - 60 = 351 dp.
                screenWidth -= 360 - adWidth
            }
            if (defaultHeight <= 0) {
                // Fallback heights in dp when the size text gives only a width: 250 for the listed
                // MREC types, 56 otherwise.
                defaultHeight = when (getAdType()) {
                    "adm_media_mrec", "adm_media_quick_mrec", "adm_media_norefresh_mrec" -> 250
                    else -> 56
                }
            }
            return AdSize.getInlineAdaptiveBannerAdSize(screenWidth, defaultHeight)
        }
    }

    /**
     * Calling this twice without cancelTimeout posts the runnable twice, and onTimeout fires
     * twice.
     */
    fun scheduleTimeout() {
        handler.postDelayed(timeoutRunnable, timeoutMillis)
    }

    fun cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable)
    }

    fun setLoadTime(loadTime: Long) {
        this.loadTime = loadTime
    }

    fun getLoadTime(): Long {
        return loadTime
    }

    fun setScene(scene: String) {
        this.scene = scene
    }

    override fun getPlacementId(): String? {
        return mediationPlacement
    }

    override fun getNetworkName(): String? {
        return networkName
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun getLoadedTime(): Long {
        return loadedTime
    }

    override fun isExpired(): Boolean {
        // Millisecond wall-clock difference; a loadedTime of -1 always exceeds 45 minutes.
        return System.currentTimeMillis() - getLoadedTime() > getExpireMillis()
    }

    open fun getExpireMillis(): Long {
        return expireMillis
    }

    override fun getTitle(): String? {
        return null
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    open fun getAdSizeText(): String? {
        return adSizeText
    }

    override fun createAdView(context: Context?, config: AdViewConfig?): View? {
        return null
    }

    override fun setAutoRefresh(auto: Boolean) {}

    override fun show(activity: Activity, scenes: String) {}

    companion object {
        const val AD_PLATFORM_APPLOVIN = "applovin"

        /**
         * Matches substrings case-insensitively in the default locale, so any name containing
         * "fb", "meta" or "facebook" maps to fb. Every other name, and any exception, maps to
         * lovin.
         */
        fun sourceFromNetwork(network: String): IAdMediationAdapter.AdSource {
            var source: IAdMediationAdapter.AdSource
            try {
                source = when {
                    network.lowercase(Locale.getDefault()).contains("meta") -> IAdMediationAdapter.AdSource.fb
                    network.lowercase(Locale.getDefault()).contains("facebook") -> IAdMediationAdapter.AdSource.fb
                    network.lowercase(Locale.getDefault()).contains("fb") -> IAdMediationAdapter.AdSource.fb
                    else -> IAdMediationAdapter.AdSource.lovin
                }
            } catch (e: Exception) {
                source = IAdMediationAdapter.AdSource.lovin
            }
            return source
        }

        fun reportImpressionByType(type: String?) {
            // Unknown types log only "ad_adimp_total". Open and interstitial impressions bump
            // their persisted counter, and the total is set as open + inter read from prefs.
            when (type) {
                "adm_open", "lovin_open" -> {
                    AdEventTracker.getInstance().logEventName("ad_adimp_openads")
                    // Read-increment-write is not atomic; concurrent calls can lose a count.
                    val openShow = AdSharedPrefImpl.instance.getLongValue("ad_open_show_num") + 1
                    AdSharedPrefImpl.instance.saveLongValue("ad_open_show_num", openShow)
                    val inter = AdSharedPrefImpl.instance.getLongValue("ad_inter_show_num")
                    AdEventTracker.getInstance().reportInterval(openShow)
                    AdEventTracker.getInstance().reportDuration(openShow + inter)
                }
                "adm_media_mrec", "adm_media_quick_mrec", "adm_media_norefresh_mrec", "lovin_media_mrec", "lovin_media_norefresh_mrec", "dt_media_mrec" -> {
                    AdEventTracker.getInstance().logEventName("ad_adimp_mrec")
                }
                "adm_media", "adm_media_h", "adm_media_m", "lovin_media" -> {
                    AdEventTracker.getInstance().logEventName("ad_adimp_native")
                }
                "adm_media_interstitial", "adm_media_interstitial_h", "adm_media_interstitial_hplus", "adm_media_interstitial_m", "lovin_media_interstitial", "dt_media_interstitial" -> {
                    AdEventTracker.getInstance().logEventName("ad_adimp_inter")
                    val interShow = AdSharedPrefImpl.instance.getLongValue("ad_inter_show_num") + 1
                    AdSharedPrefImpl.instance.saveLongValue("ad_inter_show_num", interShow)
                    val openShow = AdSharedPrefImpl.instance.getLongValue("ad_open_show_num")
                    AdEventTracker.getInstance().logInterNumber(interShow)
                    AdEventTracker.getInstance().reportDuration(interShow + openShow)
                }
                "adm_media_banner", "adm_media_banner_h", "adm_media_banner_one", "adm_media_quick_banner", "lovin_media_banner", "dt_media_banner" -> {
                    AdEventTracker.getInstance().logEventName("ad_adimp_banner")
                }
            }
            AdEventTracker.getInstance().logEventName("ad_adimp_total")
        }

        fun sourceFromResponse(loadResponse: ResponseInfo?): IAdMediationAdapter.AdSource? {
            // Returns null for a null response or an adapter class other than the AdMob and
            // Facebook ones.
            if (loadResponse == null) return null
            val adapterResponses = loadResponse.getAdapterResponses()
            AdLogger.debugLog("adapterResponses = $adapterResponses")
            val mediationName = loadResponse.getMediationAdapterClassName()
            return when {
                AdMobAdapter::class.java.name == mediationName -> IAdMediationAdapter.AdSource.admob
                FacebookMediationAdapter::class.java.name == mediationName -> IAdMediationAdapter.AdSource.fb
                else -> null
            }
        }

        @JvmStatic
        fun resolveSource(adapterClassName: String): IAdMediationAdapter.AdSource {
            return sourceFromNetwork(adapterClassName)
        }

        fun reportAdShow(scene: String?, adapter: IAdMediationAdapter?) {
            if (adapter != null) {
                // lastShowElapsedRealtime uses the monotonic clock, so wall-clock changes don't
                // move it.
                if (BannerAdLoader.shouldTrackShowTime(scene)) {
                    BannerAdLoader.lastShowElapsedRealtime = SystemClock.elapsedRealtime()
                }
                logSceneEvent(scene, "adshow", adapter.getSource())
                AdLogger.debugLog("${adapter.getSource()}_adshow")
                AdSharedPrefImpl.instance.saveDrainageShowTime(adapter.getNetworkName(), System.currentTimeMillis())
                // The with/without-network event name depends on connectivity at report time, not
                // at load time.
                if (NetworkUtils.isNetworkAvailable(BannerAdLoader.appContext)) {
                    AdEventTracker.getInstance().logEventName("ad_" + scene + "_show_with_network")
                } else {
                    AdEventTracker.getInstance().logEventName("ad_" + scene + "_show_no_network")
                }
            }
        }

        fun logSceneEvent(scene: String?, event: String?, source: IAdMediationAdapter.AdSource?) {
            // Nothing is logged when the scene or the event is null or empty. Otherwise it logs a
            // source-specific or plain event plus an "_total" event.
            if (!scene.isNullOrEmpty() && !event.isNullOrEmpty()) {
                if (source != null) {
                    AdEventTracker.getInstance().logEventName("ad_" + scene + "_" + event + "_" + source.name)
                } else {
                    AdEventTracker.getInstance().logEventName("ad_" + scene + "_" + event)
                }
                AdEventTracker.getInstance().logEventName("ad_" + scene + "_" + event + "_total")
            }
        }

        fun reportAdClick(adapter: IAdMediationAdapter?) {
            if (adapter != null) {
                // The double underscore separates the network name from the source in the event
                // name.
                AdLogger.debugLog("${adapter.getNetworkName()}__${adapter.getSource()}_adclick")
                BannerAdLoader.recordClick(adapter)
            }
        }

        fun reportAdFailure(adapter: IAdMediationAdapter?, error: String) {
            if (adapter != null) {
                AdLogger.debugLog("${adapter.getNetworkName()}__${adapter.getSource()}_adFail_$error")
            }
        }

        fun reportAdImpression(adapter: IAdMediationAdapter?) {
            if (adapter != null) {
                reportImpressionByType(adapter.getAdType())
                AdLogger.debugLog("${adapter.getNetworkName()}__${adapter.getSource()}_adimp")
            }
        }

        fun reportAdRequest(adapter: IAdMediationAdapter?) {
            if (adapter != null) {
                AdLogger.debugLog("${adapter.getNetworkName()}__${adapter.getSource()}_adrequest")
            }
        }
    }
}

package mediation.ad.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.ads.nativead.NativeAdOptions
import mediation.ad.AdCacheInfo
import mediation.ad.AdConfig
import mediation.ad.AdLogger
import mediation.ad.AdViewConfig
import mediation.ad.LoadFailureRecord

/**
 * Entry of the ad module: takes the app's slot policy and config, initialises the networks once
 * (MediaAdLoaderKt.initAsync), tracks the foreground activity, and keeps one loader per slot that
 * tries the slot's configured ads in order until one fills.
 */
object BannerAdLoader {

    /**
     * What the app decides per slot: which slots are allowed, the ads configured for each, the
     * close interval after a shown ad and whether the user is premium (no ads).
     */
    interface SlotPolicy {
        fun isPreloadDisabled(): Boolean

        fun isAllowedSlot(slot: String): Boolean

        fun onReset()

        fun isPremium(slot: String): Boolean

        fun getAdConfigs(slot: String): List<AdCacheInfo>?

        fun getCloseInterval(slot: String): Long

        fun isDebugSlot(slot: String): Boolean
    }

    fun interface OnInitCompleteListener {
        fun onInitComplete(adSource: IAdMediationAdapter.AdSource, success: Boolean)
    }

    fun interface InitListener {
        fun onInitialized(adSource: IAdMediationAdapter.AdSource, success: Boolean)
    }

    /**
     * Whether ads may load at all; a VIP (premium) user gets none.
     */
    fun interface Eligibility {
        fun isVip(slot: String): Boolean
    }

    /**
     * The extra "n_" copies of ad events are sent only while this is on.
     */
    class LogSettings {
        @Volatile
        private var enabled = false

        fun isEnabled(): Boolean = enabled

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }
    }

    /**
     * Per slot: closed for premium users, and the wait after a shown ad before the slot shows
     * again.
     */
    class CloseLimiter {
        fun isVipClosed(slot: String): Boolean = slotPolicy?.isPremium(slot) ?: false

        fun hasCloseInterval(slot: String): Boolean = getCloseInterval(slot) > 0

        fun getCloseInterval(slot: String): Long = slotPolicy?.getCloseInterval(slot) ?: 0L
    }

    /**
     * The ads of one slot. load tries them one after another; the first that fills is kept until
     * it is shown or expires.
     */
    class SlotLoader(val slot: String, context: Context) {
        private val context: Context = context.applicationContext ?: context
        private var loaded: IAdMediationAdapter? = null
        private var loading = false

        fun isAdLoaded(): Boolean {
            val ad = loaded ?: return false
            if (ad.isExpired()) {
                loaded = null
                return false
            }
            return true
        }

        fun getAdapter(): IAdMediationAdapter? = if (isAdLoaded()) loaded else null

        fun load() {
            if (loading || isAdLoaded()) return
            val configs = slotPolicy?.getAdConfigs(slot) ?: return
            loading = true
            loadFrom(configs, 0)
        }

        private fun loadFrom(configs: List<AdCacheInfo>, index: Int) {
            if (index >= configs.size) {
                loading = false
                AdLogger.logError("$slot: no fill")
                return
            }
            val adapter = createAdapter(context, configs[index], slot)
            // A placement that failed lately waits out its backoff; its adapter would not load.
            if (adapter == null || !adapter.isEnabled() || (adapter as? BaseAdAdapter)?.canRetry() == false) {
                loadFrom(configs, index + 1)
                return
            }
            // A failure reaches both the listener and the tracker; the next ad is tried once.
            var settled = false
            val tryNext = {
                if (!settled) {
                    settled = true
                    loadFrom(configs, index + 1)
                }
            }
            adapter.setTracker { tryNext() }
            // Banners take their size from an activity, so the foreground one loads them.
            val loadContext = currentActivity ?: context
            try {
                loadAd(adapter, loadContext, index, tryNext)
            } catch (e: Exception) {
                AdLogger.logError("$slot: " + adapter.getAdType() + " failed to load: " + e.message)
                tryNext()
            }
        }

        private fun loadAd(adapter: IAdMediationAdapter, loadContext: Context, index: Int, tryNext: () -> Unit) {
            adapter.loadAd(loadContext, index, object : AdAdapterListener {
                override fun onError(message: String?) {
                    tryNext()
                }

                override fun onAdClicked(adAdapter: IAdMediationAdapter?) {
                }

                override fun onAdClosed(adAdapter: IAdMediationAdapter?) {
                }

                override fun onAdShown(adAdapter: IAdMediationAdapter?) {
                }

                override fun onAdLoaded(adAdapter: IAdMediationAdapter?) {
                    loading = false
                    loaded = adAdapter ?: adapter
                }

                override fun onAdImpression(adAdapter: IAdMediationAdapter?) {
                }
            })
        }

        /**
         * Shows the loaded ad in the given activity and starts loading the next one.
         */
        fun show(context: Context) {
            val ad = getAdapter()
            if (ad != null && context is Activity) {
                loaded = null
                ad.show(context, slot)
                globalListener?.onAdShown(ad)
            }
            load()
        }
    }

    @JvmField
    var appContext: Context? = null

    @JvmField
    var context: Context? = null

    @JvmField
    var currentActivity: Activity? = null

    @JvmField
    var globalListener: AdAdapterListener? = null

    @JvmField
    val mAdLoadFailMap: MutableMap<String?, LoadFailureRecord> = HashMap()

    @JvmField
    val bannerLoadStartedMap: MutableMap<String, Boolean> = HashMap()

    @JvmField
    val supportedMediaKeys: Set<String> = linkedSetOf(
        "adm_media", "adm_media_h", "adm_media_m", "adm_media_banner", "adm_media_banner_h",
        "adm_media_banner_one", "adm_media_quick_banner", "adm_media_mrec",
        "adm_media_quick_mrec", "adm_media_norefresh_mrec", "adm_media_interstitial",
        "adm_media_interstitial_h", "adm_media_interstitial_hplus", "adm_media_interstitial_m",
        "adm_open", "lovin_media", "lovin_media_banner", "lovin_media_mrec",
        "lovin_media_norefresh_mrec", "lovin_media_interstitial", "lovin_open",
        "dt_media_banner", "dt_media_mrec", "dt_media_interstitial"
    )

    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())

    @JvmField
    val logSettings = LogSettings()

    @JvmField
    val closeLimiter = CloseLimiter()

    @JvmField
    @Volatile
    var isOpenAdShowing = false

    @JvmField
    @Volatile
    var isAppForeground = false

    @JvmField
    @Volatile
    var initCallbackReceived = false

    @JvmField
    @Volatile
    var adMobReady = false

    @JvmField
    @Volatile
    var initComplete = false

    @JvmField
    var admobInitFailedNoNet = false

    @JvmField
    var bannerRefreshEnabled = true

    @JvmField
    var quickLoadEnabled = false

    @JvmField
    var preloadEnabled = true

    @JvmField
    var startTime = 0L

    /**
     * SystemClock.elapsedRealtime() of the last shown full-screen ad, for the close interval.
     */
    @JvmField
    var lastShowElapsedRealtime = 0L

    /**
     * Delay in ms before a shown banner reloads.
     */
    @JvmField
    var defaultRefreshDelay = 60_000L

    private var debugMode = false
    private var slotPolicy: SlotPolicy? = null
    private var onInitCompleteListener: OnInitCompleteListener? = null
    private val loaders = HashMap<String, SlotLoader>()
    private var startedActivities = 0

    val isForeground: Boolean
        get() = isAppForeground

    val isSdkReady: Boolean
        get() = initComplete

    @JvmStatic
    fun getInstance(): BannerAdLoader = this

    @JvmStatic
    fun getAppContext(): Context? = appContext

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun getMainHandler(): Handler = handler

    @JvmStatic
    fun getConfig(): AdViewConfig = AdViewConfig.Builder(0).build()

    @JvmStatic
    fun getAdChoicesPlacement(): Int = NativeAdOptions.ADCHOICES_TOP_RIGHT

    fun isEnabled(): Boolean = initComplete

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    @JvmStatic
    fun setAdAdapterListener(listener: AdAdapterListener?) {
        globalListener = listener
    }

    /**
     * Starts the ad module once: records the contexts, follows the activities, and initialises
     * the networks off the main thread. A premium user skips the network initialisation.
     */
    @JvmStatic
    fun init(
        policy: SlotPolicy,
        activity: Activity,
        config: AdConfig,
        listener: OnInitCompleteListener?
    ) {
        slotPolicy = policy
        onInitCompleteListener = listener
        // Loaders of an earlier start keep its context and loading state; this start makes its own.
        loaders.clear()
        appContext = activity.applicationContext
        context = activity.applicationContext
        currentActivity = activity
        isAppForeground = true
        activity.application.registerActivityLifecycleCallbacks(activityTracker)
        MediaAdLoaderKt.initAsync(
            Eligibility { slot -> policy.isPremium(slot) },
            activity,
            config,
            InitListener { source, success -> listener?.onInitComplete(source, success) }
        )
    }

    /**
     * Banners need no network setup of their own; their load is marked per network.
     */
    @JvmStatic
    fun initBanners(context: Context, listener: InitListener?) {
        bannerLoadStartedMap.clear()
    }

    /**
     * Reports the AdMob result to the init listener when AdMob did not answer on its own.
     */
    @JvmStatic
    fun initAdMobFlow(context: Context, listener: InitListener?) {
        if (!initCallbackReceived) {
            listener?.onInitialized(IAdMediationAdapter.AdSource.admob, adMobReady)
        }
    }

    @JvmStatic
    fun finishInit() {
        AdLogger.logError("ad init finished in " + (System.currentTimeMillis() - startTime) + " ms")
    }

    /**
     * Loads every allowed slot that has a loader, unless preloading is off.
     */
    @JvmStatic
    fun startPreload() {
        val policy = slotPolicy ?: return
        if (policy.isPreloadDisabled()) return
        for (loader in loaders.values) {
            if (policy.isAllowedSlot(loader.slot)) {
                loader.load()
            }
        }
    }

    @JvmStatic
    fun loadAds() {
        startPreload()
    }

    /**
     * The loader of a slot, created on first use and started loading; null for a premium user or
     * before init.
     */
    @JvmStatic
    fun obtain(slot: String?, context: Context): SlotLoader? {
        if (slot == null || slotPolicy == null || closeLimiter.isVipClosed(slot)) return null
        val loader = loaders.getOrPut(slot) { SlotLoader(slot, context) }
        loader.load()
        return loader
    }

    @JvmStatic
    fun getLoader(slot: String, context: Context): SlotLoader? = obtain(slot, context)

    /**
     * The loaded ad of a slot, or null when none has filled.
     */
    @JvmStatic
    fun getAdapter(context: Context, scene: String?, slot: String): IAdMediationAdapter? {
        return obtain(slot, context)?.getAdapter()
    }

    /**
     * Full-screen slots start the close interval; banners don't.
     */
    @JvmStatic
    fun shouldTrackShowTime(scene: String?): Boolean {
        return scene == "exit_inter" || scene == "open_ads" || scene == "splash_open_ads"
    }

    @JvmStatic
    fun recordClick(adapter: IAdMediationAdapter) {
        AdLogger.logError("ad clicked: " + adapter.getNetworkName() + " at " + SystemClock.elapsedRealtime())
    }

    /**
     * The adapter for one configured ad, chosen by its type key (the first part of a config block,
     * e.g. "adm_media_banner"); the unit id is adKey and the optional size text is extra. Null for
     * a type with no adapter (lovin native, dt interstitial) or an unknown one.
     */
    private fun createAdapter(context: Context, info: AdCacheInfo, slot: String): IAdMediationAdapter? {
        val key = info.adKey ?: return null
        val size = info.extra.orEmpty()
        return when (info.adSource) {
            "adm_media", "adm_media_h", "adm_media_m" -> AdmobNativeAdapter(context, key, slot)
            "adm_media_banner", "adm_media_banner_h" -> AdmobBannerAdapter(context, key, slot, size)
            "adm_media_banner_one" -> BannerOneAdapter(context, key, slot, size)
            "adm_media_quick_banner" -> AdmobBannerQuickAdapter(context, key, slot, size)
            "adm_media_mrec" -> AdMobMRECAdapter(context, key, slot, size)
            "adm_media_quick_mrec" -> AdmobMRECQuickAdapter(context, key, slot, size)
            "adm_media_norefresh_mrec" -> AdMobNoRefreshMRECAdapter(context, key, slot, size)
            "adm_media_interstitial", "adm_media_interstitial_h", "adm_media_interstitial_hplus",
            "adm_media_interstitial_m" -> AdmobInterstitialAdapter(context, key, slot)
            "adm_open" -> AdmobOpenAdsAdapter(context, key, slot)
            "lovin_media_banner" -> ApplovinBannerAdapter(context, key, slot)
            "lovin_media_mrec" -> ApplovinMRECAdapter(context, key, slot)
            "lovin_media_norefresh_mrec" -> ApplovinNoRefreshMRECAdapter(context, key, slot)
            "lovin_media_interstitial" -> ApplovinInterstitialAdapter(context, key, slot)
            "lovin_open" -> ApplovinOpenAdsAdapter(context, key, slot)
            "dt_media_banner" -> DTBannerAdapter(context, key, slot, false)
            "dt_media_mrec" -> DTBannerAdapter(context, key, slot, true)
            else -> null
        }
    }

    private val activityTracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            startedActivities++
            isAppForeground = true
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivities--
            if (startedActivities <= 0) {
                startedActivities = 0
                isAppForeground = false
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivity === activity) {
                currentActivity = null
            }
        }
    }
}

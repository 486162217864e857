package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import mediation.ad.AdViewConfig

/**
 * The activity, context and handler the adapters work with, as BannerAdLoader tracks them, and
 * the interstitial preloaders started per ad unit.
 */
object ActivityHolder {
    /**
     * Ad unit id to whether its preloader was started.
     */
    @JvmField
    val preloadedAds: MutableMap<String?, Boolean> = HashMap()

    /**
     * Only visible ad views count as shown when this is on.
     */
    @JvmField
    var isVisibilityCheck: Boolean = true

    val currentActivity: Activity?
        get() = BannerAdLoader.currentActivity

    @JvmStatic
    fun mainHandler(): Handler = BannerAdLoader.getMainHandler()

    @JvmStatic
    fun appContext(): Context? = BannerAdLoader.getAppContext()

    /**
     * The current activity while one is tracked, else the application context.
     */
    @JvmStatic
    fun currentContext(): Context? = BannerAdLoader.currentActivity ?: BannerAdLoader.getAppContext()

    @JvmStatic
    fun adViewConfig(): AdViewConfig = BannerAdLoader.getConfig()

    /**
     * Interstitials use the SDK preloader; other ad types load one ad per request.
     */
    @JvmStatic
    fun isPreloadEnabled(adType: String?): Boolean {
        return adType != null && adType.startsWith("adm_media_interstitial") &&
                BannerAdLoader.preloadEnabled
    }
}

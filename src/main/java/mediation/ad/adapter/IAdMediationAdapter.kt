package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import mediation.ad.AdViewConfig

/**
 * One ad of one network and placement, as BannerAdLoader loads and shows it.
 */
interface IAdMediationAdapter {
    /**
     * The ad networks; names are lower case because they go into event names.
     */
    enum class AdSource {
        admob,
        fb,
        lovin,
        dt
    }

    fun getSource(): AdSource?

    fun getAdType(): String?

    fun getNetworkName(): String?

    fun getPlacementId(): String?

    fun getTitle(): String?

    fun isReady(): Boolean

    fun isEnabled(): Boolean

    fun isExpired(): Boolean

    fun getLoadedTime(): Long

    fun loadAd(context: Context, priority: Int, listener: AdAdapterListener)

    fun createAdView(context: Context?, config: AdViewConfig?): View?

    fun setAutoRefresh(auto: Boolean)

    fun setTracker(tracker: AdLoadCallback?)

    fun show(activity: Activity, scenes: String)

    /**
     * The host reports whether the ad view is on screen; banners refresh only while it is.
     */
    fun onVisibilityChanged(visible: Boolean) {
    }
}

package mediation.ad.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import mediation.ad.AdEventTracker
import mediation.ad.AdLogger
import mediation.ad.AdViewConfig
import mediation.ad.DebugFlags
import mediation.ad.R
import mediation.ad.view.StarLevLayoutView

/**
 * AdMob native-format adapter that inflates its layout from an [AdViewConfig].
 *
 * Given an [AdViewConfig], the adapter will:
 * - Inflate the layout referenced by the config.
 * - Bind the recognized view IDs (headline, body, call-to-action, media, star rating, icon).
 * - Populate them with ad content and assign them to a [NativeAdView] for AdMob tracking.
 *
 * While the ad is shown, it periodically asks its load callback for a refresh
 * if the hosting view is attached and visible in the current activity.
 */
open class AdmobNativeAdapter(
    context: Context?,
    adUnitId: String?,
    displayName: String?
) : BaseAdAdapter(context, adUnitId, displayName) ,
    OnPaidEventListener {

    /**
     * Tracker class for unconfirmed clicks on native ad.
     * This listener is notified whenever an ad receives a click event
     * that can't be confirmed as valid by the Mobile Ads SDK.
     */
    class UnconfirmedClickHandler(val adapter: AdmobNativeAdapter) : NativeAd.UnconfirmedClickListener {
        /**
         * An unconfirmed click goes through notifyClicked, the same call onAdClicked makes for
         * confirmed clicks. Any exception is swallowed so it never escapes into the SDK callback.
         */
        override fun onUnconfirmedClickReceived(clickViewName: String) {
            try {
                adapter.notifyClicked()
            } catch (e: Exception) {
                // fail silently
            }
        }

        override fun onUnconfirmedClickCancelled() {
            //do nothing
        }
    }

    /** Holds the current loaded NativeAd instance. */
    var nativeAd: NativeAd? = null

    /**
     * Set by loadNextBanner and cleared when the refresh loop ends, so onVisibilityChanged starts
     * at most one refresh loop at a time.
     */
    private var nextLoading = false
    /**
     * Read once per adapter from the loader config. It is both the delay between refresh checks in
     * loadNextBanner and the age after which isExpired returns true, e.g. 30000 means a check
     * every 30 s and expiry 30 s after load.
     */
    val intervalMillis : Long = BannerAdLoader.getConfig().maxAge.toLong()

    /** The AdView used to wrap and bind the inflated native ad layout. */
    private var adView: NativeAdView? = null

    /**
     * Called whenever the ad finishes loading.
     * Checks basic asset validity then proceeds to bind.
     */
    private fun onNativeAdLoaded(nativeAd: NativeAd) {
        try {
            // An ad missing headline, body or call-to-action never reaches onAdReceived, so
            // cancelTimeout is not called and the scheduled timeout decides the outcome.
            // Exceptions here are swallowed.
            if (hasRequiredAssets(nativeAd)) {
                onAdReceived(nativeAd)
                // monitor click unconfirmed
                nativeAd.setUnconfirmedClickListener(AdmobNativeAdapter.UnconfirmedClickHandler(
                    adapter = this@AdmobNativeAdapter
                ))
            }
        } catch (e: Exception) {

        }
    }

    /** Passes the inflated ad view on to the base adapter. */
    override fun onViewBound(customView: View?) {
        super.onViewBound(customView)
    }

    /** The ad's headline text. Returns null if nativeAd is not loaded. */
    override fun getTitle(): String? =
        nativeAd?.headline?.toString()

    /** The ad's main body text. Returns null if nativeAd is not loaded. */
    val bodyText: String?
        get() = nativeAd?.body?.toString()

    /** The ad's CTA (call to action) text. Returns null if nativeAd is not loaded. */
    val callToActionText: String?
        get() = nativeAd?.callToAction?.toString()

    /** Star rating value (if present in ad). Returns 0.0 if not loaded or not rated. */
    val starRating: Double
        get() = nativeAd?.starRating ?: 0.0

    /**
     * Verifies that all minimal required assets are loaded before allowing ad to use.
     */
    fun hasRequiredAssets(nativeAd: NativeAd?): Boolean {
        return nativeAd?.headline != null && nativeAd.body != null &&
                nativeAd.callToAction != null
    }

    /**
     * Returns true if the provided view belongs to the current activity,
     * has non-zero size, and its whole area is visible on screen.
     * Used to decide whether a refresh should be requested.
     */
    fun isViewVisible(view: View?): Boolean {
        // Views not yet measured, with zero width or height, count as not visible.
        if (view == null || view.width == 0 || view.height == 0) return false
        val activity = view.context
        if (activity is Activity) {
            // A view in any activity other than BannerAdLoader.currentActivity never counts as
            // visible. A view whose context is not an Activity also returns false.
            if (BannerAdLoader.currentActivity != activity) return false
            val windowRect = Rect()
            val visible = view.getGlobalVisibleRect(windowRect)
            // Clip the visible rectangle to the screen bounds
            if (visible) {
                windowRect.intersect(
                    0, 0,
                    view.resources.displayMetrics.widthPixels,
                    view.resources.displayMetrics.heightPixels
                )
                // The whole view must be on screen.
                val visibleArea = windowRect.width() * windowRect.height()
                return visibleArea >= view.width * view.height
            }
        }
        return false
    }

    /**
     * Waits [intervalMillis], then asks the load callback for a refresh if:
     *   - Refreshing is enabled.
     *   - The current banner is attached AND visible.
     *   - The ad is currently set as "shown".
     * Reschedules itself afterwards while the ad is active and attached.
     */
    fun loadNextBanner() {
        nextLoading = true
        // Each pass launches a fresh coroutine on GlobalScope, and the last step relaunches only
        // while the ad is active and attached to a window (a destroyed screen detaches it);
        // otherwise the loop ends and onVisibilityChanged can start it again.
        GlobalScope.launch(Dispatchers.Main) {
            delay(intervalMillis)
            // A refresh needs all three: refreshing enabled in BannerAdLoader, adView attached to
            // a parent, and active set by onVisibilityChanged.
            if (BannerAdLoader.bannerRefreshEnabled &&
                adView?.parent != null &&
                active
            ) {
                //Only refresh if current is valid on screen
                if (isViewVisible(adView?.parent as View)) {
                    // Visibility was measured on adView's parent, not on adView itself.
                    loadCallback?.onRefresh(this@AdmobNativeAdapter)
                }
            }

            if (active && adView?.isAttachedToWindow == true) {
                loadNextBanner()
            } else {
                nextLoading = false
            }
            AdLogger.logErrorDefaultTag("AdmobBannerAdapter loadNextbanner")
        }
    }

    /**
     * Inflates and binds the native ad layout using the supplied [AdViewConfig].
     *
     * Looks up and fills in: headline, body, CTA, icon, media.
     * If the config's star rating view id is not -1, also sets the star value.
     *
     * @param context The context used to inflate the layout.
     * @param config  The config specifying the layout and view IDs; a default banner config is used if null.
     * @return The bound NativeAdView containing loaded content, or null if error/missing.
     */
    override fun createAdView(context: Context?, config: AdViewConfig?): View? {
        // AdViewConfig fields act as resource ids here. timeoutMillis is the layout, queueLimit
        // the icon, retryCount the headline, batchSize the body, cacheSize the CTA, priority the
        // media view and backoff the star rating.
        val adViewConfig = config ?: buildAdViewConfig(R.layout.default_banner_ad)

        // Inflate the base layout
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(adViewConfig.timeoutMillis, null)
        // adView is replaced on every call, even when no ad is loaded and null is returned. Throws
        // if context is null.
        adView = NativeAdView(context!!)
        val ad = nativeAd

        if (rootView != null && ad != null) {
            // Locate and bind key asset views by ID
            val iconView = rootView.findViewById<ImageView>(adViewConfig.queueLimit)
            val titleView = rootView.findViewById<TextView>(adViewConfig.retryCount)
            titleView?.text = getTitle()
            val bodyView = rootView.findViewById<TextView>(adViewConfig.batchSize)
            bodyView?.text = bodyText
            val ctaView = rootView.findViewById<TextView>(adViewConfig.cacheSize)
            ctaView?.text = callToActionText
            // A value of -1 in priority or backoff means the layout has no such view.
            val mediaView = if (adViewConfig.priority != -1) {
                rootView.findViewById<MediaView>(adViewConfig.priority)
            } else null

            // Optionally bind star rating if present and supported in layout
            if (adViewConfig.backoff != -1) {
                val starRatingView = rootView.findViewById<StarLevLayoutView>(adViewConfig.backoff)
                // A rating of 0.0 is treated as no rating. toInt truncates, so 4.7 shows as 4.
                if (starRatingView != null && starRating != 0.0) {
                    starRatingView.setRate(starRating.toInt())
                }
            }

            // Set AdMob-specific AdView bindings for click/impression tracking
            adView?.callToActionView = ctaView
            adView?.headlineView = titleView
            adView?.bodyView = bodyView
            adView?.mediaView = mediaView

            // Bind and load the icon image, if present
            if (iconView != null) {
                adView?.iconView = iconView
                // Without an icon asset the icon view is hidden rather than left showing earlier
                // content.
                if (ad.icon == null) {
                    adView?.iconView?.visibility = View.GONE
                } else {
                    Glide.with(context)
                        .load(ad.icon!!.drawable)
                        .into(adView?.iconView as ImageView)
                    adView?.iconView?.visibility = View.VISIBLE
                }
            }

            // Hand the inflated view to the base adapter
            onViewBound(rootView)

            // Add the inflated root to the AdView and bind the ad
            adView?.addView(rootView)
            // setNativeAd comes after every asset view is registered on adView, so the binding
            // sees all of them.
            adView?.setNativeAd(ad)
            // This load time is what isExpired measures from.
            setLoadTime(System.currentTimeMillis())
            return adView
        }
        return null
    }


    /**
     * Called when the ad has successfully loaded.
     * Stores the ad, records the load time and notifies listeners.
     */
    fun onAdReceived(ad: NativeAd) {
        // Only the latest ad is kept; any earlier nativeAd reference is overwritten.
        this.nativeAd = ad
        loadedTime = System.currentTimeMillis()
        notifyLoaded()
        cancelTimeout()
    }

    /** Handles visibility changes of the ad view and starts the refresh loop if none runs. */
    override fun onVisibilityChanged(isVisible: Boolean) {
        // active gates the refresh in loadNextBanner.
        this.active = isVisible
        if (isVisible && !nextLoading) {
            loadNextBanner()
        }
    }

    /**
     * Returns true if the ad is considered expired
     */
    override fun isExpired(): Boolean = getLoadTime() > 0 && System.currentTimeMillis() - getLoadTime() > intervalMillis

    /**
     * Returns the source identifier for this ad type/network.
     * If the ad is not yet loaded, this defaults to AdMob.
     */
    override fun getSource(): IAdMediationAdapter.AdSource =
        nativeAd?.let { BaseAdAdapter.sourceFromResponse(it.responseInfo)!! }
            ?: IAdMediationAdapter.AdSource.admob

    /**
     * Returns a canonical string to represent the ad type for this adapter.
     * For AdMob/native format: "adm_media".
     */
    override fun getAdType(): String = "adm_media"

    var active: Boolean = false

    /**
     * Initiates loading of an AdMob native ad.
     *
     * Automatically builds AdLoader with all required options and callbacks.
     *
     * Supports requesting a single ad and disables multi-image/URL.
     */
    override fun loadAd(
        context: Context,
        numberAds: Int,
        callback: AdAdapterListener
    ) {
       // In debug mode adUnitId is overwritten with a fixed unit id before the request is built.
       if (DebugFlags.enabled2) {
           this.placement = "ca-app-pub-3940256099942544/2247696110"
       }
        this.listener = callback

        // Only logs. The request always asks for one ad.
        if (numberAds > 1) {
            AdLogger.logError("Admob not support load for more than 1 ads. Only return 1 ad")
        }
        // Throws if adUnitId is null.
        val builder = AdLoader.Builder(context, placement!!)
        /* Define NativeAd load callback. */
        builder.forNativeAd { na ->
            onNativeAdLoaded(na)
        }

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        // The SDK downloads a single main image itself, and video starts muted.
        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .setRequestMultipleImages(false) // Only 1 main image, not array
            .setReturnUrlsForImageAssets(false) // let the SDK download image assets
            .setAdChoicesPlacement(BannerAdLoader.getAdChoicesPlacement())
            .build()

        // Attach NativeAd options
        builder.withNativeAdOptions(adOptions)
        builder.withAdListener(object: AdListener(){
            override fun onAdClicked() {
                super.onAdClicked()
                notifyClicked()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                handleLoadError(loadAdError.code, loadAdError.message)
            }

            override fun onAdImpression() {
                super.onAdImpression()
                reportShown()
            }
        })

        val adLoader: AdLoader = builder.build()
        adLoader.loadAd(AdRequest.Builder().build())

        // Listeners and the timeout are set up after the request is issued. onAdReceived and
        // handleLoadError both cancel the timeout.
        attachListeners()
        scheduleTimeout()
    }

    private fun handleLoadError(code: Int?, message: String?) {
        // Code and message are joined with an underscore, e.g. code 3 with message "x" gives
        // "3_x".
        val error = "${code}_$message"
        notifyError(error)
        if (DebugFlags.enabled2) {
            // Toasts appear only in debug mode and are posted through the main handler.
            BannerAdLoader.getMainHandler().post {
                showToast(error)
            }
        }
        cancelTimeout()
    }

    private fun showToast(message: String) {
        Toast.makeText(BannerAdLoader.getAppContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * valueMicros is in millionths of the currency unit, so 1500000 means 1.5. Listeners are
     * detached once the value is logged.
     */
    override fun onPaidEvent(adValue: AdValue) {
        AdEventTracker.getInstance()
            .logAdValue("native_am", adValue.valueMicros.toDouble())
        detachListeners()
    }
}

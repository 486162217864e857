/*
 * Exercises BannerAdLoader's slot handling and two banner adapters under Robolectric. The policy
 * helper feeds init one banner config and a premium flag; obtain then returns a loader, or null
 * for a premium user. The other tests check three things: users whose requests all fail are
 * segmented as no-ads, a failed Applovin banner stops polling, and the adapter's visibility check
 * treats a parent clipped to a thin strip as hidden. A last test checks that DTBannerAdapter puts
 * its banner view into the view it creates. An external dir is added before each test because the
 * activity callbacks ask about shared storage.
 */
package mediation.ad.adapter

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.time.Duration
import mediation.ad.AdCacheInfo
import mediation.ad.AdConfig
import mediation.ad.UserValueSegmentation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * An ad slot that nothing fills leaves nothing to show, and a premium user gets no slot at all.
 */
@RunWith(RobolectricTestRunner::class)
class BannerAdLoaderTest {

    // A device has shared storage, which the app's activity callbacks ask about; Robolectric has none.
    @Before
    fun sharedStorage() {
        ShadowEnvironment.addExternalDir("sdcard")
    }

    /**
     * Every slot is allowed, there is no close interval and no debug slot, and each slot gets one
     * banner config with unit "unit"; only isPremium differs between calls.
     */
    private fun policy(premium: Boolean) = object : BannerAdLoader.SlotPolicy {
        override fun isPreloadDisabled() = true
        override fun isAllowedSlot(slot: String) = true
        override fun onReset() {}
        override fun isPremium(slot: String) = premium
        override fun getAdConfigs(slot: String) = listOf(AdCacheInfo("adm_media_banner", "unit", 0L))
        override fun getCloseInterval(slot: String) = 0L
        override fun isDebugSlot(slot: String) = false
    }

    @Test
    fun unfilledSlotShowsNothingAndPremiumUserGetsNoSlot() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // init must run before obtain. With nothing able to fill the slot, the loader exists but
        // has nothing loaded, getAdapter returns null, and show leaves the activity running.
        BannerAdLoader.init(policy(false), activity, AdConfig.AdConfigBuilder().build(), null)
        val loader = BannerAdLoader.obtain("home_bottom_banner", activity)
        assertNotNull(loader)
        assertFalse(loader!!.isAdLoaded())
        assertNull(BannerAdLoader.getAdapter(activity, null, "home_bottom_banner"))
        loader.show(activity)
        assertFalse(activity.isFinishing)

        // Calling init again replaces the policy; with premium true, obtain returns no loader for
        // any slot the test asks about.
        BannerAdLoader.init(policy(true), activity, AdConfig.AdConfigBuilder().build(), null)
        assertNull(BannerAdLoader.obtain("exit_inter", activity))
    }

    // Eight unfilled requests of every interstitial tier and no fill ever: the user gets no ads.
    @Test
    fun userWhoseRequestsAllFailIsSegmentedAsNoAds() {
        val segmentation = UserValueSegmentation.getOrCreate(RuntimeEnvironment.getApplication())
        // Eight failed requests for each of the three interstitial types and no success at all, 24
        // requests in total, are recorded before the type is recomputed.
        for (type in listOf("adm_media_interstitial_h", "adm_media_interstitial_m", "adm_media_interstitial")) {
            repeat(8) { segmentation.recordAdRequest(type, false) }
        }
        segmentation.refreshUserValueType()
        assertEquals("ad_user_noads", segmentation.getCurrentUserValueType())
    }

    @Test
    fun failedLovinBannerStopsPolling() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = ApplovinBannerAdapter(activity, "unit", "slot")
        adapter.loadAd(activity, 0, object : AdAdapterListener {
            override fun onError(message: String?) {}
            override fun onAdClicked(adAdapter: IAdMediationAdapter?) {}
            override fun onAdClosed(adAdapter: IAdMediationAdapter?) {}
            override fun onAdShown(adAdapter: IAdMediationAdapter?) {}
            override fun onAdLoaded(adAdapter: IAdMediationAdapter?) {}
            override fun onAdImpression(adAdapter: IAdMediationAdapter?) {}
        })
        // The load fails at once; the first polling round finds no view and posts no further round.
        val looper = shadowOf(Looper.getMainLooper())
        // Six seconds lets the failing load and the first polling round both run.
        looper.idleFor(Duration.ofSeconds(6))
        // nextScheduledTaskTime is 0 when nothing is queued. Otherwise the next task must lie
        // beyond one refreshDelay from now, so no polling round is pending.
        val next = looper.nextScheduledTaskTime.toMillis()
        assertTrue(next == 0L || next > SystemClock.uptimeMillis() + adapter.refreshDelay)
    }

    @Test
    fun lovinBannerParentShowingOnlyAStripIsNotVisible() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BannerAdLoader.currentActivity = activity
        val strip = FrameLayout(activity)
        val parent = View(activity)
        strip.addView(parent, FrameLayout.LayoutParams(200, 200))
        // The content is 200 by 10 px while its child is 200 by 200, so only a 10-pixel-high band
        // of the child is on screen.
        activity.setContentView(strip, FrameLayout.LayoutParams(200, 10))
        // Idling for 100 ms lets layout run, so that both views have their sizes before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val adapter = ApplovinBannerAdapter(activity, "unit", "slot")
        assertTrue(adapter.isViewVisible(strip))
        assertFalse(adapter.isViewVisible(parent))
    }

    @Test
    fun dtBannerViewIsPutInTheAdView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = DTBannerAdapter(activity, "dt-unit", "home_bottom_banner", false)
        adapter.loadAd(activity, 0, object : AdAdapterListener {
            override fun onError(message: String?) {}
            override fun onAdClicked(adAdapter: IAdMediationAdapter?) {}
            override fun onAdClosed(adAdapter: IAdMediationAdapter?) {}
            override fun onAdShown(adAdapter: IAdMediationAdapter?) {}
            override fun onAdLoaded(adAdapter: IAdMediationAdapter?) {}
            override fun onAdImpression(adAdapter: IAdMediationAdapter?) {}
        })
        // With a loaded adapter, createAdView with a null argument must return a ViewGroup with
        // exactly one child, the banner view.
        assertEquals(1, (adapter.createAdView(activity, null) as ViewGroup).childCount)
    }
}

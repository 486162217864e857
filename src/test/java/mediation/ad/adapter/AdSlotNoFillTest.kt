package mediation.ad.adapter

import android.os.Looper
import android.app.Activity
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.SplashActivity
import com.ralrazo.aurora.utils.SharedPrefUtils
import mediation.ad.AdCacheInfo
import mediation.ad.AdConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * The launcher starts the ad networks; the exit interstitial slot is filled by the adapters its
 * remote config names, and when none loads (no network serves ads here) the registered listener
 * hears the failure and the main screen keeps working.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AdSlotNoFillTest {

    @After
    fun tearDown() = AppStart.closeAll()

    @Test
    fun unfilledSlotIsReportedAndLeavesTheScreenWorking() {
        // Failures of earlier tests' apps in this JVM would hold the placements in their backoff.
        BannerAdLoader.mAdLoadFailMap.clear()
        BannerAdLoader.initComplete = false
        SharedPrefUtils.setWelcomeFinished(true)
        ShadowEnvironment.addExternalDir("sdcard")
        val errors = mutableListOf<String?>()
        val launch = AppStart.launchIntent(null)
        Robolectric.buildActivity(SplashActivity::class.java, launch).create()
        BannerAdLoader.setAdAdapterListener(recorder(errors))
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val next = shadowOf(app).nextStartedActivity
        val main = AppStart.start(next).activity as MainActivity

        // The networks start off the main thread and answer on it, 500 ms after the init ends;
        // AdMob is not ready here, so the app does not count ads as ready.
        var waited = 0
        while (!BannerAdLoader.initComplete && waited < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            waited++
        }
        assertTrue(BannerAdLoader.initComplete)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(app.adInitReady)

        val loader = BannerAdLoader.obtain("exit_inter", main)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(errors.isNotEmpty())
        assertFalse(loader!!.isAdLoaded())
        assertNull(BannerAdLoader.getAdapter(main, null, "exit_inter"))

        app.loadAdForSlot(main, "exit_inter")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.isFinishing)
        assertTrue(main.getCurrentTabFragment().isVisible)
    }

    private fun recorder(errors: MutableList<String?>) = object : AdAdapterListener {
        override fun onError(message: String?) {
            errors += message
        }

        override fun onAdClicked(adAdapter: IAdMediationAdapter?) {}
        override fun onAdClosed(adAdapter: IAdMediationAdapter?) {}
        override fun onAdShown(adAdapter: IAdMediationAdapter?) {}
        override fun onAdLoaded(adAdapter: IAdMediationAdapter?) {}
        override fun onAdImpression(adAdapter: IAdMediationAdapter?) {}
    }

    @Test
    fun slotSkipsTypesWithoutAdapterTriesTheNextAdAndWaitsOutTheBackoff() {
        ShadowEnvironment.addExternalDir("sdcard")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val configs = listOf(
            AdCacheInfo("lovin_media", "native-unit", 0L),
            AdCacheInfo("adm_media_banner", "banner-unit", 0L),
            AdCacheInfo("adm_media_interstitial", "inter-unit", 0L),
        )
        BannerAdLoader.init(object : BannerAdLoader.SlotPolicy {
            override fun isPreloadDisabled() = true
            override fun isAllowedSlot(slot: String) = true
            override fun onReset() {}
            override fun isPremium(slot: String) = false
            override fun getAdConfigs(slot: String) = configs
            override fun getCloseInterval(slot: String) = 0L
            override fun isDebugSlot(slot: String) = false
        }, activity, AdConfig.AdConfigBuilder().build(), null)
        val errors = mutableListOf<String?>()
        BannerAdLoader.setAdAdapterListener(recorder(errors))

        // No adapter plays lovin native ads; the banner fails, then the interstitial is asked.
        val loader = BannerAdLoader.obtain("rule_slot", activity)!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, errors.size)
        assertEquals(1, BannerAdLoader.mAdLoadFailMap["banner-unit"]!!.getCount())
        assertEquals(1, BannerAdLoader.mAdLoadFailMap["inter-unit"]!!.getCount())
        assertFalse(loader.isAdLoaded())

        // Asked again at once, both placements are still in their backoff: nothing is requested.
        loader.load()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, errors.size)
        assertFalse(activity.isFinishing)
    }
}

package mediation.ad.adapter

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mediation.ad.AdConfig
import mediation.ad.AdEventTracker
import mediation.ad.AdLogger
import mediation.ad.AdTracker
import mediation.ad.DebugFlags
import mediation.ad.IvtEnvironmentDetector
import com.ralrazo.aurora.utils.NetworkMonitor
import mediation.ad.NetworkUtils
import mediation.ad.SegmentationInitializer
import mediation.ad.drainage.DrainageManager

object MediaAdLoaderKt {

    /**
     * Runs from the AdMob completion callback. initCallbackReceived is set even when no adapter is
     * ready. ready becomes true if any single adapter reports READY. adMobReady is only ever set
     * to true here.
     */
    fun onAdMobInitialized(initListener: BannerAdLoader.InitListener?, config: AdConfig, initializationStatus: InitializationStatus) {
        BannerAdLoader.initCallbackReceived = true
        var ready = false
        val statusMap: Map<String?, AdapterStatus?> = initializationStatus.getAdapterStatusMap()
        for (adapter in statusMap.entries) {
            // A null status throws here, outside initAdMob's try block, because this runs later in
            // the callback.
            val status = adapter.value!!
            val log = String.format(
                "Adapter name: %s, Description: %s, Latency: %d, %s",
                adapter.key, status.getDescription(), status.getLatency(),
                status.getInitializationState().name
            )
            Log.e("Ads", log)
            if (status.getInitializationState() == AdapterStatus.State.READY) {
                BannerAdLoader.adMobReady = true
                ready = true
            }
        }
        AdEventTracker.getInstance()
            .logInitResult(IAdMediationAdapter.AdSource.admob, ready)

        AdLogger.logError("admob onInitializationComplete ready = $ready")
        initListener?.onInitialized(IAdMediationAdapter.AdSource.admob, ready)
        // Preloading starts only after the listener has been told the result.
        if (config.cacheEnabled) {
            BannerAdLoader.startPreload()
        }
    }

    fun initAdMob(act: Activity, config: AdConfig, initListener: BannerAdLoader.InitListener?) {
        try {
            MobileAds.initialize(act, object : OnInitializationCompleteListener {
                override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                    onAdMobInitialized(initListener, config, initializationStatus)
                }
            })

            if (DebugFlags.enabled2) {
                val androidId: String = NetworkUtils.getAndroidId(act)
                // The test device ID is the uppercase MD5 of the Android ID.
                val hashedId = NetworkUtils.md5Hex(androidId)
                val deviceId = hashedId.uppercase()
                val testDeviceIds = listOf(deviceId)
                val configuration = RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build()
                MobileAds.setRequestConfiguration(configuration)
            }
            if (config.cacheEnabled) {
                try {
                    MobileAds.setAppMuted(true)
                } catch (e: Exception) {
                    AdLogger.logErrorDefaultTag("Failed to mute AdMob: " + e.message)
                }
            }
        } catch (e: Exception) {
            // This catches only synchronous failures from the calls above, not failures in the
            // later completion callback.
            AdLogger.logErrorWithTag("Failed to initialize AdMob: " + e.message, e)
        }
    }

    fun initAsync(depends: BannerAdLoader.Eligibility, context: Activity, configuration: AdConfig, listener: BannerAdLoader.InitListener?) {
        // Steps run in order on an IO thread. The first exception skips every remaining step.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                AdLogger.logError("MediaAdLoader init (coroutine)")
                SegmentationInitializer.initialize(context)
                IvtEnvironmentDetector.initContext(context)

                AdTracker.getInstance().loadStats()
                AdEventTracker.getInstance().checkDailyReset()
                NetworkMonitor.registerNetworkCallback(context.application)

                AdEventTracker.getInstance().logEventName("init_network_total")
                // Exactly one of yes or no is logged per total, so yes plus no equals
                // init_network_total.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    AdEventTracker.getInstance().logEventName("init_network_no")
                } else {
                    AdEventTracker.getInstance().logEventName("init_network_yes")
                }

                BannerAdLoader.startTime = System.currentTimeMillis()

                IvtEnvironmentDetector.getInstance().runDetection(context)


                AdEventTracker.getInstance().logEventName("init_vip_total")

                // 3. VIP会员检测：如果有效则不加载广告
                if (depends.isVip("")) {
                    // Returning here skips AdMob, the banners, finishInit and initComplete, so
                    // initComplete stays false for VIP users.
                    AdEventTracker.getInstance().logEventName("init_vip_yes")
                    return@launch // VIP用户跳过广告初始化
                }
                AdEventTracker.getInstance().logEventName("init_vip_no")

                // 4. 非VIP用户：初始化广告SDK（如Google AdMob）
                if (configuration.hasAdmMedia()) {
                    initAdMob(context, configuration, listener)
                }
                // 5. 初始化横幅广告
                BannerAdLoader.initBanners(context, listener)

                // 6. 延迟500ms后启动广告流程
                withContext(Dispatchers.Main) {
                    // The flow starts 500 ms after posting, while finishInit and initComplete
                    // below run immediately without waiting for it or for AdMob completion.
                    BannerAdLoader.handler.postDelayed({
                        BannerAdLoader.initAdMobFlow(
                            context,
                            listener
                        )
                    }, 500)
                }

                BannerAdLoader.finishInit()

                BannerAdLoader.initComplete = true
                AdLogger.logError("MediaAdLoader end (coroutine)")


                DrainageManager.getInstance().loadConfig() // ← 启动引流配置加载

                // 8. 可选：启动广告预加载
                if (!configuration.cacheEnabled) {
                    return@launch
                }

                withContext(Dispatchers.Main) {
                    BannerAdLoader.startPreload()
                }
            } catch (e: Exception) {
                // The error is only logged, and the listener is not notified.
                AdLogger.logErrorWithTag("MediaAdLoader init error: " + e.message, e)
            }
        }
    }
}

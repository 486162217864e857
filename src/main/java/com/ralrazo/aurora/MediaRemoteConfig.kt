package com.ralrazo.aurora

import android.content.Context
import android.os.SystemClock
import com.lorberio.libserverres.ResourceConfig
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.ralrazo.aurora.pool.TimeUtils
import mediation.ad.AdCacheInfo
import mediation.ad.AdLogger
import mediation.ad.NetworkUtils
import mediation.ad.adapter.BannerAdLoader
import reminder.ReminderTimeUtils
import java.util.Locale

object MediaRemoteConfig {

    private var firebaseConfig: FirebaseRemoteConfig? = null
    private var lastFetchTime: Long = 0L
    private val privilegedCountries = setOf(
        "us",
        "tw",
        "it",
        "jp",
        "kr",
    )

    var BATTERY_STATUS = -1
    private var lastAdTime = -1L
    private var lastShownTime = -1L
    private val maxCount = 8

    fun getFamilyAppHubUri(): String {
        val config = firebaseConfig ?: return ""
        return config.getString("familyapphub_uri")
    }

    fun getResourceConfig(): ResourceConfig? {
        if (firebaseConfig == null) {
            initRemoteConfig()
        }
        val jsonContent = getConfigText("resource_config")
        try {
            val typeToken = object : TypeToken<ResourceConfig>() {}.type
            // Gson returns null for an empty string, so a missing key gives null rather than an
            // exception.
            return Gson().fromJson(jsonContent, typeToken)
        } catch (e: Exception) {
            return null
        }
    }

    fun initRemoteConfig() {
        try {
            FirebaseRemoteConfig.getInstance().also {
                firebaseConfig = it
                val configSettings = FirebaseRemoteConfigSettings.Builder().build()
                it.setConfigSettingsAsync(configSettings)
                val defaultValues = mutableMapOf<String, Any>()
                // These defaults apply until a fetched config is activated, so ads can load before
                // the first fetch completes.
                defaultValues["exit_inter"] =
                    "adm_media_interstitial_h:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX:0;adm_media_interstitial:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX:0;adm_media_interstitial:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX:0;"
                defaultValues["home_bottom_banner"] =
                    "adm_media_banner:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX:0;adm_media_banner:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX:0;"
                defaultValues["open_ads"] = "adm_open:ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX:13800;"
                defaultValues["rate_inapp_config"] = ""
                it.setDefaultsAsync(defaultValues)
                fetchConfig(true)
                // 激活配置
                it.activate()
            }
            lastFetchTime = System.currentTimeMillis()
        } catch (e: Exception) {
            return
        }
    }

    fun getRawConfig(key: String): String? {
        firebaseConfig?.let { config ->
            return config.getString(key)
        }
        return null
    }

    fun isBlockedByCountry(scene: String, key: String): Boolean {
        // Only the exit interstitial with this ad key is blocked, and only in the privileged
        // countries. Every other scene and key passes.
        if ("exit_inter" == scene &&
            "adm_media_interstitial".equals(key, ignoreCase = true)
        ) {
            val countryCode = ShareFeedbackUtils.getCountryCode().lowercase(Locale.US)
            return privilegedCountries.contains(countryCode)
        }
        return false
    }

    fun getAdConfigs(uniId: String): List<AdCacheInfo> {
        if (firebaseConfig == null) {
            initRemoteConfig()
        }
        val configData = getRawConfig(uniId)
        AdLogger.logErrorDefaultTag("config $configData")
        if (configData.isNullOrBlank()) return ArrayList()
        val res = mutableListOf<AdCacheInfo>()
        // The format is "adKey:unitId[:cacheSeconds[:userKey]]" blocks separated by ';'. Dropping
        // trailing empties absorbs the final ';'.
        val blocks = configData.split(";").dropLastWhile { it.isEmpty() }
        blocks.forEach { block ->
            val parts = block.split(":").dropLastWhile { it.isEmpty() }
            // Empty or key-only blocks split into fewer than two parts and are skipped.
            if (parts.size < 2) return@forEach
            val adKey = parts[0]
            if (isBlockedByCountry(uniId, adKey)) return@forEach
            val cacheTimeLimit = if (parts.size == 3) {
                try {
                    parts[2].toInt()
                } catch (_: Exception) {
                    0
                }
            } else 0
            // A missing, non-numeric, zero or negative cache time falls back to 3600. For example,
            // "adm_open:<id>:13800" gives 13800.
            val ct = if (cacheTimeLimit > 0) cacheTimeLimit.toLong() else 3600L
            val userAdKeyStr = if (parts.size == 4) {
                try {
                    parts[3]
                } catch (_: Exception) {
                    ""
                }
            } else ""
            res.add(
                if (userAdKeyStr.isEmpty()) {
                    AdCacheInfo(adKey, parts[1], ct)
                } else {
                    AdCacheInfo(adKey, parts[1], ct, userAdKeyStr)
                }
            )
        }
        return res
    }

    fun onInitialized(context: Context) {
    }

    fun isLocationAutoSearch(): Boolean {
        firebaseConfig?.let { config ->
            return config.getLong("location_auto_search") == 1L
        }
        return false
    }

    /** Whether the event location opens the Google Maps picker; off until the remote config sets it to 1. */
    fun useGoogleMap(): Boolean {
        firebaseConfig?.let { config ->
            return config.getLong("location_use_google_map") == 1L
        }
        return false
    }

    fun getProIconShowFlag(): Long {
        // Without an initialized config, this returns 0.
        return firebaseConfig?.getLong("prouser_proicon_showornot") ?: 0L
    }

    fun getProDescType(): Long {
        // Without an initialized config, this returns 0.
        return firebaseConfig?.getLong("pro_desc_type") ?: 0L
    }

    fun getSkinProMode(): Long {
        // Without an initialized config, this returns 0.
        return firebaseConfig?.getLong("skin_pro_mode") ?: 0L
    }

    fun getProPageType(): Long {
        // Without an initialized config, this returns 0.
        return firebaseConfig?.getLong("pro_page_type") ?: 0L
    }

    fun getConfigText(key: String): String {
        firebaseConfig?.let { config ->
            return config.getString(key)
        }
        return ""
    }

    fun isRateInAppEnabled(): Boolean {
        return try {
            val raw = getConfigText("rate_inapp_config")
            // Every condition must hold. The feature needs enable == 1, a positive max version,
            // and a non-empty country list. The current build must be at or below the max version,
            // and its country must be in the list, ignoring case and spaces.
            if (raw.isBlank()) return false
            val config = Gson().fromJson(raw, RateInAppConfig::class.java) ?: return false
            if (config.enable != 1) return false
            if (config.maxVersionCode <= 0L) return false
            if (config.countryCodes.isNullOrEmpty()) return false
            val countryCode = ShareFeedbackUtils.getCountryCode().trim()
            val currentVersionCode = ShareFeedbackUtils.getVersionCode()
            if (countryCode.isBlank() || currentVersionCode <= 0L) return false
            val versionWhiteList = currentVersionCode <= config.maxVersionCode
            if (!versionWhiteList) return false
            config.countryCodes.any { it?.trim()?.equals(countryCode, ignoreCase = true) == true }
        } catch (_: Exception) {
            false
        }
    }

    fun getCloseInterval(scene: String): Long {
        val countryCode = ShareFeedbackUtils.getCountryCode()
        return if ("in".equals(countryCode, ignoreCase = true)) {
            // The close interval is 5 minutes for "in" and 2 minutes everywhere else.
            5 * 60 * 1000L
        } else {
            2 * 60 * 1000L
        }
    }

    fun isCountLimited(scene: String?): Boolean {
        // A null or blank scene is never count-limited.
        return scene != null && scene.isNotBlank() && checkShowLimit(scene)
    }

    fun isInSpecialCountry(): Boolean {
        val countryCode = ShareFeedbackUtils.getCountryCode()
        return "us".equals(countryCode, ignoreCase = true)
                || "tw".equals(countryCode, ignoreCase = true)
                || "it".equals(countryCode, ignoreCase = true)
                || "jp".equals(countryCode, ignoreCase = true)
                || "kr".equals(countryCode, ignoreCase = true)
    }

    /**
     * 判断场景是否已达到展示次数上限；国家为 in 时不限次数。
     * @param scene 广告场景
     */
    fun checkShowLimit(scene: String): Boolean {
        val countryCode = ShareFeedbackUtils.getCountryCode()
        val dailyMaxLimit = if ("in".equals(countryCode, ignoreCase = true)) {
            Int.MAX_VALUE
        } else {
            1
        }
        // A daily limit of 1 means a single open or exit show, or one of each outside the special
        // countries, closes the scene. "in" is never limited.
        val isScwadSpecialCountry = isInSpecialCountry()
        if (!isScwadSpecialCountry) {
            // 开屏广告与退屏广告共用次数上限
            if ("open_ads" == scene || "exit_inter" == scene) {
                val openCount = SharedPrefUtils.getShowCount("open_ads")
                val isLimited = SharedPrefUtils.getShowCount("exit_inter") + openCount >= dailyMaxLimit
                // The close-time event is logged only when an open ad took part in reaching the
                // limit.
                if (isLimited && openCount > 0) {
                    DataReportUtils.logEvent("ad_${scene}_ad_close_time_ads")
                }
                return isLimited
            }
            return false
        }

        // 开屏广告只按自身次数计算
        if ("open_ads" == scene) {
            return SharedPrefUtils.getShowCount("open_ads") >= dailyMaxLimit
        }
        // 退屏广告按开屏广告 + 退屏广告的总次数计算
        if ("exit_inter" == scene) {
            val openCount = SharedPrefUtils.getShowCount("open_ads")
            val isLimited = SharedPrefUtils.getShowCount("exit_inter") + openCount >= dailyMaxLimit
            if (isLimited && openCount > 0) {
                DataReportUtils.logEvent("ad_${scene}_ad_close_time_ads")
            }
            return isLimited
        }
        return false
    }

    fun isTimeLimited(scene: String?): Boolean {
        return scene != null && scene.isNotBlank()
                && BannerAdLoader.closeLimiter.hasCloseInterval(scene)
                && SystemClock.elapsedRealtime() - BannerAdLoader.lastShowElapsedRealtime < BannerAdLoader.closeLimiter.getCloseInterval(scene)
    }

    fun checkFrequencyRule(scene: String?): Boolean {
        // A true result allows the ad. canShowAd rejects the scene when this is false, and unknown
        // scenes are always rejected.
        return when {
            "exit_inter" == scene -> {
                val isDaily =
                    SharedPrefUtils.getDailyShowCount() + SharedPrefUtils.getSessionShowCount()
                val duration = System.currentTimeMillis() - SharedPrefUtils.getLastShowTime()
                (isDaily >= 2 && duration >= 24 * 60 * 60 * 1000L)
                        || SharedPrefUtils.getTotalShowCount() >= 2
            }
            "home_bottom_banner" == scene -> {
                SharedPrefUtils.getTotalShowCount() >= 1
            }
            // 特殊国家的启动开屏广告不适用此规则
            "open_ads" == scene || ("splash_open_ads" == scene && !isInSpecialCountry()) -> {
                val isDaily =
                    SharedPrefUtils.getDailyShowCount() + SharedPrefUtils.getSessionShowCount()
                val currentTime = System.currentTimeMillis()
                val lastShowTime = SharedPrefUtils.getLastShowTime()
                (isDaily >= 2 && (currentTime - lastShowTime >= 24 * 60 * 60 * 1000L
                        || !TimeUtils.isSameDay(currentTime, lastShowTime)))
                        || SharedPrefUtils.getTotalShowCount() >= 2
            }
            "splash_open_ads" == scene -> true
            else -> false
        }
    }

    fun canShowAd(
        scene: String,
        localHasClosed: Boolean = false,
        otherLimit: Boolean = false
    ): Boolean {
        if (BannerAdLoader.context == null) return false
        DataReportUtils.logEvent("ad_${scene}_come")
        if (!NetworkUtils.isNetworkAvailable(BannerAdLoader.context)) {
            DataReportUtils.logEvent("ad_${scene}_no_network")
            return false
        }
        DataReportUtils.logEvent("ad_${scene}_with_network")
        if (!BannerAdLoader.isSdkReady) {
            DataReportUtils.logEvent("ad_${scene}_notready")
            return false
        }
        DataReportUtils.logEvent("ad_${scene}_sdk_ready")

        // 若用户已开通VIP，则关闭所有相关广告
        if (BannerAdLoader.closeLimiter.isVipClosed(scene)) {
            DataReportUtils.logEvent("ad_${scene}_ad_close_vip")
            DataReportUtils.logEvent("ad_${scene}_ad_close")
            return false
        }

        // 本地已关闭该场景广告
        if (localHasClosed) {
            DataReportUtils.logEvent("ad_${scene}_ad_close_scene")
            DataReportUtils.logEvent("ad_${scene}_ad_close")
            return false
        }

        // 检查时间间隔限制
        if (isTimeLimited(scene)) {
            DataReportUtils.logEvent("ad_${scene}_ad_close_time")
            DataReportUtils.logEvent("ad_${scene}_ad_close")
            return false
        }
        // 检查显示次数限制
        if (isCountLimited(scene)) {
            DataReportUtils.logEvent("ad_${scene}_ad_close_count")
            DataReportUtils.logEvent("ad_${scene}_ad_close")
            return false
        }
        // 检查通用频率规则
        if (!checkFrequencyRule(scene)) {
            DataReportUtils.logEvent("ad_${scene}_ad_close_rule")
            DataReportUtils.logEvent("ad_${scene}_ad_close")
            return false
        }
        // 时间线规则限制
        if (otherLimit) {
            DataReportUtils.logEvent("ad_${scene}_ad_close_timeline")
            DataReportUtils.logEvent("ad_${scene}_ad_close")
            return false
        }
        DataReportUtils.logEvent("ad_${scene}_ad_open")
        return true
    }

    fun fetchConfig(force: Boolean) {
        val config = firebaseConfig ?: return
        val currentTime = System.currentTimeMillis()
        // 如果距离上次获取少于一定时间，且不是强制刷新，则跳过
        if (!force && Math.abs(currentTime - lastFetchTime) <= ReminderTimeUtils.getIntervalMillis(48)) return
        // 获取最新配置
        config.fetch(2 * 24 * 60 * 60).addOnSuccessListener {
            onFetchSuccess(config, it)
        }.addOnFailureListener {
            onFetchFailure(it)
        }
        // This is stamped when the request is sent, not when it succeeds, so a failed fetch also
        // waits out the interval.
        lastFetchTime = currentTime
    }

    private fun onFetchSuccess(
        firebaseConfig: FirebaseRemoteConfig,
        it: Void?
    ) {
        // The fetched values are activated before the ads reload, so the loaders read the new ad
        // config.
        firebaseConfig.activate()
        initAds()
        onInitialized(MainApplication.instance!!)
    }

    private fun onFetchFailure(it: Exception) {
        return
    }

    fun initAds() {
        try {
            BannerAdLoader.loadAds()
        } catch (e: Exception) {
            return
        }
    }

    data class RateInAppConfig(
        @SerializedName("enable") val enable: Int = 0,
        @SerializedName("country_codes") val countryCodes: List<String?>? = null,
        @SerializedName("max_version_code") val maxVersionCode: Long = 0L
    )
}

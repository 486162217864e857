package mediation.ad

import android.os.Bundle
import android.text.TextUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide singleton that counts clicks and impressions per ad format, persists the counts,
 * and flags clicks that come too soon after an impression or after another click on the same ad
 * id.
 */
class AdTracker private constructor() {
    val lastClickTimes = ConcurrentHashMap<String, Long>()
    val lastImpressionTimes = ConcurrentHashMap<String, Long>()
    var stats = UserClickStats()

    companion object {
        // Click buckets start at 1, so zero clicks fits none of them and gets no label.
        val bannerClickBuckets = listOf(1 to 2, 3 to 5, 6 to 10, 11 to Int.MAX_VALUE)
        val interClickBuckets = listOf(1 to 2, 3 to 5, 6 to 10, 11 to Int.MAX_VALUE)
        val mrecClickBuckets = listOf(1 to 2, 3 to 5, 6 to 10, 11 to Int.MAX_VALUE)
        val openAdsClickBuckets = listOf(1 to 2, 3 to 5, 6 to 10, 11 to Int.MAX_VALUE)
        val bannerCtrBuckets = listOf(0 to 20, 21 to 50, 51 to 100)
        val interCtrBuckets = listOf(0 to 10, 11 to 20, 21 to 40, 41 to 70, 71 to 100)
        val mrecCtrBuckets = listOf(0 to 20, 21 to 50, 51 to 100)
        val openAdsCtrBuckets = listOf(0 to 10, 11 to 20, 21 to 40, 41 to 70, 71 to 100)

        @Volatile
        private var instance: AdTracker? = null

        fun getInstance(): AdTracker {
            // Double-checked locking: the @Volatile field lets the unlocked read see a fully built
            // instance, and the second check inside the lock stops two threads from creating two
            // instances.
            return instance ?: synchronized(lock = this) {
                instance ?: AdTracker().also { instance = it }
            }
        }
    }

    /**
     * The label is picked by the bucket's upper bound, so 11..Int.MAX_VALUE becomes
     * "_click_10plus". Returns null when no bucket holds clicks.
     */
    fun buildClickLabel(clicks: Int, buckets: List<Pair<Int, Int>>, prefix: String): String? {
        for ((min, max) in buckets) {
            if (clicks < min || clicks > max) continue
            return when (max) {
                2 -> "${prefix}_click_1_2"
                5 -> "${prefix}_click_3_5"
                10 -> "${prefix}_click_6_10"
                else -> "${prefix}_click_10plus"
            }
        }
        return null
    }

    /**
     * Example: 3 clicks over 7 impressions gives ctr 42. With interCtrBuckets that is
     * "inter_ctr_41_70". A ctr above 100 (more clicks than impressions) returns null and nothing
     * is logged.
     */
    fun buildCtrLabel(ctr: Int, buckets: List<Pair<Int, Int>>, prefix: String): String? {
        for ((min, max) in buckets) {
            if (ctr in min..max) {
                return "${prefix}_ctr_${min}_${max}"
            }
        }
        return null
    }

    /**
     * These are substring matches, so one ad type can match more than one check. Every caller
     * tests interstitial first, then banner, mrec and open, and that order decides which counter a
     * type feeds.
     */
    fun isBanner(adType: String): Boolean = adType.contains("banner", ignoreCase = true)

    fun isInterstitial(adType: String): Boolean = adType.contains("interstitial", ignoreCase = true)

    fun isMrec(adType: String): Boolean = adType.contains("mrec", ignoreCase = true)

    fun isOpenAd(adType: String): Boolean = adType.contains("open", ignoreCase = true)

    /**
     * Replaces the in-memory counts with the persisted ones, and any key not yet stored reads as
     * 0.
     */
    fun loadStats() {
        val sharedPref = AdSharedPrefImpl.getInstance()
        stats = UserClickStats(
            bannerClicks = sharedPref.getInt("ctr_banner_clicks", 0),
            bannerImpressions = sharedPref.getInt("ctr_banner_impressions", 0),
            interClicks = sharedPref.getInt("ctr_inter_clicks", 0),
            interImpressions = sharedPref.getInt("ctr_inter_impressions", 0),
            mrecClicks = sharedPref.getInt("ctr_mrec_clicks", 0),
            mrecImpressions = sharedPref.getInt("ctr_mrec_impressions", 0),
            openadsClicks = sharedPref.getInt("ctr_openads_clicks", 0),
            openadsImpressions = sharedPref.getInt("ctr_openads_impressions", 0)
        )
    }

    fun recordClick(adId: String, adType: String, scene: String) {
        val now = System.currentTimeMillis()
        val lastImpressionTime = lastImpressionTimes[adId]
        val lastClickTime = lastClickTimes[adId]
        val invalidReasons = mutableListOf<String>()

        val isInter = isInterstitial(adType)
        val isBanner = isBanner(adType)
        val isMrec = isMrec(adType)
        val isOpenAd = isOpenAd(adType)

        if (lastImpressionTime != null) {
            val timeDiff = now - lastImpressionTime
            // Unknown ad types are not tracked at all
            val shouldCheck = when {
                isInter -> true
                // For banner and mrec this matches the 500 ms threshold below. Either way, a click
                // is flagged only when it lands within the threshold of the last impression for
                // this ad id, e.g. a banner clicked 300 ms after showing gets "banner_time".
                isBanner || isMrec -> timeDiff < 500
                isOpenAd -> timeDiff < 800
                else -> return
            }

            if (shouldCheck) {
                val threshold = when {
                    isInter -> 800L
                    isBanner -> 500L
                    isMrec -> 500L
                    isOpenAd -> 800L
                    else -> 0L
                }

                if (timeDiff < threshold) {
                    when {
                        isInter -> invalidReasons.add("inter_time")
                        isBanner -> invalidReasons.add("banner_time")
                        isMrec -> invalidReasons.add("mrec_time")
                        isOpenAd -> invalidReasons.add("openads_time")
                    }
                }
            }
        }

        // This compares against the previous click, so the timestamp must be updated only after
        // this check.
        if (lastClickTime != null && now - lastClickTime < 2000) {
            when {
                isInter -> invalidReasons.add("inter_quick_ctr")
                isBanner -> invalidReasons.add("banner_quick_ctr")
                isMrec -> invalidReasons.add("mrec_quick_ctr")
                isOpenAd -> invalidReasons.add("openads_quick_ctr")
            }
        }

        // Flagged clicks are still stored and counted; they are only reported separately.
        lastClickTimes[adId] = now

        when {
            isInter -> stats.interClicks++
            isBanner -> stats.bannerClicks++
            isMrec -> stats.mrecClicks++
            isOpenAd -> stats.openadsClicks++
        }

        saveStats()

        if (invalidReasons.isNotEmpty()) {
            reportInvalidClicks(invalidReasons, adType, scene)
        }
    }

    fun recordImpression(adId: String, adType: String) {
        lastImpressionTimes[adId] = System.currentTimeMillis()

        when {
            isInterstitial(adType) -> stats.interImpressions++
            isBanner(adType) -> stats.bannerImpressions++
            isMrec(adType) -> stats.mrecImpressions++
            isOpenAd(adType) -> stats.openadsImpressions++
        }

        saveStats()
    }

    fun reportCtr() {
        // When this returns true, the counters are cleared and nothing is logged.
        if (AdEventTracker.isClickTracked()) {
            reset()
            return
        }

        // With no impressions at all, this returns without reset, so the counts carry over to the
        // next call.
        if (stats.bannerImpressions == 0 && stats.interImpressions == 0 &&
            stats.mrecImpressions == 0 && stats.openadsImpressions == 0
        ) {
            return
        }

        if (stats.bannerClicks > 0) {
            val clickLabel = buildClickLabel(stats.bannerClicks, bannerClickBuckets, "banner")
            if (!TextUtils.isEmpty(clickLabel)) {
                AdEventTracker.getInstance().logEventWithBundle("ivt_all_click", Bundle().apply {
                    putString("ad_click", clickLabel)
                })
            }
        }

        if (stats.bannerImpressions > 0) {
            // Double arithmetic keeps clicks * 100 from overflowing Int, and toInt() truncates,
            // e.g. 1 click over 3 impressions gives 33.
            val ctr = (stats.bannerClicks * 100.0 / stats.bannerImpressions).toInt()
            val ctrLabel = buildCtrLabel(ctr, bannerCtrBuckets, "banner")
            if (!TextUtils.isEmpty(ctrLabel)) {
                AdEventTracker.getInstance().logEventWithBundle("ivt_all_click", Bundle().apply {
                    putString("ad_click", ctrLabel)
                })
            }
        }

        if (stats.interClicks > 0) {
            val clickLabel = buildClickLabel(stats.interClicks, interClickBuckets, "inter")
            if (!TextUtils.isEmpty(clickLabel)) {
                AdEventTracker.getInstance().logEventWithBundle("ivt_all_click", Bundle().apply {
                    putString("ad_click", clickLabel)
                })
            }
        }

        if (stats.interImpressions > 0) {
            val ctr = (stats.interClicks * 100.0 / stats.interImpressions).toInt()
            val ctrLabel = buildCtrLabel(ctr, interCtrBuckets, "inter")
            if (!TextUtils.isEmpty(ctrLabel)) {
                AdEventTracker.getInstance().logEventWithBundle("ivt_all_click", Bundle().apply {
                    putString("ad_click", ctrLabel)
                })
            }
        }

        if (stats.mrecClicks > 0) {
            val clickLabel = buildClickLabel(stats.mrecClicks, mrecClickBuckets, "mrec")
            if (!TextUtils.isEmpty(clickLabel)) {
                AdEventTracker.getInstance().logEventWithBundle("ivt_all_click", Bundle().apply {
                    putString("ad_click", clickLabel)
                })
            }
        }

        if (stats.mrecImpressions > 0) {
            val ctr = (stats.mrecClicks * 100.0 / stats.mrecImpressions).toInt()
            val ctrLabel = buildCtrLabel(ctr, mrecCtrBuckets, "mrec")
            if (!TextUtils.isEmpty(ctrLabel)) {
                AdEventTracker.getInstance().logEventWithBundle("ivt_all_click", Bundle().apply {
                    putString("ad_click", ctrLabel)
                })
            }
        }

        if (stats.openadsClicks > 0) {
            val clickLabel = buildClickLabel(stats.openadsClicks, openAdsClickBuckets, "openads")
            if (!TextUtils.isEmpty(clickLabel)) {
                AdEventTracker.getInstance().logEventWithBundle("ivt_all_click", Bundle().apply {
                    putString("ad_click", clickLabel)
                })
            }
        }

        if (stats.openadsImpressions > 0) {
            val ctr = (stats.openadsClicks * 100.0 / stats.openadsImpressions).toInt()
            val ctrLabel = buildCtrLabel(ctr, openAdsCtrBuckets, "openads")
            if (!TextUtils.isEmpty(ctrLabel)) {
                AdEventTracker.getInstance().logEventWithBundle("ivt_all_click", Bundle().apply {
                    putString("ad_click", ctrLabel)
                })
            }
        }

        // Clearing after each report means each report covers only the period since the last one.
        reset()
    }

    fun reportInvalidClicks(reasons: List<String>, adType: String, scene: String) {
        // One event is logged per reason. A non-empty scene is appended, e.g. "banner" with scene
        // "home" gives "banner_home".
        reasons.forEach { reason ->
            val typeWithScene = if (scene.isNotEmpty()) "${adType}_${scene}" else adType
            AdEventTracker.getInstance().logEventWithBundle("ivt_invalid_click", Bundle().apply {
                putString("reason", reason)
                putString("ad_type", typeWithScene)
            })
        }
    }

    /**
     * This also clears the timestamp maps, so the first click after a reset is never flagged by
     * time.
     */
    fun reset() {
        stats = UserClickStats()
        lastClickTimes.clear()
        lastImpressionTimes.clear()
        saveStats()
    }

    fun saveStats() {
        val sharedPref = AdSharedPrefImpl.getInstance()
        sharedPref.putInt("ctr_banner_clicks", stats.bannerClicks)
        sharedPref.putInt("ctr_banner_impressions", stats.bannerImpressions)
        sharedPref.putInt("ctr_inter_clicks", stats.interClicks)
        sharedPref.putInt("ctr_inter_impressions", stats.interImpressions)
        sharedPref.putInt("ctr_mrec_clicks", stats.mrecClicks)
        sharedPref.putInt("ctr_mrec_impressions", stats.mrecImpressions)
        sharedPref.putInt("ctr_openads_clicks", stats.openadsClicks)
        sharedPref.putInt("ctr_openads_impressions", stats.openadsImpressions)
    }

    /**
     * The fields are mutable so the counters can be incremented in place. reset() and loadStats()
     * replace the whole object.
     */
    data class UserClickStats(
        var bannerClicks: Int = 0,
        var bannerImpressions: Int = 0,
        var interClicks: Int = 0,
        var interImpressions: Int = 0,
        var mrecClicks: Int = 0,
        var mrecImpressions: Int = 0,
        var openadsClicks: Int = 0,
        var openadsImpressions: Int = 0
    )
}

package mediation.ad

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashSet
import java.util.regex.Pattern
import mediation.ad.adapter.BannerAdLoader
import mediation.ad.adapter.IAdMediationAdapter

/**
 * 广告事件跟踪器
 * 记录广告相关的各种事件数据到Firebase Analytics
 */
class AdEventTracker private constructor() {
    private var whitespacePattern: Pattern? = null
    private var admobResult: Boolean? = null
    private var maxResult: Boolean? = null
    private var dtResult: Boolean? = null

    /**
     * 重置广告显示计数
     * 包括插页广告和开屏广告的显示次数
     */
    fun resetShowCounts() {
        //重置当天展示次数
        AdSharedPrefImpl.getInstance().saveLongValue(
            "ad_inter_show_num", 0
        )
        AdSharedPrefImpl.getInstance().saveLongValue(
            "ad_open_show_num", 0
        )
    }

    /**
     * 检查字符串是否包含空白字符
     * @param input 要检查的字符串
     * @return 是否包含空白字符
     */
    fun containsWhitespace(input: String): Boolean {
        if (whitespacePattern == null) {
            whitespacePattern =
                Pattern.compile("\\s+")
        }
        return whitespacePattern!!.matcher(input).find()
    }

    /**
     * 获取当前格式化的日期字符串
     * @return 格式化的日期字符串 (格式: MM:dd)
     */
    fun formatDate(): String {
        // Month and day only, with no year. For example, 15 March gives "03:15".
        val formatter: SimpleDateFormat = SimpleDateFormat("MM:dd")
        return formatter.format(Date(System.currentTimeMillis()))
    }

    /**
     * 记录事件名称（无参数）
     *
     * @param key 事件名称
     */
    fun logEventName(key: String) {
        logEventWithBundle(key)
    }

    /**
     * 记录事件（带参数）
     *
     * @param key 事件名称
     * @param bundle 事件参数
     */
    fun logEventWithBundle(key: String, bundle: Bundle? = null) {
        sendEventInternal(key, bundle)
    }

    /**
     * 发送埋点事件
     *
     * @param key 事件名称
     * @param bundle 事件数据
     */
    fun sendEvent(key: String, bundle: Bundle? = null) {
        sendEventInternal(key, bundle)
    }

    /**
     * 内部事件记录方法
     *
     * @param eventName 事件名称
     * @param eventData 事件参数
     */
    private fun sendEventInternal(eventName: String, eventData: Bundle?) {
        var eventName = eventName
        // 跳过集合中配置的事件
        if (shouldSkipEvent(eventName)) {
            return
        }

        // 调试日志
        if (DebugFlags.enabled2) {
            containsWhitespace(eventName)
            if (eventData != null) {
                Log.e(
                    "AdDataReportUtils",
                    "$eventName :: $eventData"
                )
            } else {
                Log.e("AdDataReportUtils", eventName)
            }
        }

        // Firebase事件名称规范化
        val safe = StringBuilder(eventName.length)
        // Any character other than a letter, digit or underscore becomes '_'. For example,
        // "init-admob fail" becomes "init_admob_fail".
        for (i in 0..<eventName.length) {
            val c = eventName[i]
            safe.append(if (Character.isLetterOrDigit(c) || c == '_') c else '_')
        }
        eventName = safe.toString()
        // Firebase 事件名限制 40 字符
        if (eventName.length >= 40) {
            // A 45-character name keeps its first 40; a name of exactly 40 is unchanged.
            eventName = eventName.substring(0, 40)
        }

        // 记录事件
        val bundle = eventData ?: Bundle()
        // While analytics is null, the event is dropped without notice.
        analytics?.logEvent(eventName, bundle)
    }

    /**
     * 检查是否需要重置每日计数
     * 日期变化时重置广告计数
     */
    fun checkDailyReset() {
        val curDay: String = formatDate()
        val saveDay: String = AdSharedPrefImpl.getInstance().getAdReportDate()
        // On the first run no date is stored yet, so counts are not reset; only the date is saved.
        if (!TextUtils.isEmpty(saveDay)) {
            // A change from "03:14" to "03:15" zeroes both show counts and reports CTR once before
            // the new date is saved.
            if (saveDay != curDay) {
                resetShowCounts()
                AdTracker.getInstance().reportCtr()
            }
        }
        AdSharedPrefImpl.getInstance().saveAdReportDate(getInstance().formatDate())
    }

    /**
     * 记录广告收益数据
     *
     * @param format 广告格式
     * @param value  收益值
     */
    fun logAdValue(format: String, value: Double) {
        // 集合中存在 ad_value_ 开头的事件时跳过
        if (hasAdValueEvent()) {
            // The default set holds "ad_value_banner_am", so with defaults every revenue event
            // returns here until setActiveEvents replaces the set.
            return
        }

        val tag = "ad_value_$format"

        val bundle = Bundle()
        bundle.putDouble("advalue", value)

        sendEvent(tag, bundle)
    }

    /**
     * 记录广告间隔时间
     *
     * @param interval 间隔时间（毫秒）
     */
    fun reportInterval(interval: Long) {
    }

    /**
     * 记录广告初始化结果
     *
     * @param adsoure 广告源（AdMob、MAX、DT）
     * @param result 初始化结果（true=成功，false=失败）
     */
    fun logInitResult(
        adsoure: IAdMediationAdapter.AdSource,
        result: Boolean
    ) {
        // 1. 设置对应的广告源状态
        val resultString: String
        var tag = ""

        when (adsoure) {
            IAdMediationAdapter.AdSource.admob -> {
                resultString = "admob"
                this.admobResult = result
            }

            IAdMediationAdapter.AdSource.lovin -> {
                resultString = "max"
                this.maxResult = result
            }

            IAdMediationAdapter.AdSource.dt -> {
                resultString = "dt"
                this.dtResult = result
            }

            else -> {
                // Any other source stores no result and produces tags such as "init__suc".
                resultString = ""
            }
        }

        // 统一拼接 tag
        tag = "init_$resultString" + "_" + (if (result) "suc" else "fail")

        // Each call sends the plain tag, then a _net or _nonet copy, then the summary. For
        // example, it sends "init_admob_fail" and then "init_admob_fail_nonet".
        sendEvent(tag)
        val currentTag = tag
        // 根据网络状态追加后缀
        if (NetworkUtils.isNetworkAvailable(BannerAdLoader.getContext())) {
            sendEvent("${currentTag}_net")
        } else {
            val noNetTag = "${currentTag}_nonet"
            sendEvent(noNetTag)
            if (noNetTag == "init_admob_fail_nonet") {
                // Set only for an AdMob failure while the network is down; nothing here clears it.
                BannerAdLoader.admobInitFailedNoNet = true
            }
        }

        logInitSummary()
    }

    /**
     * Results persist across calls on this instance, and null means that source has not reported.
     * Once two or more sources have reported, every later call sends the summary again.
     */
    private fun logInitSummary() {
        var successCount = 0
        var successString = "suc"
        var failureCount = 0
        var failureString = "fail"

        // 使用 if-else 分支赋值给多个变量
        if (admobResult == true) {
            successCount++
            successString += "_admob"
        } else if (admobResult == false) {
            failureCount++
            failureString += "_admob"
        }

        if (maxResult == true) {
            successCount++
            successString += "_max"
        } else if (maxResult == false) {
            failureCount++
            failureString += "_max"
        }

        if (dtResult == true) {
            successCount++
            successString += "_dt"
        } else if (dtResult == false) {
            failureCount++
            failureString += "_dt"
        }

        // 如果结果总数少于 2，不进行后续处理
        if (successCount + failureCount < 2) {
            return
        }

        var tag: String

        // 仅有成功或仅有失败时只保留一侧
        tag = "init_$successString" + "_" + failureString

        // Length 4 means "fail" got no suffix (no failures), and length 3 means no successes. With
        // admob true and max false the tag is "init_suc_admob_fail_max"; with both true it is
        // "init_suc_admob_max".
        if (failureString.length == 4) {
            tag = "init_$successString"
        } else if (successString.length == 3) {
            tag = "init_$failureString"
        }

        sendEvent(tag)
    }

    /**
     * 记录插页广告展示次数
     *
     * @param count 展示次数
     */
    fun logInterNumber(count: Long) {
        var normalTag = "ad_adimp_inter_number_"

        // A count of 0 or below keeps the base tag with its trailing underscore.
        if (count == 1L || count == 2L || count == 3L) {
            normalTag = "ad_adimp_inter_number_1_3"
        } else if (count >= 4L) {
            normalTag = "ad_adimp_inter_number_4"
        }

        // 开关开启时发送带 n_ 前缀的日志
        if (BannerAdLoader.logSettings.isEnabled()) {
            // The n_ copy is sent in addition to the main event, not instead of it.
            sendEvent("n_$normalTag")
        }

        // 发送主日志
        sendEvent(normalTag)
    }

    /**
     * 记录广告展示时长
     *
     * @param duration 展示时长（毫秒）
     */
    fun reportDuration(duration: Long) {
    }

    /**
     * 设置用户属性
     *
     * @param key   属性名称
     * @param value 属性值
     */
    fun setUserProperty(key: String, value: String) {
        if (DebugFlags.enabled2) {
            Log.e(
                "AdDataReportUtils",
                "setUserProperty: $key = $value"
            )
        }
        analytics?.setUserProperty(key, value)
    }

    companion object AdEventTrackerCompanion {
        @Volatile
        private var instance: AdEventTracker? = null

        // 默认事件集合
        private val DEFAULT_EVENTS: Set<String> =
            setOf(
                "ad_adrequest_total",
                "ad_value_banner_am",
                "ad_platform",
                "ad_click"
            )
        /**
         * Starts with the defaults, and setActiveEvents replaces the whole content. Every name in
         * the set is dropped, and its entries also switch on the prefix rules in shouldSkipEvent.
         */
        private val activeEvents: MutableSet<String> = Collections.synchronizedSet(
            HashSet(DEFAULT_EVENTS)
        )

        private var analytics: FirebaseAnalytics? = null

        /**
         * 设置 FirebaseAnalytics 单例
         */
        fun setAnalytics(analytics: FirebaseAnalytics?) {
            this.analytics = analytics
        }

        /**
         * 获取广告事件跟踪器实例
         *
         * @return AdEventTracker 实例
         */
        @JvmStatic
        fun getInstance(): AdEventTracker {
            if (instance == null) {
                instance = AdEventTracker()
            }
            // 确保 analytics 初始化
            if (BannerAdLoader.getContext() != null) {
                // Analytics is replaced from the current context on every call, not only the
                // first.
                setAnalytics(FirebaseAnalytics.getInstance(BannerAdLoader.getContext()!!))
            }
            return instance!!
        }


        /**
         * 事件集合中是否包含 ad_click
         */
        fun isClickTracked(): Boolean {
            // True means ad_click and ivt_all_click are dropped by shouldSkipEvent.
            return activeEvents.contains("ad_click")
        }

        /**
         * 事件集合中是否存在 ad_value_ 开头的事件
         */
        fun hasAdValueEvent(): Boolean {
            return activeEvents.any { it.startsWith("ad_value_") }
        }

        /**
         * 判断事件是否应该被跳过
         * - 事件本身在集合中
         * - 集合含 ad_platform 时跳过 ad_impression
         * - 集合含 ad_click 时跳过 ivt_all_click
         * - 请求/失败/填充：集合中存在请求或失败类事件时跳过
         * - 收益：集合中存在 ad_value_* 时跳过 ad_value_*
         */
        fun shouldSkipEvent(eventName: String?): Boolean {
            if (eventName == null || eventName.isBlank()) {
                // Null or blank names are never skipped here.
                return false
            }

            // 集合中的事件直接跳过
            if (activeEvents.contains(eventName)) {
                return true
            }

            // 存在 ad_platform 时跳过 ad_impression
            if (activeEvents.contains("ad_platform") && eventName == "ad_impression") {
                return true
            }

            // 点击级事件：存在 ad_click 时跳过 ivt_all_click
            if (activeEvents.contains("ad_click") && eventName == "ivt_all_click") {
                return true
            }

            // 广告请求/失败/填充等：检查集合中是否存在请求或失败类事件
            if (eventName.startsWith("ad_adrequest_") || eventName.startsWith("ad_adFail_")
                || eventName.startsWith("ad_adfill_")
            ) {
                // With the default "ad_adrequest_total" in the set, every request, fail and fill
                // event is skipped. The prefix match is case-sensitive, so an entry starting
                // "ad_adfail_" does not count.
                if (activeEvents.any { k ->
                        k.startsWith("ad_adrequest_") || k.startsWith("ad_adFail_")
                    }) {
                    return true
                }
            }

            // 广告收益：集合中存在收益事件时跳过
            if (eventName.startsWith("ad_value_")) {
                if (activeEvents.any { k ->
                        k.startsWith("ad_value_")
                    }) {
                    return true
                }
            }

            return false
        }

        /**
         * 设置需要跳过的事件集合
         * 先清空现有集合，再加入去除首尾空白后的非空标签
         *
         * @param tags 事件标签列表
         */
        @JvmStatic
        fun setActiveEvents(tags: MutableSet<String?>?) {
            // Clearing first drops the defaults too; a null or empty tag set leaves nothing to
            // skip by name.
            activeEvents.clear()
            if (tags != null) {
                for (tag in tags) {
                    if (!tag.isNullOrBlank()) {
                        activeEvents.add(tag.trim())
                    }
                }
            }
        }
    }
}

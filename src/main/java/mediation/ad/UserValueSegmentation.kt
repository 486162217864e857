package mediation.ad

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

/**
 * 用户价值分层系统
 * 根据用户的广告填充/未填充表现对用户进行 H/M/L 价值分层
 */
class UserValueSegmentation private constructor(context: Context) {

    companion object Factory {
        @Volatile
        private var instance: UserValueSegmentation? = null
        
        fun getOrCreate(context: Context): UserValueSegmentation {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside the lock stops two threads that both saw null from each
            // creating one.
            return instance ?: synchronized(this) {
                instance ?: run {
                    AdLogger.debugLog("UserValueSegmentation: Creating new instance...")
                    // The application context is kept instead of the caller's, so the singleton
                    // does not hold an Activity alive for the life of the process.
                    val created = UserValueSegmentation(context.applicationContext)
                    instance = created
                    AdLogger.debugLog("UserValueSegmentation: Instance created successfully")
                    // This return leaves getOrCreate itself, because run is inline, so the new
                    // instance is returned straight from inside the lock.
                    return created
                }
            }
        }
        
    }



    private val prefs: SharedPreferences =
        context.getSharedPreferences("user_value_segmentation", Context.MODE_PRIVATE)
    
    // 缓存前8次广告填充状态
    private val fillHistory = mutableListOf<String>()

    // 缓存前8次H请求结果
    private val requestHHistory = mutableListOf<Boolean>()

    // 缓存前8次M请求结果
    private val requestMHistory = mutableListOf<Boolean>()

    // 缓存前8次L请求结果
    private val requestLHistory = mutableListOf<Boolean>()

    // 当前用户价值标签
    private var currentValueType: String = "ad_user_unknow"  // 默认未知状态

    init {
        AdLogger.debugLog("UserValueSegmentation: Initializing...")
        // History must be loaded before the tier is computed, otherwise calculateUserValueType
        // sees empty lists and always yields "ad_user_unknow".
        loadHistory()
        AdLogger.debugLog("UserValueSegmentation: History loaded from preferences")
        updateUserValueType()
        // The property is set even when the tier has not changed. updateUserValueType only pushes
        // it on a change, and the recomputed tier often matches the one loaded from preferences.
        updateUserProperty()
        AdLogger.debugLog("UserValueSegmentation: Initialization complete. Current type: $currentValueType")
    }
    
    /**
     * 记录广告填充事件
     * 记录后会调用saveHistory()保存历史
     */
    fun recordAdFill(adType: String) {
        AdLogger.debugLog("UserValueSegmentation: recordAdFill called with adType: $adType")

        // Any type other than the three listed counts as "l", so an unexpected ad type still adds
        // a record.
        val valueType = when (adType) {
            "adm_media_interstitial_hplus" -> "h" // hplus映射为h
            "adm_media_interstitial_h" -> "h"
            "adm_media_interstitial_m" -> "m"
            else -> "l"
        }
        AdLogger.debugLog("UserValueSegmentation: Determined valueType: $valueType")

        fillHistory.add(valueType)
        AdLogger.debugLog("UserValueSegmentation: Added to fillHistory, current size: ${fillHistory.size}")

        // Only the newest 8 entries are kept. The ninth add drops the oldest.
        if (fillHistory.size > 8) {
            val removed = fillHistory.removeAt(0)
            AdLogger.debugLog("UserValueSegmentation: Removed oldest fill record: $removed, new size: ${fillHistory.size}")
        }

        AdLogger.debugLog("UserValueSegmentation: Current fillHistory: $fillHistory")

        // 上报广告填充事件
        reportAdFillEvent(valueType)

        saveHistory()
    }
    
    /**
     * 记录广告请求结果
     * 所有数据先存入缓存，再调用saveHistory()保存
     */
    fun recordAdRequest(adType: String, filled: Boolean) {
        AdLogger.debugLog("UserValueSegmentation: recordAdRequest called with adType: $adType, filled: $filled")

        // This uses the same grouping as recordAdFill: hplus and h share the H list, and
        // everything unlisted goes to L.
        when (adType) {
            "adm_media_interstitial_hplus", "adm_media_interstitial_h" -> {
                AdLogger.debugLog("UserValueSegmentation: Recording H request")
                requestHHistory.add(filled)
                AdLogger.debugLog("UserValueSegmentation: Added to requestHHistory, current size: ${requestHHistory.size}")
                if (requestHHistory.size > 8) {
                    val removed = requestHHistory.removeAt(0)
                    AdLogger.debugLog("UserValueSegmentation: Removed oldest H request: $removed, new size: ${requestHHistory.size}")
                }
                AdLogger.debugLog("UserValueSegmentation: Current requestHHistory: $requestHHistory")

                // 上报H请求事件
                reportAdRequestEvent("ad_inter_adrequest_h", filled)
            }
            "adm_media_interstitial_m" -> {
                AdLogger.debugLog("UserValueSegmentation: Recording M request")
                requestMHistory.add(filled)
                AdLogger.debugLog("UserValueSegmentation: Added to requestMHistory, current size: ${requestMHistory.size}")
                if (requestMHistory.size > 8) {
                    val removed = requestMHistory.removeAt(0)
                    AdLogger.debugLog("UserValueSegmentation: Removed oldest M request: $removed, new size: ${requestMHistory.size}")
                }
                AdLogger.debugLog("UserValueSegmentation: Current requestMHistory: $requestMHistory")

                // 上报M请求事件
                reportAdRequestEvent("ad_inter_adrequest_m", filled)
            }
            else -> {
                AdLogger.debugLog("UserValueSegmentation: Recording L request")
                requestLHistory.add(filled)
                AdLogger.debugLog("UserValueSegmentation: Added to requestLHistory, current size: ${requestLHistory.size}")
                if (requestLHistory.size > 8) {
                    val removed = requestLHistory.removeAt(0)
                    AdLogger.debugLog("UserValueSegmentation: Removed oldest L request: $removed, new size: ${requestLHistory.size}")
                }
                AdLogger.debugLog("UserValueSegmentation: Current requestLHistory: $requestLHistory")

                // 上报L请求事件
                reportAdRequestEvent("ad_inter_adrequest_l", filled)
            }
        }

        // 如果广告填充了，也记录填充状态到fillHistory
        if (filled) {
            AdLogger.debugLog("UserValueSegmentation: Ad filled, recording fill history")
            // 将请求填充转换为fillHistory记录
            recordAdFill(adType)
            // recordAdFill()内部会调用saveHistory()，直接返回
            return
        }

        // 如果没有填充，仅保存一次历史
        AdLogger.debugLog("UserValueSegmentation: Ad not filled, saving history only")
        // The tier is not recomputed here or in recordAdFill, so currentValueType keeps its last
        // computed value until refreshUserValueType runs.
        saveHistory()
    }
    
    /**
     * 计算用户价值类型
     */
    private fun calculateUserValueType(): String {
        AdLogger.debugLog("UserValueSegmentation: calculateUserValueType called")
        AdLogger.debugLog("UserValueSegmentation: fillHistory size: ${fillHistory.size}, content: $fillHistory")

        // 历史数据为空时返回UNKNOWN
        if (fillHistory.isEmpty() && requestHHistory.isEmpty() &&
            requestMHistory.isEmpty() && requestLHistory.isEmpty()) {
            AdLogger.debugLog("UserValueSegmentation: No fill history, returning UNKNOWN")
            return "ad_user_unknow"
        }
        
        // 检查填充历史中是否有H
        val hasH = fillHistory.contains("h")
        val hasM = fillHistory.contains("m")

        AdLogger.debugLog("UserValueSegmentation: hasH=$hasH, hasM=$hasM")

        // 如果fillHistory中有H，返回HIGH
        if (hasH) {
            AdLogger.debugLog("UserValueSegmentation: Has H in fill history, returning HIGH")
            return "ad_user_high"
        }

        // 如果fillHistory中没有H但有M，返回MEDIUM
        if (hasM) {
            AdLogger.debugLog("UserValueSegmentation: Has M in fill history (no H), returning MEDIUM")
            return "ad_user_medium"
        }

        // H和M都没有，检查L的填充率
        if (!hasH && !hasM) {
            AdLogger.debugLog("UserValueSegmentation: No H or M in fill history, checking L fill rate")
            
            // 计算L的填充率
            val fillRate = if (requestLHistory.isNotEmpty()) {
                val filledCount = requestLHistory.count { it }
                val rate = filledCount.toFloat() / requestLHistory.size
                AdLogger.debugLog("UserValueSegmentation: L fill rate: $filledCount/${requestLHistory.size} = $rate")
                rate
            } else {
                AdLogger.debugLog("UserValueSegmentation: No L request history")
                0f
            }

            // 检查是否所有广告类型的所有请求都失败了
            val allHRequestsFailed = requestHHistory.isNotEmpty() && requestHHistory.all { !it }
            val allMRequestsFailed = requestMHistory.isNotEmpty() && requestMHistory.all { !it }
            val allLRequestsFailed = requestLHistory.isNotEmpty() && requestLHistory.all { !it }

            AdLogger.debugLog("UserValueSegmentation: allHRequestsFailed=$allHRequestsFailed (size=${requestHHistory.size})")
            AdLogger.debugLog("UserValueSegmentation: allMRequestsFailed=$allMRequestsFailed (size=${requestMHistory.size})")
            AdLogger.debugLog("UserValueSegmentation: allLRequestsFailed=$allLRequestsFailed (size=${requestLHistory.size})")
            
            // 如果所有广告类型的请求都失败了，且历史缓存都存满了，返回NO_ADS
            if (allHRequestsFailed && requestHHistory.size >= 8 &&
                allMRequestsFailed && requestMHistory.size >= 8 &&
                allLRequestsFailed && requestLHistory.size >= 8) {
                AdLogger.debugLog("UserValueSegmentation: All ad types failed with full history, returning NO_ADS")
                return "ad_user_noads"
            }

            // 如果L填充率 < 50% 且历史完整，返回LOW_MINUS
            if (fillRate < 0.5f && requestLHistory.size >= 8) {
                AdLogger.debugLog("UserValueSegmentation: L fill rate < 50% and history full, returning LOW_MINUS")
                return "ad_user_lowminus"
            }

            // 如果L填充率 >= 50% 且L历史完整，返回LOW
            if (fillRate >= 0.5f && requestLHistory.size >= 8) {
                AdLogger.debugLog("UserValueSegmentation: L fill rate >= 50% and history full, returning LOW")
                return "ad_user_low"
            }
            
            // 如果H和M的请求都失败了，且H/M的历史都已存满，返回LOW
            if (allHRequestsFailed && requestHHistory.size >= 8 &&
                allMRequestsFailed && requestMHistory.size >= 8) {
                AdLogger.debugLog("UserValueSegmentation: All H and M requests failed with full history, returning LOW")
                return "ad_user_low"
            }
        }
        
        // 其他情况返回UNKNOWN
        AdLogger.debugLog("UserValueSegmentation: No conditions met, returning UNKNOWN")
        // This covers fills that are only L while the request lists are still too short to decide.
        return "ad_user_unknow"
    }
    
    /**
     * 获取当前用户价值类型
     */
    fun getCurrentUserValueType(): String {
        AdLogger.debugLog("UserValueSegmentation: getCurrentUserValueType called, returning: $currentValueType")
        return currentValueType
    }

    /**
     * 刷新用户价值分层（用于热启动检查）
     * 不修改历史数据，重新计算用户价值类型并保存
     */
    fun refreshUserValueType() {
        AdLogger.debugLog("UserValueSegmentation: refreshUserValueType called (hot start)")
        updateUserValueType()
        // This also writes the recomputed tier to preferences, so the next cold start loads it as
        // the old value.
        saveHistory()// 保存历史数据
    }
    
    /**
     * 检查是否为高价值用户
     */
    fun isHighValueUser(): Boolean {
        val result = currentValueType == "ad_user_high"
        AdLogger.debugLog("UserValueSegmentation: isHighValueUser called, returning: $result")
        return result
    }
    
    /**
     * 上报广告填充事件
     */
    private fun reportAdFillEvent(valueType: String) {
        AdLogger.debugLog("UserValueSegmentation: Reporting ad fill event for type: $valueType")
        val params = Bundle().apply {
            putString("ad_type", valueType)
        }
        // 上报总统计事件：ad_inter_adfill_total
        AdLogger.debugLog("UserValueSegmentation: Reporting event: ad_inter_adfill_total")
        // The total event is sent for every fill, before the per-tier one, and both share the same
        // params.
        AdEventTracker.getInstance().logEventWithBundle("ad_inter_adfill_total", params)
        // 上报分层统计事件：ad_inter_adfill_h/m/l
        when (valueType) {
            "h" -> {
                AdLogger.debugLog("UserValueSegmentation: Reporting event: ad_inter_adfill_h")
                AdEventTracker.getInstance().logEventWithBundle("ad_inter_adfill_h", params)
            }
            "m" -> {
                AdLogger.debugLog("UserValueSegmentation: Reporting event: ad_inter_adfill_m")
                AdEventTracker.getInstance().logEventWithBundle("ad_inter_adfill_m", params)
            }
            "l" -> {
                AdLogger.debugLog("UserValueSegmentation: Reporting event: ad_inter_adfill_l")
                AdEventTracker.getInstance().logEventWithBundle("ad_inter_adfill_l", params)
            }
        }
    }
    
    /**
     * 上报广告请求事件
     */
    private fun reportAdRequestEvent(eventName: String, filled: Boolean) {
        AdLogger.debugLog("UserValueSegmentation: Reporting ad request event: $eventName, filled: $filled")
        val params = Bundle().apply {
            putBoolean("filled", filled)
        }
        // 上报总统计事件：ad_inter_adrequest_total
        // 注意：这里需要上报总请求数，而不是只上报填充的请求
        AdLogger.debugLog("UserValueSegmentation: Reporting event: ad_inter_adrequest_total")
        // The total and per-tier request events are sent for filled and unfilled requests alike.
        // The filled flag tells them apart.
        AdEventTracker.getInstance().logEventWithBundle("ad_inter_adrequest_total", params)
        // 上报分层统计事件：ad_inter_adrequest_h/l/m
        AdEventTracker.getInstance().logEventWithBundle(eventName, params)

        // 如果请求未填充，上报未填充事件
        if (!filled) {
            reportAdUnfillEvent(eventName)
        }
    }

    /**
     * 上报广告未填充事件
     */
    private fun reportAdUnfillEvent(requestType: String) {
        AdLogger.debugLog("UserValueSegmentation: Reporting ad unfill event for: $requestType")
        // The unfill events carry no parameters. The event name alone gives the tier.
        val params = Bundle().apply { }
        // 上报总统计未填充事件：ad_inter_adunfill_total
        AdLogger.debugLog("UserValueSegmentation: Reporting event: ad_inter_adunfill_total")
        AdEventTracker.getInstance().logEventWithBundle("ad_inter_adunfill_total", params)
        // 上报分层统计未填充事件：ad_inter_adunfill_h/m/l
        when (requestType) {
            "ad_inter_adrequest_h" -> {
                AdLogger.debugLog("UserValueSegmentation: Reporting event: ad_inter_adunfill_h")
                AdEventTracker.getInstance().logEventWithBundle("ad_inter_adunfill_h", params)
            }
            "ad_inter_adrequest_m" -> {
                AdLogger.debugLog("UserValueSegmentation: Reporting event: ad_inter_adunfill_m")
                AdEventTracker.getInstance().logEventWithBundle("ad_inter_adunfill_m", params)
            }
            "ad_inter_adrequest_l" -> {
                AdLogger.debugLog("UserValueSegmentation: Reporting event: ad_inter_adunfill_l")
                AdEventTracker.getInstance().logEventWithBundle("ad_inter_adunfill_l", params)
            }
        }
    }
    
    /**
     * 更新用户属性
     */
    private fun updateUserProperty() {
        AdLogger.debugLog("UserValueSegmentation: Setting user property - ad_value_type = $currentValueType")
        AdEventTracker.getInstance().setUserProperty("ad_value_type", currentValueType)
        AdLogger.debugLog("UserValueSegmentation: User property set successfully")
    }
    
    /**
     * 更新用户价值类型
     */
    private fun updateUserValueType() {
        AdLogger.debugLog("UserValueSegmentation: updateUserValueType called")
        val oldValueType = currentValueType
        AdLogger.debugLog("UserValueSegmentation: Old value type: $oldValueType")
        
        currentValueType = calculateUserValueType()
        AdLogger.debugLog("UserValueSegmentation: New value type: $currentValueType")

        // 仅在用户价值类型变化时更新用户属性
        if (oldValueType != currentValueType) {
            AdLogger.debugLog("UserValueSegmentation: User value type changed from $oldValueType to $currentValueType")
            updateUserProperty()
        } else {
            AdLogger.debugLog("UserValueSegmentation: User value type unchanged: $currentValueType")
        }
    }
    
    /**
     * 保存历史数据
     */
    private fun saveHistory() {
        AdLogger.debugLog("UserValueSegmentation: Saving history to SharedPreferences...")
        AdLogger.debugLog("UserValueSegmentation: fillHistory: $fillHistory")
        AdLogger.debugLog("UserValueSegmentation: requestHHistory: $requestHHistory")
        AdLogger.debugLog("UserValueSegmentation: requestMHistory: $requestMHistory")
        AdLogger.debugLog("UserValueSegmentation: requestLHistory: $requestLHistory")
        AdLogger.debugLog("UserValueSegmentation: currentValueType: $currentValueType")
        
        prefs.edit().apply {
            // Lists are stored as comma-joined text, for example "h,l,m" or "true,false".
            // loadHistory splits on the same comma, so values must never contain one.
            putString("fill_history", fillHistory.joinToString(","))
            putString("request_h_history", requestHHistory.joinToString(","))
            putString("request_m_history", requestMHistory.joinToString(","))
            putString("request_l_history", requestLHistory.joinToString(","))
            putString("current_value_type", currentValueType)
            // apply writes in the background, so a process kill right after a record can lose it.
            apply()
        }
        
        AdLogger.debugLog("UserValueSegmentation: History saved successfully")
    }
    
    /**
     * 加载历史数据
     */
    private fun loadHistory() {
        AdLogger.debugLog("UserValueSegmentation: Loading history from SharedPreferences...")
        
        (prefs.getString("fill_history", "") ?: "").let {
            if (it.isNotEmpty()) {
                // Loaded values are neither checked nor cut back to 8. The cap applies only on the
                // next add.
                fillHistory.addAll(it.split(","))
                AdLogger.debugLog("UserValueSegmentation: Loaded fillHistory: $fillHistory")
            } else {
                AdLogger.debugLog("UserValueSegmentation: No fillHistory found")
            }
        }
        
        (prefs.getString("request_h_history", "") ?: "").let {
            if (it.isNotEmpty()) {
                // toBoolean gives true only for "true", ignoring case. Any other text loads as
                // false, that is, an unfilled request.
                requestHHistory.addAll(it.split(",").map { it.toBoolean() })
                AdLogger.debugLog("UserValueSegmentation: Loaded requestHHistory: $requestHHistory")
            } else {
                AdLogger.debugLog("UserValueSegmentation: No requestHHistory found")
            }
        }
        
        (prefs.getString("request_m_history", "") ?: "").let {
            if (it.isNotEmpty()) {
                requestMHistory.addAll(it.split(",").map { it.toBoolean() })
                AdLogger.debugLog("UserValueSegmentation: Loaded requestMHistory: $requestMHistory")
            } else {
                AdLogger.debugLog("UserValueSegmentation: No requestMHistory found")
            }
        }
        
        (prefs.getString("request_l_history", "") ?: "").let {
            if (it.isNotEmpty()) {
                requestLHistory.addAll(it.split(",").map { it.toBoolean() })
                AdLogger.debugLog("UserValueSegmentation: Loaded requestLHistory: $requestLHistory")
            } else {
                AdLogger.debugLog("UserValueSegmentation: No requestLHistory found")
            }
        }
        
        // This loaded value is only the starting point for the comparison in updateUserValueType,
        // which init runs right after.
        currentValueType = prefs.getString("current_value_type", "ad_user_unknow") ?: "ad_user_unknow"
        AdLogger.debugLog("UserValueSegmentation: Loaded currentValueType: $currentValueType")
    }
    
    /**
     * 获取用户价值分层的调试信息
     */
    fun getDebugInfo(): String {
        AdLogger.debugLog("UserValueSegmentation: getDebugInfo called")
        // trimIndent strips the shared leading spaces, so the lines come out flush left.
        val info = """
            Current Value Type: $currentValueType
            Fill History (${fillHistory.size}): ${fillHistory.joinToString(", ")}
            Request H History (${requestHHistory.size}): ${requestHHistory.joinToString(", ")}
            Request M History (${requestMHistory.size}): ${requestMHistory.joinToString(", ")}
            Request L History (${requestLHistory.size}): ${requestLHistory.joinToString(", ")}
        """.trimIndent()
        AdLogger.debugLog("UserValueSegmentation: Debug info:\n$info")
        return info
    }
}

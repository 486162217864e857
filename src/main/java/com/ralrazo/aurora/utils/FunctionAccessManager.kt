package com.ralrazo.aurora.utils

import android.app.Activity
import caldav.SkinManager
import com.ralrazo.aurora.activity.MainActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

object FunctionAccessManager {
    private val TAG = FunctionAccessManager::class.java.simpleName

    /**
     * currentFunction is the one prompt selected for display. pendingFunction is the last function
     * tryUseFunction allowed.
     */
    var currentFunction: String? = null
    var pendingFunction: String? = null
    private var featureEnabled: Boolean = false

    private val versionCache = HashMap<String, Int>()
    private val defaultVersions = HashMap<String, Int>()
    /**
     * Holds per-function state so preferences are read at most once per process. A -1 state for
     * birthday is never cached.
     */
    private val grantedCache = HashMap<String, Boolean>()

    init {
        // 3 is the latest "ver_widget" version; hasNewerVersion compares the saved value against
        // it.
        defaultVersions["ver_widget"] = 3
    }

    fun refreshFeatureEnabled() {
        featureEnabled = SkinManager.getSkin().hasNewSkinToShow()
    }

    /**
     * With useDefault, an uncached name stores and saves the default (3).
     * hasNewerVersion("ver_widget") then stays false for the process.
     */
    fun initVersionWidget() {
        getPointVersion("ver_widget", true)
    }

    fun selectFunctionIfEmpty(activity: Activity) {
        if (activity !is MainActivity) {
            return
        }
        if (currentFunction != null) {
            return
        }
        selectCurrentFunction(activity)
    }

    fun isFunctionAvailable(functionName: String): Boolean {
        // Widget and calendar-manager prompts are interchangeable. While birthday is current, any
        // function is checked. Otherwise only the current one is.
        if (currentFunction == "fun_menu_widget" && functionName == "fun_menu_cal_mgr") {
            return tryUseFunction(functionName)
        }
        if (currentFunction == "fun_menu_cal_mgr" && functionName == "fun_menu_widget") {
            return tryUseFunction(functionName)
        }
        if (currentFunction == "fun_menu_birthday") {
            return tryUseFunction(functionName)
        }
        if (!isCurrentFunction(functionName)) {
            return false
        }
        return tryUseFunction(functionName)
    }

    fun markFunctionUsed(functionName: String): Boolean {
        val granted = grantedCache[functionName]
        // If the cache already says true, including after tryUseFunction set it, nothing is
        // written and currentFunction is kept.
        if (granted != null && granted) {
            return false
        }
        grantedCache[functionName] = true
        SharedPrefUtils.setFunctionState(functionName, 1)
        currentFunction = null
        return true
    }

    fun setFeatureEnabled(enabled: Boolean) {
        featureEnabled = enabled
    }

    fun isNoMenuFunctionActive(): Boolean {
        // True only when the feature is on and no menu prompt is current, including when
        // currentFunction is null or "ver_widget".
        if (featureEnabled) {
            when (currentFunction) {
                "fun_menu_widget", "fun_menu_cal_mgr", "fun_menu_birthday" -> return false
            }
            return true
        }
        return false
    }

    fun isNewVersionPending(pointVersionName: String): Boolean {
        return hasNewerVersion(pointVersionName) && isCurrentFunction(pointVersionName)
    }

    fun selectCurrentFunction(activity: Activity, includeBirthday: Boolean = false) {
        // pendingFunction is cleared first so every candidate can pass the gate in tryUseFunction.
        // Priority is calendar manager, widget, widget version, then birthday (only on request).
        // If none passes, currentFunction stays unchanged.
        pendingFunction = null
        if (activity is MainActivity) {
            if (tryUseFunction("fun_menu_cal_mgr")) {
                currentFunction = "fun_menu_cal_mgr"
            } else if (tryUseFunction("fun_menu_widget")) {
                currentFunction = "fun_menu_widget"
            } else if (hasNewerVersion("ver_widget")) {
                currentFunction = "ver_widget"
            } else if (includeBirthday && tryUseFunction("fun_menu_birthday")) {
                currentFunction = "fun_menu_birthday"
            }
        }
    }

    fun checkFunctionAccess(limitEnabled: Boolean, functionName: String): Boolean {
        // A true limitEnabled always yields false. With false, the prompt is allowed only while
        // its shouldPrompt flag holds. Otherwise the function is marked used (state 1), so later
        // checks hit the cache.
        when (functionName) {
            "fun_menu_cal_mgr" ->
                if (!limitEnabled) {
                    if (!SharedPrefUtils.shouldPromptCalMgrMenu()) {
                        markFunctionUsed(functionName)
                        return false
                    }
                } else {
                    return false
                }
            "fun_menu_widget" ->
                if (!limitEnabled) {
                    if (!SharedPrefUtils.shouldPromptWidgetMenu()) {
                        markFunctionUsed(functionName)
                        return false
                    }
                } else {
                    return false
                }
            "fun_menu_birthday" ->
                if (!limitEnabled) {
                    if (!SharedPrefUtils.shouldPromptBirthdayMenu()) {
                        markFunctionUsed(functionName)
                        return false
                    }
                } else {
                    return false
                }
            else -> return false
        }
        return true
    }

    fun tryUseFunction(functionName: String): Boolean {
        return try {
            var enabled = grantedCache[functionName]
            if (enabled == null) {
                enabled = true
                // A state of -1 means not yet decided. Birthday stays enabled while the usage
                // count is below 2, and at 2 or more it is stored as 0. Others are stored as 1, or
                // as 0 when prompts are skipped. A stored 0 is false. Any value other than 0 or 1
                // is true without caching.
                val flag = SharedPrefUtils.getFunctionState(functionName)
                if (flag == -1) {
                    if ("fun_menu_birthday" == functionName) {
                        if (SharedPrefUtils.getUsageCount() >= 2L) {
                            enabled = false
                            grantedCache[functionName] = false
                            SharedPrefUtils.setFunctionState(functionName, 0)
                        } else {
                            enabled = true
                        }
                    } else {
                        if (!SharedPrefUtils.skipFunctionPrompts()) {
                            enabled = true
                            grantedCache[functionName] = true
                            SharedPrefUtils.setFunctionState(functionName, 1)
                        } else {
                            enabled = false
                            grantedCache[functionName] = false
                            SharedPrefUtils.setFunctionState(functionName, 0)
                        }
                    }
                } else {
                    if (flag != 0) {
                        if (flag == 1) {
                            enabled = true
                            grantedCache[functionName] = true
                        }
                    } else {
                        enabled = false
                        grantedCache[functionName] = false
                    }
                }
            }
            val pending = pendingFunction
            // While another function is pending, only the same function, the
            // widget/calendar-manager pair, or birthday may proceed.
            if (pending == null
                || pending == functionName
                || (pending == "fun_menu_widget" && functionName == "fun_menu_cal_mgr")
                || (pending == "fun_menu_cal_mgr" && functionName == "fun_menu_widget")
                || "fun_menu_birthday" == functionName
            ) {
                val allowed = checkFunctionAccess(enabled!!, functionName)
                if (allowed) {
                    // Recording the grant blocks unrelated functions until selectCurrentFunction
                    // clears it.
                    pendingFunction = functionName
                }
                allowed
            } else {
                false
            }
        } catch (e: Exception) {
            // Any exception counts as "not available" after being recorded.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
            false
        }
    }

    /**
     * Found values are cached and written back to preferences. A null result is not cached, so it
     * is looked up again next time.
     */
    fun getPointVersion(name: String, useDefault: Boolean = false): Int? {
        var cached = versionCache[name]
        if (cached == null) {
            cached = if (useDefault) {
                defaultVersions[name]
            } else {
                SharedPrefUtils.getSavedPointVersion(name)
            }
            if (cached != null) {
                versionCache[name] = cached
                SharedPrefUtils.setSavedPointVersion(name, cached)
            }
        }
        return cached
    }

    fun hasNewerVersion(name: String): Boolean {
        val current = getPointVersion(name)
        val latest = defaultVersions[name]
        // False when there is no saved version. True only when the default is strictly higher,
        // e.g. saved 2 < 3.
        return current != null && latest != null && latest > current
    }

    fun  isCurrentFunction(name: String): Boolean {
        val current = currentFunction
        return current != null && current == name
    }

    fun syncPointVersion(pointVersionName: String) {
        // Compares against the cache only. After this, hasNewerVersion for the name is false.
        val current = versionCache[pointVersionName]
        val latest = defaultVersions[pointVersionName]
        if (latest != null && (current == null || current != latest)) {
            SharedPrefUtils.setSavedPointVersion(pointVersionName, latest)
            versionCache[pointVersionName] = latest
        }
    }

}

package com.lorberio.eventsassistant.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.net.toUri
import com.lorberio.eventsassistant.activity.EventsAssistantActivity
import com.lorberio.eventsassistant.service.EventsAssistantService
import com.lorberio.libbase.activity.ResultCallbackActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import model.LogEntry
import org.json.JSONObject
import util.AssistantPrefs
import util.OverlayPermissionHelper

// 事件助手管理器（内存存储），单例对象
object EventsAssistantManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // 事件队列，处理新事件
    private val eventQueue: ConcurrentLinkedQueue<LogEntry> = ConcurrentLinkedQueue<LogEntry>()

    // 处理锁
    private var processing: Boolean = false

    // 部分事件配置
    var appName: String = "app"
        private set

    // 工作设置
    private val settingsState = MutableStateFlow(
        AssistantSettings(
            maxDisplayCount = AssistantPrefs.getMaxDisplayCount(),
            displayDuration = AssistantPrefs.getDisplayDuration(),
            autoClearDelay = AssistantPrefs.getAutoClearDelay(),
            enableHover = AssistantPrefs.isHoverEnabled()
        )
    )
    val settingsFlow = settingsState.asStateFlow()

    fun updateSettings(updateAction: (AssistantSettings) -> AssistantSettings) {
        // The callback receives the current settings and returns the replacement; the new value is
        // published first and then every field is written to preferences.
        val newSettings = updateAction(settingsState.value)
        settingsState.value = newSettings

        AssistantPrefs.setDisplayDuration(newSettings.displayDuration)
        AssistantPrefs.setMaxDisplayCount(newSettings.maxDisplayCount)
        AssistantPrefs.setAutoClearDelay(newSettings.autoClearDelay)
        AssistantPrefs.setHoverEnabled(newSettings.enableHover)
    }

    // 统计过的事件的状态相关
    private val allEventsState = MutableStateFlow<List<LogEntry>>(emptyList())
    val allEventsFlow = allEventsState.asStateFlow()

    private val displayedEventsState = MutableStateFlow<List<LogEntry>>(emptyList())
    val displayedEventsFlow = displayedEventsState.asStateFlow()

    private val focusedEventState = MutableStateFlow<LogEntry?>(null)

    private val filterState = MutableStateFlow<String?>(null)
    val filterStateFlow = filterState.asStateFlow()

    /**
     * Built once as an eagerly started StateFlow in the manager scope, which keeps
     * collecting for the scope's lifetime.
     */
    val distinctEventNames: StateFlow<List<String>> = allEventsFlow
        .map { events -> events.map { it.eventName }.distinct() }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    val isAssistantEnabled: Boolean get() = AssistantPrefs.isAssistantEnabled()


    private fun startOverlayService(context: Context): Boolean {
        // Starting is skipped when the service already runs, so repeated calls do not start it
        // again.
        if (EventsAssistantService.isRunning()) return true
        val intent = Intent(context, EventsAssistantService::class.java)
        try {
            context.startForegroundService(intent)
            return true
        } catch (e: Exception) {
            // A failed start is reported to the user and returns false instead of throwing.
            Toast.makeText(context, "启动悬浮窗服务失败: ${e.message}", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            return false
        }
    }

    fun stopOverlayService(context: Context) {
        if (EventsAssistantService.isRunning()) {
            context.stopService(Intent(context, EventsAssistantService::class.java))
        }
    }

    // 尝试申请悬浮窗权限
    fun setAndApplyOverlayPermission(baseActivity: ResultCallbackActivity, appNameRes: Int, desiredState: Boolean, grantResult: (Boolean) -> Unit): Boolean {
        // The system settings page is opened only when enabling and the overlay permission is
        // missing; disabling, or enabling with the permission already held, applies the state
        // directly.
        val needRequestSystem = desiredState && !OverlayPermissionHelper.canDrawOverlays(baseActivity)
        if (needRequestSystem) {
            try {
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION).apply {
                    data = "package:${baseActivity.packageName}".toUri()
                }
                // 权限申请回调
                baseActivity.launchForResult(intent) { _ ->
                    val granted = OverlayPermissionHelper.canDrawOverlays(baseActivity)
                    applyOverlayState(baseActivity, appNameRes, granted)
                    grantResult(granted)
                }
            } catch (_: Exception) {
                // Fallback when the overlay permission screen cannot be launched: opens this app's
                // details page instead, with a new-task flag.
                val intent = Intent().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", baseActivity.packageName, null)
                }
                // 二申权限回调
                baseActivity.launchForResult(intent) { _ ->
                    val granted = OverlayPermissionHelper.canDrawOverlays(baseActivity)
                    applyOverlayState(baseActivity, appNameRes, granted)
                    grantResult(granted)
                }
            }
            // Returns false because the permission result arrives later through the callback,
            // which enables the assistant and reports true only when the overlay permission is
            // then held.
            return false
        }
        applyOverlayState(baseActivity, appNameRes, desiredState)
        return desiredState
    }

    // 设置悬浮窗状态
    fun applyOverlayState(context: Context, appNameRes: Int, enabled: Boolean) {
        AssistantPrefs.setAssistantEnabled(enabled)
        if (enabled) {
            showOverlay(context, appNameRes, useService = true, checkPermission = true)
        } else {
            stopOverlayService(context)
        }
    }

    // 显示界面
    fun showOverlay(context: Context, appNameRes: Int, useService: Boolean = true, checkPermission: Boolean = true): Boolean {
        // Nothing is shown while the assistant is disabled in preferences, even if the overlay
        // permission is granted.
        if (!isAssistantEnabled) return false
        // An appNameRes of 0 keeps the previous appName, which starts as "app".
        if (appNameRes != 0) appName = context.getString(appNameRes)
        if (useService) {
            // Without the overlay permission the service is not started and false is returned;
            // callers may pass checkPermission = false to skip this check.
            if (checkPermission && !OverlayPermissionHelper.canDrawOverlays(context)) return false
            return startOverlayService(context)
        } else {
            val intent = Intent(context, EventsAssistantActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
        return true
    }

    /**
     * Takes one analytics event while the assistant is on: it is listed, shown on the floating
     * view (the newest maxDisplayCount) and queued; the shown ones clear after autoClearDelay.
     */
    fun addEvent(eventName: String, paramsJson: String, hasError: Boolean) {
        if (!isAssistantEnabled) return
        val entry = LogEntry(eventName, paramsJson, System.currentTimeMillis(), hasError,
            if (hasError) LogEntry.EventType.ERROR else LogEntry.EventType.EVENT)
        allEventsState.value = allEventsState.value + entry
        displayedEventsState.value = (displayedEventsState.value + entry).takeLast(settingsState.value.maxDisplayCount)
        eventQueue.offer(entry)
        processing = true
        processEventQueue()
    }

    private fun processEventQueue() {
        scope.launch {
            // Takes at most one entry per call and then releases the processing flag so the
            // pending auto-clear may run.
            if (!eventQueue.isEmpty()) {
                eventQueue.poll()
            }
            processing = false
            scheduleClearDisplayedLogs()
        }
    }

    // 异步调用：自动清理列表
    private var clearJob: Job? = null
    private var jobId: Int = 0

    // 清理
    private fun scheduleClearDisplayedLogs() {
        // Only the latest schedule may clear the list; the previous pending clear is cancelled
        // first, and nothing is scheduled when the displayed list is already empty.
        clearJob?.cancel()
        if (displayedEventsState.value.isEmpty()) return
        jobId++
        val currentJobId = jobId
        clearJob = scope.launch {
            val delayMillis = settingsFlow.value.autoClearDelay
            delay(delayMillis)
            // A newer call to scheduleClearDisplayedLogs bumps jobId, so an older job that
            // survived cancel() still skips the clear; clearing is also skipped while an event is
            // being processed.
            if (currentJobId == jobId && !processing) {
                println("清理显示的事件列表，当前有 ${displayedEventsState.value.size} 条")
                displayedEventsState.value = emptyList()
                focusedEventState.value = null
            }
        }
    }

    /**
     * Clears every event list, the focus, the filter and the queue; settings and any pending clear
     * job are left as they are.
     */
    fun reset() {
        allEventsState.value = emptyList()
        displayedEventsState.value = emptyList()
        focusedEventState.value = null
        filterState.value = null
        eventQueue.clear()
        processing = false
    }


    /** Empties the logged and displayed events (the bottom bar's "清空"); filter and settings stay. */
    fun clearEvents() {
        allEventsState.value = emptyList()
        displayedEventsState.value = emptyList()
        focusedEventState.value = null
        eventQueue.clear()
    }

    fun getFilteredEvents(): List<LogEntry> {
        return if (filterState.value != null) {
            // A non-null filter keeps only entries whose eventName equals it exactly.
            allEventsState.value.filter { it.eventName == filterState.value }
        } else {
            allEventsState.value
        }
    }

    fun setFilter(filter: String?) {
        filterState.value = filter
    }

    /** The base name of an export file: the app name and the current time, "app_20261214_154600". */
    fun exportFileBaseName(): String =
        "${appName}_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

    fun exportCsv(): String {
        val logs = getFilteredEvents()
        // An empty result returns an empty string with no header row.
        if (logs.isEmpty()) return ""
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
        val header = "Timestamp,FormattedTime,EventName,HasError,ParamsJson"
        val rows = logs.map {
            // CSV转义：参数字段用引号包裹，内部的引号加倍
            val escapedParams = it.paramsJson.replace("\"", "\"\"")
            "${it.timestamp},${formatter.format(Date(it.timestamp))},${it.eventName},${it.hasError},\"$escapedParams\""
        }
        return "$header\n" + rows.joinToString("\n")
    }

    fun exportJson(): String {
        val logs = getFilteredEvents()
        // An empty result still yields a valid empty JSON array.
        if (logs.isEmpty()) return "[]"
        return logs.joinToString(",\n", "[\n", "\n]") { entry ->
            JSONObject().apply {
                put("eventName", entry.eventName)
                put("timestamp", entry.timestamp)
                // params is stored as the raw JSON string, not as a nested object.
                put("params", entry.paramsJson)
                put("hasError", entry.hasError)
            }.toString(2)
        }
    }
}

package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.lorberio.libbase.activity.ResultCallbackActivity
import com.ralrazo.aurora.activity.ProActivityNormal

import intent.ActivityIntents
import intent.AppLogger
import intent.StringUtils

object CalendarLinkRouter {
    private const val TAG = "ActivityDispatch"

    /**
     * Returns true only when a calendarpage route actually launched something. Null inputs and any
     * exception give false.
     */
    fun dispatchIntent(activity: Activity?, intent: Intent?): Boolean {
        if (activity == null || intent == null) {
            return false
        }

        return try {
            var handled = false
            val notiUrl = intent.getStringExtra("noti_url")
            AppLogger.log(TAG, "notiUrl = $notiUrl")

            if (!StringUtils.isEmpty(notiUrl)) {
                // Clearing the extra before dispatching keeps the same notification URL from being
                // handled again if this intent is delivered a second time, for example after
                // recreation.
                intent.putExtra("noti_url", "")
                handled = dispatchUrl(activity, notiUrl)
            } else if (Intent.ACTION_VIEW == intent.action) {
                val data = intent.data
                if (data != null) {
                    val url = data.toString()
                    if ("calendarpage://splash" != url && url.startsWith("calendarpage")) {
                        // The data is cleared before dispatch so a later pass over this intent
                        // skips it. The URL is re-read from the local data reference, which still
                        // holds it.
                        intent.data = null
                        handled = dispatchUrl(activity, data.toString())
                    }
                }
            }
            handled
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * Web and market links are opened outside the app and return false, so the caller keeps its
     * own flow. A calendarpage link whose host is not "splash" is also rejected with false.
     */
    fun dispatchUrl(activity: Activity, url: String?): Boolean {
        if (StringUtils.isEmpty(url)) {
            return false
        }

        try {
            val uri = Uri.parse(url)
            AppLogger.log(TAG, "handlerUrl", "url = $url")
            AppLogger.log(TAG, "handlerUrl", "data = $uri")
            if (uri != null) {
                val scheme = uri.scheme
                val host = uri.host
                if ("calendarpage".equals(scheme, true)) {
                    when (host) {
                        "splash" -> return dispatchMainUri(activity, uri)
                        else -> return false
                    }
                }

                if ("market".equals(uri.scheme, true)) {
                    ActivityIntents.openInPlayStore(activity, uri.toString())
                    return false
                }

                if ("https".equals(uri.scheme, true) || "http".equals(uri.scheme, true)) {
                    openViewIntent(activity, uri.toString())
                    return false
                }

                // Any other scheme falls back to the splash path, but only when MainActivity is
                // not already running. When it is running, the method returns false and nothing
                // opens.
                val mainSimpleName = MainActivity::class.java.simpleName
                if (!ActivityTracker.containsActivity(mainSimpleName)) {
                    openUrlOrSplash(activity, buildSplashPathUri().toString())
                    return true
                }
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    fun openUrlOrSplash(activity: Context, url: String?) {
        if (StringUtils.isEmpty(url)) {
            openSplash(activity)
            return
        }
        openViewIntent(activity, url)
    }

    fun openViewIntent(context: Context, url: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
            // the start fails.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            }
            context.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    fun openSplash(context: Context) {
        // The splash is opened only when no activity other than a notification-related one is
        // running, so an open app is not disturbed.
        if (!ActivityTracker.hasNonNotificationActivity()) {
            openViewIntent(context, "calendarpage://splash")
        }
    }

    /**
     * The first path segment picks the target page. Most pages are skipped when their activity is
     * already in the stack, which avoids opening a duplicate, and the method then returns false.
     * "" and "proactive" always launch.
     */
    fun dispatchMainUri(activity: Activity, uri: Uri): Boolean {
        val paths = uri.pathSegments
        if (paths != null && paths.size > 0) {
            // pathSegments drops empty segments, so the "" branch can only match an empty segment
            // if one is returned unfiltered.
            val turnPage = paths[0] ?: ""
            AppLogger.log(TAG, "launchMainWithParams", "turnPage = $turnPage")
            when (turnPage) {
                "" -> {
                    launchMain(activity, turnPage, uri)
                    return true
                }

                "event_create" -> if (!ActivityTracker.containsActivity(EventEditActivity::class.java.simpleName)) {
                    launchMain(activity, "event_create", uri)
                    return true
                }

                "task_create" -> if (!ActivityTracker.containsActivity(TaskEditActivity::class.java.simpleName)) {
                    launchMain(activity, "task_create", uri)
                    return true
                }

                "task_tab" -> if (!ActivityTracker.containsActivity(MainActivity::class.java.simpleName)) {
                    launchMain(activity, "task_tab", uri)
                    return true
                }

                "memo_tab" -> if (!ActivityTracker.containsActivity(MainActivity::class.java.simpleName)) {
                    launchMain(activity, "memo_tab", uri)
                    return true
                }

                "memo_create" -> if (!ActivityTracker.containsActivity(MemoEditorActivity::class.java.simpleName)) {
                    launchMain(activity, "memo_create", uri)
                    return true
                }

                "month_view" -> if (!ActivityTracker.containsActivity(MainActivity::class.java.simpleName)) {
                    // The link name "month_view" is passed on as "main_month", and "calendar_view"
                    // becomes "main_calendar". Every other page keeps its own name.
                    launchMain(activity, "main_month", uri)
                    return true
                }

                "event_detail" -> if (!ActivityTracker.containsActivity(EventDetailActivity::class.java.simpleName)) {
                    launchMain(activity, "event_detail", uri)
                    return true
                }

                "task_detail" -> if (!ActivityTracker.containsActivity(TaskDetailActivity::class.java.simpleName)) {
                    launchMain(activity, "task_detail", uri)
                    return true
                }

                "memo_detail" -> if (!ActivityTracker.containsActivity(MemoEditorActivity::class.java.simpleName)) {
                    launchMain(activity, "memo_detail", uri)
                    return true
                }

                "normal_pro" -> if (!ActivityTracker.containsActivity(ProActivityNormal::class.java.simpleName)) {
                    launchMain(activity, "normal_pro", uri)
                    return true
                }

                "day_list" -> if (!ActivityTracker.containsActivity(EventDayViewActivity::class.java.simpleName)) {
                    launchMain(activity, "day_list", uri)
                    return true
                }

                "calendar_view" -> if (!ActivityTracker.containsActivity(MainActivity::class.java.simpleName)) {
                    launchMain(activity, "main_calendar", uri)
                    return true
                }

                "proactive" -> {
                    launchMain(activity, "pro_active", uri)
                    return true
                }
            }
        }
        return false
    }

    /**
     * MainActivity always receives the launch. It reads "toPage" and "bundleData" to decide where
     * to go from there.
     */
    fun launchMain(activity: Activity, turnPage: String, uri: Uri) {
        ResultCallbackActivity.launchActivity(activity, MainActivity::class.java) { builder ->
            buildUrlLaunch(turnPage, uri, builder)
        }
    }

    // type: 1 = int, 2 = long, 3 = string, 4 = float, 5 = boolean
    fun putTypedQueryParam(type: Int, bundle: Bundle, uri: Uri, key: String) {
        val valueStr = uri.getQueryParameter(key)
        if (StringUtils.isEmpty(valueStr)) {
            return
        }

        when (type) {
            3 -> bundle.putString(key, valueStr)
            1 -> {
                val intValue = StringUtils.parseBoxedIntOr(valueStr, null)
                if (intValue != null) {
                    bundle.putInt(key, intValue)
                }
            }

            2 -> {
                val longValue = StringUtils.parseBoxedLongOr(valueStr, null)
                if (longValue != null) {
                    bundle.putLong(key, longValue)
                }
            }

            4 -> {
                val floatValue = StringUtils.parseBoxedFloatOr(valueStr, null)
                if (floatValue != null) {
                    bundle.putFloat(key, floatValue)
                }
            }

            5 -> bundle.putBoolean(key, java.lang.Boolean.parseBoolean(valueStr))
        }
    }

    /**
     * Only these listed keys are copied, each with a fixed type, and unknown query keys are
     * ignored. A URI with no path segment copies nothing.
     */
    fun copyQueryParams(bundle: Bundle, uri: Uri) {
        val paths = uri.pathSegments
        if (paths == null || paths.size < 1) {
            return
        }

        putTypedQueryParam(3, bundle, uri, "task_id")
        putTypedQueryParam(2, bundle, uri, "task_date_click")
        putTypedQueryParam(2, bundle, uri, "event_date_click")
        putTypedQueryParam(2, bundle, uri, "widget_time_mills")
        putTypedQueryParam(2, bundle, uri, "event_time_create")
        putTypedQueryParam(5, bundle, uri, "event_type_countdown")
        putTypedQueryParam(3, bundle, uri, "event_sync_id")
        putTypedQueryParam(3, bundle, uri, "pro_from_path")
        putTypedQueryParam(3, bundle, uri, "memo_sync_id")
        putTypedQueryParam(3, bundle, uri, "group_sync_id")
        putTypedQueryParam(3, bundle, uri, "promotion_name")
        putTypedQueryParam(1, bundle, uri, "promotion_notification_index")
        putTypedQueryParam(5, bundle, uri, "from_shortcut")
    }

    /**
     * "fromUrlLaunch" marks the launch as routed here, and the typed query values travel nested
     * under "bundleData".
     */
    fun buildUrlLaunch(turnPage: String, uri: Uri, builder: ResultCallbackActivity.Builder) {
        builder.putBoolean("fromUrlLaunch", true)
        builder.putString("toPage", turnPage)
        val bundle = Bundle()
        copyQueryParams(bundle, uri)
        builder.putBundle("bundleData", bundle)
    }

    fun buildSplashUri(bundle: Bundle?, vararg pathArgs: String?): Uri {
        return buildCalendarUri("splash", bundle, *pathArgs)
    }

    fun buildCalendarUri(host: String?, bundle: Bundle?, vararg pathArgs: String?): Uri {
        val builder = Uri.Builder()
        builder.scheme("calendarpage").authority(host)

        if (pathArgs.isNotEmpty()) {
            for (pathArg in pathArgs) {
                if (!StringUtils.isEmpty(pathArg)) {
                    builder.appendPath(pathArg)
                }
            }
        }

        if (bundle != null) {
            val set = bundle.keySet()
            if (set != null && !set.isEmpty()) {
                for (key in set) {
                    // Every value is written with toString(). Typed values come back only for keys
                    // that copyQueryParams lists, so a new key needs to be added there too.
                    val value = bundle.get(key)
                    if (value != null) {
                        builder.appendQueryParameter(key, value.toString())
                    }
                }
            }
        }

        return builder.build()
    }

    /**
     * The date and the pro source are stored only when taskId is non-null. Without a taskId, the
     * result is just the bare path.
     */
    fun buildTaskUri(path: String, taskId: String?, dateClick: Long?, vipFrom: String = ""): String {
        val bundle = Bundle()
        if (taskId != null) {
            bundle.putString("task_id", taskId)
            if (dateClick != null) {
                bundle.putLong("task_date_click", dateClick)
            }
            if (vipFrom.isNotEmpty()) {
                bundle.putString("pro_from_path", vipFrom)
            }
        }

        return buildSplashUri(bundle, path).toString()
    }

    /**
     * A null sync id is never written, because null bundle values are skipped. A date of -1L is
     * written as "-1", which parses back to the long -1.
     */
    fun buildEventUri(path: String, eventSyncId: String? = "", groupSyncId: String? = "", eventDateClick: Long = -1L, countdown: Boolean = false, vipFrom: String = ""): String {
        val bundle = Bundle()
        bundle.putString("event_sync_id", eventSyncId)
        bundle.putString("group_sync_id", groupSyncId)
        bundle.putLong("event_date_click", eventDateClick)
        if (countdown) {
            bundle.putBoolean("event_type_countdown", true)
        }
        if (vipFrom.isNotEmpty()) {
            bundle.putString("pro_from_path", vipFrom)
        }

        return buildSplashUri(bundle, path).toString()
    }

    /**
     * The link the sync notification opens: the splash, which goes on to the main screen.
     */
    fun notificationUrl(): String = buildSplashPathUri().toString()

    fun buildSplashPathUri(vararg pathArgs: String?): Uri {
        return buildCalendarUri("splash", null, *pathArgs)
    }

    fun buildMemoUri(path: String, memoSyncId: String?): String {
        val bundle = Bundle()
        bundle.putString("memo_sync_id", memoSyncId)
        return buildSplashUri(bundle, path).toString()
    }

    fun buildPromotionUri(promotionName: String?, promotionNotificationIndex: Int): Uri {
        val bundle = Bundle()
        if (!StringUtils.isEmpty(promotionName)) {
            bundle.putString("promotion_name", promotionName)
            // The index is stored as a string here, and copyQueryParams later parses it back to an
            // int. With an empty name, neither value is written.
            bundle.putString("promotion_notification_index", promotionNotificationIndex.toString())
        }
        return buildSplashUri(bundle, "proactive")
    }
}

/*
 * Events all pass through send, which logs them, hands their parameters as JSON to the events
 * assistant and then logs them to Firebase Analytics, catching any failure. The public entry
 * points are thin aliases that reduce to a few forms: a bare event, one key/value pair, a numeric
 * value with an optional detail, or an exception. Named reports build fixed event names from
 * booleans, ids and source parts. Exceptions take their own path to the assistant and Crashlytics.
 * The only mutable state is openStartMillis, which startOpenInterval writes and onAppForeground
 * reads.
 */
package com.ralrazo.aurora.firebase

import android.os.Bundle
import android.util.Log
import app.AppContext
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ralrazo.aurora.utils.EventsAssistantReflect
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.json.JSONObject

/**
 * Sends the app's events to Firebase Analytics and its caught exceptions to Crashlytics. An event
 * carries at most one text parameter (usually "detail" or "failreason"); parameter values are cut
 * to the 100 characters Analytics accepts. Reporting never throws into the caller.
 */
object DataReportUtils {

    private const val TAG = "DataReportUtils"
    /**
     * Also bounds the reason string that exceptionReason builds.
     */
    private const val MAX_PARAM_LENGTH = 100

    /**
     * Wall-clock start of the current foreground stay; it stays 0 until startOpenInterval first
     * runs, and only that method writes it.
     */
    private var openStartMillis = 0L

    /**
     * Null while AppContext has no context, so events then reach the log and the assistant but not
     * Analytics.
     */
    private fun analytics(): FirebaseAnalytics? =
        AppContext.get()?.let { FirebaseAnalytics.getInstance(it) }

    private fun send(eventName: String, params: Bundle?) {
        try {
            Log.d(TAG, "$eventName $params")
            // The assistant is called before Analytics; if it throws, the catch also skips the
            // Analytics call.
            EventsAssistantReflect.invokeAddEvent(eventName, toJson(params), false)
            analytics()?.logEvent(eventName, params)
        } catch (e: Exception) {
            Log.w(TAG, "event $eventName not sent", e)
        }
    }

    /** The parameters as the events assistant lists them: {"detail":"..."}; "{}" for none. */
    private fun toJson(params: Bundle?): String =
        JSONObject().apply { params?.keySet()?.forEach { put(it, params.get(it)) } }.toString()

    private fun paramsOf(key: String, value: String?) = Bundle().apply {
        // A null value becomes an empty string rather than a missing key; a 150-character value
        // keeps only its first 100.
        putString(key, value?.take(MAX_PARAM_LENGTH) ?: "")
    }

    // ---------------------------------------------------------------- events

    @JvmStatic @JvmOverloads fun reportEvent(eventName: String, params: Bundle? = null) = send(eventName, params)

    /**
     * The single key/value form that the named reports and most aliases end in.
     */
    @JvmStatic fun reportEvent(eventName: String, key: String, value: String?) = send(eventName, paramsOf(key, value))

    /** Also sends the event to Facebook, for the first-open steps counted there. */
    @JvmStatic fun reportEvent(eventName: String, alsoFacebook: Boolean) {
        // The Firebase side goes first, so a Facebook failure cannot stop it.
        send(eventName, null)
        if (alsoFacebook) {
            try {
                AppContext.get()?.let { AppEventsLogger.newLogger(it).logEvent(eventName) }
            } catch (e: Exception) {
                // A Facebook failure is recorded in Crashlytics rather than only logged.
                reportException(e)
            }
        }
    }

    /** Sends a numeric "value" parameter and an optional detail. */
    @JvmStatic @JvmOverloads fun reportEvent(eventName: String, value: Long, detail: String? = null) {
        send(eventName, Bundle().apply {
            // Stored as a Long under the standard Analytics "value" key; the detail is added only
            // when given.
            putLong(FirebaseAnalytics.Param.VALUE, value)
            if (detail != null) putString("detail", detail.take(MAX_PARAM_LENGTH))
        })
    }

    /**
     * The Int is widened so that it shares the Long overload's bundle layout.
     */
    @JvmStatic @JvmOverloads fun reportEventWithValue(eventName: String, value: Int, detail: String? = null) =
        reportEvent(eventName, value.toLong(), detail)

    @JvmStatic fun reportEventWithValue(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)

    /**
     * Aliases of the bundle forms; those without a bundle send no parameters, which the assistant
     * sees as "{}".
     */
    @JvmStatic @JvmOverloads fun logEvent(eventName: String, params: Bundle? = null) = send(eventName, params)
    @JvmStatic fun report(eventName: String) = send(eventName, null)
    @JvmStatic fun reportClick(eventName: String) = send(eventName, null)
    @JvmStatic fun logClick(eventName: String) = send(eventName, null)
    @JvmStatic fun trackEvent(eventName: String) = send(eventName, null)
    @JvmStatic fun reportKeyEvent(eventName: String) = send(eventName, null)
    @JvmStatic fun reportEventA(eventName: String) = send(eventName, null)
    @JvmStatic fun reportEventWithParams(eventName: String) = send(eventName, null)
    @JvmStatic fun reportEventWithOptional(eventName: String) = send(eventName, null)
    @JvmStatic fun logBundleEvent(eventName: String, params: Bundle?) = send(eventName, params)

    @JvmStatic fun logEventAndFacebook(eventName: String) = reportEvent(eventName, true)

    /** Sends the event only the first time it happens on this install. */
    @JvmStatic fun reportEventOnce(eventName: String) {
        // One preference flag per event name, so each name is reported once independently of the
        // others.
        val key = "reported_once_$eventName"
        if (!SharedPrefUtils.getBoolean(key)) {
            // The flag is written before sending, so a send that fails is not retried on a later
            // call.
            SharedPrefUtils.putBoolean(key, true)
            send(eventName, null)
        }
    }

    /**
     * Aliases of the one key/value form; the key is passed through unchanged.
     */
    @JvmStatic fun reportEventWithParam(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun reportEventWithDetail(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun reportEventDetail(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun reportEventParam(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun reportWithDetail(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun reportWithParam(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun logDetailEvent(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun logEventParam(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun logEventWithParam(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun logEventWithParams(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun logEventWithDetail(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun logEventDetail(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun logClickWithParam(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)
    @JvmStatic fun logDotNew(eventName: String, key: String, value: String?) = reportEvent(eventName, key, value)

    // ---------------------------------------------------------------- named reports

    @JvmStatic fun reportInstallSource(source: String) = reportEvent("install_source", "detail", source)
    /**
     * Long URIs are cut to 100 characters, as every detail is.
     */
    @JvmStatic fun reportDeepLink(uri: String) = reportEvent("install_deeplink", "detail", uri)
    @JvmStatic fun reportPushTitle(title: String?) = reportEvent("push_show", "detail", title)
    /**
     * Sent with no parameters.
     */
    @JvmStatic fun reportTaskLoaded() = send("task_loaded", null)

    /** Marks the start of a foreground stay; the next foreground report carries the time since. */
    @JvmStatic fun startOpenInterval() {
        openStartMillis = System.currentTimeMillis()
    }

    @JvmStatic fun onAppForeground() {
        // Before any startOpenInterval the elapsed time reads 0, not the time since the epoch.
        val sinceOpen = if (openStartMillis > 0L) System.currentTimeMillis() - openStartMillis else 0L
        // Whole seconds by integer division: a start at 10000 ms and a call at 75500 ms report 65.
        reportEvent("app_foreground", sinceOpen / 1000L)
    }

    /** Answer to the privacy notice shown before an account login: true for the agree button. */
    @JvmStatic fun logPrivacyChoice(agreed: Boolean) =
        send(if (agreed) "calendars_privacy_dl_agree" else "calendars_privacy_dl_cancel", null)

    /**
     * Both aliases send the same agree or cancel event.
     */
    @JvmStatic fun logDialogResult(agreed: Boolean) = logPrivacyChoice(agreed)
    @JvmStatic fun reportDialogButton(agreed: Boolean) = logPrivacyChoice(agreed)

    /** An account type (6 CalDAV, 7 Yahoo ...) whose first calendars were added. */
    @JvmStatic fun reportEventCount(accountType: Int) =
        reportEvent("calendars_account_add_success", "detail", accountType.toString())

    /**
     * Sends the same event as reportEventCount.
     */
    @JvmStatic fun reportSync(accountType: Int) = reportEventCount(accountType)

    @JvmStatic @JvmOverloads fun reportAddUrl(success: Boolean, reason: String?, url: String? = null) {
        if (success) {
            // The query is dropped before the 100-character cut, so "cal.ics?key=1" is reported as
            // "cal.ics"; a null url gives an empty detail.
            reportEvent("calendars_addurl_import_success", "detail", url?.substringBefore("?"))
        } else {
            // The failure reason goes under "failreason", not "detail".
            reportEvent("calendars_addurl_import_fail", "failreason", reason)
        }
    }

    /**
     * On success no url is passed, so the success event carries an empty detail; on failure, stage
     * "parse" with reason "timeout" gives "parse_timeout", and a null reason gives "parse_null".
     */
    @JvmStatic fun reportAddUrlResult(success: Boolean, stage: String, reason: String?) =
        reportAddUrl(success, "${stage}_$reason")

    /**
     * Sent with no parameters; only the event name says whether there was input.
     */
    @JvmStatic fun reportAddUrlInput(hasUserInput: Boolean) =
        send(if (hasUserInput) "calendars_addurl_input_withinput" else "calendars_addurl_input_noinput", null)

    @JvmStatic fun reportAddUrlSave(reminderOn: Boolean, nameChanged: Boolean, colorChanged: Boolean) {
        // The base event is always sent, then one more event for each true flag, so all three true
        // send four events.
        send("calendars_addurl_edit_save", null)
        if (reminderOn) send("calendars_addurl_edit_save_reminder", null)
        if (nameChanged) send("calendars_addurl_edit_save_name", null)
        if (colorChanged) send("calendars_addurl_edit_save_color", null)
    }

    /**
     * An alias with the same three flags, in the same order.
     */
    @JvmStatic fun logReminderState(reminderOn: Boolean, nameChanged: Boolean, colorChanged: Boolean) =
        reportAddUrlSave(reminderOn, nameChanged, colorChanged)

    /** Pro page reports: the page, where it was opened from and the suffix of that source. */
    private fun reportPro(step: String, pageInfo: String?, fromData: String?, fromSuffix: String?) =
        reportEvent("vip_${step}_from", "detail", listOfNotNull(pageInfo, fromData, fromSuffix).joinToString("_"))

    /**
     * Each step gives its own event name: pageInfo "home", fromData null and fromSuffix "banner"
     * send "vip_show_from" with detail "home_banner"; with all three null the detail is empty.
     */
    @JvmStatic fun reportProShow(pageInfo: String?, fromData: String?, fromSuffix: String?) = reportPro("show", pageInfo, fromData, fromSuffix)
    @JvmStatic fun reportProContinue(pageInfo: String?, fromData: String?, fromSuffix: String?) = reportPro("continue", pageInfo, fromData, fromSuffix)
    @JvmStatic fun reportProSuccess(pageInfo: String?, fromData: String?, fromSuffix: String?) = reportPro("success", pageInfo, fromData, fromSuffix)

    /**
     * The product id is cut to 100 characters like any detail.
     */
    @JvmStatic fun reportPurchased(productId: String) = reportEvent("vip_purchased", "detail", productId)
    @JvmStatic fun reportSubsCancelled(productId: String) = reportEvent("vip_subs_cancelled", "detail", productId)
    @JvmStatic fun reportSubsQueried() = send("vip_subs_queried", null)

    // ---------------------------------------------------------------- exceptions

    @JvmStatic @JvmOverloads fun reportException(throwable: Throwable?, message: String? = null) {
        // A null throwable is dropped without any log line.
        if (throwable == null) return
        try {
            Log.w(TAG, message ?: throwable.toString(), throwable)
            // The assistant entry is named by the exception's simple class, such as "IOException",
            // with the message, or an empty string, as JSON.
            EventsAssistantReflect.invokeAddEvent(throwable.javaClass.simpleName,
                JSONObject().put("message", message ?: throwable.message ?: "").toString(), true)
            val crashlytics = FirebaseCrashlytics.getInstance()
            // The message is logged before recordException, so it appears in the log that goes
            // with this report.
            if (message != null) crashlytics.log(message)
            crashlytics.recordException(throwable)
        } catch (e: Exception) {
            // A failure here is only written to the local log and never reaches the caller.
            Log.w(TAG, "exception not recorded", e)
        }
    }

    /**
     * Only reportExceptionWithMessage passes a message; every other alias records the throwable
     * alone.
     */
    @JvmStatic fun reportExceptionWithMessage(throwable: Throwable?, message: String?) = reportException(throwable, message)
    @JvmStatic fun report(throwable: Throwable?) = reportException(throwable)
    @JvmStatic fun reportError(throwable: Throwable?) = reportException(throwable)
    @JvmStatic fun logException(throwable: Throwable?) = reportException(throwable)
    @JvmStatic fun logError(throwable: Throwable?) = reportException(throwable)
    @JvmStatic fun recordException(throwable: Throwable?) = reportException(throwable)
    @JvmStatic fun firebaseAndLog(throwable: Throwable?) = reportException(throwable)
    @JvmStatic fun triggerDebugException(throwable: Throwable?) = reportException(throwable)

    /**
     * A short failure reason for a report, "<where>_<exception class>_<message>", cut to the
     * parameter length, e.g. "caldav_sync_IOException_timeout".
     */
    @JvmStatic fun exceptionReason(where: String, throwable: Throwable): String =
        "${where}_${throwable.javaClass.simpleName}_${throwable.message ?: ""}".take(MAX_PARAM_LENGTH)

    /**
     * Aliases that return exceptionReason's string unchanged.
     */
    @JvmStatic fun describeError(where: String, throwable: Throwable) = exceptionReason(where, throwable)
    @JvmStatic fun buildErrorInfo(where: String, throwable: Throwable) = exceptionReason(where, throwable)
    @JvmStatic fun getErrorMessage(where: String, throwable: Throwable) = exceptionReason(where, throwable)
    @JvmStatic fun getErrorMsg(where: String, throwable: Throwable) = exceptionReason(where, throwable)
    @JvmStatic fun getFailReason(where: String, throwable: Throwable) = exceptionReason(where, throwable)
    @JvmStatic fun getErrorReason(where: String, throwable: Throwable) = exceptionReason(where, throwable)
    @JvmStatic fun formatException(where: String, throwable: Throwable) = exceptionReason(where, throwable)
}

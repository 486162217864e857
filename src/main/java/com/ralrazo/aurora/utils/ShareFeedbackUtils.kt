package com.ralrazo.aurora.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64

import androidx.core.content.FileProvider

import calendar.agenda.calendarplanner.agendaplanner.R

import caldav.FileUtils
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.NotificationHelpActivity
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.contact.data.ContactData.ContactDataUtils.getDateText
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.report.LogRecord
import app.AppContext
import app.calendar.date.CalendarDates
import app.drive.GoogleSignInHelper
import intent.ActivityIntents
import intent.AppInfoUtils
import intent.StringUtils
import app.toast.ToastUtils

import java.io.File
import java.security.MessageDigest
import java.util.Calendar
import java.util.Locale

object ShareFeedbackUtils {
    /**
     * Index 0 ("default") means follow the app locale; getLocaleFor only maps codes at index above
     * 0, so "default" must stay first.
     */
    val languageCodes = listOf(
        "default", "da", "de", "en", "es", "fil",
        "fr", "it", "id", "ms", "nl", "pl", "pt", "ru", "fi",
        "vi", "tr", "ar", "fa", "hi", "th", "ko", "zh_tw", "zh_cn", "ja"
    )
    /**
     * Display names line up with languageCodes shifted by one, since "default" has no entry here:
     * languageNames[i] names languageCodes[i + 1].
     */
    val languageNames = listOf(
        "Dansk", "Deutsch", "English", "Español", "Filipino",
        "Français", "Italiano", "Indonesia", "Melayu", "Nederlands",
        "Polski", "Português", "P\u0443\u0441\u0441\u043a\u0438\u0439", "Suomalainen", "Tiếng Việt",
        "Türkçe", "العربية", "\u0641\u0627\u0631\u0633\u06cc", "हिन्दी", "ภาษาไทย", "한국어",
        "繁體中文", "简体中文", "日本語"
    )

    @JvmStatic
    fun getCurrentLocaleTag(): String {
        return getLocaleTag("_")
    }

    /**
     * Builds a tag such as "de", or "zh_tw" / "zh_cn" for Chinese with the given separator; e.g.
     * separator "-" with Taiwan yields "zh-tw".
     */
    fun getLocaleTag(separator: String): String {
        val saveLanguage = getSavedLanguage()
        val locale = getLocaleFor(saveLanguage)
        var localeName = saveLanguage
        if (locale != null) {
            localeName = locale.language.lowercase(Locale.ROOT)
            val chineseLanguage = Locale("zh").language
            if (chineseLanguage.equals(localeName, true)) {
                val countryCode = locale.country
                var regionCode =
                    if ("tw".equals(countryCode, true) || "hk".equals(
                            countryCode,
                            true
                        )
                    ) "tw" else "cn"
                regionCode = regionCode.lowercase(Locale.ROOT)
                return "$localeName$separator$regionCode"
            }
        }
        // When no locale resolves, the raw saved code is returned unchanged.
        return localeName
    }

    fun sendFeedback(activity: Activity, scene: String) {
        sendFeedbackEmail(activity, scene, null)
    }

    private fun digestBase64(data: ByteArray, algorithm: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        digest.update(data)
        return Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
    }

    fun getSignatureSha1(context: Context): String? {
        try {
            // API 28 deprecated GET_SIGNATURES in favour of signing certificates, so each branch
            // reads the first signer through the API its level supports.
            val signatureData: ByteArray? = if (Build.VERSION.SDK_INT >= 28) {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
                val signingInfo = packageInfo.signingInfo
                val signatures = signingInfo?.let { it.apkContentsSigners }
                signatures?.get(0)?.toByteArray()
            } else {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNATURES
                )
                packageInfo.signatures?.get(0)?.toByteArray()
            }
            // Returns null on any lookup failure or when no signer is present, so callers must
            // treat null as unknown.
            if (signatureData != null) {
                return digestBase64(
                    signatureData,
                    "SHA-1"
                ).trim()
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun isPremium() = false

    // True when the app's signing certificate matches neither of the release signatures
    fun isUnofficialBuild(): Boolean {
        val app = MainApplication.getInstance()
        val sha1 = app?.getRegionCode()
        // A null signature counts as official, so a failed lookup never flags the build.
        return sha1 != null && "16ffmxaSyufG8YvF31FmjbnuW30=" != sha1 && "R59lBF0QOqjlsEDnVdNgKDRZiQI=" != sha1
    }

    @JvmStatic
    fun getCountryCode(): String {
        val manager =
            AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // SIM country wins; with no SIM or an empty ISO it falls back to the app locale, then the
        // system locale, whose country may itself be empty.
        val iso = manager.simCountryIso
        if (StringUtils.isEmpty(iso)) {
            val app = MainApplication.getInstance()
            val locale = app?.getAppLocale() ?: AppInfoUtils.getSystemLocale()
            return locale.country
        }
        return iso!!
    }

    fun getVersionCode(context: Context? = MainApplication.getInstance()): Long {
        return AppInfoUtils.getVersionCode(context)
    }

    fun getVersionName(context: Context?): String {
        return AppInfoUtils.getVersionName(context)
    }

    fun applyLocale(context: Context, locale: Locale) {
        try {
            val resources = context.applicationContext.resources
            val configuration = resources.configuration
            // Setting both LocaleList and Locale defaults keeps code that reads either default
            // consistent with the applied configuration.
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            // Font scale is capped before the configuration is pushed so the app never lays out
            // above 1.5x.
            clampFontScale(configuration)
            val app = MainApplication.getInstance()
            app?.updateConfiguration(configuration)
            Locale.setDefault(locale)
        } catch (e: Exception) {
        }
    }

    private fun createLocaleContext(context: Context, locale: Locale?): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        val localeContext = context.createConfigurationContext(config)
        // This changes the process-wide default locale as a side effect, not just the returned
        // context.
        Locale.setDefault(locale)
        return localeContext
    }

    fun getSavedLanguage(): String {
        return SharedPrefUtils.getAppLanguage()
    }

    fun wrapContext(context: Context, locale: Locale) = createLocaleContext(context, locale)

    fun getLocaleFor(code: String?): Locale? {
        // indexOf > 0 excludes both unknown codes (-1) and "default" (0); both fall through to the
        // app locale, which assumes the application instance exists.
        if (code != null && languageCodes.indexOf(code) > 0) {
            if ("zh_tw".equals(code, true)) return Locale.TRADITIONAL_CHINESE
            if ("zh_cn".equals(code, true)) return Locale.SIMPLIFIED_CHINESE
            return Locale(code)
        }
        return MainApplication.getInstance()!!.getAppLocale()
    }

    fun clampFontScale(config: Configuration) {
        // Example: a system scale of 2.0 is stored as 1.5; values at or below 1.5 are untouched.
        if (config.fontScale > 1.5f) {
            config.fontScale = 1.5f
        }
    }

    fun getFeedbackFormUrl(): String {
        return when {
            // Each branch re-queries the country code; any unlisted or empty code gets the US
            // form.
            getCountryCode().equals("US", true) -> "https://forms.gle/FEEDBACK_FORM_US"
            getCountryCode().equals("DE", true) -> "https://forms.gle/FEEDBACK_FORM_DE"
            getCountryCode().equals("FR", true) -> "https://forms.gle/FEEDBACK_FORM_FR"
            getCountryCode().equals("IT", true) -> "https://forms.gle/FEEDBACK_FORM_IT"
            getCountryCode().equals("ES", true) -> "https://forms.gle/FEEDBACK_FORM_ES"
            getCountryCode().equals("MX", true) -> "https://forms.gle/FEEDBACK_FORM_MX"
            getCountryCode().equals("BR", true) -> "https://forms.gle/FEEDBACK_FORM_BR"
            getCountryCode().equals("TW", true) -> "https://forms.gle/FEEDBACK_FORM_TW"
            getCountryCode().equals("JP", true) -> "https://forms.gle/FEEDBACK_FORM_JP"
            else -> "https://forms.gle/FEEDBACK_FORM_US"
        }
    }

    fun sendFeedbackEmail(
        activity: Activity,
        scene: String,
        content: String? = "",
        isNeedAccount: Boolean = false,
        googleEventAdd: String = "",
        vararg attachUri: Uri?
    ) {
        // A blank scene adds no prefix; otherwise "scene_" is inserted before "feedback".
        val tabText = if (scene.isBlank()) "" else "${scene}_"
        val countryCode = getCountryCode()
        val countryTag = if (StringUtils.isEmpty(countryCode)) "" else ", $countryCode"
        // A non-empty googleEventAdd replaces the country code in the subject rather than adding
        // to it.
        val adderTag = if (StringUtils.isEmpty(googleEventAdd)) countryTag else ", $googleEventAdd"

        val extra2 = StringBuilder()
        // Before API 33 notifications need no runtime grant, so they count as enabled.
        val notificationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionsActivity.hasPermissions(activity, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            true
        }
        val accessibilityEnabled = NotificationHelpActivity.isAccessibilityEnabled(activity)
        val canDrawOverlays = Settings.canDrawOverlays(activity)
        // Granted permission flags are encoded into the subject line
        if (notificationEnabled || accessibilityEnabled || canDrawOverlays) {
            // Example: notifications and overlays granted but accessibility off gives ",Pm13";
            // nothing granted omits the segment.
            extra2.append(
                ",Pm" + (if (notificationEnabled) "1" else "") + (if (accessibilityEnabled) "2" else "") + (if (canDrawOverlays) "3" else "")
            )
        }
        var hasLocal = false
        var hasGoogle = false
        var hasIcs = false
        var hasOutlook = false
        var hasCalDav = false
        EventReminderHelper.getCalendarGroups().forEach {
            when (it.kind) {
                2 -> hasLocal = true
                3 -> hasOutlook = true
                4 -> hasIcs = true
                5 -> hasGoogle = true
                6 -> hasCalDav = true
            }
        }
        // "w" marks no local, Google, Outlook or ICS calendars; CalDAV alone does not suppress it.
        // Example: local plus CalDAV gives ",Cal-Lc".
        extra2.append(
            (",Cal-" + (if (!hasLocal && !hasGoogle && !hasOutlook && !hasIcs) "w" else "")) + (if (hasLocal) "L" else "") + (if (hasGoogle) "g" else "") + (if (hasOutlook) "o" else "") + (if (hasIcs) "i" else "") + if (hasCalDav) "c" else ""
        )
        if (BillingManager.isProUser) {
            extra2.append(
                (",P" + (if (!BillingManager.isOtpPurchased) (if (!BillingManager.isAnnualSubActive) (if (BillingManager.isMonthSubActive) "3" else "") else "2") else "1"))
            )
        }

        val accountTag =
            if (isNeedAccount) " (${if (GoogleSignInHelper.getSignedInAccount(activity) != null) 1 else 0},${SharedPrefUtils.getAccountTag()})" else ""
        val subject = "[${
            activity.getString(calendar.agenda.calendarplanner.agendaplanner.R.string.app_name)
        }]_${tabText}feedback (2.07.42.1124.1, ${Build.VERSION.SDK_INT}, ${Build.MODEL}${adderTag},${MainApplication.getInstance()?.getAppLocale()?.language}, ${
            SharedPrefUtils.getFeedbackTag()
        }$extra2)"
        // A null content is sent as empty text so the account tag still appears.
        sendLogReport(activity, subject, (content ?: "") + accountTag, *attachUri)
    }

    fun sendLogReport(activity: Activity, subject: String, content: String, vararg attachUri: Uri?) {
        // The mail is only built after pending log records are flushed, so the zipped log includes
        // this session's entries.
        LogRecord.flush(FeedbackLogCallback(activity, subject, content, attachUri))
    }

    private fun buildEmailIntent(context: Context, address: String, subject: String, text: String, vararg uris: Uri): Intent {
        val intent: Intent
        // ACTION_SEND_MULTIPLE is needed for several streams; ACTION_SEND carries at most one, and
        // none when uris is empty.
        if (uris.size > 1) {
            intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris.asList()))
        } else {
            intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            if (uris.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_STREAM, uris[0])
            }
        }
        return intent
    }

    fun sendEmailChooser(
        context: Context,
        email: String,
        subject: String,
        text: String,
        errorString: String,
        vararg uri: Uri
    ) {
        try {
            val intent = buildEmailIntent(context, email, subject, text, *uri)
            val activities: List<*> = context.packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_ALL
            )
            // Any app matching the intent is required first; otherwise the error toast is shown
            // rather than an empty chooser.
            if (activities.isNotEmpty()) {
                val chooser = Intent.createChooser(intent, "email")
                ActivityIntents.startActivitySafely(context, chooser)
            } else {
                ToastUtils.showToast(context, errorString)
            }
        } catch (e: Exception) {
            ToastUtils.showToast(context, errorString)
        }
    }

    fun sendEmailIntent(
        context: Context,
        email: String,
        subject: String,
        text: String,
        errorString: String,
        vararg uris: Uri
    ) {
        try {
            val intent = buildEmailIntent(context, email, subject, text, *uris)
            // Targets Gmail directly; an exception while starting it falls back to the general
            // chooser.
            intent.setPackage("com.google.android.gm")
            ActivityIntents.startActivitySafely(context, intent)
        } catch (e: Exception) {
            sendEmailChooser(context, email, subject, text, errorString, *uris)
        }
    }

    fun shareApp(activity: Activity) {
        val app = activity.resources.getString(calendar.agenda.calendarplanner.agendaplanner.R.string.app_name)
        val title = activity.resources.getString(R.string.check_out_good_calendar, app)
        val referrer = "utm_source%3Duser_share"
        val link = "https://play.google.com/store/apps/details?id=${activity.packageName}&referrer=$referrer"
        val chooserTitle = activity.resources.getString(R.string.share_app)
        val text = activity.resources.getString(R.string.app_share_text, app, link)
        startShareIntent(activity, title, text, chooserTitle)
    }

    fun startShareIntent(context: Context, appName: String, shareContent: String, chooserTitle: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, appName)
        intent.putExtra(Intent.EXTRA_TEXT, shareContent)
        // A non-Activity context needs new-task flags to start an activity.
        if (context !is Activity) {
            intent.flags = 270532608
        }
        context.startActivity(Intent.createChooser(intent, chooserTitle))
    }

    @JvmStatic
    fun sendEmail(context: Context, email: String, subject: String, text: String, unavailableMessageId: Int, vararg uris: Uri) {
        sendEmailIntent(context, email, subject, text, StringUtils.getStringNoException(context, unavailableMessageId), *uris)
    }

    fun shareCalendarEvent(activity: Activity, content: String) {
        val title = activity.resources.getString(calendar.agenda.calendarplanner.agendaplanner.R.string.app_name)
        val referrer = "utm_source%3Deventshare"
        val link = "https://play.google.com/store/apps/details?id=${activity.packageName}&referrer=$referrer"
        val chooserTitle = activity.resources.getString(R.string.share_app)
        val extraText = activity.resources.getString(R.string.calendar_share_text, title, link)
        startShareIntent(activity, title, content + extraText, chooserTitle)
    }

    fun shareContact(activity: Activity, data: ContactData) {
        val builder = StringBuilder()
        builder.append(data.getNameFormat(activity)).append("\n\n")
        builder.append(data.getDateText(activity)).append("\n\n")
        builder.append(data.getTypeLabel(activity)).append("\n\n")
        builder.append(data.contactExtra?.description ?: "").append("\n\n")
        shareCalendarEvent(activity, builder.toString())
    }

    fun shareMemo(activity: Activity, content: String) {
        val title = activity.resources.getString(calendar.agenda.calendarplanner.agendaplanner.R.string.app_name)
        val referrer = "utm_source%3Dmemoshare"
        val link = "https://play.google.com/store/apps/details?id=${activity.packageName}&referrer=$referrer"
        val chooserTitle = activity.resources.getString(R.string.share_app)
        val extraText = "#" + activity.resources.getString(R.string.calendar_share_text, title, link)
        startShareIntent(activity, title, content + extraText, chooserTitle)
    }

    class FeedbackLogCallback(
        private val activity: Activity,
        private val subject: String,
        private val content: String,
        private val attachments: Array<out Uri?>
    ) : LogRecord.OnCompleteListener {
        override fun onComplete() {
            val destDir = FileUtils.getFilesSubdir("reportZip")
            val dateTag = CalendarDates.formatDate(
                Calendar.getInstance().timeInMillis,
                "YYYYMMDDHHSS"
            )
            // A failed zip drops the log attachment instead of aborting the mail.
            var logFile: File? = File(destDir, "Debug_$dateTag.log")
            val sourceDir = FileUtils.getFilesSubdir("report/log/")
            try {
                ZipUtils.addFolderToZip(true, sourceDir, logFile!!)
            } catch (e: Exception) {
                logFile = null
            }
            val logUri = logFile?.let {
                FileProvider.getUriForFile(
                    activity,
                    "calendar.agenda.calendarplanner.agendaplanner.provider",
                    it
                )
            }
            // Caller attachments come first and the log last; nulls are filtered out before
            // sending.
            val allUris = mutableListOf(*attachments)
            allUris.add(logUri)
            // onComplete may run off the main thread, and starting activities and toasts require
            // the UI thread.
            activity.runOnUiThread {
                sendEmail(
                    activity,
                    "support@mail.example",
                    subject,
                    content,
                    calendar.agenda.calendarplanner.agendaplanner.R.string.no_app_found,
                    *allUris.filterNotNull().toTypedArray()
                )
            }
        }
    }

    @JvmStatic
    fun ActivityIntents.openInGoogleDocs(context: Context, url: String): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.setPackage("com.google.android.apps.docs")
            // A non-Activity context needs a new task to launch the viewer.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            }
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
        }
        // When Docs is missing or fails to start, the URL is opened by the generic handler and its
        // result returned.
        return ActivityIntents.openUrl(context, url)
    }
}

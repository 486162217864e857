package com.ralrazo.aurora.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * The launcher. Routes calendarpage://splash links and the sync notification's noti_url through
 * CalendarLinkRouter, hands shared text, images and .ics files to MainActivity, and sends a user
 * who has not finished the welcome screens there first.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        DataReportUtils.logEvent("splash_show")
        // The ad networks start with the launcher; the slots load once they are ready.
        MainApplication.instance?.startInitAdSdk(this)
        route(intent)
    }

    /**
     * ActivityTracker calls this when an open ad is already loaded while the splash shows.
     */
    fun onOpenAdLoaded() {
        ActivityTracker.showSplashOpenAd(this, false)
    }

    private fun route(intent: Intent?) {
        // A link or notification URL that opened a page ends the splash.
        if (CalendarLinkRouter.dispatchIntent(this, intent)) {
            finish()
            return
        }
        val shared = shareExtras(intent)
        val target = if (shared == null && !SharedPrefUtils.isWelcomeFinished()) {
            Intent(this, WelcomeNewBannerActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java).apply {
                if (shared != null) putExtras(shared)
            }
        }
        startActivity(target)
        finish()
    }

    companion object {
        /**
         * The extras LaunchIntentHandler reads for content shared into the app, or null when the
         * intent shares nothing: a calendar file (text/calendar or .ics) as from_calendar_uri,
         * images as extra_from_images, plain text as from_calendar_text.
         */
        @Suppress("DEPRECATION")
        fun shareExtras(intent: Intent?): Bundle? {
            if (intent == null) return null
            val action = intent.action
            val type = intent.type ?: ""
            val extras = Bundle()
            when (action) {
                Intent.ACTION_VIEW -> {
                    val data = intent.data ?: return null
                    if (data.scheme == "calendarpage" || !isCalendarFile(type, data)) return null
                    extras.putBoolean("from_calendar_uri", true)
                    extras.putParcelable("calendar_uri", data)
                }

                Intent.ACTION_SEND -> {
                    val stream = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    when {
                        stream != null && isCalendarFile(type, stream) -> {
                            extras.putBoolean("from_calendar_uri", true)
                            extras.putParcelable("calendar_uri", stream)
                        }

                        stream != null && type.startsWith("image/") -> {
                            extras.putBoolean("extra_from_images", true)
                            extras.putParcelableArrayList("image_uris", arrayListOf(stream))
                        }

                        type.startsWith("text/") -> {
                            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                            val subject = intent.getStringExtra(Intent.EXTRA_SUBJECT)
                            if (text.isNullOrEmpty() && subject.isNullOrEmpty()) return null
                            extras.putBoolean("from_calendar_text", true)
                            extras.putString("calendar_title", subject)
                            extras.putString("calendar_desc", text)
                        }

                        else -> return null
                    }
                }

                Intent.ACTION_SEND_MULTIPLE -> {
                    if (!type.startsWith("image/")) return null
                    val streams = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    if (streams.isNullOrEmpty()) return null
                    extras.putBoolean("extra_from_images", true)
                    extras.putParcelableArrayList("image_uris", ArrayList<Uri>(streams))
                }

                else -> return null
            }
            return extras
        }

        private fun isCalendarFile(type: String, uri: Uri): Boolean =
            type == "text/calendar" || type == "text/x-vcalendar" ||
                    (uri.lastPathSegment ?: "").endsWith(".ics", ignoreCase = true)
    }
}

package com.ralrazo.aurora.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.urldetector.detection.UrlDetector
import com.ralrazo.aurora.utils.urldetector.detection.UrlDetectorOptions
import intent.AppLogger
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale
import java.util.regex.Pattern

object LinkifyHelper {
    fun applyClickSpan(
        activity: Activity,
        start: Int,
        end: Int,
        text: String,
        isEmail: Boolean,
        spannableStringBuilder: SpannableStringBuilder
    ) {
        spannableStringBuilder.setSpan(
            EmailOrWebSpan(isEmail, text, activity),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            UnderlineSpan(),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    fun applyPhoneSpan(
        activity: Activity,
        start: Int,
        end: Int,
        group: String,
        spannableStringBuilder: SpannableStringBuilder
    ) {
        val span = PhoneSpan(group, activity)
        spannableStringBuilder.setSpan(
            span,
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            UnderlineSpan(),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
    }

    fun linkify(
        activity: Activity,
        context: Context,
        tvLocations: TextView,
        input: SpannableStringBuilder?
    ): BooleanArray {
        // Results are always [email, phone, web]; blank or null input yields all false and leaves
        // the view unchanged.
        if (input == null || input.isBlank()) return booleanArrayOf(false, false, false)

        var matchEmail = false
        var matchPhone = false
        var matchWeb = false

        try {
            // A failure anywhere in this block puts the plain input back on the view with no links
            // and reports no matches.
            val phoneUtil = PhoneNumberUtil.createInstance(context)
            // Start -> end ranges of already linked phone numbers, e-mails and URLs
            val pool = mutableMapOf<Int, Int>()
            val spannable = SpannableStringBuilder(input)
            val regionCode = ShareFeedbackUtils.getCountryCode()
                .uppercase(Locale.ROOT)
            // Long.MAX_VALUE removes the cap on how many numbers are tried.
            for (phoneNumberMatch in phoneUtil.findNumbers(
                input,
                regionCode,
                PhoneNumberUtil.Leniency.POSSIBLE,
                Long.MAX_VALUE
            )) {
                // Every match range is recorded before the empty check, so the fallback phone pass
                // below still treats it as taken.
                pool[phoneNumberMatch.start()] = phoneNumberMatch.end()
                if (phoneNumberMatch.end() > phoneNumberMatch.start()) {
                    applyPhoneSpan(
                        activity,
                        phoneNumberMatch.start(),
                        phoneNumberMatch.end(),
                        phoneNumberMatch.rawString(),
                        spannable
                    )
                    matchPhone = true
                }
            }

            val matcher = Pattern.compile("[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\b")
                .matcher(input)
            while (matcher.find()) {
                val email = matcher.group()
                pool[matcher.start()] = matcher.end()
                applyClickSpan(
                    activity,
                    matcher.start(),
                    matcher.end(),
                    email,
                    true,
                    spannable
                )
                matchEmail = true
            }

            val urlInfos = UrlDetector(
                input.toString(),
                UrlDetectorOptions.Default
            ).detect()
            val webPool = mutableMapOf<Int, Int>()
            for (urlInfo in urlInfos) {
                AppLogger.log("originalUrl----->${urlInfo.getFullUrl()}")
                // A range ending at or past the last character is stretched to the full text
                // length, so the final character is covered.
                if (urlInfo.getRange().end >= spannable.length - 1) {
                    urlInfo.getRange().end = spannable.length
                }
                // Skip a leading space picked up by the detector
                if (urlInfo.getRange().start in 0 until spannable.length) {
                    if (spannable[urlInfo.getRange().start] == ' ') {
                        urlInfo.getRange().start = urlInfo.getRange().start + 1
                    }
                }
                // Empty or reversed ranges get no link and do not set the web flag.
                if (urlInfo.getRange().end - urlInfo.getRange().start > 0) {
                    if (pool.isEmpty()) {
                        webPool[urlInfo.getRange().start] = urlInfo.getRange().end
                        applyClickSpan(
                            activity,
                            urlInfo.getRange().start,
                            urlInfo.getRange().end,
                            urlInfo.getFullUrl(),
                            false,
                            spannable
                        )
                    } else if (pool.none { urlInfo.getRange().start < it.value && it.key < urlInfo.getRange().end }) {
                        webPool[urlInfo.getRange().start] = urlInfo.getRange().end
                        applyClickSpan(
                            activity,
                            urlInfo.getRange().start,
                            urlInfo.getRange().end,
                            urlInfo.getFullUrl(),
                            false,
                            spannable
                        )
                    }
                    matchWeb = webPool[urlInfo.getRange().start] == urlInfo.getRange().end || matchWeb
                }
            }

            pool += webPool

            // Example: "555-1234" matches as one group of 8 characters, which falls inside the 7
            // to 15 length range.
            val phonePattern = "\\d+(?:-\\d+)?"
            val phoneMatcher = Pattern.compile(phonePattern).matcher(input)
            while (phoneMatcher.find()) {
                // The span is applied at most once per match, after checking every recorded range.
                run {
                    val group = phoneMatcher.group()
                    if (group.length in 7..15) {
                        // The number is linked only when it lies fully before or fully after every
                        // recorded range.
                        if (pool.entries.all { entry -> entry.key > phoneMatcher.end() || phoneMatcher.start() > entry.value }) {
                            applyPhoneSpan(
                                activity,
                                phoneMatcher.start(),
                                phoneMatcher.end(),
                                group,
                                spannable
                            )
                            matchPhone = true
                        }
                    }
                }
            }

            tvLocations.text = spannable
            // LinkMovementMethod is needed for the clickable spans to get taps.
            tvLocations.setMovementMethod(LinkMovementMethod.getInstance())
            return booleanArrayOf(matchEmail, matchPhone, matchWeb)
        } catch (e: Exception) {
            tvLocations.text = input
            return booleanArrayOf(false, false, false)
        }
    }

    private class PhoneSpan(
        private val phone: String,
        private val activity: Activity
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            DataReportUtils.reportEvent("eventview_phone_click")
            var intent = Intent("android.intent.action.DIAL")
            intent.data = Uri.parse("tel:$phone")
            // The dial intent only starts when some app can handle it; otherwise the tap does
            // nothing.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        }

        override fun updateDrawState(widget: TextPaint) {
            super.updateDrawState(widget)
            widget.color = "#0093FF".toColorInt()
        }
    }

    private class EmailOrWebSpan(
        private val isEmail: Boolean,
        private val text: String,
        private val activity: Activity
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            if (isEmail) {
                DataReportUtils.reportEvent("eventview_email_click")
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = "mailto:$text".toUri()
                // The mailto intent starts with no resolve check, unlike the dial and web links.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                DataReportUtils.reportEvent("eventview_web_click")
                val uri = if (text.startsWith("http://") || text.startsWith("https://")) {
                    text
                } else {
                    "http://${text}"
                }
                val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                } else {
                    Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_SHORT)
                        .show()
                }

            }

        }

        override fun updateDrawState(widget: TextPaint) {
            super.updateDrawState(widget)
            widget.color = "#0093FF".toColorInt()
        }
    }

}

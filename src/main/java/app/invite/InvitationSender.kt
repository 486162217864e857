package app.invite

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import java.io.File
import java.util.UUID

object InvitationSender {
    fun buildEmailIntent(
        recipients: List<String>,
        subject: String,
        body: String,
        uri: Uri?
    ): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, recipients.toTypedArray())
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // The ClipData together with the read-grant flag lets the receiving app open the
            // FileProvider uri.
            intent.clipData = ClipData.newRawUri("calendar", uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return intent
    }

    fun sendInvitation(
        activity: Activity,
        event: EventBean,
        recipients: List<String>,
        startMillis: Long = event.start.time,
        endMillis: Long = event.end.time
    ): Boolean {
        // appZone places all-day dates and is the fallback when an event timezone string cannot be
        // parsed.
        val appZone = MainApplication.currentTimeZone.toZoneId()
        val event = InvitationEvent(
            title = event.title,
            description = event.descriptionSpanString,
            location = event.location,
            startMillis = startMillis,
            endMillis = endMillis,
            startZone = EventSyncConverter.parseZoneIdOrDefault(event.start.timeZoneStr, appZone),
            endZone = EventSyncConverter.parseZoneIdOrDefault(event.end.timeZoneStr, appZone),
            allDay = event.allDay,
            appZone = appZone
        )
        val subject = "${activity.getString(R.string.invitation_subject_prefix)} ${event.title}"
        // Any failure here yields a null uri. The email is still sent, only without the attachment
        // and its hint.
        val uri = runCatching {
            val root = File(activity.filesDir, "invitation")
            // Remove invitation folders older than a week
            val expiredBefore = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L
            root.listFiles()
                ?.filter { it.isDirectory && it.lastModified() < expiredBefore }
                ?.forEach { it.deleteRecursively() }

            // A random directory per invitation lets two events with the same title keep separate
            // files.
            val directory = File(root, UUID.randomUUID().toString())
            // If mkdirs fails, check throws and runCatching turns that into a null uri.
            check(directory.mkdirs())

            // Path separators, reserved characters and control characters become "_". The name is
            // capped at 100 characters, and "invite" is used when it is blank.
            val base = event.title
                .replace(Regex("""[\\/:*?"<>|\p{Cntrl}]"""), "_")
                .trim()
                .take(100)
                .ifBlank { "invite" }
            val file = File(directory, "$base.ics")
            val locationLabel = activity.getString(R.string.mutable_shared_from) +
                " " + activity.getString(R.string.app_name)
            // The shared-from label is passed as the watermark in the DESCRIPTION.
            file.writeText(ICalWriter.buildIcsEvent(event, locationLabel), Charsets.UTF_8)
            FileProvider.getUriForFile(
                activity,
                "calendar.agenda.calendarplanner.agendaplanner.provider",
                file
            )
        }.getOrNull()

        val body = ICalWriter.buildDescription(
            event = event,
            allDayLabel = activity.getString(R.string.event_all_day),
            attachmentHint = if (uri == null) {
                ""
            } else {
                activity.getString(R.string.invitation_attachment_hint)
            },
            poweredBy = activity.getString(R.string.invitation_powered_by)
        )

        val emailIntent = buildEmailIntent(recipients, subject, body, uri)

        try {
            // A copy is targeted at Gmail so that emailIntent keeps no package for the chooser
            // fallback. If Gmail is missing, startActivity throws and control drops into the
            // catch.
            activity.startActivity(Intent(emailIntent).setPackage("com.google.android.gm"))
            return true
        } catch (e: Exception) {
            try {
                val activities = activity.packageManager.queryIntentActivities(
                    emailIntent,
                    PackageManager.MATCH_ALL
                )
                // If no app can handle the email, a toast is shown and false is returned.
                if (activities.isEmpty()) {
                    Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_LONG).show()
                    return false
                }
                activity.startActivity(Intent.createChooser(emailIntent, "email"))
                return true
            } catch (e: Exception) {
                Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_LONG).show()
                return false
            }
        }
    }

}

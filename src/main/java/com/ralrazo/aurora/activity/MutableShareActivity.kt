/*
 * Collects the events to share, shows a preview screen and, on the share button, sends the output
 * in the chosen format through the system share sheet. onCreate fixes the events once: the ids
 * from the intent if given, otherwise the events EventRepository places within the day at
 * dayStart. options is Compose state, so each change made through update recomposes ShareContent,
 * which rebuilds the preview rows, text and file name. share then branches on options.format. Text
 * goes to ShareFeedbackUtils; the image and the calendar file are written to the cache directory
 * and sent as a FileProvider URI.
 */
package com.ralrazo.aurora.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import app.invite.ICalWriter
import app.invite.InvitationEvent
import app.theme.CalendarTheme as AppTheme
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.compose.ShareContent
import com.ralrazo.aurora.compose.ShareOptions
import com.ralrazo.aurora.compose.SharePreviewRow
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.ZoneId

/**
 * Shares the events of one day, or the one event given by event_sync_id (or those given by
 * event_sync_ids, the day list's selection), as an image of the list,
 * as text or as an .ics file (format 0, 1, 2 of ShareOptions). The day is share_day_start (epoch
 * millis, today when absent). Removing the watermark is a pro option; ShareOptions.normalize
 * drops it for other users.
 */
class MutableShareActivity : BaseActivity() {

    private var events: List<EventBean> = emptyList()
    private var dayStart = 0L
    private var options by mutableStateOf(ShareOptions())
    /**
     * Held so writeImage can draw this same view into the share bitmap.
     */
    private var composeView: ComposeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list extra wins over the single id; with neither, eventSyncIds stays null and the
        // day's events are used.
        val eventSyncIds = intent.getStringArrayListExtra("event_sync_ids") ?: intent.getStringExtra("event_sync_id")?.let { listOf(it) }
        // The default is local midnight today, in epoch millis.
        dayStart = intent.getLongExtra("share_day_start", LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())
        events = if (eventSyncIds != null) {
            // Ids with no stored event are dropped, so the list can be shorter than the ids given.
            eventSyncIds.mapNotNull { EventRepository.findEventBySyncId(it) }
        } else {
            EventRepository.getEvents(true).filter {
                // The window passed is dayStart to dayStart + 86_399_999, one millisecond short of
                // the next day's start.
                EventRepository.isEventInRange(it.startTime.time, it.endTime.time, it.allDay, dayStart, dayStart + DateUtils.DAY_IN_MILLIS - 1)
            }
        }
        // Nothing to share: unknown events close the screen at once.
        if (events.isEmpty() && eventSyncIds != null) {
            // Only given ids that match nothing close the page; a day with no events stays open
            // with an empty list.
            finish()
            return
        }
        // Setting content on a view made by hand, rather than on the activity, keeps a reference
        // that can later be drawn to a bitmap.
        val view = ComposeView(this)
        composeView = view
        view.setContent {
            AppTheme(skinEntry = getSkinEntry()) {
                // Every argument reads options, so a change through update recomposes with fresh
                // rows, text, file name and file tip.
                ShareContent(
                    options = options,
                    date = dateText(),
                    rows = previewRows(),
                    text = shareText(),
                    fileName = fileName(),
                    showIcsFormat = true,
                    showFileTip = options.format == 2,
                    onFormat = { update(options.copy(format = it)) },
                    onHideTitle = { update(options.withHideTitle(it)) },
                    onLocationDescription = { update(options.withLocationDescription(it)) },
                    onWatermark = { update(options.copy(removeWatermark = it)) },
                    onFileOnlyTitle = { update(options.copy(fileOnlyTitle = it)) },
                    onShare = { share() },
                )
            }
        }
        setContentView(view)
        DataReportUtils.reportEvent("share_page_show")
    }

    /**
     * Every option change passes through normalize before it becomes state, so the pro rule is
     * checked each time.
     */
    private fun update(value: ShareOptions) {
        // Format 2 (ics) needs no album background here; the watermark stays unless the user is pro.
        options = value.normalize(hasAlbumBackground = true, isPro = BillingManager.isProUser)
    }

    private fun dateText(): String =
        DateUtils.formatDateTime(this, dayStart, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_YEAR)

    /**
     * All-day events show a fixed label instead of a time range.
     */
    private fun timeText(event: EventBean): String = if (event.allDay) {
        getString(R.string.event_all_day)
    } else {
        DateUtils.formatDateRange(this, event.startTime.time, event.endTime.time, DateUtils.FORMAT_SHOW_TIME)
    }

    /**
     * Hidden fields become empty strings rather than dropping the event, so each event still gives
     * exactly one row.
     */
    private fun previewRows(): List<SharePreviewRow> = events.map { event ->
        SharePreviewRow(
            title = if (options.hideTitle) "" else event.title,
            time = timeText(event),
            color = EventRepository.getEventColorInt(event),
            description = if (options.locationDescription) event.description else "",
            location = if (options.locationDescription) event.location else "",
            birthday = event.isContact,
        )
    }

    /**
     * Builds the date, a blank line, then for each event its time, two spaces and the title; if
     * enabled, the non-blank location and description follow, one per line.
     */
    private fun shareText(): String = buildString {
        append(dateText()).append("\n\n")
        events.forEach { event ->
            append(timeText(event))
            if (!options.hideTitle) append("  ").append(event.title)
            append('\n')
            if (options.locationDescription) {
                if (event.location.isNotBlank()) append(event.location).append('\n')
                if (event.description.isNotBlank()) append(event.description).append('\n')
            }
        }
    }

    /**
     * Names the file by whole days since the epoch, e.g. dayStart 86_400_000 gives events_1.ics;
     * writeText replaces any earlier file of that name.
     */
    private fun fileName(): String = "events_${dayStart / DateUtils.DAY_IN_MILLIS}.ics"

    private fun share() {
        // The format number goes into the event name, e.g. share_page_share_2 for the .ics file.
        DataReportUtils.reportEvent("share_page_share_${options.format}")
        when (options.format) {
            1 -> ShareFeedbackUtils.shareCalendarEvent(this, shareText())
            // Format 0 and any unknown value fall through to the image branch.
            2 -> shareFile(writeIcs(), "text/calendar")
            else -> shareFile(writeImage(), "image/png")
        }
    }

    private fun writeImage(): File {
        // Captures the preview screen as currently drawn; composeView is set in onCreate before
        // the share button can be reached.
        val bitmap = composeView!!.drawToBitmap()
        // The timestamp gives each image its own file in the cache directory.
        val file = File(cacheDir, "share_${System.currentTimeMillis()}.png")
        // PNG ignores the quality value; use closes the stream after compressing.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun writeIcs(): File {
        val zone = ZoneId.systemDefault()
        // Unless removed, the app name goes to ICalWriter as the watermark of each event.
        val watermark = if (options.removeWatermark) "" else getString(R.string.app_name)
        val file = File(cacheDir, fileName())
        // Each event becomes its own block from ICalWriter, all joined with newlines in one file,
        // with the device zone used for start, end and app zone.
        val text = events.joinToString("\n") { event ->
            ICalWriter.buildIcsEvent(
                InvitationEvent(
                    title = if (options.hideTitle) "" else event.title,
                    description = if (options.fileOnlyTitle) "" else event.description,
                    location = if (options.fileOnlyTitle) "" else event.location,
                    startMillis = event.startTime.time,
                    endMillis = event.endTime.time,
                    startZone = zone,
                    endZone = zone,
                    allDay = event.allDay,
                    appZone = zone
                ),
                watermark
            )
        }
        file.writeText(text)
        return file
    }

    private fun shareFile(file: File, mimeType: String) {
        // The authority must match a FileProvider declared for the app whose paths cover cacheDir;
        // otherwise getUriForFile throws IllegalArgumentException.
        val uri: Uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read grant lets the receiving app open the content URI; the chooser lists the apps
        // that accept this MIME type.
        startActivity(Intent.createChooser(send, getString(R.string.general_share)))
    }
}

/*
 * Shows one stored event and routes its edit, delete and share actions. onCreate looks the event
 * up by its sync id, fixes the occurrence start in dateClick and installs a Compose page that
 * reads uiState. refreshContent is the only place that writes uiState: it reloads the event,
 * formats its dates, reminders and repeat text for the shown occurrence, and fills the shared
 * description view. The edit result callback calls refreshContent again, and both edit and delete
 * set RESULT_OK so the opener knows the event may have changed.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatDialog
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import app.theme.CalendarTheme as AppTheme
import app.toast.ToastUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import callback.LauncherSetup
import com.ralrazo.aurora.activity.ActivityNavigator.showOutlookRepeatDialog
import com.ralrazo.aurora.compose.DetailContent
import com.ralrazo.aurora.compose.DetailUiState
import com.ralrazo.aurora.database.event.EventRepeatUtils
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.LinkifyHelper

/**
 * Shows one event: opened by ActivityNavigator.openEventDetail with event_sync_id, group_sync_id and
 * event_date_click (the start of the tapped occurrence, which a repeating event needs to show and
 * delete the right instance). From here the event is edited, deleted or shared.
 */
class EventDetailActivity : BaseActivity() {

    /**
     * The lookup key for every reload; it stays fixed while eventBean is replaced by each refresh.
     */
    private var eventSyncId: String? = null
    private var groupSyncId: String? = null
    /**
     * Holds -1 only until onCreate sets it; after that it is either a non-negative tapped start or
     * the event's own start.
     */
    private var dateClick = -1L
    private var eventBean: EventBean? = null
    /**
     * The composition reads uiState.value, so assigning a new DetailUiState redraws the whole
     * page.
     */
    private val uiState = mutableStateOf(DetailUiState())
    /**
     * A plain TextView handed into the composition so LinkifyHelper can put clickable spans on it;
     * the same view is kept across refreshes.
     */
    private val descriptionView by lazy { TextView(this).apply { textSize = 14f } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventSyncId = intent.getStringExtra("event_sync_id")
        // An empty extra is treated like a missing one, so the editor gets null rather than "".
        groupSyncId = intent.getStringExtra("group_sync_id")?.takeIf { it.isNotEmpty() }
        eventBean = EventRepository.findEventBySyncId(eventSyncId)
        val event = eventBean
        // Leaves before any content is bound, so a deleted event only shows the toast.
        if (event == null) {
            ToastUtils.showResourceToast(this, R.string.event_open_fail)
            finish()
            return
        }
        // Without a tapped occurrence the event's own start is shown.
        dateClick = intent.getLongExtra("event_date_click", -1L).takeIf { it >= 0 } ?: event.startTime.time
        val composeView = ComposeView(this).apply {
            // The composition is disposed when the lifecycle of the view tree is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme(skinEntry = getSkinEntry()) {
                    DetailContent(
                        state = uiState.value,
                        descriptionView = descriptionView,
                        onBack = { onBackPressedDispatcher.onBackPressed() },
                        onEdit = {
                            DataReportUtils.reportEvent("eventview_edit_click")
                            startEdit()
                        },
                        onDelete = {
                            DataReportUtils.reportEvent("eventview_delete")
                            confirmDelete()
                        },
                        onShare = {
                            DataReportUtils.reportEvent("eventview_more_share")
                            openShare()
                        },
                        onAttachments = {
                            val media = eventBean?.attachments?.mediaBeans.orEmpty()
                            openImagePreview("", media.map { it.parseContentUri() }, media.indexOfFirst { it.isImage() })
                        },
                    )
                }
            }
        }
        setContentView(composeView)
        // This fills the state on the first pass; it looks the event up again instead of reusing
        // the bean found above.
        refreshContent()
        reportEvent("eventview_show_total")
    }

    /**
     * Reloads the event by its sync id (an edit saves a new copy), closing the screen when it is
     * gone, and rebuilds the state.
     */
    private fun refreshContent() {
        val event = EventRepository.findEventBySyncId(eventSyncId)
        if (event == null) {
            finish()
            return
        }
        eventBean = event
        // The occurrence keeps the event's length: a repeating event opened on a later day shows
        // that day's start and end.
        val start = if (event.repeatValid) dateClick else event.startTime.time
        // For example, a repeating event from 10:00 to 11:30 opened on a later Tuesday at 10:00
        // ends that Tuesday at 11:30.
        val end = start + (event.endTime.time - event.startTime.time)
        val dateFlags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_YEAR
        // All-day events show dates only, with no time of day.
        val timeFlags = if (event.allDay) dateFlags else dateFlags or DateUtils.FORMAT_SHOW_TIME
        // Cleared first, so a description removed by an edit does not stay on screen.
        descriptionView.text = ""
        if (event.description.isNotBlank()) {
            LinkifyHelper.linkify(this, this, descriptionView, SpannableStringBuilder(event.description))
        }
        val reminderTimes = event.reminders?.reminderTimes.orEmpty()
        uiState.value = DetailUiState(
            title = event.title,
            color = EventRepository.getEventColorInt(event),
            birthday = event.isContact,
            start = DateUtils.formatDateTime(this, start, timeFlags),
            end = if (event.durationDays() > 1 || !event.allDay) DateUtils.formatDateTime(this, end, timeFlags) else "",
            location = event.location,
            hasDescription = event.description.isNotBlank(),
            hasAttachments = event.attachmentsNotEmpty,
            group = EventRepository.getGroupNameById(event.groupSyncId),
            reminders = reminderTimes.map { EventRepository.getReminderText(this, start, it, event.allDay) },
            alarm = event.hasAlarm,
            repeat = if (event.repeatValid) EventRepeatUtils.getRepeatText(this, event) else "",
            countdown = event.countDown,
            attendees = event.attendees.emails,
        )
    }

    private fun startEdit() {
        val event = eventBean ?: return
        // The editor launcher is given the full mode (editQuick false), the calendar and the
        // tapped occurrence.
        showOutlookRepeatDialog(object : LauncherSetup {
            override fun configure(launcher: ActivityNavigator.EventEditorLauncher) {
                launcher.bean = event
                launcher.groupSyncId = groupSyncId
                launcher.dateClick = dateClick
                launcher.editQuick = false
                launcher.launcher = ActivityResultCallback<ActivityResult> {
                    // A save may have replaced the event, so the screen reloads it.
                    setResult(Activity.RESULT_OK)
                    refreshContent()
                }
            }
        })
    }

    private fun confirmDelete() {
        val event = eventBean ?: return
        // The helper gets the event's own calendar and sync id plus dateClick, so it deletes from
        // the shown occurrence. Its callback sets RESULT_OK and closes the screen whatever result
        // it receives.
        val helper = EventEditHelper(
            this, object : EventEditHelper.EventEditCallback {
                override fun onResult(result: Int) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }, null, event.groupSyncId, event.syncId, dateClick, null, null, false
        )
        // A repeating event asks in one dialog whether this occurrence or all of them go.
        if (helper.asksWhichOccurrence()) {
            helper.delete()
            return
        }
        DialogUtils.builder(this)
            .setTitle(R.string.qa_delete_event_question)
            .setConfirm(R.string.general_delete)
            .setCancel(R.string.general_cancel)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
                    DialogUtils.dismissSafely(this@EventDetailActivity, dialog)
                    // which == 0 is the confirm button; the helper's callback closes the screen.
                    if (which == 0) {
                        helper.delete()
                    }
                }
            }).show()
    }

    private fun openShare() {
        val event = eventBean ?: return
        // The share page gets the occurrence start as share_day_start, so a repeating event is
        // shared for the tapped day.
        startActivity(
            Intent(this, MutableShareActivity::class.java)
                .putExtra("event_sync_id", event.syncId)
                .putExtra("share_day_start", dateClick)
        )
    }
}

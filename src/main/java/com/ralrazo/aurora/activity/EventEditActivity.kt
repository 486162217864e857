package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventAttendees
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.CountDownReminderHelper
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.EventOptHelper
import com.ralrazo.aurora.helper.eventedit.AttachmentEditHolder
import com.ralrazo.aurora.helper.eventedit.AttendeesHolder
import com.ralrazo.aurora.helper.eventedit.BaseEventHolder
import com.ralrazo.aurora.helper.eventedit.CalendarGroupHolder
import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import com.ralrazo.aurora.helper.eventedit.EventReminderHolder
import com.ralrazo.aurora.helper.eventedit.EventTemplateHolder
import com.ralrazo.aurora.helper.eventedit.EventTimeHolder
import com.ralrazo.aurora.helper.eventedit.LocationEditHolder
import com.ralrazo.aurora.helper.eventedit.ReminderEditHolder
import com.ralrazo.aurora.helper.eventedit.RepeatEditHolder
import com.ralrazo.aurora.helper.eventedit.SmartInputHolder
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.utils.getAttachmentsFromIntent
import app.invite.InvitationSender
import app.toast.ToastUtils
import db.EventColorListener

/**
 * Creates or edits one event. Opened by ActivityNavigator.EventEditorLauncher, which passes the
 * event (event_sync_id, none for a new event), the calendar (group_sync_id), the clicked date and
 * the mode: quick (a bottom sheet with the main rows) or full. Each part of the form is a holder
 * from helper.eventedit working on the page's views; EventEditComposeHost draws the page.
 * The result carries event_sync_id of the saved event and event_edit_quick for the close report.
 */
class EventEditActivity : BaseActivity() {

    /**
     * A title handed over by the launcher (a link or the calendar's quick create); it is used when
     * the user leaves the title input empty.
     */
    fun interface TitleSource {
        fun title(): String
    }

    private lateinit var editHelper: EventEditHelper
    private val holders = mutableListOf<BaseEventHolder>()
    private var composeHost: EventEditComposeHost? = null
    private var quickMode = true
    private var fromQuickCreate = false
    private var reminderEdited = false
    private var showReminderGuide = false
    private var guideView: View? = null
    private var titleSource: TitleSource? = null
    private var invitationSentFlow = false
    private var createType = 0
    private var countDownReminderHelper: CountDownReminderHelper? = null

    /** Pro users get the features the editor marks with a pro badge. */
    val isPaid: Boolean
        get() = BillingManager.isProUser

    /** The host the Compose pickers anchor to; null until the page is installed. */
    val pickerHost: EventEditComposeHost?
        get() = composeHost

    private val attendeesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // The attendees screen sends RESULT_OK for Done and Back with the current list.
            val emails = result.data?.getStringArrayListExtra("attendees_emails")
            if (result.resultCode == Activity.RESULT_OK && emails != null) {
                editHelper.editEvent.attendees = EventAttendees(ArrayList(emails))
                holders.forEach { it.refreshView() }
                composeHost?.refresh()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_edit)
        val eventSyncId = intent.getStringExtra("event_sync_id")
        val groupSyncId = intent.getStringExtra("group_sync_id")
        val dateClick = intent.getLongExtra("event_date_click", -1L)
        quickMode = savedInstanceState?.getBoolean("event_edit_in_quick")
            ?: intent.getBooleanExtra("event_edit_quick", true)
        // Only a new event opened in quick mode counts as a quick create.
        fromQuickCreate = eventSyncId == null && quickMode
        createType = intent.getIntExtra("create_type", 0)

        // A new event starts at the launcher's create time (a link's, a day's or a calendar slot's).
        val selectedTime = if (eventSyncId == null) intent.getLongExtra("event_time_create", dateClick) else dateClick
        // A copy (the item menu's Copy) is a new event that starts from the values of the one named.
        val copySource = if (intent.getBooleanExtra("event_type_copy", false)) EventRepository.findEventBySyncId(eventSyncId)?.let { EventOptHelper.newEventBean(it) } else null
        editHelper = EventEditHelper(this, null, null, groupSyncId, eventSyncId.takeIf { copySource == null }, selectedTime, copySource)
        // An event asked for by id that no longer exists cannot be edited.
        if (eventSyncId != null && editHelper.sourceEvent() == null) {
            ToastUtils.showResourceToast(this, R.string.event_open_fail)
            finish()
            return
        }
        applyLaunchValues(editHelper.editEvent)

        holders += SmartInputHolder(editHelper)
        holders += EventTimeHolder(editHelper)
        holders += EventTemplateHolder(editHelper)
        holders += CalendarGroupHolder(editHelper)
        holders += EventReminderHolder(editHelper)
        holders += ReminderEditHolder(editHelper)
        holders += RepeatEditHolder(editHelper)
        holders += LocationEditHolder(editHelper)
        holders += AttendeesHolder(editHelper)
        holders += AttachmentEditHolder(editHelper)
        holders.forEach {
            it.initView()
            it.initViews()
            it.bindViews()
            it.bindClickListeners()
            it.initLocationArea()
            it.updateView()
        }
        viewHolder?.setClickListenerAt(R.id.event_edit_done) { save() }
        // The countdown's reminder row and list (shown while the countdown switch is on).
        countDownReminderHelper = CountDownReminderHelper(this, editHelper.editEvent, true)
        // A new event takes the default reminder set in Settings; the reminder rows and the
        // full-screen alarm switch show the event's own.
        if (eventSyncId == null) editHelper.refreshEditState()
        editHelper.refreshReminderViews()
        // Images shared into the app come as content uris; they are copied into the event's folder
        // as picked ones are, as many as the user may pick.
        getAttachmentsFromIntent(intent, this, MediaHelper.MAX_COUNT, 1)?.let { shared ->
            holders.filterIsInstance<AttachmentEditHolder>().forEach { it.loadFiles(shared.mediaBeans) }
        }

        composeHost = EventEditComposeHost(this).also { it.install() }
        // The composed rows show the values the holders wrote.
        editHelper.refreshEventViews()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A holder with an open panel closes it first; otherwise the editor closes
                // without saving.
                if (holders.none { it.handleBackPressed() }) {
                    DataReportUtils.reportEvent(if (quickMode) "event_qcreate_back" else "event_fcreate_back")
                    finishWithResult(Activity.RESULT_CANCELED, null)
                }
            }
        })
        reportEvent(if (quickMode) "event_qcreate_show" else "event_fcreate_show")
    }

    /**
     * Values the launcher sets on a new event: title and description from a link and the countdown
     * flag.
     */
    private fun applyLaunchValues(event: EventBean) {
        intent.getStringExtra("calendar_title")?.takeIf { it.isNotBlank() }?.let { title ->
            titleSource = TitleSource { title }
            // Shown in the empty title input, as what the title becomes unless another is typed.
            viewHolder?.setHintAt(R.id.event_edit_input, title)
        }
        intent.getStringExtra("calendar_desc")?.takeIf { it.isNotBlank() }?.let { event.description = it }
        if (intent.getBooleanExtra("event_type_countdown", false)) {
            event.countDown = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("event_edit_in_quick", quickMode)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        composeHost?.uninstall()
        holders.forEach { it.onDestroy() }
        super.onDestroy()
    }

    override fun onPermissionSettingOpened() {
        super.onPermissionSettingOpened()
        // The reminder rows show the missed-notification warning from the permission state, which
        // may have changed on the settings page.
        holders.forEach { it.refreshReminderViews() }
    }

    fun editHelper(): EventEditHelper = editHelper

    /** The parts of the form, which the edit helper tells of its changes. */
    fun holders(): List<BaseEventHolder> = holders

    fun composeHost(): EventEditComposeHost? = composeHost

    /** The countdown reminder list follows the countdown switch and the repeat. */
    fun refreshCountDownReminders() {
        countDownReminderHelper?.refreshReminderViews(editHelper.editEvent.repeatValid, editHelper.editEvent.countDownReminders)
    }

    fun isQuickMode(): Boolean = quickMode

    fun isFromQuickCreate(): Boolean = fromQuickCreate

    fun titleSource(): TitleSource? = titleSource

    /** Analytics suffix of the fo_event_qcreate_* events: where the quick create was started. */
    fun getReportSource(): String = if (intent.getBooleanExtra("from_shortcut", false)) "shortcut" else "$createType"

    fun getQuickCreateLayout(): View? = if (quickMode) viewHolder?.findView(R.id.record_page_root) else null

    fun setReminderEdited(edited: Boolean) {
        reminderEdited = edited
    }

    fun setShowReminderGuide(show: Boolean) {
        showReminderGuide = show
        viewHolder?.setVisibleAt(R.id.cl_guide_reminder, show)
    }

    fun setGuideView(view: View?) {
        guideView?.visibility = View.GONE
        guideView = view
    }

    fun closeGroupGuide(view: View?) {
        setGuideView(view)
    }

    /** Leaves quick mode: the sheet becomes the full editor with every row. */
    fun expandEditor() {
        if (!quickMode) return
        quickMode = false
        reportEvent("event_qcreate_more")
        composeHost?.refresh()
    }

    fun showAttendeesEditor() {
        val intent = Intent(this, AttendeesActivity::class.java)
            .putStringArrayListExtra("attendees_emails", ArrayList(editHelper.editEvent.attendees.emails))
        attendeesLauncher.launch(intent)
    }

    fun showEditorColorPicker(eventBean: EventBean, groupInterface: GroupInterface, listener: EventColorListener) {
        com.ralrazo.aurora.compose.showEditorColorPicker(this, eventBean, groupInterface, listener)
    }

    fun onSmartSpanAccepted() {
        reportEvent("event_smart_accept")
    }

    fun showSmartResult(time: Boolean, date: Boolean, repeat: Boolean) {
        composeHost?.refresh()
    }

    fun onSmartResultShown() {
        reportEvent("event_smart_show")
    }

    /**
     * Saves through the edit helper. The title is taken from the input first (an empty input takes
     * the launcher's title, see SmartInputHolder.syncTitleFromInput).
     */
    private fun save() {
        holders.forEach { it.syncTitleFromInput() }
        val invited = editHelper.originalEvent?.attendees?.emails.orEmpty().toSet()
        editHelper.saveChanges()
        // The attendees added in this edit get the event as an .ics file by email.
        val newAttendees = editHelper.editEvent.attendees.emails.filter { it !in invited }
        if (newAttendees.isNotEmpty()) {
            invitationSentFlow = InvitationSender.sendInvitation(this, editHelper.editEvent, newAttendees)
        }
        DataReportUtils.reportEvent(if (quickMode) "event_qcreate_save" else "event_fcreate_save")
        finishWithResult(Activity.RESULT_OK, editHelper.editEvent.syncId)
    }

    private fun finishWithResult(resultCode: Int, eventSyncId: String?) {
        val data = Intent()
            .putExtra("event_edit_quick", quickMode)
            .putExtra("invitation_sent_flow", invitationSentFlow)
        eventSyncId?.let { data.putExtra("event_sync_id", it) }
        setResult(resultCode, data)
        finish()
    }
}

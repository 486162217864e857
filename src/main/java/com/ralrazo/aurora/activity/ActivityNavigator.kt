package com.ralrazo.aurora.activity

import android.app.Activity
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import callback.LauncherSetup
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.MediaRemoteConfig
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.PromptDialogManager as AppStateUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.view.putParcelableArrayListExtra2
import com.google.android.material.snackbar.Snackbar
import app.calendar.date.CalendarDates.isSameDay
import app.dialog.DialogHelper.DialogBuilder
import app.dialog.ListItem
import mediation.ad.adapter.BannerAdLoader
import mediation.ad.adapter.BaseAdAdapter
import app.recycler.ViewHelperHolder

object ActivityNavigator {

    fun Activity.openEventDayView(calendar: Calendar?, viewType: Int = -1) {
        if (this is BaseActivity && calendar != null) {
            launchForResult(EventDayViewActivity::class.java, {
                if (it.resultCode == Activity.RESULT_OK) {
                    if (it.data?.getBooleanExtra("day_list_fullscreen", false) == true) {
                        DataReportUtils.reportEvent("daylist_close_fview")
                    } else {
                        DataReportUtils.reportEvent("daylist_close_qview")
                    }
                }
                tryShowExitAd()
            }, {
                it.putLong("event_time_create", calendar.getTimeInMillis())
                it.putBoolean("from_fo", intent.getBooleanExtra("from_fo", false))
                // The default of -1 leaves view_type absent, so the day view falls back to its own
                // default.
                if (viewType >= 0) {
                    it.putInt("view_type", viewType)
                }
            })
        }
    }

    fun Activity.openMemoEditor(
        memoSyncId: String?,
        memoGroupId: String? = null,
        attachments: List<Parcelable>? = null,
        desc: String = "",
        fromShortcut: Boolean = false,
    ) {
        if (this is BaseActivity) {
            launchForResult(MemoEditorActivity::class.java, {
                // Only editors that set task_edit_quick in the result are reported. Results
                // without the extra are not counted.
                if (it.data?.hasExtra("task_edit_quick") == true) {
                    if (it.data?.getBooleanExtra("task_edit_quick", false) == true) {
                        DataReportUtils.reportEvent("memo_qcreate_close")
                    } else {
                        DataReportUtils.reportEvent("memo_fcreate_close")
                    }
                }
                // When no exit ad is shown, AppStateUtils.neverShow is called for this activity
                // instead.
                if (!tryShowExitAd()) {
                    AppStateUtils.neverShow(this)
                }
            }, {
                it.putString("memo_sync_id", memoSyncId)
                it.putString("memo_group_id", memoGroupId)
                it.putString("calendar_desc", desc)
                it.putBoolean("from_shortcut", fromShortcut)
                attachments?.let { list ->
                    it.putParcelableArrayListExtra2("extra_attachments", list)
                }
                it.putBoolean("from_fo", getFromFo())
                // Called while the intent is built, just before launch, to suppress the transition
                // animation.
                overridePendingTransition(0, 0)
            })
        }
    }

    fun Activity.showOutlookRepeatDialog(listener: LauncherSetup) {
        if (this is BaseActivity) {
            val launcher = EventEditorLauncher(this)
            listener.configure(launcher)
            val outlookEvent = launcher.bean?.eventOutlook
            // The choice dialog appears only for an Outlook occurrence whose series master can be
            // found. Every other event opens the editor directly.
            if (outlookEvent != null && outlookEvent.eventType == "OCCURRENCE" && outlookEvent.findOutlookSeriesMaster() != null) {
                val list = arrayListOf<ListItem>()
                // Item 0 starts checked, so confirming without a change edits only this
                // occurrence.
                list.add(
                    ListItem().setItemId(0).putExtra("eventType", "OCCURRENCE")
                        .setTitleResId(R.string.event_repeat_change_only).setChecked(true)
                )
                list.add(
                    ListItem().setItemId(1).putExtra("eventType", "SERIES_MASTER")
                        .setTitleResId(R.string.event_repeat_change_follow_outlook)
                )
                DialogUtils.builder(this).setTitleRes(R.string.event_repeat_change_title_outlook)
                    .setMessageRes(R.string.event_repeat_change_desc).setPositiveRes(R.string.general_change)
                    .setNegativeRes(R.string.general_cancel).setItems(list)
                    .setListener(RepeatChangeListener(list, launcher)).show()
            } else {
                launcher.launchEditor()
            }
        }
    }

    private class RepeatChangeListener(
        private val list: ArrayList<ListItem>,
        private val launcher: EventEditorLauncher,
    ) : app.dialog.DialogHelper.DialogListener() {

        override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonId: Int) {
            // Only buttonId 0 launches the editor. Any other button leaves the editor unopened.
            if (buttonId == 0) {
                val item = DialogUtils.findSelectedItem(list)
                if (item != null) {
                    // The extra stored on each item is a String, either "OCCURRENCE" or
                    // "SERIES_MASTER", and is passed to the editor as event_type_outlook.
                    launcher.outlookType = item.getExtra("eventType") as String
                    launcher.launchEditor()
                }
            }
        }
    }

    fun Activity.openEvent(eventBean: EventBean, launcher: ActivityResultCallback<ActivityResult>? = null) {
        openEventDetail(eventBean, eventBean.groupSyncId, eventBean.startTime.time, launcher)
    }

    fun Activity.openEventDetail(
        eventBean: EventBean,
        groupSyncId: String?,
        dateClick: Long,
        launcher: ActivityResultCallback<ActivityResult>? = null,
    ) {
        if (this is BaseActivity) {
            if (eventBean.isContact) {
                // Contact events open the contact screen instead of the event detail. isContact()
                // is relied on to guarantee eventContact is non-null.
                openContactDetail(eventBean.eventContact!!, dateClick, true)
            } else {
                launchForResult(EventDetailActivity::class.java, {
                    DataReportUtils.reportEvent("eventview_close_total")
                    tryShowExitAd()
                    launcher?.onActivityResult(it)
                }, {
                    it.putString("event_sync_id", eventBean.syncId)
                    it.putString("group_sync_id", groupSyncId ?: "")
                    it.putLong("event_date_click", dateClick)
                    it.putBoolean("from_fo", getFromFo())
                })
            }
            // This runs for both the contact path and the event path, right after the launch is
            // requested.
            setPendingRefresh(false)
        }
    }

    fun Activity.openEventById(eventSyncId: String?, groupSyncId: String?, dateClick: Long) {
        // An unknown sync id opens nothing.
        EventRepository.findEventBySyncId(eventSyncId)?.let {
            openEventDetail(it, groupSyncId, dateClick)
        }
    }

    fun Activity.openTaskEditor(
        taskId: String?,
        taskDateClick: Long? = null,
        editQuick: Boolean = true,
        timeCreate: Long? = null,
        copy: Boolean = false,
        groupSyncId: String? = null,
        fromShortcut: Boolean = false,
        launcher: ActivityResultCallback<ActivityResult>? = null,
    ) {
        if (this is BaseActivity) {
            launchForResult(TaskEditActivity::class.java, {
                // A close is reported only when the editor returned task_edit_quick.
                if (it.data?.hasExtra("task_edit_quick") == true) {
                    if (it.data!!.getBooleanExtra("task_edit_quick", false)) {
                        DataReportUtils.reportEvent("task_qcreate_close")
                    } else {
                        DataReportUtils.reportEvent("task_fcreate_close")
                    }
                }
                // The create guide is shown only for a successful save of a task that can still be
                // found, and only when no exit ad was shown.
                if (!tryShowExitAd()) {
                    if (it.resultCode == Activity.RESULT_OK) {
                        val taskId = it.data?.getStringExtra("task_id")
                        val taskBean = EventRepository.findTaskBySyncId(taskId)
                        if (taskBean != null) {
                            AppStateUtils.showCreateGuide(this, taskBean.hasReminder)
                        }
                    }
                    // The caller's callback runs only when no exit ad was shown, so callers must
                    // not rely on it after every close.
                    launcher?.onActivityResult(it)
                }
            }, { builder ->
                builder.putBoolean("from_fo", getFromFo())
                builder.putString("task_id", taskId)
                builder.putBoolean("from_shortcut", fromShortcut)
                // A null date leaves task_date_click absent rather than storing a placeholder.
                taskDateClick?.let { builder.putLong("task_date_click", it) }
                timeCreate?.let { builder.putLong("task_time_create", it) }
                builder.putBoolean("task_edit_quick", editQuick)
                if (copy) {
                    builder.putBoolean("task_type_copy", true)
                }
                // Null or empty group ids are not passed, so the editor keeps its own default
                // group.
                if (!groupSyncId.isNullOrEmpty()) {
                    builder.putString("task_group_sync_id", groupSyncId)
                }
                overridePendingTransition(0, 0)
            })
        }
    }

    fun Activity.openTask(taskBean: TaskBean) {
        openTaskDetail(taskBean.taskSyncId, taskBean.dueDateTime)
    }

    fun Activity.openTaskDetail(syncId: String, dateClick: Long?, launcher: ActivityResultCallback<ActivityResult>? = null) {
        if (this is BaseActivity) {
            launchForResult(TaskDetailActivity::class.java, {
                DataReportUtils.reportEvent("taskview_close_total")
                tryShowExitAd()
                launcher?.onActivityResult(it)
            }, { builder ->
                builder.putString("task_id", syncId)
                if (dateClick != null) {
                    builder.putLong("task_date_click", dateClick)
                }
                overridePendingTransition(0, 0)
            })
        }
    }

    fun Activity.openContactDetail(contactData: ContactData, dateClick: Long, editQuick: Boolean = true, launcher: ActivityResultCallback<ActivityResult>? = null) {
        if (this is BaseActivity) {
            // If the contact is no longer stored, nothing is launched. The intent carries the
            // stored contact's sync id.
            ContactManager.getContactData(contactData.syncId)?.let { contact ->

                launchForResult(ContactDetailActivity::class.java, { result ->
                    DataReportUtils.reportEvent("eventview_close_total")
                    launcher?.onActivityResult(result)
                }, { builder ->
                    builder.putString("contact_db_id", contact.syncId)
                    builder.putLong("contact_time_start", dateClick)
                    builder.putBoolean("contact_edit_quick", editQuick)
                    overridePendingTransition(0, 0)
                })
            }
        }
    }

    fun Activity.openContactEditor(contactData: ContactData, dateClick: Long, editQuick: Boolean, launcher: ActivityResultCallback<ActivityResult>?) {
        if (this is BaseActivity) {
            // If the contact is no longer stored, nothing is launched.
            ContactManager.getContactData(contactData.syncId)?.let { contact ->
                launchForResult(ContactEditActivity::class.java, { result ->
                    launcher?.onActivityResult(result)
                }, { builder ->
                    builder.putString("contact_db_id", contact.syncId)
                    builder.putLong("contact_time_start", dateClick)
                    builder.putBoolean("contact_edit_quick", editQuick)
                    overridePendingTransition(0, 0)
                })
            }
        }
    }

    // The same screens for callers that name the activity: ActivityNavigator.openX(activity, ...).
    @JvmName("openEventDayViewOf") fun openEventDayView(activity: Activity, calendar: Calendar?, viewType: Int = -1) = activity.openEventDayView(calendar, viewType)
    @JvmName("openMemoEditorOf") fun openMemoEditor(activity: Activity, memoSyncId: String?, memoGroupId: String? = null, attachments: List<Parcelable>? = null, desc: String? = "", fromShortcut: Boolean = false) = activity.openMemoEditor(memoSyncId, memoGroupId, attachments, desc ?: "", fromShortcut)
    @JvmName("showOutlookRepeatDialogOf") fun showOutlookRepeatDialog(activity: Activity, listener: LauncherSetup) = activity.showOutlookRepeatDialog(listener)
    @JvmName("openEventOf") fun openEvent(activity: Activity, eventBean: EventBean, launcher: ActivityResultCallback<ActivityResult>? = null) = activity.openEvent(eventBean, launcher)
    @JvmName("openEventByIdOf") fun openEventById(activity: Activity, eventSyncId: String?, groupSyncId: String?, dateClick: Long) = activity.openEventById(eventSyncId, groupSyncId, dateClick)
    @JvmName("openTaskEditorOf") fun openTaskEditor(activity: Activity, taskId: String?, taskDateClick: Long? = null, editQuick: Boolean = true, timeCreate: Long? = null, copy: Boolean = false, groupSyncId: String? = null, fromShortcut: Boolean = false, launcher: ActivityResultCallback<ActivityResult>? = null) = activity.openTaskEditor(taskId, taskDateClick, editQuick, timeCreate, copy, groupSyncId, fromShortcut, launcher)
    @JvmName("openTaskDetailOf") fun openTaskDetail(activity: Activity, syncId: String, dateClick: Long?, launcher: ActivityResultCallback<ActivityResult>? = null) = activity.openTaskDetail(syncId, dateClick, launcher)
    @JvmName("openContactEditorOf") fun openContactEditor(activity: Activity, contactData: ContactData, dateClick: Long, editQuick: Boolean, launcher: ActivityResultCallback<ActivityResult>?) = activity.openContactEditor(contactData, dateClick, editQuick, launcher)

    class EventEditorLauncher internal constructor(internal val activity: BaseActivity) {

        var bean: EventBean? = null
        var groupSyncId: String? = null
        var calendarTitle: String? = null
        var calendarDesc: String? = null
        var attachments: List<Parcelable>? = null
        /**
         * This is captured when the launcher is constructed, not when the editor starts.
         */
        var timeCreate = System.currentTimeMillis()
        /**
         * -1 is forwarded as is when no date was clicked.
         */
        var dateClick = -1L
        var editQuick = true
        var timeUse = false
        var countdown = false
        var copy = false
        var fromShortcut = false
        /**
         * An empty value means no Outlook repeat choice was made.
         */
        var outlookType = ""
        /**
         * This is forwarded unchanged as create_type.
         */
        var createType = 0
        var launcher: ActivityResultCallback<ActivityResult>? = null

        /**
         * The result handler reports the close type, runs the caller's callback, then either shows
         * the exit ad or, after a successful save, the next guide and possibly a snackbar.
         */
        internal fun launchEditor() {
            activity.launchForResult(EventEditActivity::class.java, {
                if (it.data?.hasExtra("event_edit_quick") == true) {
                    if (it.data!!.getBooleanExtra("event_edit_quick", false)) {
                        DataReportUtils.reportEvent("event_qcreate_close")
                    } else {
                        DataReportUtils.reportEvent("event_fcreate_close")
                    }
                }

                // Unlike the task editor, the caller's callback always runs here, even when an
                // exit ad is about to be shown.
                launcher?.onActivityResult(it)

                if (!activity.tryShowExitAd()) {
                    if (it.resultCode == Activity.RESULT_OK) {
                        val eventSyncId: String? =
                            it.data?.getStringExtra("event_sync_id")
                        val eventBean: EventBean? = EventRepository.findEventBySyncId(eventSyncId)
                        if (eventBean != null) {
                            if (SharedPrefUtils.isNewUser()) {
                                val country = ShareFeedbackUtils.getCountryCode().lowercase()
                                val guideCount = SharedPrefUtils.getEventCreateCount() + SharedPrefUtils.getTaskCreateCount() + SharedPrefUtils.getMemoCreateCount()
                                // For example, country "us" with 2 events, 1 task and 0 memos
                                // created gives "us_newu_create_3".
                                val value = "${country}_newu_create_${guideCount}"
                                DataReportUtils.reportEventWithParam("newu_home_detail", "detail", value)
                            }
                            activity.setGuideState(AppStateUtils.showNextGuide(activity, eventBean.hasReminder, eventSyncId ?: ""))
                            val invitationSentFlow =
                                it.data?.getBooleanExtra("invitation_sent_flow", false) == true
                            if (invitationSentFlow) {
                                // Returning here skips the snackbar below. This happens when the
                                // invitation flow already handled the result, or when the saved
                                // event can no longer be found.
                                return@launchForResult
                            }
                        } else {
                            // An unknown or missing event_sync_id means there is nothing to
                            // confirm, so no guide and no snackbar are shown.
                            return@launchForResult
                        }
                        // The snackbar is shown only when the user stays where the new event is
                        // visible: the day view, or MainActivity on tab 0. Any other host counts
                        // as a jump and shows no snackbar.
                        val jump = activity !is MainActivity || activity.getCurrentTab() != 0
                        if (activity is EventDayViewActivity || !jump) {
                            var view = activity.findViewById<View>(R.id.layout_for_snack)
                            run {
                                // Falls back to the window content view when the layout has no
                                // dedicated snackbar anchor. If neither exists, the run block
                                // exits and nothing is shown.
                                if (view == null) {
                                    view =
                                        activity.findViewById<View>(android.R.id.content)
                                            ?: return@run
                                }
                                val snackBar =
                                    Snackbar.make(view!!, R.string.event_created, 1200)
                                snackBar.show()
                            }
                        }
                    }
                }
            }, { builder ->
                builder.putBoolean("from_fo", activity.getFromFo())
                builder.putLong("event_time_create", timeCreate)
                val eventBean: EventBean? = bean

                // A null bean means a new event is being created, so no sync id is passed.
                if (eventBean != null) {
                    builder.putString("event_sync_id", eventBean.syncId)
                    builder.putString("group_sync_id", eventBean.groupSyncId)
                }

                // This is written after the bean's group id, so an explicitly set groupSyncId
                // overrides the one taken from the edited event.
                groupSyncId?.let { builder.putString("group_sync_id", it) }
                builder.putString("calendar_title", calendarTitle)
                builder.putString("calendar_desc", calendarDesc)
                builder.putBoolean("event_type_countdown", countdown)
                builder.putBoolean("event_type_copy", copy)
                builder.putBoolean("from_shortcut", fromShortcut)
                builder.putLong("event_date_click", dateClick)
                builder.putBoolean("event_edit_quick", editQuick)
                builder.putBoolean("event_time_use", timeUse)
                builder.putInt("create_type", createType)
                builder.putString("event_type_outlook", outlookType)

                // Attachments are passed only when set, leaving the extra absent otherwise.
                if (attachments != null) {
                    builder.putParcelableArrayListExtra2(
                        "extra_attachments",
                        attachments!!
                    )
                }

                builder.putBoolean("from_fo", activity.getFromFo())
            })
        }
    }

    /**
     * Shows the exit interstitial over the loading overlay when ads are enabled and one is ready.
     * Returns true when the ad is going to be shown.
     */
    fun BaseActivity.tryShowExitAd(): Boolean {
        // Without an access provider there is no overlay to show, so no ad is tried and no counter
        // changes.
        val accessProvider = viewHolder ?: return false
        val now = System.currentTimeMillis()
        val canShowAd = MainApplication.getInstance()!!.shouldShowAd()
        // Both the app-wide ad permission and the remote "exit_inter" switch must be on.
        if (!canShowAd || !MediaRemoteConfig.canShowAd("exit_inter")) {
            return false
        }
        val adapter = BannerAdLoader.getAdapter(applicationContext, null, "exit_inter")
        if (adapter != null) {
            // Swallow clicks on the loading overlay
            accessProvider.findView(R.id.load_ad)?.setOnClickListener {}
            accessProvider.setVisibleAt(R.id.load_ad, true)
            // Timeline: the overlay appears at once, the ad is shown after 500 ms, and the overlay
            // is hidden 1000 ms after that.
            accessProvider.postDelayedAt(R.id.load_ad, {
                adapter.show(this, "exit_inter")
                accessProvider.setVisibleDelayedAt(R.id.load_ad, false, 1000L)
            }, 500L)
            // The ad is recorded as shown and the counters below are bumped when the show is
            // scheduled, 500 ms before the adapter actually displays it.
            BaseAdAdapter.reportAdShow("exit_inter", adapter)
            SharedPrefUtils.setExitAdCount(SharedPrefUtils.getExitAdCount() + 1)
            // The per-day counter grows at most once per calendar day. The last-time stamp only
            // moves when a new day starts, so later shows on the same day leave both unchanged.
            if (!SharedPrefUtils.getExitAdLastTime().isSameDay(now)) {
                SharedPrefUtils.setExitAdDayCount(SharedPrefUtils.getExitAdDayCount() + 1)
                SharedPrefUtils.setExitAdLastTime(now)
            }
            setExitAdShown(true)
            return true
        }
        return false
    }
}

package com.ralrazo.aurora.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CalendarsSettingAdapter
import app.eventedit.ItemSpec
import app.recycler.ViewHelperHolder
import app.reminder.EventMessage
import app.theme.CalendarTheme as AppTheme
import app.calendar.model.BaseResult
import app.toast.ToastUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.compose.CalendarManagementScreen
import com.ralrazo.aurora.compose.CalendarManagementUiState
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.google.login.GoogleLoginHelper
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.CalendarGroupDialogs
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.exception.MsalException
import db.SyncCallback
import outlook.auth.OutlookAuthManager
import org.greenrobot.eventbus.EventBus as MessageBus

/**
 * The calendars page: each account with its calendars, then the task lists, each part closed by
 * its create entry, and the feedback line. Tapping a calendar opens its colour dialog and a
 * create entry the new-calendar dialog.
 *
 * The Compose screen (CalendarManagementScreen) is laid over the XML list, as on the account page;
 * its tabs show the calendars (page 0) or the task lists (page 1). The "select_page" extra picks
 * the page it opens on.
 */
class SettingCalendarsActivity : BaseActivity() {

    /** The entries of a holiday calendar's more menu, in menu order. */
    enum class MorePopupItem { POPUP_REMINDER, POPUP_COLOR_OTHER, POPUP_DELETE }

    private val adapter = CalendarsSettingAdapter()

    private val uiState = mutableStateOf(CalendarManagementUiState())
    private val skinEntryState = mutableStateOf<SkinEntry?>(null)

    private val googleLoginHelper by lazy { GoogleLoginHelper(this) }

    /** The page's views; the Google sign-in shows its progress in them. */
    val viewHelper: ViewHelperHolder?
        get() = viewHolder

    override fun isComposePage(): Boolean {
        return true
    }

    override fun onSkinChanged(skinEntry: SkinEntry?, isPageCall: Boolean) {
        super.onSkinChanged(skinEntry, isPageCall)
        skinEntry?.let { skinEntryState.value = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_calendars)
        (viewHolder?.findView(R.id.calendars_rv) as RecyclerView?)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        adapter.setItemClickListener { item, _ -> onItemClick(item) }
        uiState.value = uiState.value.copy(selectedPage = intent.getIntExtra("select_page", 0))
        installComposeContent()
    }

    override fun onResume() {
        super.onResume()
        refreshCalendarList()
    }

    override fun onDestroy() {
        googleLoginHelper.releaseAuthorizationService()
        super.onDestroy()
    }

    fun refreshCalendarList() {
        val items = ArrayList<Any>()
        addGroups(items, EventRepository.getEventGroups())
        items.add(CalendarsSettingAdapter.CREATE_EVENT_KEY)
        addGroups(items, EventRepository.getTaskGroups())
        items.add(CalendarsSettingAdapter.CREATE_TASK_KEY)
        items.add(CalendarsSettingAdapter.FEEDBACK_KEY)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        refreshUiState(uiState.value.selectedPage)
    }

    /** The Compose rows of one page: each account, then its calendars, then the create entry. */
    private fun refreshUiState(page: Int) {
        val rows = ArrayList<Any>()
        addGroups(rows, if (page == 1) EventRepository.getTaskGroups() else EventRepository.getEventGroups())
        // Only calendars have a create dialog here, so the task page has no create entry.
        if (page != 1) {
            rows.add(getString(R.string.calendars_create_title))
        }
        uiState.value = uiState.value.copy(selectedPage = page, rows = rows)
    }

    private fun addGroups(items: ArrayList<Any>, specs: List<ItemSpec>) {
        for (spec in specs) {
            // The placeholder of a source without account carries only its columns value; its row
            // is titled with the source it signs in to.
            if (!spec.isValid) spec.rows = when (spec.columns) {
                2 -> R.string.general_phone
                3 -> R.string.general_outlook
                4 -> R.string.general_icloud
                5 -> R.string.general_google
                6 -> R.string.caldav_account_explain
                7 -> R.string.general_yahoo
                15 -> R.string.tasks_google
                else -> 0
            }
            items.add(spec)
            items.addAll(spec.items)
        }
    }

    private fun installComposeContent() {
        // The Compose screen is added over the inflated XML layout, which stays in place for the
        // views the sign-in and the adapter look up.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        root.addView(ComposeView(this).apply {
            setContent {
                val skinEntry = (skinEntryState.value ?: currentSkinEntry())!!
                AppTheme(skinEntry = skinEntry) {
                    CalendarManagementScreen(
                        state = uiState.value,
                        onBack = { onBackPressedDispatcher.onBackPressed() },
                        onAdd = { onAddClick() },
                        onPageSelected = { refreshUiState(it) },
                        onItemClick = { onComposeItemClick(it) },
                        onGroupMoreClick = { group, _ -> CalendarGroupDialogs.showCalendarColorDialog(this@SettingCalendarsActivity, group) },
                        onLocalAccountChanged = { item, enabled -> onLocalAccountChanged(item, enabled) },
                        onFeedbackClick = { ShareFeedbackUtils.sendFeedback(this@SettingCalendarsActivity, "CalTask") },
                    )
                }
            }
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        findViewById<View>(R.id.calendars_rv).importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    }

    /** A String row of the Compose list is the page's create entry. */
    private fun onComposeItemClick(item: Any?) {
        if (item is String) {
            onAddClick()
        } else {
            onItemClick(item)
        }
    }

    private fun onAddClick() {
        if (uiState.value.selectedPage != 1) {
            onItemClick(CalendarsSettingAdapter.CREATE_EVENT_KEY)
        }
    }

    private fun onItemClick(item: Any?) {
        when (item) {
            is GroupInterface -> CalendarGroupDialogs.showCalendarColorDialog(this, item)
            is ItemSpec -> openAccount(item)
            CalendarsSettingAdapter.CREATE_EVENT_KEY ->
                CalendarGroupDialogs.showGroupEditDialog(0, this, null, { refreshCalendarList() })
        }
    }

    /**
     * An account row of Outlook (columns 3), iCloud (4), CalDAV (6), Yahoo (7) or Google (5
     * calendars, 15 tasks): the placeholder of a source without account signs in to one, an
     * account opens its account page.
     */
    private fun openAccount(spec: ItemSpec) {
        // Outlook rows are listed only in this build type (EventRepository.getEventGroups).
        if (spec.columns == 3 && ShareFeedbackUtils.isUnofficialBuild()) {
            if (spec.isValid) openOutlookAccount(spec.label, false)
            else signInOutlook()
            return
        }
        if (spec.columns == 5 || spec.columns == 15) {
            val type = if (spec.columns == 5) 0 else 1
            if (spec.isValid) openGoogleAccount(spec.label, type, false)
            else googleLoginHelper.startLogin(this, R.id.progress_layout, type)
            return
        }
        val login = when (spec.columns) {
            4 -> ICloudLoginActivity::class.java
            6 -> CaldavLoginActivity::class.java
            7 -> YahooLoginActivity::class.java
            else -> return
        }
        if (!spec.isValid) {
            openActivity(login)
            return
        }
        openActivity(SettingCalendarsActivityAccount::class.java) { builder ->
            builder.putInt("account_type", spec.columns)
            when (spec.columns) {
                4 -> builder.putString("icloud_username", spec.name)
                6 -> {
                    builder.putString("caldav_username", spec.name)
                    builder.putString("caldav_sever_url", (spec.items.firstOrNull() as? CaldavCalendar)?.serverUrl)
                }
                7 -> builder.putString("yahoo_username", spec.label)
            }
        }
    }

    /**
     * Signs in to a Microsoft account, reads its calendars without keeping them and opens its
     * account page to add them.
     */
    private fun signInOutlook() {
        OutlookAuthManager.signIn(this, object : OutlookAuthManager.LoginListener {
            override fun onSuccess(account: IAccount) {
                viewHelper?.setVisibleAt(R.id.progress_layout, true)
                OutlookManager.syncAccount(account, false, object : SyncCallback {
                    override fun onSyncResult(syncResult: BaseResult, name: String) {
                        viewHelper?.setVisibleAt(R.id.progress_layout, false)
                        if (syncResult.isSuccess) {
                            openOutlookAccount(account.id, true)
                        } else {
                            ToastUtils.showResourceToast(this@SettingCalendarsActivity, R.string.calendars_sync_fail)
                        }
                    }
                }, 3)
            }

            override fun onError(exception: MsalException) {
                ToastUtils.showResourceToast(this@SettingCalendarsActivity, R.string.calendars_sync_fail)
            }

            override fun onCancel() {
            }
        })
    }

    private fun openOutlookAccount(accountId: String?, create: Boolean) {
        openActivity(SettingCalendarsActivityAccount::class.java) { builder ->
            builder.putInt("account_type", 3)
            builder.putString("micro_account_id", accountId)
            builder.putBoolean("account_create", create)
        }
    }

    /** The switch of a device account: the same steps as the list's calendar switch. */
    private fun onLocalAccountChanged(item: ItemSpec, enabled: Boolean) {
        DataReportUtils.reportEvent(if (enabled) "setting_calendars_local_turnon" else "setting_calendars_local_turnoff")
        SharedPrefUtils.setCalendarEnabled(item.label!!, enabled)
        MessageBus.getDefault().post(EventMessage(10004))
        EventDataCenter.refreshGroups(item.items)
        AlarmReminderManager.rescheduleReminders()
        refreshCalendarList()
    }

    /** The account page of a Google account; type 0 shows its calendars, 1 its task lists. */
    private fun openGoogleAccount(accountId: String?, type: Int, create: Boolean) {
        openActivity(SettingCalendarsActivityAccount::class.java) { builder ->
            builder.putInt("account_type", 5)
            builder.putString("data_type", if (type == 0) "event" else "task")
            builder.putString("google_account_id", accountId)
            builder.putBoolean("account_create", create)
        }
    }

    /**
     * A Google calendar account finished signing in; its calendars are listed now and its account
     * page opens to import them.
     */
    fun onGoogleCalendarAccountAdded(accountId: String, added: Boolean) {
        refreshCalendarList()
        openGoogleAccount(accountId, 0, added)
    }

    /** A Google task account finished signing in; as for calendars, with its task lists. */
    fun onGoogleTaskAccountAdded(accountId: String, added: Boolean) {
        refreshCalendarList()
        openGoogleAccount(accountId, 1, added)
    }

    /** The sign-in was refused before it started. */
    fun onLoginBlocked(blocked: Boolean, code: Int) {
        ToastUtils.showResourceToast(this, R.string.calendars_sync_fail)
    }
}

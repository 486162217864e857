package com.ralrazo.aurora.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.CalendarsSettingAdapter
import app.calendar.model.BaseResult
import app.theme.CalendarTheme as AppTheme
import com.lorberio.resimpl.skin.data.SkinEntry
import com.lorberio.resimpl.skin.view.SkinToolbar
import com.ralrazo.aurora.account.AbstractAccountPage
import com.ralrazo.aurora.account.AccountPageCaldav
import com.ralrazo.aurora.account.AccountPageICloud
import com.ralrazo.aurora.account.AccountPageMicro
import com.ralrazo.aurora.account.AccountPageYahooCaldav
import com.ralrazo.aurora.account.GoogleCalendarAccountConfig
import com.ralrazo.aurora.account.GoogleTaskAccountConfig
import com.ralrazo.aurora.account.MicrosoftAccountConfig
import com.ralrazo.aurora.compose.CalendarAccountUiState
import com.ralrazo.aurora.compose.CalendarAccountScreen
import com.ralrazo.aurora.utils.AppStateUtils
import db.SyncCallback
import calendar.agenda.calendarplanner.agendaplanner.R

class SettingCalendarsActivityAccount : BaseActivity() {

    private var accountPage: AbstractAccountPage? = null
    private var clickCount = 0

    private val adapter = CalendarsSettingAdapter(true, false)

    private val accountType by lazy { intent.getIntExtra("account_type", 0) }
    private val dataType by lazy { intent.getStringExtra("data_type") }
    private val uiState = mutableStateOf(CalendarAccountUiState())
    private val skinEntryState = mutableStateOf<SkinEntry?>(null)

    private val syncListener by lazy {
        object : SyncCallback {
            override fun onSyncResult(syncResult: BaseResult, name: String) {
                if (syncResult.isSuccess()) {
                    // A successful sync when opened to create an account reports RESULT_OK to the
                    // caller.
                    if (intent.getBooleanExtra("account_create", false)) {
                        setResult(RESULT_OK)
                    }
                    // Adapter and Compose state updates are posted to the UI thread.
                    runOnUiThread {
                        AppStateUtils.notifyDataChanged(
                            this@SettingCalendarsActivityAccount, true, false
                        )
                        refreshAccountList()
                    }
                }
            }

            override fun onSyncStart(name: String) {
            }
        }
    }

    val dataList: List<*>
        get() = adapter.dataList

    override fun isComposePage(): Boolean {
        return true
    }

    override fun onToolbarBackClick(skinToolbar: SkinToolbar?) {
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onSkinChanged(skinEntry: SkinEntry?, isPageCall: Boolean) {
        super.onSkinChanged(skinEntry, isPageCall)
        skinEntry?.let { skinEntryState.value = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_calendars_account)
        // Type 5 needs data_type "event" or "task". Any other value, or an unknown type, leaves no
        // page, and the list shows empty.
        accountPage = when (accountType) {
            3 -> {
                // A Microsoft account being added lists and keeps the calendars its sign-in read.
                if (intent.getBooleanExtra("account_create", false)) {
                    AccountPageMicro(this, syncListener)
                } else {
                    MicrosoftAccountConfig(this, syncListener)
                }
            }

            4 -> {
                AccountPageICloud(this, syncListener)
            }

            5 -> {
                if (dataType == "event") {
                    GoogleCalendarAccountConfig(this, syncListener)
                } else if (dataType == "task") {
                    GoogleTaskAccountConfig(this, syncListener)
                } else {
                    null
                }
            }

            6 -> {
                AccountPageCaldav(this, syncListener)
            }

            7 -> {
                AccountPageYahooCaldav(this, syncListener)
            }

            else -> {
                null
            }
        }

        findViewById<RecyclerView>(R.id.calendars_rv).apply {
            this.layoutManager = LinearLayoutManager(this@SettingCalendarsActivityAccount)
            adapter = this@SettingCalendarsActivityAccount.adapter
        }
        // onShow runs before the first refresh so the page's items and texts are populated.
        accountPage?.onShow()
        refreshAccountList()

        installComposeContent()

        // Consume clicks so they do not reach the views below the progress overlay
        viewHolder?.setClickListenerAt(R.id.progress_layout) {
        }
        viewHolder?.setClickListenerAt(R.id.toolbar_title) {
            // The log opens from the sixth tap on, because the count is checked before it is
            // incremented. This handler and the Compose title handler share clickCount.
            if (clickCount >= 5) {
                accountPage?.showLog(accountType)
            }
            clickCount++
        }
    }

    override fun onResume() {
        super.onResume()
        refreshAccountList()
    }

    private fun refreshAccountList() {
        // With no account page, the adapter gets an empty list.
        val newList = accountPage?.getItems() ?: arrayListOf()
        adapter.items = newList
        adapter.notifyDataSetChanged()

        refreshUiState()
    }

    private fun refreshUiState() {
        val accountTypeVal = when (accountType) {
            5 -> {
                if (dataType == "task") {
                    R.drawable.calendars_ic_googletask
                } else {
                    R.drawable.calendars_ic_google
                }
            }

            3 -> {
                R.drawable.calendars_ic_microsoft
            }

            4 -> {
                R.drawable.calendars_ic_apple
            }

            6 -> {
                R.drawable.calendars_ic_caldav
            }

            7 -> {
                R.drawable.calendars_ic_yahoo
            }

            else -> {
                // Unknown account types pass 0 as the icon resource.
                0
            }
        }
        // The UI state copies text from the XML views, so it only reflects what the account page
        // has written into them.
        val titleValue = findViewById<TextView>(R.id.account_title).text?.toString().orEmpty()
        val descValue = findViewById<TextView>(R.id.account_desc).text?.toString().orEmpty()
        val syncText = findViewById<TextView>(R.id.account_sync).text?.toString().orEmpty()
        // The items are copied with toList, so the Compose state doesn't share the adapter's list.
        // Disconnect is hidden while creating an account.
        setUiState(
            CalendarAccountUiState(
                title = titleValue,
                description = descValue,
                iconResId = accountTypeVal,
                actionText = syncText,
                showMore = !intent.getBooleanExtra("account_create", false),
                rows = adapter.dataList.filterNotNull()
            )
        )
    }

    private fun installComposeContent() {
        setSkinEntry(currentSkinEntry())
        // The Compose screen is added over the inflated XML layout. The XML views stay in place
        // because the account page still drives them and the Compose callbacks click them.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        root.addView(ComposeView(this).apply {
            setContent {
                // Uses the skin from onSkinChanged once set, otherwise the current skin. Throws if
                // both are null.
                val skinEntry = (skinEntryState.value ?: currentSkinEntry())!!
                AppTheme(skinEntry = skinEntry) {
                    CalendarAccountScreen(
                        state = uiState.value,
                        onBack = { onBackPressedDispatcher.onBackPressed() },
                        onSyncClick = { findViewById<View>(R.id.account_sync).performClick() },
                        onMoreClick = { findViewById<View>(R.id.account_more).performClick() },
                        onToolbarTitleClick = { handleToolbarTitleClick() }
                    )
                }
            }
        }, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        // These XML views are covered by the Compose screen, so they are hidden from accessibility
        // to avoid being announced twice.
        listOf(
            R.id.skin_toolbar,
            R.id.micro_layout,
            R.id.calendars_rv,
            R.id.account_sync
        ).forEach { id ->
            findViewById<View>(id).importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }
        // The order matters: the progress overlay goes above the Compose view, and the account
        // container ends up on top of everything.
        findViewById<View>(R.id.progress_layout).bringToFront()
        findViewById<View>(R.id.calendar_account_container).bringToFront()
    }

    // Repeated taps on the title reveal the account log
    private fun handleToolbarTitleClick() {
        if (clickCount >= 5) {
            accountPage?.showLog(accountType)
        }
        clickCount++
    }

    private fun setUiState(state: CalendarAccountUiState) {
        uiState.value = state
    }

    private fun setSkinEntry(skinEntry: SkinEntry?) {
        skinEntryState.value = skinEntry
    }

    override fun handleBackPress() {
        // Back dismisses layers in order: progress overlay, then the account container, then the
        // account page, then the default. A null viewHelper counts as not shown.
        if (viewHolder?.isShownAt(R.id.progress_layout)?.not() != false) {
            if (viewHolder?.isShownAt(R.id.calendar_account_container)?.not() != false) {
                if (accountPage?.onBackPressed()?.not() != false) {
                    super.handleBackPress()
                }
            } else {
                viewHolder?.setVisibleAt(R.id.calendar_account_container, false)
            }
        } else {
            viewHolder?.setVisibleAt(R.id.progress_layout, false)
        }
    }
}

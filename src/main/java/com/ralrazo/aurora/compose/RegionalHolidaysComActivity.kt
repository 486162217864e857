package com.ralrazo.aurora.compose

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.HolidayReportListener
import com.ralrazo.aurora.utils.HolidayReportTracker
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager as ThreadPoolUtils
import com.ralrazo.aurora.viewmodel.RegionalViewModel
import com.ralrazo.aurora.viewmodel.RegionalViewModelFactory
import app.dialog.DialogHelper
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.recycler.ViewHelperHolder
import app.reminder.holidayItem
import app.theme.CalendarTheme as AppTheme
import app.theme.LocalSkinColors as LocalAppColors
import reminder.ReminderTimeUtils
import app.toast.ToastUtils
import app.ui.topbar.CommonTopBar

class RegionalHolidaysComActivity : BaseActivity(), HolidayReportListener {

    private val holidayTracker = HolidayReportTracker()
    private var currentUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            // Scoped to the activity, so every recomposition gets the same view model instance.
            val viewModel: RegionalViewModel = ViewModelProvider(
                this@RegionalHolidaysComActivity,
                RegionalViewModelFactory(this@RegionalHolidaysComActivity)
            )[RegionalViewModel::class.java]
            val keyboard = LocalSoftwareKeyboardController.current
            fun onBack() {
                checkMissingCalendar(viewModel)
            }
            // The system back and the top bar arrow share this handler, so both go through
            // checkMissingCalendar.
            BackHandler(onBack = { onBack() })

            AppTheme(skinEntry) {
                SetSystemNavigationBarColor(isDark = !skinEntry.light)

                Box {
                    Scaffold(
                        topBar = {
                            CommonTopBar(
                                false,
                                R.string.calendars_holiday_regional_add,
                                onNavClick = { onBack() }
                            )
                        },
                        containerColor = LocalAppColors.current.bg
                    ) { padding ->
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(padding)
                        ) {
                            RegionalList(
                                viewModel = viewModel,
                                clickItem = { item ->
                                    if (item.country.equals(ShareFeedbackUtils.getCountryCode(), true)) {
                                        // The top-click event fires only for the user's own
                                        // country when the list is not filtered, and only if the
                                        // next entry exists and is a String.
                                        val index = viewModel.getHolidays().indexOf(item)
                                        if (index != -1 && !viewModel.getHasSearchQuery()) {
                                            val itemCount = viewModel.getHolidays().size
                                            if (index + 1 in 0 until itemCount
                                                && viewModel.getHolidays()[index + 1] is String
                                            ) {
                                                DataReportUtils.reportEvent("setting_calendars_addholiday_top_click")
                                            }
                                        }
                                    }
                                    keyboard?.hide()
                                    if (item.provinces?.isNotEmpty() == true) {
                                        val intent = Intent(this@RegionalHolidaysComActivity, RegionalHolidaysProvinceActivity::class.java)
                                        intent.holidayItem = item
                                        // A successful province pick is passed on as this screen's
                                        // result, and this screen closes too.
                                        startForResult(intent) { result ->
                                            if (result.resultCode == RESULT_OK) {
                                                setResult(RESULT_OK)
                                                finish()
                                            }
                                        }
                                    } else {
                                        if (item.useLocalProvider) {
                                            // 优先复用已下载好的本地组，无需展示 loading
                                            val existingLocalGroup = EventManagerIcs.findGroupByCountry(item.country)
                                            // A group found locally is saved and reported as a
                                            // success without any loading or network use, and the
                                            // screen closes at once.
                                            if (existingLocalGroup != null) {
                                                markAdding(item, null, viewModel.getHasSearchQuery())
                                                EventManagerIcs.saveGroup(existingLocalGroup)
                                                reportFinish(item, null, true)
                                                setResult(RESULT_OK)
                                                finish()
                                            } else {
                                                // 本地源且本地无现成数据时，走掩码 + 延迟流程
                                                loadLocalHolidays(item, viewModel)
                                            }
                                        } else {
                                            // 非本地源：先查本地是否已缓存
                                            val existingGroup = EventManagerIcs.findGroupForItem(item)
                                            if (existingGroup != null) {
                                                // 本地已有：直接保存，无需展示 loading
                                                markAdding(item, null, viewModel.getHasSearchQuery())
                                                EventManagerIcs.saveGroup(existingGroup)
                                                reportFinish(item, null, true)
                                                setResult(RESULT_OK)
                                                finish()
                                            } else {
                                                // 本地无缓存：展示 loading 并通过网络下载
                                                viewModel.openSearch()
                                                downloadIcs(item, viewModel)
                                            }
                                        }
                                    }
                                },
                            )
                        }
                    }
                    // The overlay is a later child of the outer Box, so it draws over the Scaffold
                    // while loading.
                    if (viewModel.getIsSearchActive()) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .fillMaxSize()
                                .background(
                                    Color.Black.copy(alpha = 0.3f)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(50.dp),
                                color = LocalAppColors.current.primary
                            )
                        }
                    }
                }
            }
        }
        // This is reported on every onCreate, including when the activity is recreated.
        DataReportUtils.reportEvent("setting_calendars_addholiday_pageshow")
    }

    private fun checkMissingCalendar(viewModel: RegionalViewModel) {
        // Back while the loading overlay is up only cancels that load: it hides the overlay and
        // invalidates the pending download through currentUrl instead of leaving.
        if (viewModel.getIsSearchActive()) {
            currentUrl = null
            viewModel.closeSearch()
            return
        }

        val keyProgress = viewModel.isSearchExpandedState()
        // The search-expanded flag is set when the dialog opens, so the dialog shows at most once
        // per screen; the next back finishes directly.
        if (!keyProgress && SharedPrefUtils.shouldShowMissingCalendarDialog()) {
            viewModel.setSearchExpanded(true)
            DialogUtils.builder(this@RegionalHolidaysComActivity)
                .setTitle(getString(R.string.confirm_missing_calendar_title))
                .setDesc(getString(R.string.confirm_missing_calendar_desc))
                .setCloseEnabled(false)
                .setCancelableOnTouchOutside(false)
                .setConfirm(R.string.general_report)
                .setCancel(R.string.general_skip)
                .setListener(object : DialogHelper.DialogListener() {
                    override fun onButtonClick(
                        dialog: AppCompatDialog,
                        baseViewHolder: ViewHelperHolder,
                        viewId: Int
                    ) {
                        // Index 0 is the confirm (Report) button. It turns the dialog off for
                        // later visits and sends feedback, but neither dismisses the dialog nor
                        // finishes; Skip does both.
                        if (viewId == 0) {
                            SharedPrefUtils.setShouldShowMissingCalendarDialog(false)
                            ShareFeedbackUtils.sendFeedback(
                                this@RegionalHolidaysComActivity,
                                "addHoliday"
                            )
                        } else {
                            dialog.dismiss()
                            finish()
                        }
                    }
                })
                .create2()
        } else {
            finish()
        }
    }

    private fun downloadIcs(item: GoogleHolidayItem, viewModel: RegionalViewModel) {
        // This runs on every call, retries included, so each retry reports another detail click.
        markAdding(item, null, viewModel.getHasSearchQuery())
        if (!NetworkMonitor.isNetworkAvailable()) {
            viewModel.closeSearch()
            ToastUtils.showResourceToast(
                this@RegionalHolidaysComActivity,
                R.string.network_error_and_check,
            )
            reportFinish(item, null, false, "no network")
        } else {
            // Locale parts are joined with "-", and "en" is used when no tag is available.
            val supportedLocal = ShareFeedbackUtils.getLocaleTag("-") ?: "en"
            val url = item.generalUrl(supportedLocal)
            currentUrl = url
            viewModel.openSearch()
            lifecycleScope.launch {
                withContext(ThreadPoolUtils.resourceIoPool.asCoroutineDispatcher()) {
                    EventManagerIcs.downloadIcs(item.downloadId, url, 0, 2)
                }.also {
                    // Back while loading clears currentUrl, and a retry replaces it, so a finished
                    // download is handled only if it is still the latest request; otherwise its
                    // result is dropped without a toast, dialog or report.
                    if (currentUrl == url) {
                        viewModel.closeSearch()
                        if (it.isSuccess) {
                            val data = it.getOrNull()
                            if (data != null) {
                                // A result counts as success only with a group and at least one
                                // event; anything else is reported as "code: message".
                                if (data.group != null && !data.events.isNullOrEmpty()) {
                                    reportFinish(item, null, true)
                                    item.showDone = true
                                    // 设置all-day reminder
                                    data.group!!.allDayReminder =
                                        EventReminders(arrayListOf(ReminderTimeUtils.getReminderTime(15 * 56)))
                                    ToastUtils.showResourceToast(
                                        this@RegionalHolidaysComActivity,
                                        R.string.holiday_add_regional_success
                                    )
                                    // Unlike the cached-group paths, this path neither sets a
                                    // result nor finishes here.
                                    HolidayReminderHelper.showReminderDialog(this@RegionalHolidaysComActivity, data)
                                } else {
                                    val error = "${data.code}: ${data.message}"
                                    showFailureDialog(item, error, viewModel)
                                    reportFinish(item, null, false, error)
                                }
                            } else {
                                showFailureDialog(item, "", viewModel)
                                reportFinish(item, null, false, "unknown error")
                            }
                        } else {
                            // The failure holds an exception, so this is its toString, which
                            // includes the class name; showFailureDialog matches
                            // "SocketTimeoutException" against that text.
                            val error = "" + it.exceptionOrNull()
                            showFailureDialog(item, error, viewModel)
                            reportFinish(item, null, false, error)
                        }
                    }
                }
            }
        }
    }

    private fun loadLocalHolidays(item: GoogleHolidayItem, viewModel: RegionalViewModel) {
        markAdding(item, null, viewModel.getHasSearchQuery())
        viewModel.openSearch()
        lifecycleScope.launch {
            val group = withContext(ThreadPoolUtils.resourceIoPool.asCoroutineDispatcher()) {
                EventManagerIcs.findLocalGroup(item.country, item.title)
            }
            // The overlay stays up for the lookup time plus 500 ms before the result is shown.
            delay(500)
            viewModel.closeSearch()
            if (group != null) {
                reportFinish(item, null, true)
                item.showDone = true
                // 设置all-day reminder
                group.group?.allDayReminder =
                    EventReminders(arrayListOf(ReminderTimeUtils.getReminderTime(15 * 56)))
                ToastUtils.showResourceToast(
                    this@RegionalHolidaysComActivity,
                    R.string.holiday_add_regional_success
                )
                HolidayReminderHelper.showReminderDialog(this@RegionalHolidaysComActivity, group)
            } else {
                var error = "Local provider returned null"
                reportFinish(item, null, false, error)
                ToastUtils.showResourceToast(
                    this@RegionalHolidaysComActivity,
                    R.string.holiday_add_regional_fail
                )
            }
        }
    }

    private fun showFailureDialog(
        item: GoogleHolidayItem,
        reason: String?,
        viewModel: RegionalViewModel
    ) {
        val hasMsg = !reason.isNullOrBlank()
        // A timeout gets a network-error title and a plain Cancel. Any other non-blank reason
        // turns Cancel into Report, and blank reasons fall back to Cancel.
        val exception = hasMsg && reason?.contains("SocketTimeoutException", ignoreCase = true) == true
        DialogUtils.builder(this@RegionalHolidaysComActivity)
            .setTitle(if (exception) R.string.network_error_and_check else R.string.calendar_import_fail)
            .setCancel(if (hasMsg && !exception) R.string.general_report else R.string.general_cancel)
            .setConfirm(R.string.general_retry)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    index: Int
                ) {
                    // Index 0 is Retry. It reruns the whole download, including markAdding and the
                    // no-network check.
                    if (index == 0) {
                        downloadIcs(item, viewModel)
                    } else {
                        // This mirrors the cancel label, so email is sent only when that button
                        // was shown as Report.
                        if (!exception && !reason.isNullOrBlank()) {
                            ShareFeedbackUtils.sendFeedbackEmail(
                                this@RegionalHolidaysComActivity,
                                "addHoliday",
                                reason
                            )
                        }
                    }
                }
            })
            .create2()
    }

    fun markAdding(
        item: GoogleHolidayItem,
        province: HolidayProvince?,
        hasSearch: Boolean,
    ) {
        holidayTracker.reportHolidayDetailClick(item, province, hasSearch)
    }

    override fun reportFinish(
        item: GoogleHolidayItem,
        province: HolidayProvince?,
        success: Boolean,
        failReason: String
    ) {
        holidayTracker.reportFinish(item, province, success, failReason)
    }

    override fun reportFinishReligious(
        item: GoogleHolidayItem,
        success: Boolean,
        failReason: String
    ) {
        holidayTracker.reportFinishReligious(item, success, failReason)
    }
}

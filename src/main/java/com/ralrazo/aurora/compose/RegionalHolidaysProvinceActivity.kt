package com.ralrazo.aurora.compose

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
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
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.viewmodel.RegionalViewModel
import com.ralrazo.aurora.viewmodel.RegionalViewModelFactory
import app.dialog.DialogHelper
import app.reminder.holidayItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.recycler.ViewHelperHolder
import reminder.ReminderTimeUtils
import app.theme.CalendarTheme
import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.contentTextStyle
import app.toast.ToastUtils
import java.util.Locale

/**
 * Screen for choosing a province of one holiday calendar. Analytics calls are delegated to a
 * HolidayReportTracker owned by this activity.
 */
class RegionalHolidaysProvinceActivity : BaseActivity(), HolidayReportListener {
    private val reportTracker = HolidayReportTracker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity cannot work without a holiday item in the intent, so it closes immediately
        // when none is present.
        val holiday = intent?.holidayItem
        if (holiday != null) {
            enableEdgeToEdge()
            WindowCompat.setDecorFitsSystemWindows(window, false)
            setContent {
                val viewModel = ViewModelProvider(
                    this@RegionalHolidaysProvinceActivity,
                    RegionalViewModelFactory(this@RegionalHolidaysProvinceActivity)
                )[RegionalViewModel::class.java]

                // If a group for this holiday already exists, it is re-enabled and the screen
                // returns RESULT_OK without downloading. Only a missing group triggers a download
                // of the clicked item.
                val listener = remember(holiday, this@RegionalHolidaysProvinceActivity, viewModel) {
                    { item: GoogleHolidayItem ->
                        val ics = EventManagerIcs.findHolidayGroup(holiday)
                        if (ics != null) {
                            reportDetailClick(holiday, null, viewModel.getHasSearchQuery())
                            EventManagerIcs.enableGroup(ics)
                            reportFinish(holiday, null, true)
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            reportDetailClick(item, null, viewModel.getHasSearchQuery())
                            downloadIcs(item, viewModel)
                        }
                    }
                }

                CalendarTheme(skinEntry) {
                    HolidayProvincesView(holiday, viewModel, listener)
                }
            }
        } else {
            finish()
        }
    }

    @Composable
    private fun HolidayProvincesView(
        item: GoogleHolidayItem,
        viewModel: RegionalViewModel = viewModel(factory = RegionalViewModelFactory(LocalContext.current)),
        onItemClick: (GoogleHolidayItem) -> Unit,
    ) {
        val provinces = item.provinces
        // With no provinces nothing is rendered, and the search bar is not shown either.
        if (provinces.isNullOrEmpty()) return

        // The list is typed Any so that header strings can sit between the items. Provinces are
        // ordered by name.
        val sortedList = provinces.sortedBy { it.name }.toMutableList<Any>()
        // Without a query the list gets section headers, otherwise it is filtered by the query
        val displayList: List<Any> = if (viewModel.getSearchText().isEmpty()) {
            // Unfiltered layout: header, the country-wide item, header, then the sorted provinces.
            sortedList.add(0, stringResource(R.string.country_wide))
            sortedList.add(1, item)
            sortedList.add(2, stringResource(R.string.by_region))
            sortedList
        } else {
            // While searching, the country-wide item goes to the end and is filtered with the
            // provinces. Provinces match on name or code; the item matches on its title, its
            // localized title or any tag.
            sortedList.add(item)
            sortedList.filter { data ->
                (data is HolidayProvince &&
                    (data.name.contains(viewModel.getSearchText(), true) ||
                        data.code.contains(viewModel.getSearchText(), true))) ||
                    (data is GoogleHolidayItem &&
                        (data.title.contains(viewModel.getSearchText(), true) ||
                            stringResource(data.titleResId).lowercase(Locale.ROOT)
                                .contains(viewModel.getSearchText()) ||
                            data.tags?.any { tag ->
                                tag.lowercase(Locale.ROOT).contains(viewModel.getSearchText())
                            } == true))
            }
        }

        val textColor = LocalAppColors.current.textContentPrimary
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(LocalAppColors.current.editBg, RoundedCornerShape(30.dp))
            ) {
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.svg_drawer_icon_search),
                        contentDescription = null,
                        tint = textColor.copy(alpha = 0.3f)
                    )
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The hint is layered under the field and shown only while the query is
                        // blank.
                        if (viewModel.getSearchText().isBlank()) {
                            Text(
                                text = stringResource(R.string.calendars_holiday_hint),
                                style = contentTextStyle.copy(color = textColor.copy(alpha = 0.3f)),
                            )
                        }
                        BasicTextField(
                            value = viewModel.getSearchText(),
                            onValueChange = { viewModel.setSearchText(it) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight()
                                .onFocusChanged {
                                    // This fires on both focus gain and focus loss, so one search
                                    // can report the event more than once.
                                    DataReportUtils.reportEvent("setting_calendars_addholiday_search")
                                },
                            textStyle = contentTextStyle.copy(color = textColor.copy(alpha = 0.87f)),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            maxLines = 1,
                            cursorBrush = SolidColor(LocalAppColors.current.textContentPrimary),
                            decorationBox = { innerTextField -> innerTextField() }
                        )
                    }
                }
            }

            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // isLast is true only for the final row, so every province except the last gets a
                // divider.
                itemsIndexed(displayList) { index, data ->
                    when (data) {
                        is String -> Text(text = data, style = contentTextStyle)
                        is GoogleHolidayItem -> Text(
                            text = stringResource(data.titleResId),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp)
                                .clickable { onItemClick(data) },
                            style = contentTextStyle,
                        )
                        is HolidayProvince -> ProvinceItem(index == displayList.size - 1, data) {
                            // A province click builds its calendar locally and does not go through
                            // onItemClick.
                            generateProvinceIcs(data, item)
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun ProvinceItem(
        isLast: Boolean,
        province: HolidayProvince,
        onClick: () -> Unit,
    ) {
        val textColor = LocalAppColors.current.textContentPrimary
        Column(
            modifier = Modifier.wrapContentHeight()
        ) {
            Row(
                modifier = Modifier
                    .height(48.dp)
                    .fillMaxWidth()
                    .clickable { onClick() },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(province.nameResId),
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Start,
                    style = contentTextStyle.copy(color = textColor.copy(alpha = 0.87f)),
                )
                if (province.showDone) {
                    Image(
                        painter = painterResource(R.drawable.setting_ic_timezone_select),
                        contentDescription = null,
                    )
                }
            }
            if (!isLast) {
                val dividerColor = textColor.copy(alpha = 0.05f)
                Divider(
                    modifier = Modifier
                        .fillMaxWidth(),
                    thickness = 1.dp,
                    color = dividerColor,
                )
            }
        }
    }

    private fun generateProvinceIcs(
        province: HolidayProvince,
        googleHolidayItem: GoogleHolidayItem,
    ) {
        lifecycleScope.launch {
            // Generation runs on IO. A thrown exception and a null result both count as a failed
            // add.
            val result = withContext(Dispatchers.IO) {
                generateProvinceIcsResult(
                    province, this@RegionalHolidaysProvinceActivity
                )
            }.getOrNull()
            if (result == null) {
                reportFinish(googleHolidayItem, province, false)
            }
            result?.let {
                reportFinish(googleHolidayItem, province, true)
                HolidayReminderHelper.showReminderDialog(this@RegionalHolidaysProvinceActivity, result)
            }
        }
    }

    fun reportDetailClick(item: GoogleHolidayItem, province: HolidayProvince?, hasSearch: Boolean) {
        reportTracker.reportHolidayDetailClick(item, province, hasSearch)
    }

    override fun reportFinish(item: GoogleHolidayItem, province: HolidayProvince?, added: Boolean, failReason: String) {
        reportTracker.reportFinish(item, province, added, failReason)
    }

    override fun reportFinishReligious(item: GoogleHolidayItem, added: Boolean, failReason: String) {
        reportTracker.reportFinishReligious(item, added, failReason)
    }

    // -------------------- download / dialogs --------------------
    private var generalUrl: String? = null

    private fun downloadIcs(item: GoogleHolidayItem, viewModel: RegionalViewModel) {
        // When offline, the attempt ends with a toast and a "no network" report, and no retry
        // dialog is shown.
        if (!NetworkMonitor.isNetworkAvailable()) {
            viewModel.closeSearch()
            ToastUtils.showResourceToast(this, R.string.network_error_and_check)
            reportFinish(item, null, false, "no network")
            return
        }
        // The locale tag uses "-" as separator and falls back to "en" when none is available.
        val locale = ShareFeedbackUtils.getLocaleTag("-") ?: "en"
        val url = item.generalUrl(locale)
        // Remembers the newest request URL. A download that finishes after a newer one started
        // compares against this and is dropped.
        generalUrl = url
        // Search mode is opened before the download starts. Every path that passes the staleness
        // check closes it again; a dropped result leaves that to the newer request.
        viewModel.openSearch()
        lifecycleScope.launch {
            // The download runs on the shared thread-pool executor, and runCatching turns any
            // exception into a failed Result.
            val result = withContext(ThreadPoolManager.getExecutor().asCoroutineDispatcher()) {
                downloadIcsResult(item, url)
            }

            // Only the latest request is handled
            if (generalUrl != url) return@launch

            viewModel.closeSearch()
            if (result.isSuccess) {
                val icsResult = result.getOrNull()
                if (icsResult != null) {
                    val header = icsResult.group
                    // Success needs both a group and at least one event. A group with no events
                    // goes to the error branch with the loader's error code and message.
                    if (header != null && icsResult.events != null && icsResult.events!!.isNotEmpty()) {
                        reportFinish(item, null, true)
                        item.showDone = true

                        // A new group gets one all-day reminder, set before the reminder dialog is
                        // shown.
                        header.allDayReminder =
                            EventReminders(
                                arrayListOf(ReminderTimeUtils.reminderMillis(840))
                        )
                        ToastUtils.showResourceToast(this@RegionalHolidaysProvinceActivity, R.string.holiday_add_regional_success)
                        HolidayReminderHelper.showReminderDialog(this@RegionalHolidaysProvinceActivity, icsResult)
                    } else {
                        val reason = "${icsResult.code}: ${icsResult.message}"
                        showFailDialog(item, reason, viewModel)
                        reportFinish(item, null, false, reason)
                    }
                } else {
                    val reason = "unknown error"
                    // An empty reason is passed so the dialog offers Cancel rather than Report.
                    // The analytics event still gets "unknown error".
                    showFailDialog(item, "", viewModel)
                    reportFinish(item, null, false, reason)
                }
            } else {
                // Interpolating the Throwable uses its toString, which includes the class name, so
                // showFailDialog can detect SocketTimeoutException in this text.
                val reason = "${result.exceptionOrNull()}"
                showFailDialog(item, reason, viewModel)
                reportFinish(item, null, false, reason)
            }
        }
    }

    private fun showFailDialog(
        item: GoogleHolidayItem,
        reason: String?,
        viewModel: RegionalViewModel,
    ) {
        // -1 failed, 1 network timeout failure
        val type = if (reason?.isNotBlank() == true &&
            reason.contains("SocketTimeoutException", ignoreCase = true)
        ) 1 else -1
        DialogUtils.builder(this)
            .setTitle(if (type == 1) R.string.network_error_and_check else R.string.calendar_import_fail)
            .setCancel(if (type == -1 && reason?.isNotBlank() == true) R.string.general_report else R.string.general_cancel)
            .setConfirm(R.string.general_retry)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    value: Int,
                ) {
                    // Button value 0 is Retry. It calls downloadIcs again, which re-checks the
                    // network and replaces the tracked URL.
                    if (value == 0) {
                        downloadIcs(item, viewModel)
                    } else {
                        // The other button sends a feedback email with the failure text only when
                        // it was labeled Report. Otherwise it just cancels.
                        if (type == -1 && reason?.isNotBlank() == true) {
                            ShareFeedbackUtils.sendFeedbackEmail(
                                this@RegionalHolidaysProvinceActivity,
                                "addHoliday",
                                reason
                            )
                        }
                    }
                }
            })
            .show()
    }
}

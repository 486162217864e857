package com.ralrazo.aurora.activity

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import calendar.agenda.calendarplanner.agendaplanner.R
import caldav.SkinManager
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.HolidayReportListener
import com.ralrazo.aurora.utils.HolidayReportTracker
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.ThreadPoolManager as ThreadPoolUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.dialog.DialogHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.recycler.ViewHelperHolder
import reminder.ReminderTimeUtils
import app.theme.CalendarTheme as AppTheme
import app.theme.LocalSkinColors as LocalAppColors
import app.toast.ToastUtils
import app.ui.topbar.CommonTopBar

class SettingCalendarsActivityHolidaysReligious : BaseActivity(), HolidayReportListener {
    private val importHelper = HolidayReportTracker()
    private var holidayItems by mutableStateOf<List<GoogleHolidayItem>>(emptyList())
    private var shownSkinEntry by mutableStateOf<SkinEntry?>(null)
    private var downloading by mutableStateOf(false)
    private var downloadJob: Job? = null
    private var currentUrl: String? = null
    val shouldUseSkinTheme: Boolean
        get() = true

    override fun onSkinChanged(skinEntry: SkinEntry?, isSkinChanged: Boolean) {
        super.onSkinChanged(skinEntry, isSkinChanged)
        // A null skin keeps the previous entry.
        skinEntry?.let { this.shownSkinEntry = it }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The active skin is re-read after a configuration change, passed as not a skin change.
        onSkinChanged(SkinManager.getSkin().getCurrentSkinOrDefault(), false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shownSkinEntry = currentSkinEntry()
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            // Falls back to the current skin until skinEntry has a value.
            val skin = (shownSkinEntry ?: currentSkinEntry())!!
            AppTheme(skin) {
                // Keying on skinId re-runs the navigation bar colour setup when the skin changes.
                key(skin.skinId) {
                    SetSystemNavigationBarColor(!skin.light)
                }
                val appColors = LocalAppColors.current
                Box(
                    Modifier.fillMaxSize()
                ) {
                    // The top bar is padded only when the smallest screen width is under 600 dp.
                    Scaffold(
                        topBar = {
                            val isPhone = resources.configuration.smallestScreenWidthDp < 600
                            CommonTopBar(
                                titleRes = R.string.calendars_holiday_religious_add,
                                onNavClick = { onBackPressedDispatcher.onBackPressed() },
                                compact = isPhone
                            )
                        },
                        containerColor = appColors.bg
                    ) { innerPadding ->
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .widthIn(max = 640.dp)
                                .padding(innerPadding),
                            contentPadding = PaddingValues(top = 12.dp, bottom = 24.dp)
                        ) {
                            // Items are keyed by id, so ids in the JSON must be unique; LazyColumn
                            // rejects duplicate keys.
                            items(
                                holidayItems,
                                key = { it.id },
                            ) { bean ->
                                ReligiousHolidayItemDirect(
                                    item = bean,
                                    onItemClick = {
                                        onItemClick(bean)
                                    }
                                )
                            }
                        }
                    }
                    // The dimmed overlay is drawn after the Scaffold, so it sits over the list.
                    if (downloading) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.Black.copy(alpha = 0.3f)),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(50.dp),
                                color = appColors.primary,
                            )
                        }
                    }
                }
            }
        }
        // The list starts empty and fills in once loadData finishes.
        loadData()
    }

    override fun onDestroy() {
        // currentUrl is cleared before cancelling, so the URL check in downloadIcs also rejects a
        // late result.
        currentUrl = null
        downloadJob?.cancel()
        downloadJob = null
        super.onDestroy()
    }

    /**
     * While the overlay is up, back cancels the running load and hides the overlay instead of
     * leaving the screen.
     */
    override fun handleBackPress() {
        if (downloading) {
            currentUrl = null
            downloadJob?.cancel()
            downloadJob = null
            downloading = false
        } else super.handleBackPress()
    }

    private fun loadData() {
        lifecycleScope.launch {
            val list = withContext(ThreadPoolUtils.resourceIoPool.asCoroutineDispatcher()) {
                val json = IoUtils.readString("holidays_religious.json", false)
                val listType = object : TypeToken<ArrayList<GoogleHolidayItem>>() {}.type
                // The list is sorted in place, using the items' own ordering.
                Gson().fromJson<ArrayList<GoogleHolidayItem>>(json, listType).apply { sort() }
            }
            // Stops if the screen was destroyed while the JSON was parsed.
            if (!isActive) return@launch
            val set = withContext(ThreadPoolUtils.resourceIoPool.asCoroutineDispatcher()) {
                EventManagerIcs.getIcsGroups(false).filter { !it.delete }.mapTo(HashSet()) { it.downloadId }
            }
            // Each item's status is computed against the downloadIds of ICS groups not marked
            // deleted.
            list.forEach { it.initStatus(this@SettingCalendarsActivityHolidaysReligious, set) }
            holidayItems = list
        }
    }

    private fun onItemClick(item: GoogleHolidayItem) {
        // Clicks are ignored while a load is running, so only one job writes downloadJob at a
        // time.
        if (downloading) return
        if (item.useLocalProvider) {
            loadLocalReligiousHolidays(item)
            return
        }
        // A group already known for this item is restored instead of downloaded again, and the
        // screen closes at once.
        val bean = EventManagerIcs.findIcsGroup(item)
        if (bean != null) {
            trackItem(item)
            EventManagerIcs.restoreIcsGroup(bean)
            reportFinishReligious(item, true)
            setResult(RESULT_OK)
            finish()
        } else downloadIcs(item)
    }

    private fun loadLocalReligiousHolidays(item: GoogleHolidayItem) {
        trackItem(item)
        downloading = true
        // Any earlier job is cancelled before the new one is stored in downloadJob.
        downloadJob?.cancel()
        downloadJob = lifecycleScope.launch {
            val result = withContext(ThreadPoolUtils.resourceIoPool.asCoroutineDispatcher()) {
                // A non-zero titleResId wins over item.title. If neither gives a title, title!!
                // throws inside the job.
                val title = if (item.titleResId != 0) getString(item.titleResId) else item.title
                EventManagerIcs.loadLocalHolidays(item.id, title!!)
            }
            if (!isActive) return@launch
            // The overlay stays up another 500 ms after loading finishes, and cancellation during
            // that wait ends the job.
            delay(500)
            if (!isActive) return@launch
            downloading = false
            downloadJob = null
            if (result != null) {
                reportFinishReligious(item, true)
                item.showDone = true
                // The reminder is set before saveIcsGroup so it is stored with the group. 14 * 60
                // = 840 is the value passed to toReminderTime, the same as in downloadIcs.
                result.group?.allDayReminder = EventReminders(arrayListOf(ReminderTimeUtils.toReminderTime(14 * 60).toLong()))
                EventManagerIcs.saveIcsGroup(result.group!!, result.events!!)
                // Recompute show done
                holidayItems = holidayItems.toList()
                ToastUtils.showResourceToast(this@SettingCalendarsActivityHolidaysReligious, R.string.holiday_add_religious_success)
                setResult(RESULT_OK)
                finish()
            } else {
                // On a null result, the overlay is already hidden and the screen stays open, with
                // no dialog.
                reportFinishReligious(item, false, "${item.id} provider returned null")
            }
        }
    }

    private fun downloadIcs(item: GoogleHolidayItem) {
        trackItem(item)
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtils.showResourceToast(this, R.string.network_error_and_check_new)
            reportFinishReligious(item, false, "no network")
            return
        }
        // The locale tag is joined with "-", and "en" is used when no tag is available.
        val url = item.generalUrl(ShareFeedbackUtils.getLocaleTag("-") ?: "en")
        this.currentUrl = url
        downloading = true
        downloadJob?.cancel()
        downloadJob = lifecycleScope.launch {
            val result = withContext(ThreadPoolUtils.resourceIoPool.asCoroutineDispatcher()) {
                EventManagerIcs.downloadIcs(item.downloadId, url, 0, 3)
            }
            // The result is dropped unless this job's URL is still current. Back press and
            // onDestroy clear currentUrl, so a download that finishes after either is not saved.
            if (!isActive || currentUrl != url) return@launch
            downloading = false
            downloadJob = null
            if (result.isSuccess) {
                val holidayIcsResult = result.getOrNull()
                val group = holidayIcsResult?.group
                val events = holidayIcsResult?.events
                // A success with no group or no events counts as a failure. The error text is then
                // "code: message", or "null: null" when there is no result object.
                if (holidayIcsResult == null || group == null || events == null || events.isEmpty()) {
                    val error = "${holidayIcsResult?.code}: ${holidayIcsResult?.message}"
                    showDownloadError(item, error)
                    reportFinishReligious(item, false, error)
                } else {
                    reportFinishReligious(item, true)
                    item.showDone = true
                    group.allDayReminder = EventReminders(arrayListOf(ReminderTimeUtils.toReminderTime(14 * 60).toLong()))
                    EventManagerIcs.saveIcsGroup(group, events)
                    // Recompute show done
                    holidayItems = holidayItems.toList()
                    ToastUtils.showResourceToast(this@SettingCalendarsActivityHolidaysReligious, R.string.holiday_add_religious_success)
                    setResult(RESULT_OK)
                    finish()
                }
            } else {
                // For a failure, exceptionOrNull() is non-null, and its toString() starts with the
                // exception class name. showDownloadError relies on that name to spot a timeout.
                showDownloadError(item, result.exceptionOrNull().toString())
                reportFinishReligious(item, false, result.exceptionOrNull().toString())
            }
        }
    }

    private fun showDownloadError(item: GoogleHolidayItem, result: String?) {
        val timeOutResult = 1
        val errorResult = -1
        // A timeout is any text containing "SocketTimeoutException", ignoring case. Blank or null
        // text always counts as a general error.
        val status = if (result?.isNotBlank() == true && result.contains("SocketTimeoutException", true)) timeOutResult else errorResult
        DialogUtils.builder(this)
            .setTitleColor(if (status == timeOutResult) R.string.network_error_and_check else R.string.calendar_import_fail)
            .setCancelColor(if (status == errorResult && result != null && result.isNotBlank()) R.string.general_report else R.string.general_cancel)
            .setConfirmColor(R.string.general_retry)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
                    // which == 0 starts the download again. Any other button sends a feedback
                    // email, but only for a non-timeout error with non-blank text; otherwise it
                    // does nothing.
                    if (which == 0) downloadIcs(item)
                    else if (status == errorResult && result != null && result.isNotBlank()) {
                        ShareFeedbackUtils.sendFeedbackEmail(this@SettingCalendarsActivityHolidaysReligious, "addHolidayR", result)
                    }
                }
            }).create2()
    }

    fun trackItem(item: GoogleHolidayItem) = importHelper.reportHolidayClick(item)

    override fun reportFinishReligious(item: GoogleHolidayItem, isSuccess: Boolean, failReason: String) =
        importHelper.reportFinishReligious(item, isSuccess, failReason)

    override fun reportFinish(item: GoogleHolidayItem, province: HolidayProvince?, isSuccess: Boolean, failReason: String) =
        importHelper.reportFinish(item, province, isSuccess, failReason)
}

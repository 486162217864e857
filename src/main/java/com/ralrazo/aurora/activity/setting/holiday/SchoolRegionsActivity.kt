package com.ralrazo.aurora.activity.setting.holiday

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.theme.CalendarTheme as AppTheme
import app.theme.LocalSkinColors as LocalAppColors
import app.toast.ToastUtils
import app.ui.topbar.CommonTopBar
import caldav.SkinManager
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.compose.HolidayReminderHelper
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince
import com.ralrazo.aurora.utils.HolidayReportListener
import com.ralrazo.aurora.utils.HolidayReportTracker
import com.ralrazo.aurora.utils.ThreadPoolManager as ThreadPoolUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import reminder.ReminderTimeUtils

/**
 * Lists the provinces of one school-holiday calendar, sorted by name. Picking one enables or loads
 * that province's holidays.
 */
class SchoolRegionsActivity : BaseActivity(), HolidayReportListener {

    override fun isComposePage(): Boolean = true

    private var holidayItem: GoogleHolidayItem? = null
    /**
     * Drives the dimmed progress overlay and how back presses are handled.
     */
    private var loading by mutableStateOf(false)
    private var loadJob: Job? = null
    private var provinces by mutableStateOf<List<HolidayProvince>>(emptyList())
    private var shownSkinEntry: SkinEntry? by mutableStateOf(null)
    private val reportTracker = HolidayReportTracker()

    override fun changeSkin(skinEntry: SkinEntry?, fromOnStart: Boolean) {
        super.changeSkin(skinEntry, fromOnStart)
        // A null entry is ignored, so the last skin stays in effect.
        skinEntry?.let {
            this.shownSkinEntry = it
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-reads the current skin so the theme follows configuration changes such as a switch to
        // dark mode.
        changeSkin(SkinManager.getSkin().getCurrentSkinOrDefault(), false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 added the typed getParcelableExtra; older releases only have the deprecated
        // untyped one.
        holidayItem = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("holiday_item")
        } else {
            intent.getParcelableExtra("holiday_item", GoogleHolidayItem::class.java)
        }
        // A local copy lets the composable lambdas below use the item as non-null.
        val holidayItem = holidayItem
        // Without a holiday item there is nothing to list, so the page closes before any content
        // is set.
        if (holidayItem == null) {
            finish()
            return
        }
        shownSkinEntry = getSkinEntry()
        // 获取省份列表并排序
        provinces = holidayItem.provinces.orEmpty().sortedWith(ProvinceNameComparator())

        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val entry = (shownSkinEntry ?: getSkinEntry())!!
            AppTheme(entry) {
                key(entry.skinId) {
                    SetSystemNavigationBarColor(!entry.light)
                }
                Box(Modifier.fillMaxSize()) {
                    val colors = LocalAppColors.current
                    Scaffold(
                        topBar = {
                            val compactMode = resources.configuration.smallestScreenWidthDp < 600
                            CommonTopBar(
                                titleRes = holidayItem.titleResId,
                                onNavClick = { onBackPressedDispatcher.onBackPressed() },
                                title = holidayItem.title,
                                compact = compactMode
                            )
                        },
                        containerColor = colors.bg
                    ) { innerPadding ->
                        Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.TopCenter) {
                            LazyColumn(
                                Modifier.widthIn(max = 640.dp)
                                    .fillMaxSize(),
                                contentPadding = PaddingValues(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 24.dp)
                            ) {
                                items(
                                    provinces,
                                    key = { it.code }
                                ) {
                                    drawProvinceItem(it) { loadSchoolHolidaysForProvince(it) }
                                }
                            }
                        }
                    }
                    if (loading) {
                        Box(
                            Modifier.fillMaxSize()
                                .background(Color.Black.copy(alpha = 0.3f)),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(50.dp),
                                color = colors.primary
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * While loading, back cancels the load and hides the overlay instead of leaving the page; a
     * second back then leaves.
     */
    override fun handleBackPress() {
        if (loading) {
            loadJob?.cancel()
            loadJob = null
            loading = false
            return
        }
        super.handleBackPress()
    }

    /** One province row: its name, a check mark once its holidays were added, and a divider. */
    @Composable
    private fun drawProvinceItem(province: HolidayProvince, onClick: () -> Unit) {
        val colors = LocalAppColors.current
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(47.dp)
                    .clickable { onClick() }
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = province.getNameString(this@SchoolRegionsActivity),
                    modifier = Modifier.weight(1f),
                    color = colors.text.copy(alpha = 0.87f),
                    maxLines = 1
                )
                if (province.showDone) {
                    Image(
                        painter = painterResource(R.drawable.setting_ic_timezone_select),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(colors.primary)
                    )
                }
            }
            HorizontalDivider(modifier = Modifier.padding(start = 16.dp), color = colors.text.copy(alpha = 0.05f))
        }
    }

    override fun onDestroy() {
        loadJob?.cancel()
        loadJob = null
        super.onDestroy()
    }

    /**
     * Adds the school holidays for one province, reporting the click and the outcome through the
     * tracker. On success it sets RESULT_OK, and the page closes only when the group already
     * existed.
     */
    private fun loadSchoolHolidaysForProvince(province: HolidayProvince) {
        val holidayItem = holidayItem ?: return
        // Ignores taps while a load is running, so repeated taps never start two loads at once.
        if (loading) return
        if (holidayItem.id == "french_school") {
            DataReportUtils.reportEvent("setting_calendars_addholidays_fr_zone")
        } else if (holidayItem.id == "german_school") {
            DataReportUtils.reportEvent("setting_calendars_addholidays_de_state")
        }
        val localGroup = EventManagerIcs.getProvinceGroup(province)
        // A province whose group already exists locally is re-enabled and the page closes right
        // away, with no background load or overlay.
        if (localGroup != null) {
            reportDetailClick(holidayItem, province, false)
            EventManagerIcs.enableGroup(localGroup)
            reportFinish(holidayItem, province, true)
            setResult(Activity.RESULT_OK)
            finish()
            return
        }

        reportDetailClick(holidayItem, province, false)
        loading = true
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            val result = withContext(ThreadPoolUtils.resourceIoPool.asCoroutineDispatcher()) {
                EventManagerIcs.loadSchoolHolidays(
                    province.code,
                    province.getNameString(this@SchoolRegionsActivity)
                )
            }
            // Cancelling loadJob from back or onDestroy must stop here, so no toast, result or
            // list change follows an abandoned load.
            if (!isActive) return@launch
            // Keeps the progress overlay up for a further 500 ms after the load returns, then
            // checks for cancellation again before touching the UI.
            delay(500)
            if (!isActive) return@launch
            // loading and loadJob are reset only on the uncancelled path; handleBackPressed resets
            // them when it cancels.
            loading = false
            loadJob = null
            if (result != null) {
                reportFinish(holidayItem, province, true)
                DataReportUtils.reportEvent("setting_calendars_addholidays_success")
                if (holidayItem.id == "french_school") {
                    DataReportUtils.reportEvent("setting_calendars_addholidays_suc_fr")
                } else if (holidayItem.id == "german_school") {
                    DataReportUtils.reportEvent("setting_calendars_addholidays_suc_de")
                }
                province.showDone = true
                // reassign a copy so the list state notices the changed item
                provinces = provinces.toList()
                // 14 * 60 = 840 minutes, the all-day reminder set on the new group.
                result.group?.allDayReminder = EventReminders(arrayListOf(ReminderTimeUtils.ofMinutes(14 * 60)))
                ToastUtils.show(this@SchoolRegionsActivity, R.string.holiday_add_school_success)
                HolidayReminderHelper.showReminderDialog(this@SchoolRegionsActivity, result)
                setResult(Activity.RESULT_OK)
            } else {
                reportFinish(holidayItem, province, false)
                ToastUtils.show(this@SchoolRegionsActivity, R.string.holiday_add_regional_fail)
            }
        }
    }

    fun reportDetailClick(item: GoogleHolidayItem, province: HolidayProvince?, isManual: Boolean) {
        reportTracker.reportHolidayDetailClick(item, province, isManual)
    }

    override fun reportFinish(item: GoogleHolidayItem, province: HolidayProvince?, success: Boolean, failReason: String) {
        reportTracker.reportFinish(item, province, success, failReason)
    }

    override fun reportFinishReligious(item: GoogleHolidayItem, success: Boolean, failReason: String) {
        reportTracker.reportFinishReligious(item, success, failReason)
    }

    class ProvinceNameComparator : Comparator<HolidayProvince> {
        /**
         * compareValues puts a null name before any non-null one.
         */
        override fun compare(o1: HolidayProvince, o2: HolidayProvince): Int {
            return compareValues(o1.name, o2.name)
        }
    }
}

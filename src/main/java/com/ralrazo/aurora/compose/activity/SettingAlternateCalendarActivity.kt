package com.ralrazo.aurora.compose.activity

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import app.astro.AlternateCalendarFormatter
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.SettingCalendarsActivity
import com.ralrazo.aurora.compose.ComBaseSettingActivity
import com.ralrazo.aurora.compose.RegionalHolidaysComActivity
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor
import com.ralrazo.aurora.compose.SettingsItemWithCheck
import com.ralrazo.aurora.compose.SettingsSection
import com.ralrazo.aurora.compose.onVisibilityChanged
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import app.dialog.ListItem
import app.theme.CalendarTheme as AppTheme
import app.theme.AppTypography
import app.theme.LocalSkinColors
import app.ui.topbar.CommonTopBar

class SettingAlternateCalendarActivity : ComBaseSettingActivity() {

    /**
     * The itemId is the value stored as AlternateCalendarFormatter.calendarType and reported
     * through getCalendarTypeName, not a list position, so ids must stay stable even when rows are
     * reordered. The string held as iconResId is used as the row label.
     */
    val calendarOptions = arrayListOf(
        ListItem().setItemId(0)
            .setIconResId(R.string.general_none),
        ListItem().setItemId(1)
            .setIconResId(R.string.calendar_chinese_lunar),
        ListItem().setItemId(11)
            .setIconResId(R.string.calendar_chinese_lunar_trad),
        ListItem().setItemId(10)
            .setIconResId(R.string.calendar_hebrew_lunar),
        ListItem().setItemId(13)
            .setIconResId(R.string.calendar_hijri_civil),
        ListItem().setItemId(3)
            .setIconResId(R.string.calendar_hijri_saudi),
        ListItem().setItemId(12)
            .setIconResId(R.string.calendar_hijri_kuwaiti),
        ListItem().setItemId(4)
            .setIconResId(R.string.calendar_indian),
        ListItem().setItemId(5)
            .setIconResId(R.string.calendar_japanese),
        ListItem().setItemId(14)
            .setIconResId(R.string.calendar_japanese_rokuyo),
        ListItem().setItemId(6)
            .setIconResId(R.string.calendar_korean),
        ListItem().setItemId(7)
            .setIconResId(R.string.calendar_persian),
        ListItem().setItemId(8)
            .setIconResId(R.string.calendar_thai),
        ListItem().setItemId(9)
            .setIconResId(R.string.calendar_vietnamese),
    )

    /**
     * In a Japanese locale the list becomes none, Rokuyo, Japanese, then the rest. The rest keep
     * their declared order because sortWith on a list is stable.
     */
    init {
        val calendarComparator = Comparator<ListItem> { first, second ->
            compareValues(calendarOrder(first), calendarOrder(second))
        }
        if (AlternateCalendarFormatter.isJapaneseLocale() && calendarOptions.size > 1) {
            calendarOptions.sortWith(calendarComparator)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars. The Scaffold's innerPadding, applied in
        // SettingScreen, keeps rows clear of them.
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)

        DataReportUtils.reportEvent(AnalyticsEvents.settingAlternatecalShow)

        setContent {
            BackHandler(enabled = true) { reportBackAndFinish() }
            val skinEntry = getSkinEntry()
            AppTheme(skinEntry) {
                SetSystemNavigationBarColor(!getSkinEntry().light)
                val scrollState = rememberScrollState()
                // derivedStateOf makes the top bar recompose only when the scroll crosses zero,
                // not on every scrolled pixel. The title appears once the content has moved.
                val isScrolledState = remember { derivedStateOf { scrollState.value > 0 } }

                val appColors = LocalSkinColors.current

                Scaffold(
                    topBar = {
                        CommonTopBar(
                            elevated = isScrolledState.value,
                            titleRes = if (isScrolledState.value) R.string.alternate_calendars else 0,
                            onNavClick = { reportBackAndFinish() }
                        )
                    },
                    containerColor = appColors.bg
                ) { innerPadding ->
                    SettingScreen(innerPadding, scrollState)
                }
            }
        }
    }

    // Ranks "none" first, then Rokuyo, then Japanese, then all others.
    private fun calendarOrder(item: ListItem): Int {
        return when (item.itemId) {
            0 -> 0
            14 -> 1
            5 -> 2
            else -> 3
        }
    }

    @Composable
    fun SettingScreen(
        innerPadding: PaddingValues,
        scrollState: ScrollState
    ) {
        val selectedState = remember { mutableIntStateOf(MoonPhaseDataManager.getMoonPhaseType()) }
        val selectedCalendarState = remember { mutableIntStateOf(AlternateCalendarFormatter.getCalendarType()) }
        val modifierScroll = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(scrollState)

        Column(modifier = modifierScroll) {
            SettingsSection(R.string.moon_phase) {
                val items = arrayOf(
                    R.string.general_none,
                    R.string.moon_phase_northern,
                    R.string.moon_phase_southern
                )
                for (i in items.indices) {
                    val strRes = items[i]
                    val clickableModifier = Modifier
                        .clickable {
                            DataReportUtils.reportEvent(AnalyticsEvents.settingAlternatecalSelect + getMoonPhaseName(i))
                            // The local state only mirrors the stored value read at first
                            // composition. Both are written so the check mark and the stored
                            // preference stay in step.
                            selectedState.intValue = i
                            MoonPhaseDataManager.setMoonPhaseType(i)
                            // -1 is Activity.RESULT_OK and tells the caller the moon phase
                            // changed. Picking a cultural calendar does not set a result.
                            setResult(-1)
                        }

                    SettingsItemWithCheck(
                        modifier = clickableModifier,
                        text = stringResource(strRes),
                        checked = selectedState.intValue == i,
                        click = {
                            DataReportUtils.reportEvent(AnalyticsEvents.settingAlternatecalSelect + getMoonPhaseName(i))
                            selectedState.intValue = i
                            MoonPhaseDataManager.setMoonPhaseType(i)
                            setResult(-1)
                        }
                    )
                }
            }

            SettingsSection(R.string.cultural_calendar) {
                for (item in calendarOptions) {
                    val itemModifier = Modifier
                        .clickable {
                            DataReportUtils.reportEvent(AnalyticsEvents.settingAlternatecalSelect + getCalendarTypeName(item.itemId))
                            // The row modifier and onClick apply the same update, so a tap on
                            // either path leaves state and preference consistent.
                            selectedCalendarState.intValue = item.itemId
                            AlternateCalendarFormatter.setCalendarType(item.itemId)
                        }

                    SettingsItemWithCheck(
                        modifier = itemModifier,
                        text = (if (item.iconResId != 0) stringResource(item.iconResId) else item.title)!!,
                        checked = selectedCalendarState.intValue == item.itemId,
                        click = {
                            DataReportUtils.reportEvent(AnalyticsEvents.settingAlternatecalSelect + getCalendarTypeName(item.itemId))
                            selectedCalendarState.intValue = item.itemId
                            AlternateCalendarFormatter.setCalendarType(item.itemId)
                        }
                    )
                }
            }

            val holiday = buildAnnotatedString {
                withLink(
                    LinkAnnotation.Clickable(
                        "AddRegionalHolidays",
                        TextLinkStyles(
                            SpanStyle(
                                color = LocalSkinColors.current.primary,
                                textDecoration = TextDecoration.Underline
                            )
                        )
                    ) {
                        openRegionalHolidays()
                        DataReportUtils.reportEvent(AnalyticsEvents.settingAlternatecalHolidayClick)
                    }
                ) {
                    append(getString(R.string.calendars_holiday_regional_add))
                }
            }
            Text(
                text = holiday,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 20.dp)
                    .wrapContentHeight()
                    .onVisibilityChanged { visible ->
                        // The impression is reported once per screen.
                        if (visible && !holidayReported) {
                            holidayReported = true
                            DataReportUtils.reportEvent(AnalyticsEvents.settingAlternatecalHolidayShow)
                        }
                    },
                style = AppTypography.bodyMedium.copy(lineHeight = 24.sp)
            )

            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(12.dp)
            )
            val alternativeCal = buildAnnotatedString {
                withLink(
                    LinkAnnotation.Clickable(
                        "AlternativeCal",
                        TextLinkStyles(
                            SpanStyle(
                                color = LocalSkinColors.current.primary,
                                textDecoration = TextDecoration.Underline
                            )
                        )
                    ) {
                        ShareFeedbackUtils.sendFeedback(this@SettingAlternateCalendarActivity, "AlternativeCal")
                    }
                ) {
                    append(getString(R.string.alternate_more))
                }
            }
            Text(
                text = alternativeCal,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 20.dp, bottom = 48.dp)
                    .wrapContentHeight(),
                style = AppTypography.bodyMedium.copy(lineHeight = 24.sp)
            )
        }
    }

    /**
     * The argument is the row index in the moon phase section: 0 none, 1 northern, 2 southern. Any
     * other value is reported as "nomoon".
     */
    fun getMoonPhaseName(moonPhase: Int): String {
        return when (moonPhase) {
            1 -> "northmoon"
            2 -> "southmoon"
            else -> "nomoon"
        }
    }

    /**
     * These keys must match the itemIds in calendarOptions. An unknown id gives an empty suffix,
     * so the event is reported as the bare prefix.
     */
    fun getCalendarTypeName(type: Int): String {
        return when (type) {
            0 -> "nocultural"
            1 -> "china"
            2 -> "french"
            3 -> "hijri_saudi"
            4 -> "indian"
            5 -> "japan"
            6 -> "korean"
            7 -> "persian"
            8 -> "thai"
            9 -> "vietnam"
            10 -> "hebrew"
            11 -> "chinaft"
            12 -> "hijri_kuwai"
            13 -> "hijri_civil"
            14 -> "japan_roku"
            else -> ""
        }
    }

    /**
     * Both the system back press and the top bar arrow come here, so the final choice is reported
     * once before the screen closes. For example, moon phase 1 with calendar 14 gives
     * "alternatecal_northmoon_japan_roku".
     */
    private fun reportBackAndFinish() {
        DataReportUtils.reportEventWithParam(
            AnalyticsEvents.settingAlternatecalBack,
            "detail",
            "alternatecal_" + getMoonPhaseName(MoonPhaseDataManager.getMoonPhaseType()) + "_" + getCalendarTypeName(
                AlternateCalendarFormatter.getCalendarType()
            )
        )
        finish()
    }

    private fun openRegionalHolidays() {
        // Only non-pro users are checked. Having any holiday ICS group already counts as using the
        // free holiday allowance, so another one goes to the pro page.
        var hasHolidayUser = false
        if (!BillingManager.isProUser) {
            for (group in EventManagerIcs.getIcsGroups(false)) {
                if (group.isHoliday) {
                    hasHolidayUser = true
                    break
                }
            }
        }
        if (hasHolidayUser) {
            openProPage("holiday")
        } else {
            startForResult(RegionalHolidaysComActivity::class.java, onResult = {
                // After holidays are added with RESULT_OK, the calendar settings screen opens so
                // the new calendars are visible.
                if (it.resultCode == -1) {
                    launchActivity(SettingCalendarsActivity::class.java)
                }
            })
        }
    }

    /**
     * This is a plain field rather than Compose state, so setting it never triggers recomposition.
     * It resets only with a new activity instance.
     */
    private var holidayReported = false
}

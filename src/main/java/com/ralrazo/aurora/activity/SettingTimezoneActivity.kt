package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import app.calendar.model.TimeZoneModel
import app.theme.CalendarTheme
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.compose.TimeZoneUiItem
import com.ralrazo.aurora.compose.TimezoneScreen
import com.ralrazo.aurora.utils.SharedPrefUtils
import java.util.TimeZone

/**
 * Settings > Time zone: the device's zone ("automatic") first, then every zone. The choice is saved
 * as the app's zone (an empty id follows the device) and applied at once.
 */
class SettingTimezoneActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val saved = SharedPrefUtils.getSavedTimeZoneId().orEmpty()
        val device = TimeZone.getTimeZone(MainApplication.systemZoneId)
        val items = ArrayList<TimeZoneUiItem>()
        items.add(TimeZoneUiItem(toModel(device, getString(R.string.setting_timezone)), true))
        TimeZone.getAvailableIDs().mapTo(items) { id -> TimeZoneUiItem(toModel(TimeZone.getTimeZone(id), null), false) }
        setContent {
            CalendarTheme(getSkinEntry()) {
                TimezoneScreen(
                    items = items,
                    initialSelectionKey = saved.ifEmpty { AUTO_KEY },
                    onSelectionChange = { item -> select(item) },
                    onBack = { onBackPressedDispatcher.onBackPressed() },
                )
            }
        }
    }

    private fun select(item: TimeZoneUiItem) {
        SharedPrefUtils.setSavedTimeZoneId(if (item.isAuto) "" else item.model.id)
        // updateTimeZone applies a chosen zone (and refreshes the events when it differs from the
        // current one); the automatic choice goes back to the device's zone first.
        if (item.isAuto) TimeZone.setDefault(TimeZone.getTimeZone(MainApplication.systemZoneId))
        MainApplication.instance?.updateTimeZone(true)
    }

    private fun toModel(zone: TimeZone, title: String?): TimeZoneModel {
        val hours = zone.rawOffset / (60 * 60 * 1000)
        return TimeZoneModel(title ?: zone.id.replace('_', ' '), zone.getDisplayName(false, TimeZone.SHORT), hours, zone.id, false)
    }

    companion object {
        private const val AUTO_KEY = "auto-device-zone"

        /** Whether text contains query, ignoring case. */
        @JvmStatic
        fun matchesQuery(text: String, query: String): Boolean = text.contains(query.trim(), ignoreCase = true)

        @JvmStatic
        fun matchKeyword(text: String?, keyword: String): Boolean = text != null && matchesQuery(text, keyword)
    }
}

package com.ralrazo.aurora.activity

import app.calendar.model.SkinItem
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * Settings > Smart input: whether a date or time recognised in a new event's title is taken out of
 * the title once it is applied.
 */
class SettingSmartInputActivity : BaseSettingsActivity() {

    override fun getTitleResId(): Int = R.string.setting_smart_input

    override fun buildSettingItems(): List<SkinItem> = listOf(
        createSettingItem(KEY_REMOVE_TITLE).withIconRes(2)
            .withTitleRes(R.string.setting_smart_remove_title)
            .withSelected(SharedPrefUtils.isSmartRemoveTitle())
            .build(),
    )

    override fun onItemChecked(item: SkinItem, checked: Boolean): Boolean {
        if (item.key != KEY_REMOVE_TITLE) return !checked
        SharedPrefUtils.setSmartRemoveTitle(checked)
        DataReportUtils.reportEvent(if (checked) "setting_smart_remove_on" else "setting_smart_remove_off")
        return checked
    }

    companion object {
        private const val KEY_REMOVE_TITLE = "smartRemoveTitle"
    }
}

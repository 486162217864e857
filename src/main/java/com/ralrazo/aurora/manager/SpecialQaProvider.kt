package com.ralrazo.aurora.manager

import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.model.QAModel

/**
 * Builds the help entries for device-specific settings, such as OEM background-run permissions,
 * that are not part of the grouped help list. Each entry is top-level (null parentKey) and shows
 * an image with an ordered list of step strings.
 */
object SpecialQaProvider {

    /**
     * Matching on the type is exact and case-sensitive. Any unknown type, including an empty
     * string, falls back to the smartInput entry under cOperation, so a typo gives a valid but
     * unrelated entry instead of an error. A titleRes of 0 means the entry has no title resource.
     */
    fun createSpecialModel(type: String): QAModel = when (type) {
        // 横幅通知
        "bannerNotification" -> QAModel(
            questionRes = R.string.phrase_banner_notification,
            titleRes = 0,
            key = "bannerNotification",
            parentKey = null,
            hasImage = true,
            ids = listOf(
                R.string.phrase_open_phone_setting,
                R.string.phrase_tap_noti_quick_setting,
                R.string.phrase_tap_banner
            )
        )
        // 锁屏通知
        "lockScreen" -> QAModel(
            questionRes = R.string.phrase_lock_screen_notification,
            titleRes = 0,
            key = "lockScreen",
            parentKey = null,
            hasImage = true,
            ids = listOf(
                R.string.phrase_open_phone_setting,
                R.string.phrase_tap_noti_quick_setting,
                R.string.phrase_tap_lock_screen
            )
        )
        // 唤醒屏幕
        "wakeScreen" -> QAModel(
            questionRes = R.string.phrase_wake_screen,
            titleRes = 0,
            key = "wakeScreen",
            parentKey = null,
            hasImage = true,
            ids = listOf(
                R.string.phrase_open_phone_setting,
                R.string.phrase_tap_noti_quick_setting,
                R.string.phrase_find_wake_scrren
            )
        )
        // 自动启动
        "autoLaunch" -> QAModel(
            questionRes = R.string.phrase_auto_launch,
            titleRes = 0,
            key = "autoLaunch",
            parentKey = null,
            hasImage = true,
            ids = listOf(
                R.string.phrase_open_phone_setting,
                R.string.phrase_tap_apps,
                R.string.phrase_tap_auto_launch,
                R.string.phrase_find_calendar_turn_on
            )
        )
        // OPPO 允许后台运行
        "backgroundRunOppo" -> QAModel(
            questionRes = R.string.phrase_allow_background_activity,
            titleRes = 0,
            key = "backgroundRunOppo",
            parentKey = null,
            hasImage = true,
            ids = listOf(
                R.string.phrase_tap_app_info_page,
                R.string.phrase_tap_battery_usage,
                R.string.phrase_turn_allow_background_activity_choose
            )
        )
        // OnePlus 允许后台运行
        "backgroundRunOnePlus" -> QAModel(
            questionRes = R.string.phrase_allow_background_activity,
            titleRes = 0,
            key = "backgroundRunOnePlus",
            parentKey = null,
            hasImage = true,
            ids = listOf(
                R.string.phrase_tap_app_info_page,
                R.string.phrase_tap_battery_usage,
                R.string.phrase_turn_allow_background_activity
            )
        )
        // 默认回退
        else -> QAModel(
            questionRes = R.string.qa_smart_input_title,
            titleRes = R.string.qa_smart_input_desc1,
            key = "smartInput",
            parentKey = "cOperation"
        )
    }
}

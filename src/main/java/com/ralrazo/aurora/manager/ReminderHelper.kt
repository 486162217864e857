package com.ralrazo.aurora.manager

import android.os.Build
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.model.QAModel
import app.autostart.DeviceUtils

/**
 * Assembles the help list. The list mixes three kinds of items: Int string resources used as
 * section headers, QAModel entries, and the trailing Int 3. Whatever consumes the list must tell
 * them apart by type and value.
 */
object ReminderHelper {

    // -------------------- 工具方法 --------------------

    fun addWidgetShow(list: MutableList<Any>, hasParent: Boolean) {
        // Both conditions must hold, so on devices below Android Q the widgetShow entry is never
        // added, whatever DeviceUtils says. When the entry is skipped the list just has one item
        // fewer, and callers must not rely on a fixed position.
        if (DeviceUtils.needWidgetShowTip() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With hasParent false the entry is top-level; with true it belongs to cWidget and
            // appears only under that group's header.
            list.add(
                QAModel(
                    questionRes = R.string.qa_widget_title,
                    titleRes = R.string.qa_widget_desc,
                    key = "widgetShow",
                    parentKey = if (hasParent) "cWidget" else null
                )
            )
        }
    }

    /**
     * Returns the help entry for a key. hasParent decides whether the entry links to its category
     * key (cWidget, cOperation, cNotification, cPro, cSync, cOther) or stands at the top level.
     * isLastInCategory sets isBottom, but only on the branches that pass it through. smartInput,
     * gesture, startFromMonday and sharePro always keep their fixed parentKey and ignore
     * hasParent, and sharePro always has isBottom false. The keys must match exactly: " import"
     * has a leading space, and every caller uses that same spelling. An unknown key falls back to
     * the smartInput entry, so its returned key may differ from the one asked for.
     */
    fun createQaModel(
        key: String,
        hasParent: Boolean = true,
        isLastInCategory: Boolean = false
    ): QAModel = when (key) {
        "widgetAdd" -> QAModel(
            questionRes = R.string.qa_find_widget_title,
            titleRes = R.string.qa_find_widget_desc,
            key = "widgetAdd",
            parentKey = if (hasParent) "cWidget" else null
        )

        "widgetNoEvent" -> QAModel(
            questionRes = R.string.qa_widget_no_event_title,
            titleRes = R.string.qa_widget_no_event_desc,
            key = "widgetNoEvent",
            parentKey = if (hasParent) "cWidget" else null
        )

        "widgetCustomStyle" -> QAModel(
            questionRes = R.string.qa_custom_widget_style_title,
            titleRes = R.string.qa_custom_widget_style_desc,
            key = "widgetCustomStyle",
            parentKey = if (hasParent) "cWidget" else null,
            isBottom = isLastInCategory
        )

        "dateWidget" -> QAModel(
            questionRes = R.string.qa_date_widget_title,
            titleRes = R.string.qa_date_widget_desc,
            key = "dateWidget",
            parentKey = if (hasParent) "cWidget" else null,
            isBottom = isLastInCategory
        )

        "defaultCalendar" -> QAModel(
            questionRes = R.string.qa_default_calendar_title,
            titleRes = R.string.qa_default_calendar_desc,
            descRes2 = R.string.qa_default_calendar_desc2,
            key = "defaultCalendar",
            hasImage = true,
            ids = listOf(
                R.string.qa_default_calendar_step1,
                R.string.qa_default_calendar_step2,
                R.string.qa_default_calendar_step3,
                R.string.qa_default_calendar_step4,
                R.string.qa_default_calendar_step5
            ),
            parentKey = if (hasParent) "cOperation" else null
        )

        "smartInput" -> QAModel(
            questionRes = R.string.qa_smart_input_title,
            titleRes = R.string.qa_smart_input_desc1,
            key = "smartInput",
            parentKey = "cOperation"
        )

        "alarm" -> QAModel(
            questionRes = R.string.qa_alarm_title,
            titleRes = 0,
            key = "alarm",
            parentKey = if (hasParent) "cNotification" else null,
            isBottom = isLastInCategory
        )

        "customReminder" -> QAModel(
            questionRes = R.string.qa_custom_reminder_title,
            titleRes = R.string.qa_custom_reminder_desc,
            key = "customReminder",
            parentKey = if (hasParent) "cNotification" else null,
            isBottom = isLastInCategory,
            hasImage = true,
            ids = listOf(
                R.string.qa_custom_reminder_list1,
                R.string.qa_custom_reminder_list2,
                R.string.qa_custom_reminder_list3,
                R.string.qa_custom_reminder_list4
            )
        )

        "notification" -> QAModel(
            questionRes = R.string.setting_reminder_notwork_no_mark,
            titleRes = R.string.qa_notification_desc,
            key = "notification",
            parentKey = if (hasParent) "cNotification" else null
        )

        "shareEvent" -> QAModel(
            questionRes = R.string.qa_share_event_title,
            titleRes = R.string.qa_share_event_desc,
            key = "shareEvent",
            parentKey = if (hasParent) "cOperation" else null,
            hasImage = true,
            ids = listOf(
                R.string.qa_share_event_list1,
                R.string.qa_share_event_list2,
                R.string.qa_share_event_list3,
                R.string.qa_share_event_list4,
                R.string.qa_share_event_list5,
                R.string.qa_share_event_list6
            )
        )

        "customEventColor" -> QAModel(
            questionRes = R.string.qa_custom_event_color_title,
            titleRes = R.string.qa_custom_event_color_desc,
            descRes = R.string.qa_custom_event_color_center,
            descRes2 = R.string.qa_custom_event_color_end,
            key = "customEventColor",
            parentKey = if (hasParent) "cOperation" else null,
            isBottom = isLastInCategory,
            hasImage = false,
            ids = listOf(
                R.string.qa_custom_event_color_list1,
                R.string.qa_custom_event_color_list2,
                R.string.qa_custom_event_color_list3,
                R.string.qa_custom_event_color_list4,
                R.string.qa_custom_event_color_list5
            ),
            ids2 = listOf(
                R.string.qa_custom_event_color_list6,
                R.string.qa_custom_event_color_list7,
                R.string.qa_custom_event_color_list8,
                R.string.qa_custom_event_color_list9
            )
        )

        "repeat" -> QAModel(
            questionRes = R.string.qa_repeat_title,
            titleRes = R.string.qa_repeat_desc,
            descRes = R.string.qa_repeat_desc1,
            descRes2 = R.string.qa_repeat_desc2,
            key = "repeat",
            parentKey = if (hasParent) "cOperation" else null
        )

        "deleteEvent" -> QAModel(
            questionRes = R.string.qa_delete_event_question,
            titleRes = R.string.qa_pro_not_work_title,
            key = "deleteEvent",
            hasImage = true,
            parentKey = if (hasParent) "cOperation" else null,
            ids = listOf(
                R.string.qa_delete_event_step1,
                R.string.qa_delete_event_step2,
                R.string.qa_delete_event_step3
            )
        )

        "direction" -> QAModel(
            questionRes = R.string.qa_direction_title,
            titleRes = R.string.qa_direction_desc,
            descRes2 = 0,
            key = "direction",
            parentKey = if (hasParent) "cOperation" else null,
            isBottom = isLastInCategory,
            ids = listOf(
                R.string.qa_direction_step1,
                R.string.qa_direction_step2,
                R.string.qa_direction_step3,
                R.string.qa_direction_step4
            )
        )

        "gesture" -> QAModel(
            questionRes = R.string.qa_gesture_title,
            titleRes = R.string.qa_gesture_desc,
            key = "gesture",
            parentKey = "cOperation"
        )

        "startFromMonday" -> QAModel(
            questionRes = R.string.qa_start_monday_question,
            titleRes = R.string.qa_start_monday_title,
            key = "startFromMonday",
            parentKey = "cOperation"
        )

        " import" -> QAModel(
            questionRes = R.string.qa_import_title,
            titleRes = 0,
            key = " import",
            parentKey = if (hasParent) "cOperation" else null,
            isBottom = isLastInCategory
        )

        "sharePro" -> QAModel(
            questionRes = R.string.qa_share_pro_question,
            titleRes = R.string.qa_share_pro_desc,
            key = "sharePro",
            parentKey = "cPro",
            isBottom = false,
            ids = listOf(
                R.string.qa_share_pro_list1,
                R.string.qa_share_pro_list2,
                R.string.qa_share_pro_list3,
                R.string.qa_share_pro_list4,
                R.string.qa_share_pro_list5,
                R.string.qa_share_pro_list6
            ),
            descRes2 = R.string.qa_share_pro_desc2
        )

        "proNotWorking" -> QAModel(
            questionRes = R.string.qa_pro_not_work_question,
            titleRes = R.string.qa_pro_not_work_title,
            key = "proNotWorking",
            parentKey = if (hasParent) "cPro" else null,
            isBottom = isLastInCategory,
            hasImage = false,
            ids = listOf(
                R.string.qa_pro_not_work_desc_list1,
                R.string.qa_pro_not_work_desc_list2,
                R.string.qa_pro_not_work_desc_list3,
                R.string.qa_pro_not_work_desc_list4
            )
        )

        "upgradePro" -> QAModel(
            questionRes = R.string.qa_update_pro_question,
            titleRes = R.string.qa_update_pro_title,
            key = "upgradePro",
            parentKey = if (hasParent) "cPro" else null,
            isBottom = isLastInCategory,
            hasImage = false,
            ids = listOf(
                R.string.qa_update_pro_desc_list1,
                R.string.qa_update_pro_desc_list2
            )
        )

        "differenceProFree" -> QAModel(
            questionRes = R.string.qa_diff_pro_free_question,
            titleRes = R.string.qa_diff_pro_free_title,
            key = "differenceProFree",
            parentKey = if (hasParent) "cPro" else null,
            isBottom = isLastInCategory
        )

        "freeTrial" -> QAModel(
            questionRes = R.string.qa_free_trial_question,
            titleRes = R.string.qa_free_trial_title,
            key = "freeTrial",
            parentKey = if (hasParent) "cPro" else null,
            isBottom = isLastInCategory,
            hasImage = true,
            ids = listOf(
                R.string.qa_free_trial_desc_list1,
                R.string.qa_free_trial_desc_list2,
                R.string.qa_free_trial_desc_list3
            )
        )

        "cancel_freeTrial" -> QAModel(
            questionRes = R.string.qa_cancel_free_trial_question,
            titleRes = R.string.qa_pro_not_work_title,
            key = "cancel_freeTrial",
            parentKey = if (hasParent) "cPro" else null,
            isBottom = isLastInCategory,
            hasImage = true,
            ids = listOf(
                R.string.qa_cancel_free_trial_desc_list1,
                R.string.qa_cancel_free_trial_desc_list2,
                R.string.qa_cancel_free_trial_desc_list3,
                R.string.qa_cancel_free_trial_desc_list4,
                R.string.qa_cancel_free_trial_desc_list5
            )
        )

        "failRestore" -> QAModel(
            questionRes = R.string.qa_restore_fail_question,
            titleRes = R.string.qa_pro_not_work_title,
            key = "failRestore",
            parentKey = if (hasParent) "cPro" else null,
            isBottom = isLastInCategory,
            hasImage = true,
            ids = listOf(
                R.string.qa_restore_fail_desc_list1,
                R.string.qa_restore_fail_desc_list2,
                R.string.qa_restore_fail_desc_list3,
                R.string.qa_restore_fail_desc_list4,
                R.string.qa_restore_fail_desc_list5,
                R.string.qa_restore_fail_desc_list6
            )
        )

        "recoverDataOnNewDevice" -> QAModel(
            questionRes = R.string.qa_sync_data_question,
            titleRes = R.string.qa_sync_data_title,
            descRes2 = R.string.qa_sync_data_desc_end,
            key = "recoverDataOnNewDevice",
            parentKey = if (hasParent) "cSync" else null,
            isBottom = isLastInCategory,
            ids = listOf(
                R.string.qa_sync_data_desc_list1,
                R.string.qa_sync_data_desc_list2,
                R.string.qa_sync_data_desc_list3,
                R.string.qa_sync_data_desc_list4,
                R.string.qa_sync_data_desc_list5,
                R.string.qa_sync_data_desc_list6,
                R.string.qa_sync_data_desc_list7
            )
        )

        "addAttachment" -> QAModel(
            questionRes = R.string.qa_add_attachment_question,
            titleRes = R.string.qa_add_attachment_title,
            key = "addAttachment",
            parentKey = if (hasParent) "cOther" else null,
            hasImage = true,
            ids = listOf(
                R.string.qa_add_attachment_desc_list1,
                R.string.qa_add_attachment_desc_list2,
                R.string.qa_add_attachment_desc_list3,
                R.string.qa_add_attachment_desc_list4,
                R.string.qa_add_attachment_desc_list5
            )
        )

        "addSticker" -> QAModel(
            questionRes = R.string.qa_add_stickers_question,
            titleRes = R.string.qa_add_stickers_add_title,
            key = "addSticker",
            parentKey = if (hasParent) "cOther" else null,
            hasImage = true,
            ids = listOf(
                R.string.qa_add_stickers_desc_list1,
                R.string.qa_add_stickers_desc_list2,
                R.string.qa_add_stickers_desc_list3,
                R.string.qa_add_stickers_desc_list4
            )
        )

        "holiday" -> QAModel(
            questionRes = R.string.qa_holidays_title,
            titleRes = R.string.qa_holidays_desc,
            descRes2 = R.string.qa_holidays_desc_end,
            key = "holiday",
            parentKey = if (hasParent) "cOther" else null,
            ids = listOf(
                R.string.qa_holidays_step1,
                R.string.qa_holidays_step2
            ),
            ids2 = listOf(
                R.string.qa_holidays_step3,
                R.string.qa_holidays_step4
            ),
            hasImage = true
        )

        "scheduled" -> QAModel(
            questionRes = R.string.qa_scheduled_title,
            titleRes = R.string.qa_scheduled_desc,
            descRes2 = R.string.qa_scheduled_desc2,
            key = "scheduled",
            parentKey = if (hasParent) "cOther" else null,
            isBottom = isLastInCategory,
            hasImage = true,
            ids = listOf(
                R.string.qa_scheduled_step1,
                R.string.qa_scheduled_step2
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

    /**
     * pageType 1 gives the flat widget list. Every other value, including 0 and negatives, gives
     * the grouped support list. expandMap holds the expanded state per category key. A missing key
     * or a null value leaves the group collapsed, because only an explicit true adds its children.
     * The null is still passed into isExpanded on the header.
     */
    fun getQaList(
        pageType: Int,
        expandMap: Map<String, Boolean?>
    ): List<Any> {
        // A new list is built on every call, so changing expandMap only shows up after this is
        // called again.
        return when (pageType) {
            // All items here are top-level with isBottom false, so no item closes a group on this
            // page.
            1 -> ArrayList<Any>().apply {
                // 页面1：简单列表
                addWidgetShow(this, false)
                // The order of these adds is the order shown on screen.
                add(createQaModel("widgetAdd", false, false))
                add(createQaModel("widgetNoEvent", false, false))
                add(createQaModel("dateWidget", false, false))
                add(createQaModel("widgetCustomStyle", false, false))
            }

            else -> ArrayList<Any>().apply {
                // 页面 0 及其他：分组列表
                add(R.string.phrase_most_popular)
                // The most-popular entries are added again further down in their own groups. The
                // same key can therefore appear twice in the list, once without a parent and once
                // with one.
                add(createQaModel(" import", false, false))
                add(createQaModel("recoverDataOnNewDevice", false, false))
                add(createQaModel("dateWidget", false, false))
                add(createQaModel("widgetNoEvent", false, false))
                add(createQaModel("notification", false, false))

                // The header resource is stored as a plain Int item between the sections.
                add(R.string.phrase_support_hub)

                // 通知分组
                add(QAModel(questionRes = R.string.general_notification, titleRes = 0, key = "cNotification", isExpanded = expandMap["cNotification"]))
                // Children are appended right after their header, so the group's header and
                // children must stay next to each other in the list. The last child passes true to
                // mark the end of the group.
                if (expandMap["cNotification"] == true) {
                    add(createQaModel("notification", true, false))
                    add(createQaModel("alarm", true, false))
                    // customReminder is the last child, so it passes isLastInCategory true and
                    // closes the notification group.
                    add(createQaModel("customReminder", true, true))
                }

                // 同步分组
                add(QAModel(questionRes = R.string.general_sync, titleRes = 0, key = "cSync", isExpanded = expandMap["cSync"]))
                if (expandMap["cSync"] == true) {
                    // The sync group has a single child, so that child is both the first and the
                    // last item of the group.
                    add(createQaModel("recoverDataOnNewDevice", true, true))
                }

                // 小部件分组
                add(QAModel(questionRes = R.string.general_widget, titleRes = 0, key = "cWidget", isExpanded = expandMap["cWidget"]))
                if (expandMap["cWidget"] == true) {
                    // If the widgetShow tip is skipped the group still shows four children, and
                    // dateWidget still closes it.
                    addWidgetShow(this, true)
                    add(createQaModel("widgetAdd", true, false))
                    add(createQaModel("widgetNoEvent", true, false))
                    add(createQaModel("widgetCustomStyle", true, false))
                    // dateWidget is the only widget entry marked as the bottom, so it must stay
                    // the last add in this block.
                    add(createQaModel("dateWidget", true, true))
                }

                // Pro / 订阅
                add(QAModel(questionRes = R.string.general_subscription, titleRes = 0, key = "cPro", isExpanded = expandMap["cPro"]))
                // sharePro ignores the flags it is given and keeps isBottom false. Only
                // cancel_freeTrial ends this group.
                if (expandMap["cPro"] == true) {
                    add(createQaModel("sharePro", true, false))
                    add(createQaModel("proNotWorking", true, false))
                    add(createQaModel("failRestore", true, false))
                    add(createQaModel("upgradePro", true, false))
                    add(createQaModel("differenceProFree", true, false))
                    add(createQaModel("freeTrial", true, false))
                    add(createQaModel("cancel_freeTrial", true, true))
                }

                // 高效操作 / 操作
                add(QAModel(questionRes = R.string.phrase_efficient_operation, titleRes = 0, key = "cOperation", isExpanded = expandMap["cOperation"]))
                if (expandMap["cOperation"] == true) {
                    // smartInput, gesture and startFromMonday are always parented to cOperation
                    // whatever the argument. The true passed here only matters for the other
                    // entries.
                    add(createQaModel("smartInput", true, false))
                    add(createQaModel("gesture", true, false))
                    add(createQaModel("direction", true, false))
                    add(createQaModel("startFromMonday", true, false))
                    add(createQaModel("repeat", true, false))
                    add(createQaModel("shareEvent", true, false))
                    add(createQaModel("customEventColor", true, false))
                    add(createQaModel("defaultCalendar", true, false))
                    add(createQaModel("deleteEvent", true, false))
                    // " import" with the leading space must match the branch key in createQaModel.
                    // Without the space the lookup falls through to the smartInput fallback and
                    // the list ends up with a duplicate smartInput entry.
                    add(createQaModel(" import", true, true))
                }

                // 常见问题
                add(QAModel(questionRes = R.string.phrase_common_problems, titleRes = 0, key = "cOther", isExpanded = expandMap["cOther"]))
                // scheduled closes the cOther group, so any new child must go above it, or the
                // bottom flag has to move with it.
                if (expandMap["cOther"] == true) {
                    add(createQaModel("addAttachment", true, false))
                    add(createQaModel("addSticker", true, false))
                    add(createQaModel("holiday", true, false))
                    add(createQaModel("scheduled", true, true))
                }

                // 结尾标记
                add(3)
            }
        }
    }
}

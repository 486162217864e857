/*
 * Builds the settings list from SharedPrefUtils values whenever buildSettingItems runs: a
 * week-start row showing the localized day name, a tasks section title, and five switches. A
 * switch change goes through onItemChecked, which stores the preference, reports an analytics
 * event and updates the item. The week-start row and the "view_click" extra both open a
 * single-choice dialog that stores the chosen day and updates the row text in place.
 */
package com.ralrazo.aurora.activity

import android.os.Bundle
import app.calendar.model.SkinItem
import androidx.appcompat.app.AlertDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Settings > View options: the first day of the week and what the task lists show. The extra
 * "view_click" = "weekStart" opens the week start choice at once.
 */
class SettingActivityViewOption : BaseSettingsActivity() {

    override fun getTitleResId(): Int = R.string.setting_viewoption

    override fun buildSettingItems(): List<SkinItem> = listOf(
        createSettingItem(KEY_WEEK_START).withTitleRes(R.string.setting_week_start)
            .withText(dayName(SharedPrefUtils.getFirstDayOfWeek())).build(),
        createSectionTitle(R.string.general_tasks, true).build(),
        switchItem(KEY_COMPLETED, R.string.setting_show_completed_tasks, SharedPrefUtils.isShowCompletedTasks()),
        switchItem(KEY_SUBTASKS, R.string.setting_show_subtasks, SharedPrefUtils.isShowSubtasksInList()),
        switchItem(KEY_SUBTASKS_BOTTOM, R.string.setting_completed_subtasks_bottom, SharedPrefUtils.isCompletedTasksBottom()),
        switchItem(KEY_DESCRIPTION, R.string.setting_show_task_description, SharedPrefUtils.isShowTaskDescription()),
        switchItem(KEY_EVENTS, R.string.show_events_and_task, SharedPrefUtils.isShowEvents()),
    )

    /**
     * All five switches are built the same way; their key is what onItemChecked later matches on.
     */
    private fun switchItem(key: String, titleRes: Int, on: Boolean): SkinItem =
        createSettingItem(key).withIconRes(2).withTitleRes(titleRes).withSelected(on).build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked only on creation, after the base class has set the page up, so the dialog opens
        // over the list.
        if (intent.getStringExtra("view_click") == "weekStart") {
            showWeekStartDialog()
        }
    }

    override fun onItemClick(item: SkinItem, position: Int) {
        if (item.key == KEY_WEEK_START) showWeekStartDialog()
    }

    /**
     * For a key not listed, nothing is stored or reported and the opposite of checked is returned.
     */
    override fun onItemChecked(item: SkinItem, checked: Boolean): Boolean {
        when (item.key) {
            KEY_COMPLETED -> SharedPrefUtils.setShowCompletedTasks(checked)
            KEY_SUBTASKS -> SharedPrefUtils.setShowSubtasksInList(checked)
            KEY_SUBTASKS_BOTTOM -> SharedPrefUtils.setCompletedTasksBottom(checked)
            KEY_DESCRIPTION -> SharedPrefUtils.setShowTaskDescription(checked)
            KEY_EVENTS -> SharedPrefUtils.setShowEvents(checked)
            else -> return !checked
        }
        // For example, turning the events switch off reports "setting_viewo_showEvents_off".
        DataReportUtils.reportEvent("setting_viewo_${item.key}_${if (checked) "on" else "off"}")
        item.selected = checked
        return checked
    }

    private fun showWeekStartDialog() {
        val current = SharedPrefUtils.getFirstDayOfWeek()
        // Only these three days are offered; if the stored day is another one, indexOf gives -1
        // and the dialog opens with no choice marked.
        val days = intArrayOf(Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY)
        AlertDialog.Builder(this)
            .setTitle(R.string.setting_week_start)
            .setSingleChoiceItems(days.map { dayName(it) }.toTypedArray(), days.indexOf(current)) { dialog, which ->
                SharedPrefUtils.setFirstDayOfWeek(days[which])
                // Only the row text is changed; the list is not rebuilt.
                updateItemText(KEY_WEEK_START, dayName(days[which]))
                dialog.dismiss()
            }
            .setNegativeButton(R.string.general_cancel, null)
            .show()
    }

    /**
     * weekdays is indexed by the Calendar day constants, with index 0 unused, so Calendar.MONDAY
     * (2) gives the locale's name for Monday.
     */
    private fun dayName(day: Int): String = DateFormatSymbols.getInstance().weekdays[day]

    companion object {
        /**
         * The key values also appear in the analytics event names; "weekStart" is the same value
         * the "view_click" extra is compared with.
         */
        private const val KEY_WEEK_START = "weekStart"
        private const val KEY_COMPLETED = "showCompleted"
        private const val KEY_SUBTASKS = "showSubtasks"
        private const val KEY_SUBTASKS_BOTTOM = "completedSubtasksBottom"
        private const val KEY_DESCRIPTION = "showDescription"
        private const val KEY_EVENTS = "showEvents"
    }
}

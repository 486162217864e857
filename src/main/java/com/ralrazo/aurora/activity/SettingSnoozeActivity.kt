/*
 * Settings screen for snooze reminders with two rows: an on/off switch and a duration row whose
 * label shows the stored snooze length. Toggling the switch saves the flag and shows or hides the
 * duration row. Tapping the duration row opens a single-choice dialog with 5, 15, 30 and 60
 * minutes, and confirming saves the chosen value and rewrites the row label.
 */
package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.model.SkinItem
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder as BaseViewHolder

class SettingSnoozeActivity : BaseSettingsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.snooze_reminder)

        setDurationEnabled(SharedPrefUtils.isSnoozeEnable())
    }

    /** The duration row is dimmed and takes no taps while snoozing is off. */
    private fun setDurationEnabled(enabled: Boolean) {
        // Returns without doing anything when no item has this key; otherwise it sets the row's
        // visible flag and refreshes the row so the list redraws.
        val duration = findItemByKey("snooze_duration") ?: return
        duration.visible = enabled
        refreshItem(duration)
    }

    override fun onItemChecked(item: SkinItem, checked: Boolean): Boolean {
        when (item.key) {
            "snooze_enable" -> {
                SharedPrefUtils.setSnoozeEnable(checked)
                item.selected = checked
                setDurationEnabled(checked)
                return checked
            }
        }
        // Only the snooze_enable key returns the new state; every other key returns the opposite
        // of the requested state.
        return !checked
    }

    override fun onItemClick(item: SkinItem, position: Int) {
        when (item.key) {
            "snooze_duration" -> {
                val list = arrayListOf<ListItem>()
                list.add(ListItem().setValue(5)
                        .setTitle(getString(R.string.general_n_minutes, 5)))
                list.add(ListItem().setValue(15)
                        .setTitle(getString(R.string.general_n_minutes, 15)))
                list.add(ListItem().setValue(30)
                        .setTitle(getString(R.string.general_n_minutes, 30)))
                list.add(ListItem().setValue(60)
                        .setTitle(getString(R.string.general_n_hour, 1)))

                // Every entry whose value equals the stored duration is marked as checked; a
                // stored value that matches none of the four choices leaves none checked.
                val timestamp = SharedPrefUtils.getSnoozeDuration()
                for (i in 0 until list.size) {
                    if (timestamp == list[i].value.toLong()) {
                        list[i].setChecked(true)
                    }
                }
                DialogUtils.createListBuilder(this)
                        .setTitle(R.string.snooze_duration)
                        .setConfirm(R.string.general_select)
                        .setCheckId(R.id.dialog_item_check)
                        .setItems(list)
                        .setListener(object : DialogHelper.DialogListener() {
                            override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder, which: Int) {
                                if (which == 0) {
                                    val selectIndex = DialogUtils.getCheckedIndex(list)
                                    // The range check ignores any index outside 0 to 3, so an
                                    // invalid selection saves nothing and leaves the label as it
                                    // is.
                                    if (selectIndex in 0 until list.size) {
                                        list[selectIndex].apply {
                                            SharedPrefUtils.setSnoozeDuration(value.toLong())

                                            this@SettingSnoozeActivity.updateItemText("snooze_duration", title)
                                        }
                                    }
                                }
                            }
                        })
                        .show()
            }
        }
    }

    override fun buildSettingItems(): List<SkinItem> {
        val value = SharedPrefUtils.getSnoozeDuration()
        // Builds the row label from the stored value. For example, 15 gives the minutes string
        // formatted with 15, 60 gives the hour string formatted with 1, and any value above 60
        // gives an empty label.
        val title = when {
            value < 60L -> {
                getString(R.string.general_n_minutes).format(SharedPrefUtils.getSnoozeDuration())
            }
            value == 60L -> {
                getString(R.string.general_n_hour).format(1)
            }
            else -> ""
        }
        // filterNotNull drops any item the factory did not create, and then each remaining builder
        // is built into a SkinItem.
        return listOf(
                createSettingItem("snooze_enable").withIconRes(2).withTitleRes(R.string.snooze_reminder)
                        .withSelected(SharedPrefUtils.isSnoozeEnable()),
                createSettingItem("snooze_duration").withTitleRes(R.string.snooze_duration).withText(title)
        ).filterNotNull().map { it.build() }
    }

    companion object

}

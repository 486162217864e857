package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.model.SettingItem
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder as BaseViewHolder

class SettingSnoozeActivity : BaseSettingsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleRes(R.string.snooze_reminder)

        setItemEnabled("snooze_duration", false, SharedPrefUtils.isSnoozeEnable())
    }

    override fun onItemSwitched(item: SettingItem, checked: Boolean): Boolean {
        when (item.key()) {
            "snooze_enable" -> {
                SharedPrefUtils.setSnoozeEnable(checked)
                item.setChecked(checked)
                findItemViewHolder("snooze_duration")?.apply {
                    itemView.isEnabled = checked
                    itemView.alpha = if (checked) 1f else 0.5f
                }
                return checked
            }
        }
        return !checked
    }

    override fun onItemClicked(item: SettingItem, position: Int) {
        when (item.key()) {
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

                val timestamp = SharedPrefUtils.getSnoozeDuration()
                for (i in 0 until list.size) {
                    if (timestamp == list[i].value) {
                        list[i].setSelected(true)
                    }
                }
                DialogUtils.createListDialog(this)
                        .setTitle(R.string.snooze_duration)
                        .setConfirm(R.string.general_select)
                        .setCheckedViewId(R.id.dialog_item_check)
                        .setItems(list)
                        .setListener(object : DialogHelper.SimpleListener() {
                            override fun onButtonClick(dialog: AlertDialog, baseViewHolder: BaseViewHolder, which: Int) {
                                if (which == 0) {
                                    val selectIndex = DialogUtils.getSelectedIndex(list)
                                    if (selectIndex in 0 until list.size) {
                                        list[selectIndex].apply {
                                            SharedPrefUtils.setSnoozeDuration(value)

                                            this@SettingSnoozeActivity.updateItem("snooze_duration", title)
                                        }
                                    }
                                }
                            }
                        })
                        .show()
            }
        }
    }

    override fun getSettingItems(): List<SettingItem> {
        val value = SharedPrefUtils.getSnoozeDuration()
        val title = when {
            value < 60L -> {
                getString(R.string.general_n_minutes).format(SharedPrefUtils.getSnoozeDuration())
            }
            value == 60L -> {
                getString(R.string.general_n_hour).format(1)
            }
            else -> ""
        }
        return listOf(
                createItem("snooze_enable").setViewType(2).setTitleRes(R.string.snooze_reminder)
                        .setChecked(SharedPrefUtils.isSnoozeEnable()),
                createItem("snooze_duration").setTitleRes(R.string.snooze_duration).setDescription(title)
        ).filterNotNull().map { it.build() }
    }

    companion object

}

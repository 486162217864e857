package com.ralrazo.aurora.dialog

import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.PromptDialogManager
import reminder.ReminderTimeUtils

class ReminderListener(
    private val activity: BaseActivity,
    private val list: List<ListItem>,
    private val reminderDialog: ReminderDialog,
    private val time: Long,
    private val callback: ReminderDialog.ReminderCallback
) : DialogHelper.DialogListener() {

    override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
        super.onCreated(alertDialog, baseViewHolder)
        // Stores the list's view holder so cancelled sub-dialogs can refresh the list row later.
        reminderDialog.holder = baseViewHolder
        reminderDialog.onReset()
        reminderDialog.onRefresh()
    }

    override fun onButtonClick(alertDialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {}

    override fun onSwitchChanged(dialog: AppCompatDialog, item: ListItem?, isChecked: Boolean) {
        super.onSwitchChanged(dialog, item, isChecked)
        // When the prompt is shown, the reminder list is closed and the selection is not applied.
        if (PromptDialogManager.showNotificationPermission(activity, true, false)) {
            DialogUtils.dismissSafely(activity, dialog)
        } else if (item != null && item.itemId == -1 && item.isChecked) {
            // Position is -1 if the item is not in the list, and the sub-dialogs then skip the row
            // refresh.
            val position = list.indexOf(item)
            if (reminderDialog.isAllDay()) {
                reminderDialog.showAllDayDialog(activity, item, time, position, callback)
            } else {
                reminderDialog.showCustomDialog(activity, item, position, time, callback)
            }
        } else {
            // Every other case returns the item's time right away and closes the list; item must
            // not be null here.
            callback.onReminderPicked(ReminderTimeUtils.toReminderTime(item!!.type))
            DialogUtils.dismissSafely(activity, dialog)
        }
    }
}

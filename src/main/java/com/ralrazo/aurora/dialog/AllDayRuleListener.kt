package com.ralrazo.aurora.dialog

import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R

class AllDayRuleListener(private val list: List<ListItem>,
    private val holder: ViewHelperHolder,
    private val reminderDialog: ReminderDialog) : DialogHelper.DialogListener() {

    /**
     * On confirm, copies the checked rule's title and itemId; if several are checked, the last one
     * wins.
     */
    override fun onButtonClick(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
        if (which == 0) {
            for (item in list) {
                if (item.isChecked) {
                    holder.setTextOrGoneAt(R.id.dialog_all_day_rule_value, item.title)
                    reminderDialog.days = item.itemId
                }
            }
        }
    }

}

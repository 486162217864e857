package com.ralrazo.aurora.compose

import android.app.Activity
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.dialog.DialogTimeFormatter
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.PromptDialogManager
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.dialog.MultiSelectAdapter
import ics.IcsParseResult
import app.recycler.ViewHelperHolder
import reminder.ReminderTimeUtils

/**
 * Holds one reminder choice across the dialog's button callback and its dismiss listener, so only
 * one holiday reminder dialog should be open at a time.
 */
object HolidayReminderHelper {
    private var pendingReminder: EventReminders? = null

    fun showReminderDialog(activity: BaseActivity, parseResult: IcsParseResult) {
        // Cleared first so a choice left over from an earlier dialog is never applied to this
        // group.
        pendingReminder = null
        activity.setResult(Activity.RESULT_OK)
        val dataList = DialogTimeFormatter.getReminderItems(activity)
        val adapter = MultiSelectAdapter()

        val dialog = DialogUtils.builder(activity)
            .setConfirm(R.string.general_confirm).setCancel(0)
            .setTitle(R.string.dialog_holiday_set_reminder_title)
            .setItems(dataList)
            .setCancelable(false)
            .setAdapter(adapter).setCheckId(R.id.dialog_item_check)
            .setDialogListener(object : DialogHelper.DialogListener() {
                // Keeps "no reminder" (itemId -1) and real reminders mutually exclusive: checking
                // one side unchecks every checked item on the other side.
                override fun onSwitchChanged(dialog: AppCompatDialog, item: ListItem?, isCheck: Boolean) {
                    super.onSwitchChanged(dialog, item, isCheck)

                    if (item != null && isCheck) {
                        if (item.itemId != -1) {
                            //移除无提醒
                            val h = dataList.find { it.itemId == -1 && it.isChecked }
                            if (h != null) {
                                h.isChecked = false
                                adapter.notifyItemChanged(dataList.indexOf(h))
                            }
                        } else {
                            //移除其他提醒
                            dataList.forEachIndexed { index, h ->
                                if (h.itemId != -1 && h.isChecked) {
                                    h.isChecked = false
                                    adapter.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                }

                override fun onButtonClick(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, key: Int) {
                    val checkList = dataList.filter { it.isChecked }
                    // An empty selection or one containing "no reminder" both mean no reminder;
                    // otherwise each checked item's type becomes one reminder time.
                    pendingReminder = when {
                        checkList.isEmpty() -> null
                        checkList.any { it.itemId == -1 } -> null
                        else -> EventReminders(ArrayList<Long>().apply { checkList.forEach { add(ReminderTimeUtils.getReminderTime(it.type)) } })
                    }
                    EventManagerIcs.updateGroupEvents(parseResult.group!!, parseResult.events!!)

                    // Only key 0 (confirm) is reported; cancel was set with 0 as its text, so the
                    // report is skipped for any other key.
                    if (key == 0) {
                        //保存
                        val sb = StringBuilder()
                        checkList.forEach {
                            when (it.itemId) {
                                -1 -> {
                                    sb.append("_noreminder")
                                }

                                100 -> {
                                    sb.append("_0day")
                                }

                                101 -> {
                                    sb.append("_1day")
                                }

                                103 -> {
                                    sb.append("_3day")
                                }

                                104 -> {
                                    sb.append("_1week")
                                }
                            }
                        }
                        // With nothing checked the loop appends nothing, so "noreminder" is
                        // written with no leading underscore.
                        if (checkList.isEmpty()) {
                            sb.append("noreminder")
                        }
                        // Drops the separator before the first tag, e.g. "_1day_3day" becomes
                        // "1day_3day".
                        if (sb.startsWith("_")) {
                            sb.deleteCharAt(0)
                        }
                        DataReportUtils.reportEvent("setting_calendars_addholiday_rem_ok", "detail",
                            sb.toString())
                    }
                }
            }).show()

        // The reminder is applied here rather than in the button callback, so a dismissal without
        // a button press still stores the current pendingReminder, which is null when nothing was
        // chosen.
        dialog?.setOnDismissListener {
            parseResult.group!!.allDayReminder = pendingReminder
            EventManagerIcs.updateGroupEvents(parseResult.group!!, parseResult.events!!)
            // Finish once the permission prompt is handled, or right away when no prompt is shown
            if (!PromptDialogManager.showNotificationPermission(activity, pendingReminder != null, false) {
                    activity.finish()
                }
            ) {
                activity.finish()
            }
        }
    }
}

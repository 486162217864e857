package com.ralrazo.aurora.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import app.calendar.model.SkinItem
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.dialog.DialogTimeFormatter
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.ActivityUtils
import intent.StringUtils
import java.util.Locale

class DefaultReminderTimeSetActivity : NoticeAndRingtoneSetActivity() {

   override fun getTitleResId(): Int = R.string.set_title_default_reminder_time

   override fun isTopLevelActivity(): Boolean = true

   override fun buildSettingItems(): List<SkinItem> {
      val canShow = ActivityUtils.canShowSetting(this)
      val eventCategory = newCategory(R.string.general_event, false)
      val eventDefaultReminderItem = newItem("eventReminderTime")
         .withTitleRes(R.string.setting_reminder_event_at)
      val defaultEventReminder = SharedPrefUtils.getDefaultEventReminder()
      // -1 means no reminder and 0 means at the start. Any other value is a count of minutes
      // before the start, formatted into general_n_minutes.
      if (defaultEventReminder != -1) {
         if (defaultEventReminder == 0) {
            eventDefaultReminderItem.withTextRes(R.string.dialog_reminder_same)
         } else {
            // Locale.ROOT keeps lowercasing independent of the device locale's casing rules.
            val reminderBefore = getString(R.string.general_before).lowercase(Locale.ROOT)
            val minutes = getString(R.string.general_n_minutes).lowercase(Locale.ROOT)
            val minutesStr = String.format(minutes, defaultEventReminder)
            eventDefaultReminderItem.withText("$minutesStr $reminderBefore")
         }
      } else {
         eventDefaultReminderItem.withTextRes(R.string.phrase_no_reminder)
      }
      val eventAllDayReminderItem = newItem("allDayEventReminderTime")
         .withTitleRes(R.string.setting_reminder_allday_event_at)
      val allDayEventReminderRule = getReminderLabel(true)
      val allDayEventDefaultReminder = SharedPrefUtils.getDefaultAllDayEventReminder()
      val allDayEventTime = SharedPrefUtils.getDefaultAllDayEventTime()

      // The reminder time is only shown when an all-day reminder is set
      val result = if (allDayEventDefaultReminder >= 0) {
         val at = getString(R.string.general_at)
         // The stored time list must hold at least two entries. Its first two are passed to
         // formatTime.
         val timeStr = DialogTimeFormatter.formatTime(allDayEventTime[0], allDayEventTime[1])
         " $at $timeStr"
      } else {
         ""
      }
      eventAllDayReminderItem.withText(allDayEventReminderRule + result)

      val taskCategory = newCategory(R.string.general_task, false)
      val taskDefaultReminderItem = newItem("taskReminderTime")
         .withTitleRes(R.string.setting_reminder_task_at)
      val defaultTaskReminder = SharedPrefUtils.getDefaultTaskReminder()
      if (defaultTaskReminder != -1) {
         if (defaultTaskReminder == 0) {
            taskDefaultReminderItem.withTextRes(R.string.dialog_task_reminder_same)
         } else {
            val reminderBefore = getString(R.string.general_before).lowercase(Locale.ROOT)
            val minutes = getString(R.string.general_n_minutes).lowercase(Locale.ROOT)
            val minutesStr = String.format(minutes, defaultTaskReminder)
            taskDefaultReminderItem.withText("$minutesStr $reminderBefore")
         }
      } else {
         taskDefaultReminderItem.withTextRes(R.string.phrase_no_reminder)
      }
      val taskAllDayReminderItem = newItem("allDayTaskReminderTime")
         .withTitleRes(R.string.setting_reminder_allday_task_at)
      val allDayTaskReminderRule = getReminderLabel(false)
      val allDayTaskDefaultReminder = SharedPrefUtils.getDefaultAllDayTaskReminder()
      val allDayTaskTime = SharedPrefUtils.getDefaultAllDayTaskTime()
      val timeResult = if (allDayTaskDefaultReminder >= 0) {
         val at = getString(R.string.general_at)
         val timeStr = DialogTimeFormatter.formatTime(allDayTaskTime[0], allDayTaskTime[1])
         " $at $timeStr"
      } else {
         ""
      }
      taskAllDayReminderItem.withText(allDayTaskReminderRule + timeResult)
      // This order is the display order: each category header comes before its two items.
      return listOf(
         eventCategory,
         eventDefaultReminderItem,
         eventAllDayReminderItem,
         taskCategory,
         taskDefaultReminderItem,
         taskAllDayReminderItem
      ).map { item ->
         item.withVisible(canShow)
         item.build()
      }
   }

   override fun onItemClick(item: SkinItem, position: Int) {
      onSettingItemClick(item, position)
   }

   override fun onItemChecked(item: SkinItem, checked: Boolean): Boolean {
      return shouldChangeCheck(item, checked)
   }

   override fun onSettingItemClick(item: SkinItem, position: Int) {
      when (item.key) {
         "eventReminderTime" -> {
            DataReportUtils.logEvent("setting_notif_eventr_deftime_click")
            showReminderTimeDialog(true)
         }

         "allDayEventReminderTime" -> {
            DataReportUtils.logEvent("setting_notif_eventr_alld_deftime_click")
            showAllDayTimeDialog(true)
         }

         "taskReminderTime" -> {
            DataReportUtils.logEvent("setting_notif_taskr_deftime_click")
            showReminderTimeDialog(false)
         }

         "allDayTaskReminderTime" -> {
            DataReportUtils.logEvent("setting_notif_taskr_alld_deftime_click")
            showAllDayTimeDialog(false)
         }
      }
   }

   override fun shouldChangeCheck(item: SkinItem, checked: Boolean): Boolean {
      // A check change is always accepted as requested.
      return checked
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setToolbarTitle(R.string.set_title_default_reminder_time)
      updateDailyReminderTime(getReminderTimePair(false))
   }

   private fun showReminderTimeDialog(isEvent: Boolean) {
      val repeatItems: MutableList<ListItem> =
         DialogTimeFormatter.buildReminderTimeItems(this, isEvent)
      DialogUtils.createListBuilder(this).apply {
         this.setConfirmColor(R.string.general_confirm)
         this.setCancelColor(R.string.general_cancel)
      }.apply {
         setTitleColor(if (isEvent) R.string.setting_reminder_event_at else R.string.setting_reminder_task_at)
         setItems(repeatItems)
         setCheckId(R.id.dialog_item_check)
         // The callback holds the same list the dialog shows, so the checked flags it reads on
         // confirm are the user's choice.
         setListener(ReminderTimeDialogCallback(repeatItems, this@DefaultReminderTimeSetActivity, isEvent))
      }.create2()
   }

   private fun showAllDayRuleDialog(baseViewHolder: ViewHelperHolder, isEvent: Boolean) {
      val ruleItems: MutableList<ListItem> =
         DialogTimeFormatter.buildAllDayRuleItems(this, isEvent)
      val dialog = DialogUtils.createListBuilder(this).apply {
         this.setConfirmColor(R.string.general_confirm)
         this.setCancelColor(R.string.general_cancel)
      }.apply {
         setTitleColor(R.string.setting_reminder_allday_rule)
         setItems(ruleItems)
         setCheckId(R.id.dialog_item_check)
         setListener(AllDayTimeDialogCallback(ruleItems, isEvent, baseViewHolder, this@DefaultReminderTimeSetActivity))
      }.create2()
      // Only this nested rule dialog is passed to adjustDialog.
      DialogUtils.setupDialog(dialog)
   }

   private fun showAllDayTimeDialog(isEvent: Boolean) {
      DialogUtils.builder(this).apply {
         this.setLayoutId(R.layout.dialog_reminder_all_day_event_at)
         this.setTitleColor(if (isEvent) R.string.setting_reminder_allday_event_at else R.string.setting_reminder_allday_task_at)
         this.setDescColor(R.string.setting_reminder_allday_tip)
         this.setConfirmColor(R.string.general_done)
         this.setCancelColor(R.string.general_cancel)
         this.setListener(AllDayRuleDialogCallback(isEvent, this@DefaultReminderTimeSetActivity))
      }.create2()
   }

   private class ReminderTimeDialogCallback(
      private val items: List<ListItem>,
      private val activity: DefaultReminderTimeSetActivity,
      private val isEvent: Boolean,
   ) : DialogHelper.DialogListener() {
      override fun onButtonClick(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
         // Only which == 0 saves. Any other button leaves prefs and the row untouched.
         when (which) {
            0 -> {
               // Every checked item is saved and reported. If none is checked, nothing changes.
               for (item in items) {
                  if (item.isChecked) {
                     // This can be null. The row is only updated when it is found, but the pref
                     // and report are still written.
                     val settingItem = activity.findSettingItem(if (isEvent) "eventReminderTime" else "taskReminderTime")
                     val title = StringUtils.getStringIfResId(activity, item.iconResId, item.title)
                     if (isEvent) {
                        SharedPrefUtils.setDefaultEventReminder(item.type)
                     } else {
                        SharedPrefUtils.setDefaultTaskReminder(item.type)
                     }
                     // Unlisted reminder values append Unit's text
                     val eventName = (if (isEvent) {
                        "eventr_deftime_"
                     } else {
                        "taskr_deftime_"
                     }) + when (item.type) {
                        -1 -> "noreminder"
                        0 -> "whenstart"
                        5 -> "5min"
                        10 -> "10min"
                        15 -> "15min"
                        30 -> "30min"
                        60 -> "60min"
                        else -> {}
                     }
                     if (isEvent) {
                        DataReportUtils.logEventDetail("setting_notif_eventr_deftime_save", "detail", eventName)
                     } else {
                        DataReportUtils.logEventDetail("setting_notif_taskr_deftime_save", "detail", eventName)
                     }
                     if (settingItem != null) {
                        // The text resource is cleared first, so a resource set in
                        // buildSettingItems (same, or no reminder) does not stay alongside the
                        // plain title.
                        settingItem.textRes = 0
                        settingItem.text = title
                        activity.updateSettingItem(settingItem)
                     }
                  }
               }
            }
         }
      }
   }

   private class AllDayRuleDialogCallback(
      private val isEvent: Boolean,
      private val activity: DefaultReminderTimeSetActivity,
   ) : DialogHelper.DialogListener() {
      override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
         super.onCreated(alertDialog, baseViewHolder)
         baseViewHolder.setTextOrGoneAt(R.id.dialog_all_day_rule_value, activity.getReminderLabel(isEvent))
         val timeList = if (isEvent) SharedPrefUtils.getDefaultAllDayEventTime() else SharedPrefUtils.getDefaultAllDayTaskTime()
         baseViewHolder.setTextOrGoneAt(R.id.dialog_all_day_time_value, DialogTimeFormatter.formatTime(timeList[0], timeList[1]))
         // The time row is enabled only when an all-day reminder (>= 0) is stored. This is the
         // same rule that decides whether the settings row shows a time.
         val isClick = if (isEvent) SharedPrefUtils.getDefaultAllDayEventReminder() >= 0 else SharedPrefUtils.getDefaultAllDayTaskReminder() >= 0
         baseViewHolder.setEnabledAt(R.id.dialog_all_day_time_value, isClick)
         baseViewHolder.setEnabledAt(R.id.dialog_all_day_time_arrow, isClick)
         baseViewHolder.setEnabledAt(R.id.dialog_all_day_time_tip, isClick)
         baseViewHolder.setClickListenerForIds(
            { onRuleClick(activity, baseViewHolder, isEvent, it) },
            R.id.dialog_all_day_rule_value,
            R.id.dialog_all_day_rule_arrow
         )
         baseViewHolder.setClickListenerForIds(
            { onTimeClick(activity, baseViewHolder, isEvent, it) },
            R.id.dialog_all_day_time_value,
            R.id.dialog_all_day_time_arrow
         )
      }

      private fun onRuleClick(
         activity: DefaultReminderTimeSetActivity,
         baseViewHolder: ViewHelperHolder,
         isEvent: Boolean,
         it: View?,
      ) {
         activity.showAllDayRuleDialog(baseViewHolder, isEvent)
      }

      private fun onTimeClick(
         activity: DefaultReminderTimeSetActivity,
         baseViewHolder: ViewHelperHolder,
         isEvent: Boolean,
         it: View?,
      ) {
         activity.showTimePickDialog(true, activity, baseViewHolder, isEvent)
      }

      /**
       * Confirming here only reports the current prefs. The rule is saved by the nested rule
       * dialog as soon as it is confirmed, so cancelling this dialog leaves that change in place.
       */
      override fun onButtonClick(
         alertDialog: AppCompatDialog,
         baseViewHolder: ViewHelperHolder,
         which: Int,
      ) {
         when (which) {
            0 -> {
               val reportDetail = buildReportDetail()
               if (isEvent) {
                  DataReportUtils.logEventDetail("setting_notif_eventr_alld_deftime_save", "detail", reportDetail)
               } else {
                  DataReportUtils.logEventDetail("setting_notif_taskr_alld_deftime_save", "detail", reportDetail)
               }

            }
         }
      }

      /**
       * Example: an event with reminder 102 gives "alld_eventr_2 days before_" followed by the
       * formatted time, and -1 gives "alld_eventr_no reminder".
       */
      private fun buildReportDetail(): String {
         val timeList = if (isEvent) SharedPrefUtils.getDefaultAllDayEventTime() else SharedPrefUtils.getDefaultAllDayTaskTime()
         val time = DialogTimeFormatter.formatTime(timeList[0], timeList[1])
         val prefix = if (isEvent) "alld_eventr_" else "alld_taskr_"
         val defaultReminder = if (isEvent) SharedPrefUtils.getDefaultAllDayEventReminder() else SharedPrefUtils.getDefaultAllDayTaskReminder()
         var detail = ""
         if (defaultReminder != -1) {
            when (defaultReminder) {
               101 -> {
                  detail = "1 day before_"
               }
               102 -> {
                  detail = "2 days before_"
               }
               103 -> {
                  detail = "3 days before_"
               }
               104 -> {
                  detail = "1 week before_"
               }
               else -> {
                  detail = when (isEvent) {
                     true -> {
                        "on the event day"
                     }
                     else -> {
                        "on the task day"
                     }
                  }
                  detail += "_"
               }
            }
            detail += time
         } else {
            detail = "no reminder"
         }
         return "$prefix$detail"
      }
   }

   private class AllDayTimeDialogCallback(
      private val items: MutableList<ListItem>,
      private val isEvent: Boolean,
      private val baseViewHolder: ViewHelperHolder,
      private val activity: DefaultReminderTimeSetActivity,
   ) : DialogHelper.DialogListener() {
      /**
       * This listener belongs to the rule list opened from inside the all-day dialog. It updates
       * the parent dialog's views through the captured baseViewHolder, not through
       * dialogViewHolder.
       */
      override fun onButtonClick(alertDialog: AppCompatDialog, dialogViewHolder: ViewHelperHolder, which: Int) {
         when (which) {
            0 -> {
               for (item in items) {
                  if (item.isChecked) {
                     when (isEvent) {
                        true -> {
                           // The rule is stored by itemId, while the reminder-time dialog stores
                           // item.type.
                           SharedPrefUtils.setDefaultAllDayEventReminder(item.itemId)
                        }

                        else -> {
                           SharedPrefUtils.setDefaultAllDayTaskReminder(item.itemId)
                        }
                     }
                     baseViewHolder.setTextOrGoneAt(R.id.dialog_all_day_rule_value, item.title)
                     // The time is read before the reminder is checked, but it is only formatted
                     // when the reminder is non-negative.
                     val timeList =
                        if (isEvent) SharedPrefUtils.getDefaultAllDayEventTime()
                        else SharedPrefUtils.getDefaultAllDayTaskTime()
                     // The reminder is read back from prefs just after writing it, so the time
                     // row's enabled state follows the stored value. Any negative rule disables
                     // the time row.
                     val isClick = if (isEvent) SharedPrefUtils.getDefaultAllDayEventReminder() >= 0
                     else SharedPrefUtils.getDefaultAllDayTaskReminder() >= 0
                     baseViewHolder.setEnabledAt(R.id.dialog_all_day_time_value, isClick)
                     baseViewHolder.setEnabledAt(R.id.dialog_all_day_time_tip, isClick)
                     baseViewHolder.setEnabledAt(R.id.dialog_all_day_time_arrow, isClick)
                     val rule = item.title

                     val reminder = if (isEvent) SharedPrefUtils.getDefaultAllDayEventReminder()
                     else SharedPrefUtils.getDefaultAllDayTaskReminder()
                     var result = ""
                     if (reminder >= 0) {
                        val at = activity.getString(R.string.general_at)
                        val timeStr = DialogTimeFormatter.formatTime(timeList[0], timeList[1])
                        result = " $at $timeStr"
                     }
                     // The row text uses the same "rule at time" shape as buildSettingItems, so
                     // the list matches what a rebuild would show.
                     activity.updateAllDayReminder(rule + result, isEvent)
                  }
               }
            }
         }
      }
   }
}

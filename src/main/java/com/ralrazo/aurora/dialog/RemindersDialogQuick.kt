package com.ralrazo.aurora.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.WheelPickerView
import com.ralrazo.aurora.view.checkAlarmPermission
import com.ralrazo.aurora.view.getNotifyTimeText
import app.dialog.DialogHelper
import app.dialog.ListItem as DialogItem
import app.dialog.MultiSelectAdapter
import app.dialog.SingleSelectAdapter
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder as BaseViewHolder
import reminder.ReminderTimeUtils
import intent.StringUtils
import utils.PermissionChecker
import java.util.Locale
import kotlin.math.abs

class RemindersDialogQuick(val singleSelect: Boolean) {
	private var reminders = EventReminders(ArrayList())
	private var dialog: AppCompatDialog? = null
	private var viewHolder: BaseViewHolder? = null
	private var days = 0
	private var hours = 0
	private var minutes = 0
	/**
	 * The custom reminder in minutes, matching the custom item's value. -1 means no custom
	 * reminder is set.
	 */
	private var selectedReminder = -1
	
	fun show(
		activity: BaseActivity,
		initialStart: Long,
		eventReminders: EventReminders,
		allDay: Boolean,
		alarmState: Int,
		listener: QuickReminderListener?
	) {
		// If the permission check fails, nothing is shown and the reminders are left unchanged.
		if (!PermissionChecker.check(activity)) return
		this.reminders.updateData(eventReminders)
		// The dialog and its items are built only on the first call. Later calls reuse them, and
		// refreshItems syncs the checks to the new reminders.
		if (dialog == null) {
			val dialogItems = DialogTimeFormatter.getReminderOptions(activity, allDay, singleSelect)
			// A reminder that matches no preset item is shown as the custom one
			for (t in this.reminders.reminderTimes) {
				if (dialogItems.none { ReminderTimeUtils.getReminderTime(it.getValue()) == t }) {
					selectedReminder = (t / 60000).toInt()
				}
			}
			for (dialogItem in dialogItems) {
				if (this.reminders.reminderTimes.contains(ReminderTimeUtils.getReminderTime(dialogItem.getValue()))) {
					dialogItem.setChecked(true)
				}
			}
			val adapter = if (singleSelect) {
				SingleSelectAdapter()
			} else {
				MultiSelectAdapter()
			}
			dialog = DialogUtils.builder(activity).setLayout(R.layout.dialog_reminder_quick)
				.setTitle(R.string.dialog_reminder_title)
				.setConfirm(R.string.general_confirm).setCancel(R.string.general_cancel)
				.setItems(dialogItems)
				.setAdapter(adapter).setCheckId(R.id.dialog_item_check).setDialogListener(
					object : DialogHelper.DialogListener() {
						override fun onCreated(alertDialog: AppCompatDialog, viewHolder: BaseViewHolder) {
							super.onCreated(alertDialog, viewHolder)
							this@RemindersDialogQuick.viewHolder = viewHolder
							viewHolder.setChecked(R.id.event_edit_switch_alarm, alarmState == 1)
							// A tap on the whole row flips the switch, but only after the alarm
							// permission flow. The switch keeps its old state when permission is
							// denied.
							viewHolder.setOnClickListener(R.id.event_edit_cl_alarm) {
								listener?.onAlarmClick()
								activity.reportEvent("event_qcreate_reminder_alarm_click")
								val checked = viewHolder.isChecked(R.id.event_edit_switch_alarm)
								activity.openPermissionSetting("alarm") { result: ActivityResult? ->
									checkAlarmPermission(activity) { granted: Boolean ->
										if (granted) {
											// Turning the alarm on with no reminder chosen checks
											// the first item, so the alarm has a time to fire at.
											if (!checked && reminders.reminderTimes.isEmpty()) {
												if (dialogItems.none { it.isChecked() }) {
													dialogItems[0].setChecked(true)
													adapter.notifyItemChanged(0)
												}
											}
											viewHolder.setChecked(R.id.event_edit_switch_alarm, !checked)
										} else {
											viewHolder.setChecked(R.id.event_edit_switch_alarm, checked)
										}
									}
								}
							}
							viewHolder.setOnCheckedChangeListener(R.id.event_edit_switch_alarm) { button: CompoundButton, isChecked: Boolean ->
								listener?.onAlarmClick()
								// Only a real user press starts the permission flow. This keeps
								// the setChecked calls inside the flow from starting it again.
								if (button.isPressed) {
									activity.reportEvent("event_qcreate_reminder_alarm_click")
									activity.openPermissionSetting("alarm") { result: ActivityResult? ->
										checkAlarmPermission(activity) { granted: Boolean ->
											if (granted) {
												if (isChecked && reminders.reminderTimes.isEmpty()) {
													if (dialogItems.none { it.isChecked() }) {
														dialogItems[0].setChecked(true)
														adapter.notifyItemChanged(0)
													}
												}
												viewHolder.setChecked(R.id.event_edit_switch_alarm, isChecked)
											} else {
												viewHolder.setChecked(R.id.event_edit_switch_alarm, !isChecked)
											}
										}
									}
								}
							}
						}
						
						override fun onDismiss(alertDialog: AppCompatDialog, viewHolder: BaseViewHolder) {
							listener?.onDismiss()
						}
						
						override fun onSwitchChanged(dialog: AppCompatDialog, dialogItem: DialogItem?, isChecked: Boolean) {
							super.onSwitchChanged(dialog, dialogItem, isChecked)
							// The custom item has type -1. Checking it opens the all-day picker or
							// the time picker instead of adding a preset time.
							if (dialogItem?.getType() == -1 && dialogItem.isChecked()) {
								if (allDay) {
									showAllDayEvent(activity, initialStart, dialogItem.getValue())
								} else {
									showCustomTime(activity, dialogItem, initialStart)
								}
							} else {
								dialogItem?.let {
									val time = ReminderTimeUtils.getReminderTime(it.getValue())
									if (it.isChecked()) {
										// In single-select mode, the new time replaces all others.
										if (singleSelect) {
											reminders.reminderTimes.clear()
											reminders.reminderTimes.add(time)
										} else {
											// Checking this item does not add a time that is
											// already in the list.
											if (!reminders.reminderTimes.contains(time)) {
												reminders.reminderTimes.add(time)
											}
										}
									} else {
										reminders.reminderTimes.remove(time)
									}
								}
							}
						}
						
						override fun onButtonClick(
							alertDialog: AppCompatDialog, viewHolder: BaseViewHolder, btnPosition: Int
						) {
							// Button 0 is confirm. The result is rebuilt from the checked items
							// only, and the alarm state is 1 only when the switch exists and is
							// on, otherwise 0.
							if (btnPosition == 0) {
								val selectItems = ArrayList<DialogItem>()
								for (dialogItem in dialogItems) {
									if (dialogItem.isChecked()) {
										selectItems.add(dialogItem)
									}
								}
								val reminderList = ArrayList<Long>()
								for (dialogItem in selectItems) {
									reminderList.add(ReminderTimeUtils.getReminderTime(dialogItem.getValue()))
								}
								reminders.updateData(reminderList.toList())
								listener?.onConfirm(
									reminders, if (this@RemindersDialogQuick.viewHolder?.let { holder: BaseViewHolder ->
											val switch: SwitchCompat =
												holder.findView(R.id.event_edit_switch_alarm) as SwitchCompat? ?: return@let null
											switch.isChecked
										} == true) 1 else 0
								)
							}
						}
					}
				).create()
		}
		// If the dialog is already showing, it stays open and only its items are refreshed.
		dialog?.let {
			if (!it.isShowing) {
				it.show()
			}
			refreshItems(activity, initialStart, allDay)
		}
	}
	
	private fun refreshItems(context: Context?, initialStart: Long, allDay: Boolean) {
		val viewHolder = viewHolder ?: return
		val recyclerView =
			viewHolder.findView(R.id.dialog_recyclerview) as RecyclerView? ?: return
		val adapter = recyclerView.adapter ?: return
		if (adapter !is BaseListAdapter) return
		var refresh = false
		for (item in adapter.dataList) {
			if (item !is DialogItem) continue
			// The custom item's value and title follow selectedReminder. When it is -1, the title
			// falls back to the plain "customize" string.
			if (item.getType() == -1 && item.getValue() != selectedReminder) {
				item.setValue(selectedReminder)
				if (selectedReminder != -1) {
					item.setTitleResId(0)
					item.setTitleRes(
						viewHolder.getString(R.string.general_customize) + ": " + EventRepository.getReminderText(
							context!!,
							initialStart,
							ReminderTimeUtils.getReminderTime(selectedReminder),
							allDay
						)
					)
				} else {
					item.setTitleResId(R.string.general_customize)
					item.setTitleRes("")
				}
				refresh = true
			}
			// Every item's check state is recomputed from the current reminder times, so a preset
			// matching the custom time is checked too.
			val customReminder = reminders.reminderTimes.contains(
				ReminderTimeUtils.getReminderTime(item.getValue())
			)
			if (item.isChecked() != customReminder) {
				item.setChecked(customReminder)
				refresh = true
			}
		}
		// The adapter is notified only when a title or a check state changed.
		if (refresh) {
			adapter.notifyDataSetChanged()
		}
	}
	
	private fun showAllDayRule(
		viewHolder: BaseViewHolder,
		activity: BaseActivity,
		items: List<DialogItem>
	) {
		DialogUtils.createListBuilder(activity).setConfirm(R.string.general_confirm).setCancel(R.string.general_cancel)
			.setTitle(R.string.reminder_time)
			.setItems(items).setCheckId(R.id.dialog_item_check)
			.setDialogListener(object : DialogHelper.DialogListener() {
				override fun onButtonClick(
					alertDialog: AppCompatDialog, baseViewHolder: BaseViewHolder, btnPosition: Int
				) {
					if (btnPosition == 0) {
						// If several items are checked, the last checked item sets the title and
						// days. Its type holds the number of days before the event.
						for (dialogItem in items) {
							if (dialogItem.isChecked()) {
								viewHolder.setText(
									R.id.dialog_all_day_rule_value, dialogItem.getTitle()
								)
								days = dialogItem.getType()
							}
						}
					}
				}
			}).create().let(DialogUtils::showDialog)
	}
	
	private fun showAllDayTime(activity: BaseActivity, viewHolder: BaseViewHolder) {
		val builder = TimePickerDialog()
		builder.showTimePicker(
			activity, hours, minutes, false,
			object : TimePickerDialog.TimeSelectListener {
				override fun onTimeSelected(hour: Int, minute: Int) {
					viewHolder.setText(
						R.id.dialog_all_day_time_value, DialogTimeFormatter.formatTime(hour, minute)
					)
					// The chosen time is kept in fields, so confirming the all-day dialog uses the
					// latest pick.
					hours = hour
					minutes = minute
				}
			}
		)
		builder.dialog.let(DialogUtils::showDialog)
	}
	
	private fun showAllDayEvent(activity: BaseActivity, initialStart: Long, initialReminder: Int) {
		var initialDays = 0
		if (initialReminder != -1) {
			// A negative value is a time on the event day itself. For example, -540 becomes 09:00
			// with 0 days.
			if (initialReminder < 0) {
				val reminder = abs(initialReminder)
				hours = reminder / 60 % 24
				minutes = if (initialReminder % 60 != 0) {
					reminder % 60
				} else 0
				initialDays = initialReminder / 60 / 24
			} else {
				val reminder = initialReminder % 60
				if (reminder == 0) {
					hours = (24 - initialReminder / 60 % 24) % 24
					minutes = 0
				} else {
					hours = 24 - initialReminder / 60 % 24 - 1
					minutes = 60 - reminder
				}
				val reminderHour = initialReminder / 60
				initialDays = reminderHour / 24 + if (initialReminder % 1440 == 0) {
					0
				} else 1
			}
		} else {
			val pair = SharedPrefUtils.getDefaultAllDayEventTime()
			hours = pair[0]
			minutes = pair[1]
		}
		val allDayEventItems = DialogTimeFormatter.getAllDayOptions(activity, initialDays)
		DialogUtils.builder(activity).setLayout(R.layout.dialog_reminder_all_day_event_at)
			.setTitle(R.string.setting_reminder_allday_event_at)
			.setConfirm(R.string.general_done).setCancel(R.string.general_cancel).setDialogListener(
				object : DialogHelper.DialogListener() {
					override fun onButtonClick(
						alertDialog: AppCompatDialog,
						viewHolder: BaseViewHolder,
						btnPosition: Int
					) {
						if (btnPosition == 0) {
							// The result is minutes before the all-day start. A positive value is
							// on an earlier day, a negative one is on the same day. For example, 1
							// day at 09:00 gives 1440 - 540 - 0 = 900, and 0 days at 09:00 gives
							// -540.
							selectedReminder = days * 24 * 60 - hours * 60 - minutes
							if (singleSelect) reminders.reminderTimes.clear()
							reminders.reminderTimes.add(
								ReminderTimeUtils.getReminderTime(selectedReminder)
							)
						} else {
							reminders.reminderTimes.remove(
								ReminderTimeUtils.getReminderTime(selectedReminder)
							)
						}
						refreshItems(activity, initialStart, true)
					}
					
					override fun onCreated(alertDialog: AppCompatDialog, viewHolder: BaseViewHolder) {
						super.onCreated(alertDialog, viewHolder)
						// Days start from whichever rule item is checked, or 0 if none is.
						val item = allDayEventItems.find { it.isChecked() }
						days = item?.getType() ?: 0
						viewHolder.setText(R.id.dialog_all_day_rule_value, item?.getTitle())
						viewHolder.setText(
							R.id.dialog_all_day_time_value, DialogTimeFormatter.formatTime(hours, minutes)
						)
						viewHolder.setOnClickListeners(
							{ showAllDayRule(viewHolder, activity, allDayEventItems) },
							R.id.dialog_all_day_rule_value, R.id.dialog_all_day_rule_arrow
						)
						viewHolder.setOnClickListeners(
							{ showAllDayTime(activity, viewHolder) },
							R.id.dialog_all_day_time_value, R.id.dialog_all_day_time_arrow
						)
					}
					
				}).create().let(DialogUtils::showDialog)
	}
	
	private fun showCustomTime(activity: BaseActivity, item: DialogItem, importantEventTime: Long) {
		val view = LayoutInflater.from(activity)
			.inflate(R.layout.dialog_reminder_custom_time, null)
		val layoutTime = view.findViewById<LinearLayout>(R.id.ll_reminder_time)
		val tvContent = view.findViewById<TextView>(R.id.dialog_time_content)
		val tvTime = view.findViewById<TextView>(R.id.dialog_time_show)
		val rvNumber = view.requireViewById<WheelPickerView>(R.id.dialog_rv_number)
		
		val numberList = ArrayList<DialogItem>()
		val startNumber = 1
		val endNumber = 100
		// The number wheel offers 1 to 99, since until excludes 100.
		for (i in startNumber until endNumber) {
			val dialogItem = DialogItem().setType(i).setTitleRes(i.toString())
			numberList.add(dialogItem)
		}
		rvNumber.setData(numberList)
		
		val rvTime = view.requireViewById<WheelPickerView>(R.id.dialog_rv_time)
		val timeList = ArrayList<DialogItem>()
		val min = StringUtils.getStringNoException(activity, R.string.general_minutes)
			.lowercase(Locale.ROOT)
		val hour = StringUtils.getStringNoException(activity, R.string.general_hours)
			.lowercase(Locale.ROOT)
		val day = StringUtils.getStringNoException(activity, R.string.general_days)
			.lowercase(Locale.ROOT)
		val week = StringUtils.getStringNoException(activity, R.string.general_weeks)
			.lowercase(Locale.ROOT)
		timeList.add(DialogItem().setType(1).setTitleRes(min))
		timeList.add(DialogItem().setType(2).setTitleRes(hour))
		timeList.add(DialogItem().setType(3).setTitleRes(day))
		timeList.add(DialogItem().setType(4).setTitleRes(week))
		rvTime.setData(timeList)
		
		// The time row starts hidden. The notify text is filled in now, so it matches the wheels
		// before the first scroll.
		layoutTime.visibility = View.GONE
		val notifyDateTime = calculateTime(
			rvNumber.selectedPosition, timeList[if (rvTime.selectedPosition <= 0) rvTime.selectedPosition else rvTime.selectedPosition - 1].getType(), true
		)
		tvTime.text = activity.getNotifyTimeText(importantEventTime, notifyDateTime)
		// Moving either wheel updates the preview of when the reminder will fire.
		rvTime.setOnCenterItemChangeListener {
			showNotifyTime(this, rvNumber, timeList, rvTime, tvTime, activity, importantEventTime)
		}
		rvNumber.setOnCenterItemChangeListener {
			showNotifyTime(this, rvNumber, timeList, rvTime, tvTime, activity, importantEventTime)
		}
		DialogUtils.builder(activity).setTitle(R.string.reminder_time_custom).setView(view)
			.setConfirm(R.string.general_save).setCancel(R.string.general_cancel).setDialogListener(
				object : DialogHelper.DialogListener() {
					override fun onButtonClick(
						alertDialog: AppCompatDialog,
						viewHolder: BaseViewHolder,
						btnPosition: Int
					) {
						// Here calculateTime is called with quick set to false, so
						// selectedReminder is in minutes. getReminderTime then turns it into the
						// stored time.
						if (btnPosition == 0) {
							selectedReminder = calculateTime(
								rvNumber.selectedPosition,
								timeList[if (rvTime.selectedPosition <= 0) rvTime.selectedPosition else rvTime.selectedPosition - 1].getType(), false
							).toInt()
							// In single-select mode, the custom time replaces all others.
							if (singleSelect) reminders.reminderTimes.clear()
							reminders.reminderTimes.add(
								ReminderTimeUtils.getReminderTime(selectedReminder)
							)
						} else {
							reminders.reminderTimes.remove(
								ReminderTimeUtils.getReminderTime(selectedReminder)
							)
						}
						refreshItems(activity, importantEventTime, false)
					}
					
				}).create().let(DialogUtils::showDialog)
	}
	
	// quick: result in milliseconds, otherwise in minutes
	fun calculateTime(position: Int, unit: Int, quick: Boolean = true): Long {
		val unitValue: Long = when (unit) {
			1 -> {
				if (quick) {
					60 * 1000L
				} else {
					1L
				}
			}
			2 -> {
				if (quick) {
					60 * 60 * 1000L
				} else {
					60L
				}
			}
			3 -> {
				if (quick) {
					24 * 60 * 60 * 1000L
				} else {
					24L * 60
				}
			}
			4 -> {
				if (quick) {
					7 * 24 * 60 * 60 * 1000L
				} else {
					7L * 24 * 60
				}
			}
			else -> return 0L
		}
		return position * unitValue
	}
	
	/**
	 * Only onConfirm has to be implemented. The other callbacks do nothing by default.
	 */
	interface QuickReminderListener {
		fun onDismiss() {
		}
		
		fun onAlarmClick() {
		}
		
		fun onConfirm(reminders: EventReminders, alarmState: Int)
	}
	
	companion object {
		private fun showNotifyTime(
			dialog: RemindersDialogQuick,
			rvNumber: WheelPickerView,
			timeList: ArrayList<DialogItem>,
			rvTime: WheelPickerView,
			tvTime: TextView,
			activity: BaseActivity,
			importantEventTime: Long
		) {
			val notifyDateTime = dialog.calculateTime(
				rvNumber.selectedPosition, timeList[if (rvTime.selectedPosition <= 0) rvTime.selectedPosition else rvTime.selectedPosition - 1].getType(), true
			)
			tvTime.text = activity.getNotifyTimeText(importantEventTime, notifyDateTime)
		}
	}
}

package com.ralrazo.aurora.utils

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.calendarview.CalendarWeekUtils
import com.ralrazo.aurora.firebase.DataReportUtils
import app.calendar.date.CalendarDates
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder

object DateMarkWeekDialog {
	/**
	 * selectedDays is edited in place on each tap, so the caller's builder keeps the taps even if
	 * the dialog is not confirmed. Each selected weekday is stored as its dayNumbers entry
	 * appended as text.
	 */
	fun createListener(
		context: BaseActivity,
		weekStartDay: Int,
		dayNumbers: List<Int>,
		initialMarkBackground: Boolean,
		selectedDays: StringBuilder,
		onSaved: (String) -> Unit
	): DialogHelper.DialogListener {
		var markBackground = initialMarkBackground
		return object : DialogHelper.DialogListener() {
			override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
				val title = baseViewHolder.findView(R.id.tv_date_order_title) as TextView
				val backgroundSection = baseViewHolder.findView(R.id.cl_background) as ConstraintLayout
				val dateSection = baseViewHolder.findView(R.id.cl_date) as ConstraintLayout
				// These seven headers, previewWeeks, checkIcons and dayNumbers are all indexed by
				// the same weekday position.
				val exportTopWeeks = listOf(
					baseViewHolder.findView(R.id.export_setting_week1) as TextView,
					baseViewHolder.findView(R.id.export_setting_week2) as TextView,
					baseViewHolder.findView(R.id.export_setting_week3) as TextView,
					baseViewHolder.findView(R.id.export_setting_week4) as TextView,
					baseViewHolder.findView(R.id.export_setting_week5) as TextView,
					baseViewHolder.findView(R.id.export_setting_week6) as TextView,
					baseViewHolder.findView(R.id.export_setting_week7) as TextView
				)
				val previewWeeks = listOf(
					baseViewHolder.findView(R.id.tv_week1) as TextView,
					baseViewHolder.findView(R.id.tv_week2) as TextView,
					baseViewHolder.findView(R.id.tv_week3) as TextView,
					baseViewHolder.findView(R.id.tv_week4) as TextView,
					baseViewHolder.findView(R.id.tv_week5) as TextView,
					baseViewHolder.findView(R.id.tv_week6) as TextView,
					baseViewHolder.findView(R.id.tv_week7) as TextView
				)
				val checkIcons = listOf(
					baseViewHolder.findView(R.id.view_mark1),
					baseViewHolder.findView(R.id.view_mark2),
					baseViewHolder.findView(R.id.view_mark3),
					baseViewHolder.findView(R.id.view_mark4),
					baseViewHolder.findView(R.id.view_mark5),
					baseViewHolder.findView(R.id.view_mark6),
					baseViewHolder.findView(R.id.view_mark7)
				)
				// Fourteen date cells form two preview rows of seven, and cell i and cell i + 7
				// share a weekday column.
				val topDays = listOf(
					baseViewHolder.findView(R.id.tv_date1) as TextView,
					baseViewHolder.findView(R.id.tv_date2) as TextView,
					baseViewHolder.findView(R.id.tv_date3) as TextView,
					baseViewHolder.findView(R.id.tv_date4) as TextView,
					baseViewHolder.findView(R.id.tv_date5) as TextView,
					baseViewHolder.findView(R.id.tv_date6) as TextView,
					baseViewHolder.findView(R.id.tv_date7) as TextView,
					baseViewHolder.findView(R.id.tv_date8) as TextView,
					baseViewHolder.findView(R.id.tv_date9) as TextView,
					baseViewHolder.findView(R.id.tv_date10) as TextView,
					baseViewHolder.findView(R.id.tv_date11) as TextView,
					baseViewHolder.findView(R.id.tv_date12) as TextView,
					baseViewHolder.findView(R.id.tv_date13) as TextView,
					baseViewHolder.findView(R.id.tv_date14) as TextView
				)
				// Cell i shows the day of month i days after today's start. For example, if today
				// is the 30th of a 30-day month, the cells read 30, 1, 2 and so on.
				val todayBase = CalendarDates.getDayStartMillis(System.currentTimeMillis())
				topDays.forEachIndexed { index, textView ->
					val dayMillis = todayBase + index * DateUtils.DAY_IN_MILLIS
					textView.text = CalendarDates.getDayOfMonth(dayMillis).toString()
				}
				// Names are written by index into seven-element lists, so at most seven names may
				// come back.
				val weekNames = CalendarWeekUtils.loadWeekdayNames(weekStartDay, true)
				weekNames.forEachIndexed { index, name ->
					exportTopWeeks[index].text = name
					previewWeeks[index].text = name
				}
				fun refresh() {
					// With no day selected, the title and both mark-mode sections are hidden.
					val hasSelection = selectedDays.isNotEmpty()
					title.apply {
						visibility = if (hasSelection) View.VISIBLE else View.GONE
					}
					backgroundSection.visibility = if (hasSelection) View.VISIBLE else View.GONE
					dateSection.visibility = if (hasSelection) View.VISIBLE else View.GONE
					baseViewHolder.setImageResourceAt(R.id.iv_background_status, if (markBackground) R.drawable.radiobutton_select_style else R.drawable.radiobutton_normal_style)
					baseViewHolder.setImageResourceAt(R.id.iv_date_status, if (!markBackground) R.drawable.radiobutton_select_style else R.drawable.radiobutton_normal_style)
					baseViewHolder.setImageTintColorAt(R.id.iv_background_status, SkinHelper.getSkinColor(context, if (markBackground) "primary" else "text-30").toInt())
					baseViewHolder.setImageTintColorAt(R.id.iv_date_status, SkinHelper.getSkinColor(context, if (!markBackground) "primary" else "text-30").toInt())
					exportTopWeeks.forEachIndexed { index, textView ->
						val selected = selectedDays.contains(dayNumbers[index].toString())
						// In background mode a selected weekday shows its mark view. In date mode,
						// the preview header and both date cells are selected instead.
						checkIcons[index].visibility = if (selected && markBackground) View.VISIBLE else View.GONE
						textView.isSelected = selected
						previewWeeks[index].isSelected = selected && !markBackground
						// Each weekday appears in both preview rows of dates
						topDays[index].isSelected = selected && !markBackground
						topDays[index + 7].isSelected = selected && !markBackground
					}
				}
				backgroundSection.setOnClickListener {
					markBackground = true
					refresh()
				}
				dateSection.setOnClickListener {
					markBackground = false
					refresh()
				}
				exportTopWeeks.forEachIndexed { index, textView ->
					textView.setOnClickListener {
						if (context is MainActivity) {
							DataReportUtils.reportEvent("home_show_more_click_mark_week_click")
						}
						val day = dayNumbers[index].toString()
						// This index is a position inside selectedDays, not the weekday position.
						// deleteCharAt removes a single character, so toggling off only undoes the
						// append for one-character day numbers.
						val index = selectedDays.indexOf(day)
						if (index >= 0) {
							selectedDays.deleteCharAt(index)
						} else {
							selectedDays.append(day)
						}
						refresh()
					}
				}
				// The first refresh makes the views match the initial selection and mode before
				// any tap.
				refresh()
			}
			
			override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
				if (which == 0) {
					SharedPrefUtils.setMarkWeekBackground(markBackground)
					SharedPrefUtils.setMarkWeekDays(selectedDays.toString())
					if(context is MainActivity) {
						DataReportUtils.reportEvent("home_show_more_click_mark_week_save")
						// The colour event is chosen from the stored preference, not from
						// markBackground.
						if(SharedPrefUtils.isMarkWeekYellow()) {
							DataReportUtils.reportEvent("home_show_more_click_mark_week_save_yel")
						} else {
							DataReportUtils.reportEvent("home_show_more_click_mark_week_save_red")
						}
						// An empty selection is still saved, and it is reported with this extra
						// event.
						if(selectedDays.isEmpty()) {
							DataReportUtils.reportEvent("home_show_more_click_mark_week_save_no")
						}
					}
					onSaved(selectedDays.toString())
				}
			}
		}
	}
}

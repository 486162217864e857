package com.ralrazo.aurora.dialog

import android.app.Activity
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.calendarview.CalendarUtils
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.datepicker.entity.DateEntity
import com.ralrazo.aurora.datepicker.widget.DateWheelLayout
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.DialogUtils
import app.calendar.view.CalendarListener
import app.calendar.view.CalendarViewController
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import intent.ActivityUtils
import java.time.LocalDate
import java.util.Calendar
import java.util.LinkedHashSet
import kotlin.jvm.internal.Ref
import com.ralrazo.aurora.calendarview.Calendar as ViewCalendar

/**
 * With a SelectionState the dialog picks several dates to copy; without one it picks a single date
 * and reports it through CopyCallback.
 */
class CopyDateDialogHelper(private val selection: SelectionState? = null) {

    private val listener by lazy { createListener() }
    var dialog: AppCompatDialog? = null
        private set
    private var viewHolder: ViewHelperHolder? = null
    // The dialog is built once; its listeners read the latest show call's values from these.
    private lateinit var shownActivity: Activity
    private lateinit var shownCalendar: Calendar
    private var shownMaxTime: Long? = null
    private var shownCallback: CopyCallback? = null

    class SelectionState(
        val copyMode: Boolean,
        val onCopy: (List<LocalDate>) -> Unit
    ) {
        /**
         * Each entry packs a day as year * 10000 + month * 100 + day, e.g. 20240315; insertion
         * order is kept and a repeated tap removes the entry.
         */
        val selectedDates: LinkedHashSet<Int> = LinkedHashSet()
    }

    /**
     * month follows java.util.Calendar and is zero-based.
     */
    fun showForDate(activity: Activity, year: Int, month: Int, day: Int, maxTime: Long?, callback: CopyCallback?) {
        val model = CalendarPool.borrow()
        model.use {
            val calendar = model.calendar
            calendar.set(year, month, day)
            show(activity, calendar.timeInMillis, true, false, maxTime, callback)
        }
    }

    /**
     * maxTime is the earliest selectable time despite its name; when null the range starts at 1
     * January 1901. The dialog is built once and reused, so later calls only reset the wheel range,
     * the calendar's first selectable day and the selected date.
     */
    fun show(activity: Activity, chooseTime: Long, monthSelector: Boolean = true, copyCurrentDate: Boolean = false, maxTime: Long? = null, callback: CopyCallback?) {
        if (!ActivityUtils.isAlive(activity)) {
            return
        }

        val calendar = Calendar.getInstance()
        // Multi-select dates are produced in the application time zone, so the start time is read
        // in that zone too.
        if (selection != null) {
            calendar.timeZone = MainApplication.getTimeZone()
        }
        calendar.timeInMillis = chooseTime
        shownActivity = activity
        shownCalendar = calendar
        shownMaxTime = maxTime
        shownCallback = callback

        val model = CalendarPool.borrow()
        model.use {
            val calendarBefore = model.calendar
            // Holds true while the month calendar is shown and false while the year/month wheel is
            // shown; boxed so the listeners share one mutable value.
            val showingMonth = Ref.BooleanRef()
            showingMonth.element = monthSelector
            if (maxTime != null) {
                calendarBefore.timeInMillis = maxTime
            } else {
                calendarBefore.set(Calendar.YEAR, 1901)
                calendarBefore.set(Calendar.MONTH, Calendar.JANUARY)
                calendarBefore.set(Calendar.DAY_OF_MONTH, 1)
            }

            if (dialog == null) {
                val builder = DialogUtils.builder(activity).setContentLayout(R.layout.dialog_date_picker)
                    .setTitle(R.string.general_select_date)
                    .setCancelable(false)
                    .setKeyListener { _, keyCode, _ -> onDialogKey(keyCode) }
                    .setConfirm(R.string.general_confirm)
                    .setCancel(R.string.general_cancel)
                    .setDismissOnAction(false)

                if (selection != null) {
                    builder
                        .setGravity(Gravity.CENTER)
                        .setCanceledOnTouchOutside(false)
                        .setDescription(if (selection.copyMode) R.string.copy_choose_start_dates else R.string.copy_choose_dates)
                }

                builder
                    .setDialogListener(object : DialogHelper.DialogListener() {
                        override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                            viewHolder = baseViewHolder
                            val wheelLayout = baseViewHolder.findViewById<DateWheelLayout>(R.id.dialog_wheelview)
                            wheelLayout.setIndicatorColor(SkinHelper.getTextColorShade(baseViewHolder.context, 30))
                            listener.calendarLayout = baseViewHolder.findViewById(R.id.calendarLayout)
                            listener.calendarView = baseViewHolder.findViewById(R.id.dialog_calendarView)
                            if (selection != null) {
                                alertDialog.setCanceledOnTouchOutside(false)
                                baseViewHolder.findViewById<View>(R.id.dialog_root).setOnClickListener(null)
                                val calendarView = listener.calendarView
                                if (calendarView != null) {
                                    val delegate = calendarView.delegate
                                    if (delegate != null) {
                                        delegate.setMultiSelectedDates(selection.selectedDates)
                                        // Clamps the start year into the calendar's range, e.g.
                                        // 1890 becomes the minimum year.
                                        val target = CalendarDates.getYear(calendar.timeInMillis).coerceIn(delegate.getMinYear(), delegate.getMaxYear())
                                        calendar.set(Calendar.YEAR, target)
                                    }
                                }
                            }
                            if (maxTime != null) {
                                val calendarView = listener.calendarView
                                calendarView?.setValidMinCalendar(CalendarUtils.fromMillis(maxTime))
                            }
                            baseViewHolder.setClickListenerAt(R.id.dialog_date_previous) { _ ->
                                listener.calendarView?.scrollToPre(true)
                            }
                            baseViewHolder.setClickListenerAt(R.id.dialog_date_next) { _ ->
                                listener.calendarView?.scrollToNext(true)
                            }
                            // No year/month toggle when only the current month is copied without
                            // the month selector.
                            if (!(copyCurrentDate && !monthSelector)) {
                                val onClickListener = View.OnClickListener {
                                    val wasSelectingMonth = showingMonth.element
                                    if (selection == null) {
                                        DataReportUtils.reportEvent("event_qcreate_date_year_click")
                                    }
                                    showingMonth.element = !wasSelectingMonth
                                    // Leaving the calendar, so the wheel starts at the month
                                    // shown, on day 1.
                                    if (wasSelectingMonth) {
                                        val calendarView = listener.calendarView
                                        val baseCalendar = if (calendarView != null) {
                                            if (selection == null) {
                                                calendarView.clickedCalendar ?: ViewCalendar()
                                            } else {
                                                calendarView.selectedCalendar ?: ViewCalendar()
                                            }
                                        } else {
                                            ViewCalendar()
                                        }
                                        wheelLayout.setDefaultValue(DateEntity.target(baseCalendar.year, baseCalendar.month, 1))
                                    }
                                    bindDialogView(shownActivity, baseViewHolder, showingMonth.element, copyCurrentDate, monthSelector)
                                }
                                baseViewHolder.setClickListenerForIds(onClickListener, R.id.dialog_date_month, R.id.dialog_date_select_year_month)
                            }
                            bindDialogView(activity, baseViewHolder, showingMonth.element, copyCurrentDate, monthSelector)
                            wheelLayout.setOnDateSelectedListener { year, month, _ ->
                                shownCalendar.set(Calendar.YEAR, year)
                                // The wheel reports months from 1, Calendar expects 0.
                                shownCalendar.set(Calendar.MONTH, month - 1)
                            }
                            wheelLayout.setResetWhenLinkage(false)
                            listener.selectDateIfChanged(calendar.timeInMillis)
                            if (selection != null) {
                                listener.calendarView?.refreshSelection()
                            }
                            val startCalendar = DateEntity.target(calendarBefore)
                            // The wheel spans 150 years from the start, ending in December.
                            val endCalendar = DateEntity.target(CalendarDates.getYear(calendarBefore.timeInMillis) + 150, 12, 1)
                            val calendarView = listener.calendarView
                            val baseCalendar = calendarView?.clickedCalendar ?: ViewCalendar()
                            wheelLayout.setRange(startCalendar, endCalendar, DateEntity.target(baseCalendar.year, baseCalendar.month, baseCalendar.day))
                        }

                        override fun onDismiss(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
                            // The callback learns that the dialog closed.
                            shownCallback?.onDismiss()
                        }

                        override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
                            // which 0 is the confirm button; any other value dismisses.
                            if (which == 0) {
                                if (showingMonth.element) {
                                    if (selection != null) {
                                        if (dialog.isShowing && selection.selectedDates.isNotEmpty()) {
                                            // Unpacks each token, e.g. 20240315 gives year 2024,
                                            // month 3, day 15.
                                            val dates = selection.selectedDates
                                                .map { combined ->
                                                    LocalDate.of(combined / 10000, combined / 100 % 100, combined % 100)
                                                }
                                            // Dismissed before the callback so onCopy runs with
                                            // the dialog closed.
                                            dialog.dismiss()
                                            selection.onCopy(dates)
                                        }
                                    } else {
                                        val calendarView = listener.calendarView
                                        if (calendarView != null) {
                                            shownCallback?.onDateCopied(
                                                calendarView.clickedCalendar.year,
                                                calendarView.clickedCalendar.month - 1,
                                                calendarView.clickedCalendar.day
                                            )
                                        }
                                        DialogUtils.dismissSafely(shownActivity, this@CopyDateDialogHelper.dialog)
                                    }
                                } else if (!monthSelector && copyCurrentDate) {
                                    shownCallback?.onDateCopied(CalendarDates.getYear(shownCalendar.timeInMillis), CalendarDates.getMonth(shownCalendar.timeInMillis), 1)
                                    DialogUtils.dismissSafely(shownActivity, this@CopyDateDialogHelper.dialog)
                                } else {
                                    showingMonth.element = true
                                    bindDialogView(shownActivity, baseViewHolder, true, false, monthSelector)
                                    if (selection != null) {
                                        val wheelLayout = baseViewHolder.findViewById<DateWheelLayout>(R.id.dialog_wheelview)
                                        shownCalendar.set(wheelLayout.selectedYear, wheelLayout.selectedMonth - 1, 1)
                                    } else {
                                        val calendarView = listener.calendarView
                                        if (calendarView != null) {
                                            shownCalendar.set(Calendar.DAY_OF_MONTH, calendarView.clickedCalendar.day)
                                        }
                                    }
                                    // A month before the start day jumps to the current time.
                                    val minTime = shownMaxTime
                                    if (minTime != null && shownCalendar.timeInMillis < CalendarDates.getDayStartMillis(minTime)) {
                                        shownCalendar.timeInMillis = System.currentTimeMillis()
                                    }
                                    listener.selectAndScrollToDate(shownCalendar.timeInMillis)
                                }
                            } else {
                                if (selection != null) {
                                    DataReportUtils.reportEvent("copymulti_pop_cancel")
                                }
                                DialogUtils.dismissSafely(shownActivity, this@CopyDateDialogHelper.dialog)
                            }
                        }
                    })
                    .let { dialog = it.show() }
            } else {
                val holder = viewHolder
                if (holder != null) {
                    val wheelLayout = holder.findViewById<DateWheelLayout>(R.id.dialog_wheelview)
                    wheelLayout.setResetWhenLinkage(false)
                    val startCalendar = DateEntity.target(calendarBefore)
                    val endCalendar = DateEntity.target(CalendarDates.getYear(calendarBefore.timeInMillis) + 150, 12, 1)
                    wheelLayout.setRange(startCalendar, endCalendar)
                    if (maxTime != null) {
                        listener.calendarView?.setValidMinCalendar(CalendarUtils.fromMillis(maxTime))
                    }
                    listener.selectDateIfChanged(calendar.timeInMillis)
                }
            }
            val dialogInstance = dialog
            if (dialogInstance != null && !dialogInstance.isShowing) {
                dialogInstance.show()
            }
        }
    }

    private fun bindDialogView(activity: Activity, holder: ViewHelperHolder, isMonth: Boolean, copyCurrentDate: Boolean, monthSelector: Boolean) {
        // isMonth true means the calendar page; false means the wheel.
        val titleRes = if (!isMonth) {
            R.string.general_select_month
        } else if (selection != null) {
            R.string.copy_multiple_dates
        } else {
            R.string.general_select_date
        }

        selection?.let {
            holder.setVisibleAt(R.id.dialog_desc, isMonth)
            updateConfirmButton(holder, isMonth, it.selectedDates.size)
        }
        holder.setTextResAt(R.id.dialog_title, titleRes)
        holder.setTextColorAt(
            R.id.dialog_date_month,
            (if (isMonth) {
                SkinHelper.getColorAttr(activity, "text-87")
            } else {
                SkinHelper.getPrimaryColor100FromContext(activity)
            })!!
        )
        holder.setImageResourceAt(
            R.id.dialog_date_select_year_month,
            if (isMonth) {
                R.drawable.icon_arrow_down
            } else {
                R.drawable.icon_arrow_up
            }
        )
        holder.setVisibleAt(R.id.cl_top_area, !copyCurrentDate || monthSelector)
        holder.setVisibleAt(R.id.dialog_cancel, selection != null || copyCurrentDate || isMonth)
        holder.setFocusableAt(R.id.calendarLayout, isMonth)
        holder.setVisibleAt(R.id.dialog_wheelview, !isMonth)
        holder.setVisibleAt(R.id.dialog_date_previous, isMonth)
        holder.setVisibleAt(R.id.dialog_date_next, isMonth)
        holder.setImageTintColorAt(
            R.id.dialog_date_select_year_month,
            (if (copyCurrentDate || isMonth) {
                SkinHelper.getTextColorShade(activity, 60)
            } else {
                SkinHelper.getPrimaryColor100FromContext(activity)
            })!!
        )
    }

    /**
     * In multi-select the button shows the count and stays disabled at zero selections, drawn at
     * 38% alpha.
     */
    private fun updateConfirmButton(holder: ViewHelperHolder, hasSelection: Boolean, count: Int) {
        val confirmButton = holder.findViewById<TextView>(R.id.dialog_confirm)
        if (hasSelection) {
            confirmButton.text = confirmButton.context.getString(
                R.string.copy_date_count,
                confirmButton.context.getString(R.string.general_copy),
                count
            )
        } else {
            confirmButton.setText(R.string.general_confirm)
        }
        confirmButton.isEnabled = !hasSelection || count > 0
        confirmButton.alpha = if (confirmButton.isEnabled) 1f else 0.38f
    }

    private fun createListener(): CalendarViewController {
        return CalendarViewController(object : CalendarListener() {
            override fun onCalendarSelected(calendar: ViewCalendar, fromUser: Boolean) {
                viewHolder?.setTextKeepVisibleAt(
                    R.id.dialog_date_month,
                    CalendarDates.formatDate(
                        calendar.getTimeInMillis(),
                        DateFormatUtils.buildDatePattern(true, true)
                    )
                )
            }

            // Returning false rejects the tap; single-select always accepts it. Taps outside the
            // calendar's valid range do not change the selection.
            override fun canSelect(newCalendar: ViewCalendar, viewType: Int): Boolean {
                val currentSelection = selection
                if (currentSelection == null) {
                    return true
                }
                val holder = viewHolder ?: return false
                val calendarView = holder.findViewById<CalendarView>(R.id.dialog_calendarView) ?: return false
                if (!CalendarUtils.isInDelegateRange(newCalendar, calendarView.delegate)) {
                    return false
                }
                DataReportUtils.reportEvent("copymulti_pop_date_click")
                val token = newCalendar.dateKey
                // add returns false for a date already present, so the second tap deselects it.
                if (!currentSelection.selectedDates.add(token)) {
                    currentSelection.selectedDates.remove(token)
                }
                viewHolder?.let { updateConfirmButton(it, true, currentSelection.selectedDates.size) }
                return true
            }
        })
    }

    /**
     * Back is swallowed only in multi-select, where it is reported but does not close the
     * non-cancelable dialog.
     */
    private fun onDialogKey(keyCode: Int): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        if (selection == null) {
            return false
        }
        DataReportUtils.reportEvent("copymulti_pop_cancel")
        return true
    }

    interface CopyCallback {
        /**
         * Default is empty so implementers only need onDateCopied.
         */
        fun onDismiss() {
        }

        fun onDateCopied(year: Int, month: Int, day: Int)
    }

    companion object {
        /**
         * Opens multi-select starting at the first day of initialDate's month, midnight in the
         * application time zone.
         */
        fun show(activity: Activity, initialDate: LocalDate, copyMode: Boolean, onCopy: (List<LocalDate>) -> Unit) {
            val startMillis = initialDate.withDayOfMonth(1)
                .atStartOfDay(MainApplication.getTimeZone().toZoneId())
                .toInstant()
                .toEpochMilli()
            CopyDateDialogHelper(SelectionState(copyMode, onCopy)).show(activity, startMillis, callback = null)
        }
    }
}

/* Stand-in for the AndroidPicker wheel picker library (github.com/gzu-liyujiang/AndroidPicker, on
   JitPack only), which the app ships under its own package: year, month and day wheels within a
   range, here built from the platform NumberPicker. Months are 1-12. */
package com.ralrazo.aurora.datepicker.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.ralrazo.aurora.datepicker.entity.DateEntity
import java.util.Calendar

/**
 * Any wheel change sends the shown date back through show, which clamps it into the range and
 * resets each wheel's limits before the listener hears it. Moving 2024-02-29 to 2023 thus shows
 * and reports 2023-02-28.
 */
class DateWheelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    fun interface OnDateSelectedListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }

    private val yearWheel = NumberPicker(context)
    private val monthWheel = NumberPicker(context)
    private val dayWheel = NumberPicker(context)
    private var start = DateEntity(1900, 1, 1)
    private var end = DateEntity(2100, 12, 31)
    private var listener: OnDateSelectedListener? = null

    val selectedYear: Int get() = yearWheel.value
    val selectedMonth: Int get() = monthWheel.value
    val selectedDay: Int get() = dayWheel.value

    init {
        orientation = HORIZONTAL
        listOf(yearWheel, monthWheel, dayWheel).forEach {
            addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            it.wrapSelectorWheel = false
            it.setOnValueChangedListener { _, _, _ ->
                show(selectedYear, selectedMonth, selectedDay)
                listener?.onDateSelected(selectedYear, selectedMonth, selectedDay)
            }
        }
        show(start.year, start.month, start.day)
    }

    fun setRange(startValue: DateEntity, endValue: DateEntity) {
        setRange(startValue, endValue, DateEntity(selectedYear, selectedMonth, selectedDay))
    }

    fun setRange(startValue: DateEntity, endValue: DateEntity, defaultValue: DateEntity) {
        start = startValue
        end = endValue
        show(defaultValue.year, defaultValue.month, defaultValue.day)
    }

    fun setDefaultValue(value: DateEntity) {
        show(value.year, value.month, value.day)
    }

    fun setResetWhenLinkage(reset: Boolean) {
    }

    /**
     * Here it colours the wheels' text. In AndroidPicker the indicator colour is that of the lines
     * marking the selected row.
     */
    fun setIndicatorColor(color: Int) {
        listOf(yearWheel, monthWheel, dayWheel).forEach { it.textColor = color }
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    /** Shows the date, kept within the range, with each wheel limited to what the range allows. */
    private fun show(year: Int, month: Int, day: Int) {
        val y = year.coerceIn(start.year, end.year)
        yearWheel.minValue = start.year
        yearWheel.maxValue = end.year
        yearWheel.value = y
        monthWheel.minValue = if (y == start.year) start.month else 1
        monthWheel.maxValue = if (y == end.year) end.month else 12
        val m = month.coerceIn(monthWheel.minValue, monthWheel.maxValue)
        monthWheel.value = m
        val daysInMonth = Calendar.getInstance().run {
            clear()
            set(y, m - 1, 1)
            getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        dayWheel.minValue = if (y == start.year && m == start.month) start.day else 1
        dayWheel.maxValue = if (y == end.year && m == end.month) minOf(end.day, daysInMonth) else daysInMonth
        dayWheel.value = day.coerceIn(dayWheel.minValue, dayWheel.maxValue)
    }
}

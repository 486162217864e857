/* Stand-in for the AndroidPicker wheel picker library (github.com/gzu-liyujiang/AndroidPicker, on
   JitPack only), which the app ships under its own package: hour, minute and AM/PM wheels, here
   built from the platform NumberPicker. */
package com.ralrazo.aurora.datepicker.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.ralrazo.aurora.datepicker.entity.TimeEntity

/**
 * Every wheel change goes through notifySelected, which turns the 12-hour wheel and AM/PM back
 * into a 24-hour hour (12 PM gives 12, 12 AM gives 0) and the minute index into minutes (index 3
 * at step 15 gives 45). There is no second wheel, so the listener always gets 0 seconds.
 */
class TimeWheelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** Called with the 24-hour hour, the minute, the second and whether it is before noon. */
    fun interface OnTimeMeridiemSelectedListener {
        fun onTimeSelected(hour: Int, minute: Int, second: Int, isAm: Boolean)
    }

    private val hourWheel = NumberPicker(context)
    private val minuteWheel = NumberPicker(context)
    private val meridiemWheel = NumberPicker(context)
    private var timeMode = 0
    private var minuteStep = 1
    private var listener: OnTimeMeridiemSelectedListener? = null

    init {
        orientation = HORIZONTAL
        listOf(hourWheel, minuteWheel, meridiemWheel).forEach {
            addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            it.setOnValueChangedListener { _, _, _ -> notifySelected() }
        }
        meridiemWheel.minValue = 0
        meridiemWheel.maxValue = 1
        meridiemWheel.displayedValues = arrayOf("AM", "PM")
        refreshWheels()
    }

    /** 0 and 1: 24-hour wheels; 2 and 3: 12-hour wheels with an AM/PM wheel. */
    fun setTimeMode(mode: Int) {
        timeMode = mode
        refreshWheels()
    }

    fun isTwelveHourMode(): Boolean = timeMode == 2 || timeMode == 3

    fun setTimeStep(hourStep: Int, minuteStep: Int, secondStep: Int) {
        this.minuteStep = minuteStep.coerceIn(1, 30)
        refreshWheels()
    }

    fun setResetWhenLinkage(reset: Boolean) {
    }

    fun setCyclicEnabled(enabled: Boolean) {
        hourWheel.wrapSelectorWheel = enabled
        minuteWheel.wrapSelectorWheel = enabled
    }

    fun setAtmosphericEnabled(enabled: Boolean) {
    }

    /**
     * Ignored here. In AndroidPicker it colours the unselected items, while setSelectedTextColor
     * colours the selected one.
     */
    fun setTextColor(color: Int) {
    }

    fun setSelectedTextColor(color: Int) {
        hourWheel.textColor = color
        minuteWheel.textColor = color
        meridiemWheel.textColor = color
    }

    /** Rebuilds the wheels for the time mode and minute step, keeping the selected time. */
    fun refreshWheels() {
        val hour = getSelectedHour()
        val minute = getSelectedMinute()
        hourWheel.displayedValues = null
        if (isTwelveHourMode()) {
            hourWheel.minValue = 1
            hourWheel.maxValue = 12
        } else {
            hourWheel.minValue = 0
            hourWheel.maxValue = 23
        }
        hourWheel.setFormatter { String.format("%02d", it) }
        val minutes = (0 until 60 step minuteStep).map { String.format("%02d", it) }.toTypedArray()
        minuteWheel.displayedValues = null
        minuteWheel.minValue = 0
        minuteWheel.maxValue = minutes.size - 1
        minuteWheel.displayedValues = minutes
        meridiemWheel.visibility = if (isTwelveHourMode()) VISIBLE else GONE
        show(hour, minute)
    }

    fun setDefaultValue(time: TimeEntity) {
        show(time.hour, time.minute)
    }

    fun setDefaultValueWithScroll(time: TimeEntity) {
        show(time.hour, time.minute)
        notifySelected()
    }

    /** The selected hour, 0-23 in every mode. */
    fun getSelectedHour(): Int {
        if (!isTwelveHourMode()) return hourWheel.value
        val hour12 = hourWheel.value % 12
        return if (meridiemWheel.value == 1) hour12 + 12 else hour12
    }

    fun getSelectedMinute(): Int = minuteWheel.value * minuteStep

    fun setOnTimeMeridiemSelectedListener(listener: OnTimeMeridiemSelectedListener?) {
        this.listener = listener
    }

    private fun show(hour: Int, minute: Int) {
        if (isTwelveHourMode()) {
            hourWheel.value = if (hour % 12 == 0) 12 else hour % 12
            meridiemWheel.value = if (hour >= 12) 1 else 0
        } else {
            hourWheel.value = hour.coerceIn(0, 23)
        }
        minuteWheel.value = (minute / minuteStep).coerceIn(0, minuteWheel.maxValue)
    }

    private fun notifySelected() {
        val hour = getSelectedHour()
        listener?.onTimeSelected(hour, getSelectedMinute(), 0, hour < 12)
    }
}

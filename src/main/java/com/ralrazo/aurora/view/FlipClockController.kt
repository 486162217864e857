package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.annotation.StringRes
import calendar.agenda.calendarplanner.agendaplanner.R
import app.recycler.ViewHelperHolder
import java.util.Locale

class FlipClockController {
    private var flipHour: FlipLayout? = null
    private var flipMinute: FlipLayout? = null
    private var flipSecond: FlipLayout? = null
    private var flipHourTens: FlipLayout? = null
    private var flipHourOnes: FlipLayout? = null
    private var flipMinuteTens: FlipLayout? = null
    private var flipMinuteOnes: FlipLayout? = null
    private var flipSecondTens: FlipLayout? = null
    private var flipSecondOnes: FlipLayout? = null

    private var currentHour: Int = 0
    private var currentMinute: Int = 0
    private var currentSecond: Int = 0

    private var isFirstUpdate = true

    /** format 的 <#string res, Triple<time1, time2, SpannableStringBuilder>> */
    private val spanCache = HashMap<Int, Triple<Int, Int, SpannableStringBuilder>>()

    fun bindViewHolder(viewHolder: ViewHelperHolder, skipHour: Boolean = false) {
        bindFlipLayouts(viewHolder.itemView, skipHour)
    }

    fun bindFlipLayouts(view: View?, skipHour: Boolean) {
        // With skipHour the hour views keep any earlier binding, possibly null, and setTime skips
        // them through the safe calls.
        if (!skipHour) {
            flipHour = view?.findViewById(R.id.flip_hour)
            flipHourTens = view?.findViewById(R.id.flip_hour_1)
            flipHourOnes = view?.findViewById(R.id.flip_hour_2)
        }
        flipMinute = view?.findViewById(R.id.flip_minute)
        flipMinuteTens = view?.findViewById(R.id.flip_minute_1)
        flipMinuteOnes = view?.findViewById(R.id.flip_minute_2)
        flipSecond = view?.findViewById(R.id.flip_second)
        flipSecondTens = view?.findViewById(R.id.flip_second_1)
        flipSecondOnes = view?.findViewById(R.id.flip_second_2)
    }

    fun setTimeFromMillis(countdownMillis: Long) {
        // Integer division drops the fraction of a second, so 59_999 ms shows 59 seconds.
        val totalSeconds = (countdownMillis / 1000).toInt()
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = totalSeconds / 3600
        setTime(hours, minutes, seconds)
    }

    fun setTime(hour: Int, minute: Int, second: Int) {
        // Nothing bound yet; isFirstUpdate stays true so the first call after binding still sets
        // every view.
        if (flipHour == null && flipHourTens == null && flipHourOnes == null && flipMinute == null && flipMinuteTens == null && flipMinuteOnes == null && flipSecond == null && flipSecondTens == null && flipSecondOnes == null) {
            // 未绑定
            return
        }

        // The first call sets values directly with no animation and records them as the baseline
        // for later comparisons.
        if (isFirstUpdate) {
            isFirstUpdate = false
            currentHour = hour
            currentMinute = minute
            currentSecond = second

            // 第一次更新，支持没有变化也显示
            flipHour?.setValue(hour, 23, FlipLayout.TimeType.HOUR)
            flipMinute?.setValue(minute, 59, FlipLayout.TimeType.MINUTE)
            flipSecond?.setValue(second, 59, FlipLayout.TimeType.SECOND)
            flipHourTens?.setValue(hour / 10, 5, FlipLayout.TimeType.HOUR1)
            flipHourOnes?.setValue(hour % 10, 9, FlipLayout.TimeType.HOUR2)
            flipMinuteTens?.setValue(minute / 10, 5, FlipLayout.TimeType.MINUTE1)
            flipMinuteOnes?.setValue(minute % 10, 9, FlipLayout.TimeType.MINUTE2)
            flipSecondTens?.setValue(second / 10, 5, FlipLayout.TimeType.SECOND1)
            flipSecondOnes?.setValue(second % 10, 9, FlipLayout.TimeType.SECOND2)
        } else {
            // 非第一次更新，只有值变化才更新
            if (currentHour != hour) {
                // The combined hour view gets the previous hour as its last argument, while the
                // digit views below get the new digit.
                flipHour?.smoothFlip(1, 23, FlipLayout.TimeType.HOUR, false, currentHour)

                // Despite the name this is the tens digit; it goes to flipHourTens.
                val hourOnesInt = hour / 10
                if (hourOnesInt != currentHour / 10) {
                    flipHourTens?.smoothFlip(1, 5, FlipLayout.TimeType.HOUR1, false, hourOnesInt)
                }
                val hourTensInt = hour % 10
                if (hourTensInt != currentHour % 10) {
                    flipHourOnes?.smoothFlip(1, 9, FlipLayout.TimeType.HOUR2, false, hourTensInt)
                }
                currentHour = hour
            }

            if (currentMinute != minute) {
                flipMinute?.smoothFlip(1, 59, FlipLayout.TimeType.MINUTE, false, currentMinute)

                val minuteOnesInt = minute / 10
                if (minuteOnesInt != currentMinute / 10) {
                    flipMinuteTens?.smoothFlip(1, 5, FlipLayout.TimeType.MINUTE1, false, minuteOnesInt)
                }
                val minuteTensInt = minute % 10
                if (minuteTensInt != currentMinute % 10) {
                    flipMinuteOnes?.smoothFlip(1, 9, FlipLayout.TimeType.MINUTE2, false, minuteTensInt)
                }
                currentMinute = minute
            }

            if (currentSecond != second) {
                flipSecond?.smoothFlip(1, 59, FlipLayout.TimeType.SECOND, false, currentSecond)

                val secondOnesInt = second / 10
                if (secondOnesInt != currentSecond / 10) {
                    flipSecondTens?.smoothFlip(1, 5, FlipLayout.TimeType.SECOND1, false, secondOnesInt)
                }
                val secondTensInt = second % 10
                if (secondTensInt != currentSecond % 10) {
                    flipSecondOnes?.smoothFlip(1, 9, FlipLayout.TimeType.SECOND2, false, secondTensInt)
                }

                currentSecond = second
            }
        }
    }

    fun formatHighlightedTime(context: Context, countdownMillis: Long, @StringRes stringRes: Int): CharSequence? {
        try {
            // Unlike fromMillis there is no clamp; a negative countdown yields negative fields and
            // 100+ hours widen the text, so the cached range is updated after each replace.
            val totalSeconds = (countdownMillis / 1000).toInt()
            val seconds = totalSeconds % 60
            val minutes = (totalSeconds / 60) % 60
            val hours = totalSeconds / 60 / 60

            val highlightedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)

            // 有缓存且仅时间部分不同，直接替换
            var (startIndex, endIndex, spannableStringBuilder) = spanCache[stringRes] ?: Triple(0, 0, null)
            if (spannableStringBuilder == null) {
                // 无缓存使用 format 提供 SpannableStringBuilder
                spannableStringBuilder = SpannableStringBuilder(context.getString(stringRes, highlightedTime))

                // 查找 highlightedTime 的位置
                startIndex = spannableStringBuilder.indexOf(highlightedTime)
                // If the time is not found, startIndex is -1 and the cached range is invalid; the
                // replace below then throws and the catch returns null.
                endIndex = startIndex + highlightedTime.length
                if (startIndex >= 0) {
                    // 为倒计时部分添加颜色和加粗效果
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#FF5F5F"))
                    spannableStringBuilder.setSpan(colorSpan, startIndex, startIndex + highlightedTime.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    val boldSpan = StyleSpan(Typeface.BOLD)
                    spannableStringBuilder.setSpan(boldSpan, startIndex, startIndex + highlightedTime.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                spanCache[stringRes] = Triple(startIndex, endIndex, spannableStringBuilder)
            } else {
                // 有缓存，仅替换时间部分
                spannableStringBuilder.replace(startIndex, endIndex, highlightedTime)
                spanCache[stringRes] = Triple(startIndex, startIndex + highlightedTime.length, spannableStringBuilder)
            }

            return spannableStringBuilder
        } catch (e: Exception) {
            return null
        }
    }
}

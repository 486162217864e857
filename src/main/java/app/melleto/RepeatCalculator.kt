package app.melleto

import app.astro.LunarCalendarUtil
import app.calendar.date.CalendarDates
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.model.EventRepeat
import net.time4j.calendar.KoreanCalendar

/**
 * 计算农历（KoreanCalendar）按月/按年重复事件的下一次日期
 */
object RepeatCalculator {

    /**
     * Months are 0-based on input and in result (checkMonth + 1 goes to toLunar). The search
     * starts from the first date, must land inside both the limit and range dates, and calls fail
     * on an unsupported type, an out-of-range year or any thrown exception.
     */
    fun findNextRepeat(
        eventRepeat: EventRepeat,
        year: Int,
        month: Int,
        day: Int,
        firstYear: Int,
        firstMonth: Int,
        firstDay: Int,
        limitYear: Int,
        limitMonth: Int,
        limitDay: Int,
        repeatCounts: IntArray?,
        result: (year: Int, monthIndex: Int, day: Int) -> Unit,
        fail: () -> Unit,
    ) {
        var checkYear = firstYear
        var checkMonth = firstMonth
        var checkDay = firstDay

        while (true) {
            val repeatType = eventRepeat.repeatType
            // An interval of zero or less counts as 1, so the code always moves forward.
            val interval = if (eventRepeat.intervalCount <= 0) 1 else eventRepeat.intervalCount

            try {
                when (repeatType) {
                    // 农历按年
                    4 -> {
                        if (checkYear < LunarCalendarUtil.minYear || checkYear > LunarCalendarUtil.maxYear) {
                            throw IllegalArgumentException("年份 $checkYear 超出支持范围")
                        }
                        val lunar = LunarCalendarUtil.toKoreanCalendar(checkYear, checkMonth + 1, checkDay)
                        var lunarCode = LunarCalendarUtil.getYearStartDay(lunar)
                        val lunarMonthTmp = lunar.month.number
                        val lunarDayTmp = lunar.dayOfMonth
                        val leap = lunar.month.isLeap

                        // The search runs on until a date fits or the year table ends (which throws).
                        while (true) {
                            repeat(interval) { lunarCode = LunarCalendarUtil.getNextYearStart(lunarCode) }
                            val leapMonth = LunarCalendarUtil.getLeapMonth(lunarCode)

                            // A leap month repeats only in years whose leap month is that same
                            // month; otherwise the normal month is used.
                            val targetLeap = leap && leapMonth == lunarMonthTmp
                            val maxDays = LunarCalendarUtil.getMonthLength(lunarCode, lunarMonthTmp, targetLeap)
                            // The day is clamped to month length; day 30 in a 29-day month becomes
                            // 29.
                            val realDay = if (lunarDayTmp > maxDays) maxDays else lunarDayTmp

                            val date = LunarCalendarUtil.toPlainDate(
                                LunarCalendarUtil.getLunarDate(lunarCode, lunarMonthTmp, realDay, targetLeap)
                            )
                            val dateYear = date.year
                            val dateMonth = date.month - 1
                            val dateDay = date.dayOfMonth

                            val inLimit = CalendarMonthUtils.isAfter(dateYear, dateMonth, dateDay, limitYear, limitMonth, limitDay)
                            val inRange = CalendarMonthUtils.isAfter(dateYear, dateMonth, dateDay, year, month, day)
                            if (inLimit && inRange) {
                                checkYear = dateYear
                                checkMonth = dateMonth
                                checkDay = dateDay
                                break
                            }
                        }
                    }

                    // 农历按月
                    3 -> {
                        if (checkYear < LunarCalendarUtil.minYear || checkYear > LunarCalendarUtil.maxYear) {
                            throw IllegalArgumentException("年份 $checkYear 超出支持范围")
                        }
                        val lunar = LunarCalendarUtil.toKoreanCalendar(checkYear, checkMonth + 1, checkDay)
                        var lunarCodeM = LunarCalendarUtil.getYearStartDay(lunar)
                        var lunarMonthTmpM = lunar.month.number
                        val lunarDayTmpM = lunar.dayOfMonth
                        var leapM = lunar.month.isLeap

                        // 日 <= 0 表示从月末倒数
                        var targetDay = if (lunarDayTmpM > 0) {
                            lunarDayTmpM
                        } else {
                            LunarCalendarUtil.getMonthLength(lunarCodeM, lunarMonthTmpM, leapM) + lunarDayTmpM + 1
                        }

                        var countTryM = 0
                        while (true) {
                            countTryM++
                            val date = LunarCalendarUtil.getLunarDate(lunarCodeM, lunarMonthTmpM, 1, leapM)
                                .plus(interval.toLong(), KoreanCalendar.Unit.MONTHS)

                            lunarCodeM = LunarCalendarUtil.getYearStartDay(date)
                            lunarMonthTmpM = date.month.number
                            leapM = date.month.isLeap

                            // Counts from the end are worked out again for each month because
                            // month lengths differ.
                            if (lunarDayTmpM <= 0) {
                                targetDay = LunarCalendarUtil.getMonthLength(lunarCodeM, lunarMonthTmpM, leapM) + lunarDayTmpM + 1
                            }
                            if (targetDay > 0 && targetDay <= 30 &&
                                targetDay <= LunarCalendarUtil.getMonthLength(lunarCodeM, lunarMonthTmpM, leapM)
                            ) {
                                val date2 = LunarCalendarUtil.toPlainDate(
                                    LunarCalendarUtil.getLunarDate(lunarCodeM, lunarMonthTmpM, targetDay, leapM)
                                )
                                val dateYear = date2.year
                                val dateMonth = date2.month - 1
                                val dateDay = date2.dayOfMonth

                                val inLimit = CalendarMonthUtils.isAfter(dateYear, dateMonth, dateDay, limitYear, limitMonth, limitDay)
                                val inRange = CalendarMonthUtils.isAfter(dateYear, dateMonth, dateDay, year, month, day)
                                if (inLimit && inRange) {
                                    checkYear = dateYear
                                    checkMonth = dateMonth
                                    checkDay = dateDay
                                    break
                                }
                            }
                            // After 120 months without a valid date the search fails instead of
                            // running on forever.
                            if (countTryM >= 120) {
                                fail(); return
                            }
                        }
                    }

                    else -> { fail(); return }
                }
            } catch (e: Exception) {
                fail(); return
            }

            // When the date is an excluded day, the outer loop searches on from that date.
            if (!eventRepeat.timeInRepeatExcludeDays(CalendarDates.toTimeMillis(checkYear, checkMonth + 1, checkDay), true)) {
                result(checkYear, checkMonth, checkDay)
                return
            }
            // 命中排除日：从该日期继续查找下一次
            if (repeatCounts == null) {
                continue
            }
            repeatCounts[0]++
            if (eventRepeat.isRepeatEndCount && eventRepeat.endCounts - repeatCounts[0] < 1) {
                break
            }
        }
    }
}

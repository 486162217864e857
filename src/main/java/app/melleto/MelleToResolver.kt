package app.melleto

import app.astro.LunarCalendarData
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.model.EventRepeat

/**
 * Finds the next repeat date for lunar calendar events.
 */
object MelleToResolver {

    /**
     * Find the next repeat date for a lunar-calendar-based event.
     *
     * @param eventRepeat   The repeat rule from the event entity.
     * @param year          Starting solar year.
     * @param month         Starting solar month (0-based).
     * @param day           Starting solar day of month.
     * @param excludeCounts Counter incremented for every excluded date, or null.
     * @param result        Receives the found solar date (month 0-based).
     * @param fail          Called when no date can be computed.
     */
    fun findNextRepeatDate(
        eventRepeat: EventRepeat,
        endYear: Int, endMonth: Int, endDay: Int,
        year: Int, month: Int, day: Int,
        startYear: Int, startMonth: Int, startDay: Int,
        excludeCounts: IntArray?,
        result: (year: Int, month: Int, day: Int) -> Unit,
        fail: () -> Unit
    ) {
        var year = year
        var month = month
        var day = day
        var repeatType: Int
        var intervalCount: Int

        while (true) {
            repeatType = eventRepeat.repeatType
            intervalCount = eventRepeat.intervalCount

            // An interval of zero or less is treated as 1, so the lunar year or month always moves
            // forward.
            if (intervalCount <= 0) {
                intervalCount = 1
            }

            try {
                if (!(repeatType == 3 || repeatType == 4)) {
                    // Only lunar repeat types are handled here
                    fail()
                    break
                }
                if (year < LunarCalendarData.minYear() || year > LunarCalendarData.maxYear()) {
                    throw IllegalArgumentException("年份 $year 超出支持范围")
                }

                // Convert the solar date to a lunar date
                val dayIndex = CalendarMonthUtils.dayOfYear(year, month, day) - 1
                // Row idx in every LunarCalendarData table is for the lunar year that begins in
                // solar year minYear() + idx.
                var idx = year - LunarCalendarData.minYear()
                val baseMonth = LunarCalendarData.newYearDayOffsets()[idx]
                val daysFromNewYear: Int
                if (dayIndex < baseMonth) {
                    // Before the lunar new year: the date belongs to the previous lunar year
                    if (idx - 1 < 0) {
                        throw IllegalArgumentException("日期过早，无法转换")
                    }
                    idx--
                    val previousNewYear = LunarCalendarData.newYearDayOffsets()[idx]
                    // dayIndex counts from 1 January of year, so the length of the previous solar
                    // year is added to measure from the previous lunar new year. For example,
                    // dayIndex 10 with a previous new year at index 30 in a 365-day year gives 10
                    // + 365 - 30 = 345.
                    daysFromNewYear = dayIndex + (if (CalendarMonthUtils.isLeapYear(year - 1)) 366 else 365) - previousNewYear
                } else {
                    daysFromNewYear = dayIndex - baseMonth
                }
                var lunarYear = LunarCalendarData.lunarYears()[idx]
                val monthBits = LunarCalendarData.monthLengths()[idx]
                val leapBit = LunarCalendarData.leapMonths()[idx]
                var idxInDay = daysFromNewYear
                var lunarMonth = 1
                var isLeap = false
                var found = false
                for (i in monthBits.indices) {
                    val monthLen = Math.abs(monthBits[i].toInt())
                    if (idxInDay < monthLen) {
                        found = true
                        break
                    }
                    idxInDay -= monthLen
                    // A leap month follows the regular month of the same number, so the counter
                    // stays on that number for one extra table entry before it advances.
                    if (leapBit > 0 && lunarMonth == leapBit && !isLeap) {
                        isLeap = true
                    } else if (isLeap) {
                        lunarMonth++
                        isLeap = false
                    } else {
                        lunarMonth++
                    }
                }
                if (!found) {
                    throw IllegalArgumentException("天数超出农历年范围: daysFromNewYear=$daysFromNewYear")
                }
                val lunarDay = idxInDay + 1

                if (repeatType == 4) {
                    // LUNAR_REPEAT_YEARLY
                    // The search runs on until a date fits or the table ends (which throws).
                    while (true) {
                        repeat(intervalCount) {
                            lunarYear = LunarCalendarData.nextYear(lunarYear)
                        }
                        val yearLeapMonth = LunarCalendarData.leapMonthOf(lunarYear)
                        // The leap flag carries over only when the target year has its leap month
                        // at the same number; otherwise the regular month is used.
                        val targetLeap = isLeap && yearLeapMonth == lunarMonth
                        // Clamp the day to the length of the target month
                        val targetDay = minOf(LunarCalendarData.monthDays(lunarYear, lunarMonth, targetLeap), lunarDay)

                        // Convert the lunar date back to a solar date
                        val yearIndex = LunarCalendarData.lunarYears().indexOf(lunarYear)
                        if (yearIndex == -1) {
                            throw IllegalArgumentException("不支持的农历年: $lunarYear")
                        }
                        val targetMonthLengths = LunarCalendarData.monthLengths()[yearIndex]
                        val targetLeapMonth = LunarCalendarData.leapMonths()[yearIndex]
                        if (targetLeap && targetLeapMonth != lunarMonth) {
                            throw IllegalArgumentException("$lunarYear 年第 $lunarMonth 月不是闰月")
                        }
                        if (targetLeap && targetLeapMonth == 0) {
                            throw IllegalArgumentException("$lunarYear 年没有闰月")
                        }
                        var offset = 0
                        var currentMonth = 1
                        var currentLeap = false
                        for (i in targetMonthLengths.indices) {
                            val monthLen = Math.abs(targetMonthLengths[i].toInt())
                            if (currentMonth == lunarMonth && currentLeap == targetLeap) {
                                // Checked here as well as by the clamp above, because the clamp
                                // uses monthDays while this check uses the table length, so a
                                // disagreement between the two ends in fail() rather than a wrong
                                // date.
                                if (targetDay < 1 || targetDay > monthLen) {
                                    throw IllegalArgumentException("农历日期无效: $lunarYear-$lunarMonth-$targetDay, 该月只有 $monthLen 天")
                                }
                                offset += targetDay - 1
                                break
                            }
                            offset += monthLen
                            if (targetLeapMonth > 0 && currentMonth == targetLeapMonth && !currentLeap) {
                                currentLeap = true
                            } else if (currentLeap) {
                                currentMonth++
                                currentLeap = false
                            } else {
                                currentMonth++
                            }
                        }
                        var solarYear = LunarCalendarData.minYear() + yearIndex
                        var solarDay = LunarCalendarData.newYearDayOffsets()[yearIndex] + offset
                        val yearDays = if (CalendarMonthUtils.isLeapYear(solarYear)) 366 else 365
                        // newYearDayOffsets is a 0-based day index in the solar year the table row
                        // starts in; an offset past that year's length wraps into the next solar
                        // year, and the +1 makes the result 1-based either way.
                        if (solarDay >= yearDays) {
                            solarYear++
                            solarDay = solarDay - yearDays + 1
                        } else {
                            solarDay++
                        }
                        // Split the 1-based day of year into month and day of month
                        var solarMonth = 1
                        while (true) {
                            if (solarMonth >= 13) {
                                solarMonth = 1
                                break
                            }
                            val daysInMonth = CalendarMonthUtils.daysInMonth(solarYear, solarMonth - 1)
                            if (solarDay <= daysInMonth) {
                                break
                            }
                            solarDay -= daysInMonth
                            solarMonth++
                        }
                        // The loop works with 1-based months, but callers and isAfter use 0-based
                        // months, so the month is converted back here.
                        solarMonth--

                        val afterStart = CalendarMonthUtils.isAfter(solarYear, solarMonth, solarDay, startYear, startMonth, startDay)
                        val afterEnd = CalendarMonthUtils.isAfter(solarYear, solarMonth, solarDay, endYear, endMonth, endDay)
                        // The candidate must fall strictly after both the start and the end date
                        // passed in; otherwise the loop advances by another intervalCount lunar
                        // years.
                        if (afterStart && afterEnd) {
                            year = solarYear
                            month = solarMonth
                            day = solarDay
                            break
                        }
                    }
                } else {
                    // LUNAR_REPEAT_MONTHLY
                    val originalDay = lunarDay
                    // A non-positive day counts back from the end of the month
                    var targetDay = if (originalDay > 0) {
                        originalDay
                    } else {
                        LunarCalendarData.monthDays(lunarYear, lunarMonth, isLeap) + originalDay + 1
                    }
                    var step = 0
                    var matched = false
                    do {
                        step++
                        // Shift the lunar month by intervalCount, a leap month counting as a month of its own
                        val maxSteps = Math.abs(intervalCount) * 2 + 100
                        var steps = 0
                        var monthsLeft = intervalCount
                        while (monthsLeft != 0 && steps < maxSteps) {
                            steps++
                            if (monthsLeft > 0) {
                                if (isLeap) {
                                    if (++lunarMonth > 12) {
                                        lunarYear = LunarCalendarData.nextYear(lunarYear)
                                        lunarMonth = 1
                                    }
                                    monthsLeft--
                                    isLeap = false
                                } else if (LunarCalendarData.leapMonthOf(lunarYear) == lunarMonth) {
                                    monthsLeft--
                                    isLeap = true
                                } else {
                                    lunarMonth++
                                    if (lunarMonth > 12) {
                                        lunarYear = LunarCalendarData.nextYear(lunarYear)
                                        lunarMonth = 1
                                    }
                                    monthsLeft--
                                }
                            } else if (isLeap) {
                                monthsLeft++
                                isLeap = false
                            } else if (LunarCalendarData.leapMonthOf(lunarYear) == lunarMonth) {
                                monthsLeft++
                                isLeap = true
                            } else {
                                lunarMonth--
                                if (lunarMonth < 1) {
                                    lunarYear = LunarCalendarData.previousYear(lunarYear)
                                    lunarMonth = 12
                                }
                                monthsLeft++
                            }
                        }
                        if (steps >= maxSteps) {
                            throw IllegalStateException("月份偏移计算异常，可能存在无限循环")
                        }
                        // Counting back from the month end has to be recomputed for each month,
                        // since lunar months differ in length.
                        if (originalDay <= 0) {
                            targetDay = LunarCalendarData.monthDays(lunarYear, lunarMonth, isLeap) + originalDay + 1
                        }
                        // Skip months that do not have the wanted day
                        if (targetDay > 0 && targetDay <= 30 && targetDay <= LunarCalendarData.monthDays(lunarYear, lunarMonth, isLeap)) {
                            // Convert the lunar date back to a solar date
                            val yearIndex = LunarCalendarData.lunarYears().indexOf(lunarYear)
                            if (yearIndex == -1) {
                                throw IllegalArgumentException("不支持的农历年: $lunarYear")
                            }
                            val targetMonthLengths = LunarCalendarData.monthLengths()[yearIndex]
                            val targetLeapMonth = LunarCalendarData.leapMonths()[yearIndex]
                            if (isLeap && targetLeapMonth != lunarMonth) {
                                throw IllegalArgumentException("$lunarYear 年第 $lunarMonth 月不是闰月")
                            }
                            if (isLeap && targetLeapMonth == 0) {
                                throw IllegalArgumentException("$lunarYear 年没有闰月")
                            }
                            var offset = 0
                            var currentMonth = 1
                            var currentLeap = false
                            for (i in targetMonthLengths.indices) {
                                val monthLen = Math.abs(targetMonthLengths[i].toInt())
                                if (currentMonth == lunarMonth && currentLeap == isLeap) {
                                    if (targetDay < 1 || targetDay > monthLen) {
                                        throw IllegalArgumentException("农历日期无效: $lunarYear-$lunarMonth-$targetDay, 该月只有 $monthLen 天")
                                    }
                                    offset += targetDay - 1
                                    break
                                }
                                offset += monthLen
                                if (targetLeapMonth > 0 && currentMonth == targetLeapMonth && !currentLeap) {
                                    currentLeap = true
                                } else if (currentLeap) {
                                    currentMonth++
                                    currentLeap = false
                                } else {
                                    currentMonth++
                                }
                            }
                            var solarYear = LunarCalendarData.minYear() + yearIndex
                            var solarDay = LunarCalendarData.newYearDayOffsets()[yearIndex] + offset
                            val yearDays = if (CalendarMonthUtils.isLeapYear(solarYear)) 366 else 365
                            if (solarDay >= yearDays) {
                                solarYear++
                                solarDay = solarDay - yearDays + 1
                            } else {
                                solarDay++
                            }
                            // Split the 1-based day of year into month and day of month
                            var solarMonth = 1
                            while (true) {
                                if (solarMonth >= 13) {
                                    solarMonth = 1
                                    break
                                }
                                val daysInMonth = CalendarMonthUtils.daysInMonth(solarYear, solarMonth - 1)
                                if (solarDay <= daysInMonth) {
                                    break
                                }
                                solarDay -= daysInMonth
                                solarMonth++
                            }
                            solarMonth--

                            val afterStart = CalendarMonthUtils.isAfter(solarYear, solarMonth, solarDay, startYear, startMonth, startDay)
                            val afterEnd = CalendarMonthUtils.isAfter(solarYear, solarMonth, solarDay, endYear, endMonth, endDay)
                            if (afterStart && afterEnd) {
                                year = solarYear
                                month = solarMonth
                                day = solarDay
                                matched = true
                                break
                            }
                        }
                    } while (step < 120)
                    if (!matched) {
                        fail()
                        break
                    }
                }
            } catch (e: Exception) {
                fail()
                break
            }

            // Check exclusion days
            if (!eventRepeat.timeInRepeatExcludeDays(year * 10000 + (month + 1) * 100 + day)) {
                result(year, month, day)
                break
            }

            // With no counter, an excluded date just starts the next round from the excluded date.
            if (excludeCounts == null) {
                continue
            }

            excludeCounts[0]++
            if (eventRepeat.isRepeatEndCount && eventRepeat.endCounts - excludeCounts[0] < 1) break
        }
    }
}

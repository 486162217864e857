package app.holidays

import app.astro.LunarCalendarData
import app.astro.SeasonalDates
import app.calendar.date.CalendarDates
import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import java.util.Calendar

class HongKongHolidayProvider : ItemRepository() {

    override fun loadItems(provinceCode: String, year: Int): List<Holiday> {
        // The builder collects every holiday for this province and year; the order of the adds
        // below is kept in the list that build returns.
        val b = HolidayBuilder(provinceCode, year)
        addFixedDateHolidays(b, year)
        addTraditionalFestivals(b, year)
        addEasterHolidays(b, year)
        return b.build()
    }

    fun addFixedDateHolidays(b: HolidayBuilder, year: Int) {
        addFixedDateHoliday(b, year, 1, 1, "元旦", R.string.new_years_day, "new_years_day")
        addFixedDateHoliday(b, year, 5, 1, "勞動節", R.string.labour_day, "labour_day")
        addFixedDateHoliday(b, year, 7, 1, "香港特別行政區成立紀念日", R.string.hk_establishment_day, "hk_establishment_day")
        addFixedDateHoliday(b, year, 10, 1, "國慶日", R.string.national_day, "national_day")
        addFixedDateHoliday(b, year, 12, 25, "聖誕節", R.string.christmas_day, "christmas_day")
        addFixedDateHoliday(b, year, 12, 26, "節禮日", R.string.boxing_day, "boxing_day")
        addYearEndHolidays(b, year)
    }

    /**
     * A fixed date that falls on a Sunday also adds the next day under key + "_observed", so 25
     * December on a Sunday yields 26 December as an observed day next to the separate Boxing Day
     * entry.
     */
    fun addFixedDateHoliday(b: HolidayBuilder, year: Int, month: Int, day: Int, name: String, nameRes: Int, key: String) {
        val date = CalendarDates.toIntDate(year, month, day)
        b.add(date, name, nameRes, key, 1)
        val cal = Calendar.getInstance()
        cal.set(year, month - 1, day)
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Adding through DAY_OF_YEAR lets Calendar roll the date into the next month or year,
            // for example 31 December onto 1 January.
            cal.add(Calendar.DAY_OF_YEAR, 1)
            val observedDate = CalendarDates.toIntDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
            b.add(observedDate, "$name 補假", nameRes, key + "_observed", 1)
        }
    }

    /**
     * Type 32 is used here for the observances, as opposed to type 1 for the holidays above, and
     * none of them get a Sunday substitute.
     */
    fun addYearEndHolidays(b: HolidayBuilder, year: Int) {
        val date = CalendarDates.toIntDate(year, 12, 31)
        b.add(date, "除夕", R.string.new_year_eve, "new_year_eve", 32)
        b.add(CalendarDates.toIntDate(year, 2, 14), "情人節", R.string.valentine_day, "valentine_day", 32)
        findNthWeekday(year, 5, Calendar.SUNDAY, 2)?.let { b.add(CalendarDates.toIntDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)), "母親節", R.string.mother_day, "mother_day", 32) }
        findNthWeekday(year, 6, Calendar.SUNDAY, 3)?.let { b.add(CalendarDates.toIntDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)), "父親節", R.string.father_day, "father_day", 32) }
    }

    /**
     * Returns the nth matching weekday of the month. It returns null when the month has fewer than
     * n of that weekday. month is 1-based.
     */
    fun findNthWeekday(year: Int, month: Int, dayOfWeek: Int, n: Int): Calendar? {
        val c = Calendar.getInstance(); c.set(year, month - 1, 1); var count = 0
        for (d in 1..c.getActualMaximum(Calendar.DAY_OF_MONTH)) { c.set(Calendar.DAY_OF_MONTH, d); if (c.get(Calendar.DAY_OF_WEEK) == dayOfWeek && ++count == n) return c }
        return null
    }

    fun addEasterHolidays(b: HolidayBuilder, year: Int) {
        // 耶穌受難節
        b.add(b.goodFriday(), "耶穌受難節", R.string.good_friday, "good_friday", 1)

        // 耶穌受難節翌日
        val goodFridayDate = b.goodFriday()
        // goodFriday() is decoded here as the yyyyMMdd integer that toIntDate builds. For example,
        // 20240329 gives 2024, 3 and 29.
        val gfYear = goodFridayDate / 10000
        val gfMonth = (goodFridayDate % 10000) / 100
        val gfDay = goodFridayDate % 100
        val gfCal = Calendar.getInstance()
        gfCal.set(gfYear, gfMonth - 1, gfDay)
        // Here the day after is added always, not only on a Sunday. Easter Sunday is added below
        // with type 32 and no substitute.
        gfCal.add(Calendar.DAY_OF_YEAR, 1)
        val followingGfDate = CalendarDates.toIntDate(gfCal.get(Calendar.YEAR), gfCal.get(Calendar.MONTH) + 1, gfCal.get(Calendar.DAY_OF_MONTH))
        b.add(followingGfDate, "耶穌受難節翌日", R.string.day_following_good_friday, "day_following_good_friday", 1)

        // 复活节星期一
        b.add(b.easterMonday(), "復活節星期一", R.string.easter_monday, "easter_monday", 1)

        // 复活节星期一翌日
        val eastM = b.easterMonday()
        val emYear = eastM / 10000
        val emMonth = (eastM % 10000) / 100
        val emDay = eastM % 100
        val emCal = Calendar.getInstance()
        emCal.set(emYear, emMonth - 1, emDay)
        emCal.add(Calendar.DAY_OF_YEAR, 1)
        val followingEmDate = CalendarDates.toIntDate(emCal.get(Calendar.YEAR), emCal.get(Calendar.MONTH) + 1, emCal.get(Calendar.DAY_OF_MONTH))
        val chingMing = runCatching { SeasonalDates.getSolarTerms(year)[4].substring(0, 8).toIntOrNull() }.getOrNull()
        if (chingMing != null && (chingMing == eastM || chingMing == b.easterSunday())) {
            b.add(followingEmDate, "復活節星期一翌日", R.string.easter_monday_following, "easter_monday_following", 1)
        }

        // 复活节（基督教复活日）
        val easterSunday = b.easterSunday()
        b.add(easterSunday, "復活節", R.string.easter_sunday, "easter_sunday", 32)
    }

    /**
     * Each helper below catches its own exceptions, so one failing festival does not stop the
     * others. The outer catch only covers whatever escapes them.
     */
    fun addTraditionalFestivals(b: HolidayBuilder, year: Int) {
        try {
            addLunarNewYearDays(b, year)

            addLunarHolidayWithFollowing(b, year, 4, 8, "佛誕", R.string.buddhas_birthday, "buddhas_birthday", "佛誕翌日", R.string.buddhas_birthday_following, "buddhas_birthday_following", true)
            addLunarHolidayWithFollowing(b, year, 5, 5, "端午節", R.string.dragon_boat_festival, "dragon_boat_festival", "端午節翌日", R.string.dragon_boat_festival_following, "dragon_boat_festival_following", true)
            // Passing false with identical names means that when the 16th of the eighth lunar
            // month is a Sunday, only the next day is added and the day itself is skipped.
            addLunarHolidayWithFollowing(b, year, 8, 16, "中秋節翌日", R.string.day_after_mid_autumn, "day_after_mid_autumn", "中秋節翌日", R.string.day_after_mid_autumn, "day_after_mid_autumn", false)
            addLunarHolidayWithFollowing(b, year, 9, 9, "重陽節", R.string.chung_yeung_festival, "chung_yeung_festival", "重陽節翌日", R.string.chung_yeung_festival_following, "chung_yeung_festival_following", true)

            // Ching Ming is added after the lunar festivals; a clash on the same date is left to
            // the builder.
            addChingMingFestival(b, year)
            addMidAutumnAndGhostFestivals(b, year)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addSolarDateHoliday(b: HolidayBuilder, date: Triple<Int, Int, Int>, name: String, nameRes: Int, key: String) {
        b.add(CalendarDates.toIntDate(date.first, date.second, date.third), name, nameRes, key, 1)
    }

    fun addLunarNewYearDays(b: HolidayBuilder, year: Int) {
        try {
            // The year is mapped to its lunar year by indexing from minYear. A year outside the
            // table throws an index error, which is caught below, so the holiday list simply has
            // no Lunar New Year days.
            val monthIndex = year - LunarCalendarData.minYear()
            val lunarYear = LunarCalendarData.lunarYears()[monthIndex]
            
            val dayMap = LinkedHashMap<Int, Triple<Int, Int, Int>>()
            
            // Each of days 1 through 5 of lunar month 1 goes through the same walk as
            // getLunarDate; a day is stored only when its solar year equals the requested year.
            for (day in 1..5) {
                val monthIndexLunar = LunarCalendarData.lunarYears().indexOf(lunarYear)
                if (monthIndexLunar == -1) {
                    throw IllegalArgumentException("不支持的农历年: $lunarYear")
                }
                
                val monthDays = LunarCalendarData.monthDays()[monthIndexLunar]
                val leapMonth = LunarCalendarData.leapMonths()[monthIndexLunar]
                val month = 1
                val isLeap = false
                
                var totalDays = 0
                var index = 0
                var currentMonth = 1
                var currentIsLeap = false
                
                while (index < monthDays.size) {
                    val days = kotlin.math.abs(monthDays[index])
                    
                    if (currentMonth == month && currentIsLeap == isLeap) {
                        if (day < 1 || day > days) {
                            throw IllegalArgumentException("农历日期无效: $lunarYear-1-$day, 该月只有 $days 天")
                        }
                        totalDays += (day - 1)
                        break
                    } else {
                        totalDays += days
                        
                        if (leapMonth > 0 && currentMonth == leapMonth) {
                            if (!currentIsLeap) {
                                currentIsLeap = true
                            } else {
                                currentIsLeap = false
                                currentMonth++
                            }
                        } else {
                            if (currentIsLeap) {
                                currentIsLeap = false
                            }
                            currentMonth++
                        }
                        index++
                    }
                }
                
                val lunarYearOfDay = LunarCalendarData.minYear() + monthIndexLunar
                val offset = LunarCalendarData.newYearOffsets()[monthIndexLunar]
                val daysInYear = if (CalendarMonthUtils.isLeapYear(lunarYearOfDay)) 366 else 365
                
                if (offset + totalDays >= daysInYear) {
                    var remaining = offset + totalDays - daysInYear + 1
                    var newYear = lunarYearOfDay + 1
                    var newMonthIndex = 1
                    while (newMonthIndex < 13) {
                        val monthDaysNew = CalendarMonthUtils.daysInMonth(newYear, newMonthIndex - 1)
                        if (remaining <= monthDaysNew) break
                        remaining -= monthDaysNew
                        newMonthIndex++
                    }
                    if (newMonthIndex > 12) newMonthIndex = 1
                    
                    if (newYear == year) {
                        dayMap[day] = Triple(newYear, newMonthIndex, remaining)
                    }
                } else {
                    var remaining = offset + totalDays + 1
                    var newMonthIndex = 1
                    while (newMonthIndex < 13) {
                        val monthDaysIndex = CalendarMonthUtils.daysInMonth(lunarYearOfDay, newMonthIndex - 1)
                        if (remaining <= monthDaysIndex) break
                        remaining -= monthDaysIndex
                        newMonthIndex++
                    }
                    if (newMonthIndex > 12) newMonthIndex = 1
                    
                    if (lunarYearOfDay == year) {
                        dayMap[day] = Triple(lunarYearOfDay, newMonthIndex, remaining)
                    }
                }
            }
            
            val day1 = dayMap[1]
            val day2 = dayMap[2]
            val day3 = dayMap[3]
            val day4 = dayMap[4]
            val day5 = dayMap[5]
            
            // Nothing is added unless all of the first three days land in the requested year. Days
            // 4 and 5 may be missing without stopping this; day 5 is never used.
            if (day1 == null || day2 == null || day3 == null) return
            
            val cal1 = Calendar.getInstance().apply { set(day1.first, day1.second - 1, day1.third) }
            val day1IsSunday = cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
            
            val cal2 = Calendar.getInstance().apply { set(day2.first, day2.second - 1, day2.third) }
            val day2IsSunday = cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
            
            val cal3 = Calendar.getInstance().apply { set(day3.first, day3.second - 1, day3.third) }
            val day3IsSunday = cal3.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
            
            // When one of the first three days is a Sunday, day 4 is added as well, so three
            // weekday holidays remain. Otherwise only the first three days are added.
            when {
                day1IsSunday -> {
                    addSolarDateHoliday(b, day1, "農曆新年初一", R.string.lunar_new_year, "lunar_new_year")
                    addSolarDateHoliday(b, day2, "農曆新年初二", R.string.lunar_new_year_second_day, "lunar_new_year_second_day")
                    addSolarDateHoliday(b, day3, "農曆新年初三", R.string.lunar_new_year_third_day, "lunar_new_year_third_day")
                    
                    day4?.let {
                        addSolarDateHoliday(b, it, "農曆新年初四", R.string.lunar_new_year_fourth_day, "lunar_new_year_fourth_day")
                    }
                }
                day2IsSunday -> {
                    addSolarDateHoliday(b, day1, "農曆新年初一", R.string.lunar_new_year, "lunar_new_year")
                    addSolarDateHoliday(b, day2, "農曆新年初二", R.string.lunar_new_year_second_day, "lunar_new_year_second_day")
                    addSolarDateHoliday(b, day3, "農曆新年初三", R.string.lunar_new_year_third_day, "lunar_new_year_third_day")
                    
                    day4?.let {
                        addSolarDateHoliday(b, it, "農曆新年初四", R.string.lunar_new_year_fourth_day, "lunar_new_year_fourth_day")
                    }
                }
                day3IsSunday -> {
                    addSolarDateHoliday(b, day1, "農曆新年初一", R.string.lunar_new_year, "lunar_new_year")
                    addSolarDateHoliday(b, day2, "農曆新年初二", R.string.lunar_new_year_second_day, "lunar_new_year_second_day")
                    addSolarDateHoliday(b, day3, "農曆新年初三", R.string.lunar_new_year_third_day, "lunar_new_year_third_day")
                    
                    day4?.let {
                        addSolarDateHoliday(b, it, "農曆新年初四", R.string.lunar_new_year_fourth_day, "lunar_new_year_fourth_day")
                    }
                }
                else -> {
                    addSolarDateHoliday(b, day1, "農曆新年初一", R.string.lunar_new_year, "lunar_new_year")
                    addSolarDateHoliday(b, day2, "農曆新年初二", R.string.lunar_new_year_second_day, "lunar_new_year_second_day")
                    addSolarDateHoliday(b, day3, "農曆新年初三", R.string.lunar_new_year_third_day, "lunar_new_year_third_day")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun addLunarHoliday(b: HolidayBuilder, year: Int, lunarMonth: Int, lunarDay: Int,
                        zhName: String, nameRes: Int, resName: String,
                        type: Int) {
        try {
            val monthIndex = year - LunarCalendarData.minYear()
            val lunarYear = LunarCalendarData.lunarYears()[monthIndex]

            addHolidayOnYear(year, b, zhName, nameRes, resName, type, lunarMonth, lunarDay, lunarYear)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun addLunarHolidayWithFollowing(b: HolidayBuilder, year: Int, lunarMonth: Int, lunarDay: Int,
                                     zhName: String, nameRes: Int, resName: String,
                                     followingZhName: String, followingNameRes: Int, followingResName: String,
                                     addFollowingDay: Boolean = false) {
        try {
            val monthIndex = year - LunarCalendarData.minYear()
            val lunarYear = LunarCalendarData.lunarYears()[monthIndex]

            addHolidayWithFollowingDayOnYear(year, b, zhName, nameRes, resName, followingZhName, followingNameRes, followingResName, addFollowingDay, lunarMonth, lunarDay, lunarYear)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    private fun addHolidayOnYear(targetYear: Int, b: HolidayBuilder, zhName: String, nameRes: Int, resName: String, type: Int, lunarMonth: Int, lunarDay: Int, lunarYear: Int) {
        val solarCalendar = findSolarDate(targetYear, lunarMonth, lunarDay, lunarYear) ?: return
        // Holidays whose converted date falls outside the requested year are dropped, so every
        // year only gets its own dates.
        if (solarCalendar.first == targetYear) {
            val encodedDate = CalendarDates.toIntDate(solarCalendar.first, solarCalendar.second, solarCalendar.third)
            b.add(encodedDate, zhName, nameRes, resName, type)
        }
    }

    // The holiday itself is skipped on a Sunday unless addFollowingDay is set; a Sunday always adds the following day
    private fun addHolidayWithFollowingDayOnYear(targetYear: Int, b: HolidayBuilder, zhName: String, nameRes: Int, resName: String,
                                                 followingZhName: String, followingNameRes: Int, followingResName: String,
                                                 addFollowingDay: Boolean, lunarMonth: Int, lunarDay: Int, lunarYear: Int) {
        val solarCalendar = findSolarDate(targetYear, lunarMonth, lunarDay, lunarYear) ?: return
        if (solarCalendar.first == targetYear) {
            val cal = Calendar.getInstance().apply {
                set(solarCalendar.first, solarCalendar.second - 1, solarCalendar.third)
            }
            val isSunday = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY

            // Skipping the holiday on a Sunday applies only when addFollowingDay is false; in
            // every case a Sunday still adds the following day.
            if (!isSunday || addFollowingDay) {
                val encodedDate = CalendarDates.toIntDate(solarCalendar.first, solarCalendar.second, solarCalendar.third)
                b.add(encodedDate, zhName, nameRes, resName, 1)
            }

            if (isSunday) {
                cal.add(Calendar.DAY_OF_YEAR, 1)
                val followingDate = CalendarDates.toIntDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                b.add(followingDate, followingZhName, followingNameRes, followingResName, 1)
            }
        }
    }

    // Month 1 is converted directly; any other month is reached by stepping forward month by month from month 1
    // and converted once it lands on the regular (non-leap) target month within the target solar year
    private fun findSolarDate(targetYear: Int, lunarMonth: Int, lunarDay: Int, lunarYear: Int): Triple<Int, Int, Int>? {
        // Month 1 is converted directly in lunarYear, the lunar year indexed from the solar year,
        // so the result may fall in a different solar year; the caller checks that.
        if (lunarMonth == 1) {
            val isLeap = lunarMonth == LunarCalendarData.leapMonth(lunarYear)
            return getLunarDate(lunarMonth, lunarDay, lunarYear, isLeap)
        }

        var currentYear = lunarYear
        var currentIsLeap = 1 == LunarCalendarData.leapMonth(currentYear)
        var currentMonth = 1
        // Tries at most 14 regular or leap months forward from month 1 of lunarYear, enough to
        // cross a lunar year with a leap month; the first match whose solar year equals targetYear
        // wins, otherwise null.
        repeat(14) {
            // pending is reset to 1 on every pass, so each pass moves exactly one month; the
            // maxIterations guard works out to 102 and only stops a runaway inner loop.
            var pending = 1
            // guard against an endless loop while shifting by the pending months
            val maxIterations = kotlin.math.abs(pending) * 2 + 100
            var iterations = 0
            while (pending != 0 && iterations < maxIterations) {
                iterations++
                if (pending > 0) {
                    if (currentIsLeap) {
                        if (++currentMonth > 12) {
                            currentYear = LunarCalendarData.nextLunarYear(currentYear)
                            currentMonth = 1
                        }
                        pending--
                        currentIsLeap = false
                        continue
                    }
                    if (LunarCalendarData.leapMonth(currentYear) != currentMonth) {
                        currentMonth++
                        if (currentMonth > 12) {
                            currentYear = LunarCalendarData.nextLunarYear(currentYear)
                            currentMonth = 1
                        }
                        pending--
                        continue
                    }
                    pending--
                } else {
                    if (currentIsLeap) {
                        pending++
                        currentIsLeap = false
                        continue
                    }
                    if (LunarCalendarData.leapMonth(currentYear) != currentMonth) {
                        if (--currentMonth < 1) {
                            currentYear = LunarCalendarData.previousLunarYear(currentYear)
                            currentMonth = 12
                        }
                        pending++
                        continue
                    }
                    pending++
                }
                // Reached only when the current month equals the year's leap month and is not yet
                // leap, so the next step lands on the leap copy of the same month number before
                // moving on.
                currentIsLeap = true
            }
            if (iterations >= maxIterations) {
                throw IllegalStateException("月份偏移计算异常，可能存在无限循环")
            }
            // A leap copy of the target month never matches here, so a holiday that falls in a
            // leap month is always placed on the regular month's date.
            if (lunarMonth == currentMonth && !currentIsLeap) {
                val solarDate = getLunarDate(currentMonth, lunarDay, currentYear, false)
                if (solarDate.first == targetYear) {
                    return solarDate
                }
            }
        }
        return null
    }
    
    private fun getLunarDate(lunarMonth: Int, lunarDay: Int, lunarYear: Int, isLeap: Boolean): Triple<Int, Int, Int> {
        
        val monthIndex = LunarCalendarData.lunarYears().indexOf(lunarYear)
        if (monthIndex == -1) {
            throw IllegalArgumentException("不支持的农历年: $lunarYear")
        }
        
        val monthDays = LunarCalendarData.monthDays()[monthIndex]
        val leapMonth = LunarCalendarData.leapMonths()[monthIndex]
        // Asking for a leap month the year does not have is rejected here, before the walk, so the
        // walk below can never end without a match for a leap request.
        if (isLeap && leapMonth != lunarMonth) {
            throw IllegalArgumentException("$lunarYear 年第 $lunarMonth 月不是闰月")
        }
        if (isLeap && leapMonth == 0) {
            throw IllegalArgumentException("$lunarYear 年没有闰月")
        }
        
        var totalDays = 0
        var index = 0
        var currentMonth = 1
        var currentIsLeap = false
        
        while (index < monthDays.size) {
            val days = kotlin.math.abs(monthDays[index])
            
            if (currentMonth == lunarMonth && currentIsLeap == isLeap) {
                if (lunarDay < 1 || lunarDay > days) {
                    throw IllegalArgumentException("农历日期无效: $lunarYear-$lunarMonth-$lunarDay, 该月只有 $days 天")
                }
                totalDays += (lunarDay - 1)
                break
            } else {
                totalDays += days
                
                if (leapMonth > 0 && currentMonth == leapMonth) {
                    if (!currentIsLeap) {
                        currentIsLeap = true
                    } else {
                        currentIsLeap = false
                        currentMonth++
                    }
                } else {
                    if (currentIsLeap) {
                        currentIsLeap = false
                    }
                    currentMonth++
                }
                index++
            }
        }
        
        val lunarYearOfDay = LunarCalendarData.minYear() + monthIndex
        val offset = LunarCalendarData.newYearOffsets()[monthIndex]
        val daysInYear = if (CalendarMonthUtils.isLeapYear(lunarYearOfDay)) 366 else 365
        
        // offset is taken as the zero-based day of the year on which lunar new year falls in
        // lunarYearOfDay. If offset plus totalDays passes the end of that year, the date moves
        // into January or later of the next year. For example, offset 364 plus totalDays 3 in a
        // 365-day year gives remaining 3, which is January 3 of the next year.
        if (offset + totalDays >= daysInYear) {
            var remaining = offset + totalDays - daysInYear + 1
            var newYear = lunarYearOfDay + 1
            var newMonthIndex = 1
            while (newMonthIndex < 13) {
                val monthDaysNew = CalendarMonthUtils.daysInMonth(newYear, newMonthIndex - 1)
                if (remaining <= monthDaysNew) break
                remaining -= monthDaysNew
                newMonthIndex++
            }
            // newMonthIndex only goes past 12 if remaining is larger than the whole year; it then
            // wraps to January while remaining keeps its overflowed value.
            if (newMonthIndex > 12) newMonthIndex = 1
            
            return Triple(newYear, newMonthIndex, remaining)
        } else {
            // The +1 turns the zero-based day of the year into a day of the month counted from 1.
            // For example, remaining 33 with January at 31 days gives February 2.
            var remaining = offset + totalDays + 1
            var newMonthIndex = 1
            while (newMonthIndex < 13) {
                val monthDaysIndex = CalendarMonthUtils.daysInMonth(lunarYearOfDay, newMonthIndex - 1)
                if (remaining <= monthDaysIndex) break
                remaining -= monthDaysIndex
                newMonthIndex++
            }
            if (newMonthIndex > 12) newMonthIndex = 1
            
            return Triple(lunarYearOfDay, newMonthIndex, remaining)
        }
    }
    
    fun addMidAutumnAndGhostFestivals(b: HolidayBuilder, year: Int) {
        try {
            addLunarHoliday(b, year, 8, 15, "中秋節", R.string.mid_autumn_festival, "mid_autumn_festival", 32)
            addLunarHoliday(b, year, 7, 15, "盂蘭節", R.string.hungry_ghost_festival, "hungry_ghost_festival", 32)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun addChingMingFestival(b: HolidayBuilder, year: Int) {
        try {
            val terms = SeasonalDates.getSolarTerms(year)
            if (terms.size > 4) {
                // Index 4 of getSolarTerms is read as the Ching Ming term, and its first 8
                // characters are parsed as yyyyMMdd. A shorter list or string adds nothing; a
                // string that is not a number throws and is caught.
                val term = terms[4]
                if (term.length >= 8) {
                    val chingMingStr = term.substring(0, 8)
                    val chYear = chingMingStr.substring(0, 4).toInt()
                    val chMonth = chingMingStr.substring(4, 6).toInt()
                    val chDay = chingMingStr.substring(6, 8).toInt()
                    val cal = Calendar.getInstance().apply {
                        set(chYear, chMonth - 1, chDay)
                    }
                    
                    val chingMingDate = CalendarDates.toIntDate(chYear, chMonth, chDay)
                    val isSunday = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                    
                    b.add(chingMingDate, "清明節", R.string.ching_ming_festival, "ching_ming_festival", 1)
                    
                    if (isSunday) {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                        val followingDate = CalendarDates.toIntDate(
                            cal.get(Calendar.YEAR), 
                            cal.get(Calendar.MONTH) + 1, 
                            cal.get(Calendar.DAY_OF_MONTH)
                        )
                        b.add(followingDate, "清明節翌日", R.string.ching_ming_festival_following, "ching_ming_festival_following", 1)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

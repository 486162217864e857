package app.astro

import android.text.TextUtils
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import kotlin.math.absoluteValue
import app.calendar.date.CalendarPool

/**
 * 中国农历日期转换助手 - 统一处理农历、节气、节日
 */
class ChineseLunarHelper(val traditional: Boolean) {

    val yearSuffix = "年"
    val lunarFestivals = if (traditional) SubscriptionHelper.lunarFestivalsTraditional() else SubscriptionHelper.lunarFestivals()
    /**
     * Fu-day names, read by buildYearSolarTerms at indices 0 to 2.
     */
    val termNames = if (traditional) SubscriptionHelper.fuDayNamesTraditional() else SubscriptionHelper.fuDayNames()
    /**
     * Both caches are plain HashMaps with no locking, so one instance is not meant for concurrent
     * use.
     */
    val festivalCache = hashMapOf<Int, Array<String>>()
    val solarTermCache = hashMapOf<Int, Array<String>>()

    /**
     * 获取公历日期的自动显示文本
     *
     * 优先级：
     * 1. 节气（可关闭）
     * 2. 公历节日、伏天
     * 3. 农历节日
     * 4. 农历日期
     */
    fun formatCalendar(calendar: Calendar, solarTerm: Boolean = true): String {
        return getDisplayText(calendar.year, calendar.month, calendar.day, solarTerm)
    }

    /**
     * 将公历日期转换为农历显示文本
     */
    fun getDisplayText(
        year: Int,
        month: Int,
        day: Int,
        isSolarTerm: Boolean
    ): String {
        // 1. 计算当前年月日的节气
        val term = if (isSolarTerm) findSolarTerm(year, month, day) else null
        // An empty result means no solar term today, and the lookup falls through to festivals.
        if (!term.isNullOrBlank()) {
            return term
        }

        // 2. 是否是公历节日或伏天
        var festival = getGregorianFestival(month, day)
        // getGregorianFestival returns an empty string for every date, so the fu-day lookup
        // decides this step.
        if (TextUtils.isEmpty(festival)) {
            festival = findFestivalInYear(year, month, day)
        }
        if (!TextUtils.isEmpty(festival)) {
            return festival
        }
        // 3. 处理农历
        // 检查年份范围
        require(year in LunarCalendarData.minYear()..LunarCalendarData.maxYear()) { "年份 $year 超出支持范围" }
        // 公历日期在当年中的序号（从0开始）
        val solarDay = CalendarMonthUtils.dayOfYear(year, month - 1, day) - 1
        // 数据表中的年份下标
        var yearIndex = year - LunarCalendarData.minYear()
        // 当年农历正月初一在公历年中的序号
        val lunarYearFirstDay = LunarCalendarData.newYearOffsets()[yearIndex]
        // 还没到农历新年，属于上一个农历年
        if (solarDay < lunarYearFirstDay) {
            // Before the lunar new year, the date belongs to the previous table row. Only a date
            // in minYear can push the index below 0.
            yearIndex--
            if (yearIndex < 0) {
                throw IllegalArgumentException("日期过早，无法转换")
            }
            val prevYearFirstDay = LunarCalendarData.newYearOffsets()[yearIndex]
            // 距离上一个农历年初经过的天数
            val daysFromNewYear = solarDay + (if (CalendarMonthUtils.isLeapYear(year - 1)) 366 else 365) - prevYearFirstDay
            // 从数据中获取当年的信息
            val lunarYear = LunarCalendarData.lunarYears()[yearIndex]
            // Holds 12 entries, or 13 in a year with a leap month.
            val monthData = LunarCalendarData.monthDays()[yearIndex]  // 每月天数（取绝对值）
            val leapMonth = LunarCalendarData.leapMonths()[yearIndex]     // 闰哪个月,0表示不闰
            var currentMonth = 1  // 当前月份（1-12）
            var dayLeft = daysFromNewYear          // 剩余天数
            var isLeap = false          // 是否闰月
            var monthIdx = 0
            while (monthIdx < monthData.size) {
                // Only the magnitude of a table entry is used as the month length. Any sign stored
                // in the entry is ignored here.
                val daysInMonth = monthData[monthIdx].toInt().absoluteValue

                if (dayLeft < daysInMonth) {
                    // 当前月份就是目标月份
                    val lunarDay = dayLeft + 1
                    var lunarFestival: String? = null
                    // Leap months never get a lunar festival, so a festival falls only on the
                    // regular month with that number.
                    if (!isLeap) {
                        lunarFestival = findLunarFestival(lunarYear, currentMonth, lunarDay)
                    }
                    if (!lunarFestival.isNullOrBlank()) {
                        return lunarFestival
                    }
                    return formatLunarDayOfMonth(currentMonth, lunarDay, isLeap)
                }

                // 跳过当前月份的天数
                dayLeft -= daysInMonth

                // 处理闰月逻辑
                if (leapMonth > 0 && currentMonth == leapMonth && !isLeap) {
                    // 刚过完正常月，准备进入闰月
                    isLeap = true
                } else {
                    // 准备进入下一个正常月
                    if (isLeap) {
                        isLeap = false
                    }
                    currentMonth++
                }
                ++monthIdx
            }
            // Reached only when the day count is at least the sum of all month lengths for that
            // lunar year.
            throw IllegalArgumentException("天数超出农历年范围: daysFromNewYear=$daysFromNewYear")
        }
        // 距离当年农历年初经过的天数
        val daysFromNewYear = solarDay - lunarYearFirstDay

        // 从数据中获取当年的信息
        val lunarYear = LunarCalendarData.lunarYears()[yearIndex]
        val monthData = LunarCalendarData.monthDays()[yearIndex]  // 每月天数（取绝对值）
        val leapMonth = LunarCalendarData.leapMonths()[yearIndex]     // 闰哪个月,0表示不闰

        var currentMonth = 1  // 当前月份（1-12）
        var dayLeft = daysFromNewYear          // 剩余天数
        var isLeap = false          // 是否闰月
        var monthIdx = 0
        while (monthIdx < monthData.size) {
            val daysInMonth = monthData[monthIdx].toInt().absoluteValue

            if (dayLeft < daysInMonth) {
                // 当前月份就是目标月份
                val lunarDay = dayLeft + 1
                var lunarFestival: String? = null
                if (!isLeap) {
                    lunarFestival = findLunarFestival(lunarYear, currentMonth, lunarDay)
                }
                if (!lunarFestival.isNullOrBlank()) {
                    return lunarFestival
                }
                return formatLunarDayOfMonth(currentMonth, lunarDay, isLeap)
            }

            // 跳过当前月份的天数
            dayLeft -= daysInMonth

            // 处理闰月逻辑
            if (leapMonth > 0 && currentMonth == leapMonth && !isLeap) {
                // 刚过完正常月，准备进入闰月
                isLeap = true
            } else {
                // 准备进入下一个正常月
                if (isLeap) {
                    isLeap = false
                }
                currentMonth++
            }
            ++monthIdx
        }

        throw IllegalArgumentException("天数超出农历年范围: daysFromNewYear=$daysFromNewYear")
    }

    /**
     * 格式化农历日期范围为显示文本
     * 
     * @param startCalendar 开始日期（公历）
     * @param endCalendar 结束日期（公历）
     * @return 开始日期的农历年和月；若与结束日期不是同一农历日，再附上结束日期的农历月
     */
    fun formatRange(startCalendar: Calendar, endCalendar: Calendar): String {
        val startYear = startCalendar.year
        val startMonth = startCalendar.month
        val startDay = startCalendar.day
        
        val endYear = endCalendar.year
        val endMonth = endCalendar.month
        val endDay = endCalendar.day

        // 先计算结束日期，再计算开始日期的农历信息
        val endLunarInfo = getLunarInfo(endYear, endMonth, endDay)
        val startLunarInfo = getLunarInfo(startYear, startMonth, startDay)
        
        // 如果开始和结束是同一个农历日，只返回一个
        if (startLunarInfo.year == endLunarInfo.year && startLunarInfo.month == endLunarInfo.month &&
            startLunarInfo.day == endLunarInfo.day && startLunarInfo.isLeap == endLunarInfo.isLeap
        ) {
            // Only lunar months are printed. The day and the end date's year never appear in the
            // output.
            return GanjiCalculator.INSTANCE.yearGanji(startLunarInfo.year) + yearSuffix + " " +
                   formatLunarDay(startLunarInfo.month, startLunarInfo.isLeap)
        }
        
        // The year shown is the start date's lunar year, even when the end date falls in a later
        // lunar year.
        return GanjiCalculator.INSTANCE.yearGanji(startLunarInfo.year) + yearSuffix + " " +
               formatLunarDay(startLunarInfo.month, startLunarInfo.isLeap) + " - " +
               formatLunarDay(endLunarInfo.month, endLunarInfo.isLeap)
    }

    /**
     * 获取日期的农历信息
     */
    private fun getLunarInfo(year: Int, month: Int, day: Int): LunarInfo {
        // 检查年份范围
        require(year in LunarCalendarData.minYear()..LunarCalendarData.maxYear()) { "年份 $year 超出支持范围" }

        // 公历日期在当年中的序号（从0开始）
        val solarDay = CalendarMonthUtils.dayOfYear(year, month - 1, day) - 1
        // 数据表中的年份下标
        var yearIndex = year - LunarCalendarData.minYear()
        // 当年农历正月初一在公历年中的序号
        val lunarYearFirstDay = LunarCalendarData.newYearOffsets()[yearIndex]
        // 还没到农历新年，属于上一个农历年
        if (solarDay < lunarYearFirstDay) {
            yearIndex--
            if (yearIndex < 0) {
                throw IllegalArgumentException("日期过早，无法转换")
            }
            val prevYearFirstDay = LunarCalendarData.newYearOffsets()[yearIndex]
            // 距离上一个农历年初经过的天数
            val daysFromNewYear = solarDay + (if (CalendarMonthUtils.isLeapYear(year - 1)) 366 else 365) - prevYearFirstDay
            // 从数据中获取当年的信息
            val lunarYear = LunarCalendarData.lunarYears()[yearIndex]
            val monthData = LunarCalendarData.monthDays()[yearIndex]  // 每月天数（取绝对值）
            val leapMonth = LunarCalendarData.leapMonths()[yearIndex]     // 闰哪个月,0表示不闰
            var currentMonth = 1  // 当前月份（1-12）
            var dayLeft = daysFromNewYear          // 剩余天数
            var isLeap = false          // 是否闰月
            var monthIdx = 0
            while (monthIdx < monthData.size) {
                val daysInMonth = monthData[monthIdx].toInt().absoluteValue

                if (dayLeft < daysInMonth) {
                    // 当前月份就是目标月份
                    return LunarInfo(lunarYear, currentMonth, (dayLeft + 1), isLeap)
                }

                // 跳过当前月份的天数
                dayLeft -= daysInMonth

                // 处理闰月逻辑
                if (leapMonth > 0 && currentMonth == leapMonth && !isLeap) {
                    // 刚过完正常月，准备进入闰月
                    isLeap = true
                } else {
                    // 准备进入下一个正常月
                    if (isLeap) {
                        isLeap = false
                    }
                    currentMonth++
                }
                ++monthIdx
            }
            throw IllegalArgumentException("天数超出农历年范围: daysFromNewYear=$daysFromNewYear")
        }
        // 距离当年农历年初经过的天数
        val daysFromNewYear = solarDay - lunarYearFirstDay

        // 从数据中获取当年的信息
        val lunarYear = LunarCalendarData.lunarYears()[yearIndex]
        val monthData = LunarCalendarData.monthDays()[yearIndex]  // 每月天数（取绝对值）
        val leapMonth = LunarCalendarData.leapMonths()[yearIndex]     // 闰哪个月,0表示不闰

        var currentMonth = 1  // 当前月份（1-12）
        var dayLeft = daysFromNewYear          // 剩余天数
        var isLeap = false          // 是否闰月
        var monthIdx = 0
        while (monthIdx < monthData.size) {
            val daysInMonth = monthData[monthIdx].toInt().absoluteValue

            if (dayLeft < daysInMonth) {
                // 当前月份就是目标月份
                return LunarInfo(lunarYear, currentMonth, (dayLeft + 1), isLeap)
            }

            // 跳过当前月份的天数
            dayLeft -= daysInMonth

            // 处理闰月逻辑
            if (leapMonth > 0 && currentMonth == leapMonth && !isLeap) {
                // 刚过完正常月，准备进入闰月
                isLeap = true
            } else {
                // 准备进入下一个正常月
                if (isLeap) {
                    isLeap = false
                }
                currentMonth++
            }
            ++monthIdx
        }
        throw IllegalArgumentException("天数超出农历年范围: daysFromNewYear=$daysFromNewYear")
    }
    
    
    /**
     * 格式化农历日期
     * 
     * @param formatYear 是否格式化年
     * @param formatMonth 是否格式化月
     * @param formatDay 是否格式化日
     * @param showGZ 是否使用干支纪年
     * @param year 公历年
     * @param month 公历月
     * @param day 公历日
     * @return 格式化的农历日期文本
     */
    fun formatLunarDate(
        formatYear: Boolean,
        formatMonth: Boolean,
        formatDay: Boolean,
        showGZ: Boolean,
        year: Int,
        month: Int,
        day: Int
    ): String {
        // 检查年份范围
        require(year in LunarCalendarData.minYear()..LunarCalendarData.maxYear()) { "年份 $year 超出支持范围" }
        // 公历日期在当年中的序号（从0开始），月份直接传入
        val solarDay = CalendarMonthUtils.dayOfYear(year, month, day) - 1
        // 数据表中的年份下标
        var yearIndex = year - LunarCalendarData.minYear()
        // 当年农历正月初一在公历年中的序号
        val lunarYearFirstDay = LunarCalendarData.newYearOffsets()[yearIndex]
        // 还没到农历新年，属于上一个农历年
        if (solarDay < lunarYearFirstDay) {
            yearIndex--
            if (yearIndex < 0) {
                throw IllegalArgumentException("日期过早，无法转换")
            }
            val prevYearFirstDay = LunarCalendarData.newYearOffsets()[yearIndex]
            // 距离上一个农历年初经过的天数
            val daysFromNewYear = solarDay + (if (CalendarMonthUtils.isLeapYear(year - 1)) 366 else 365) - prevYearFirstDay
            // 从数据中获取当年的信息
            val lunarYear = LunarCalendarData.lunarYears()[yearIndex]
            val monthData = LunarCalendarData.monthDays()[yearIndex]  // 每月天数（取绝对值）
            val leapMonth = LunarCalendarData.leapMonths()[yearIndex]     // 闰哪个月,0表示不闰
            var currentMonth = 1  // 当前月份（1-12）
            var dayLeft = daysFromNewYear          // 剩余天数
            var isLeap = false          // 是否闰月
            var monthIdx = 0
            while (monthIdx < monthData.size) {
                val daysInMonth = monthData[monthIdx].toInt().absoluteValue

                if (dayLeft < daysInMonth) {
                    // 当前月份就是目标月份
                    val lunarDay = dayLeft + 1
                    // 只显示年时使用公历年份计算干支
                    val yearStr = if (formatYear) {
                        (if (showGZ) {
                            // Before the lunar new year, lunarYear is one less than year, so a
                            // January date can show a different cyclic year with and without the
                            // month.
                            if (!formatMonth && !formatDay) {
                                GanjiCalculator.INSTANCE.gregorianYearGanji(year)
                            } else {
                                GanjiCalculator.INSTANCE.yearGanji(lunarYear)
                            }
                        } else {
                            lunarYear.toString()
                        }) + yearSuffix + " "
                    } else {
                        ""
                    }
                    val monthStr = if (formatMonth) formatLunarDay(currentMonth, isLeap) else ""
                    // getLunarDayName expects a 1-based day, which lunarDay always is.
                    val dayStr = if (formatDay) getLunarDayName(lunarDay) else ""
                    return yearStr + monthStr + dayStr
                }

                // 跳过当前月份的天数
                dayLeft -= daysInMonth

                // 处理闰月逻辑
                if (leapMonth > 0 && currentMonth == leapMonth && !isLeap) {
                    // 刚过完正常月，准备进入闰月
                    isLeap = true
                } else {
                    // 准备进入下一个正常月
                    if (isLeap) {
                        isLeap = false
                    }
                    currentMonth++
                }
                ++monthIdx
            }
            throw IllegalArgumentException("天数超出农历年范围: daysFromNewYear=$daysFromNewYear")
        }
        // 距离当年农历年初经过的天数
        val daysFromNewYear = solarDay - lunarYearFirstDay

        // 从数据中获取当年的信息
        val lunarYear = LunarCalendarData.lunarYears()[yearIndex]
        val monthData = LunarCalendarData.monthDays()[yearIndex]  // 每月天数（取绝对值）
        val leapMonth = LunarCalendarData.leapMonths()[yearIndex]     // 闰哪个月,0表示不闰

        var currentMonth = 1  // 当前月份（1-12）
        var dayLeft = daysFromNewYear          // 剩余天数
        var isLeap = false          // 是否闰月
        var monthIdx = 0
        while (monthIdx < monthData.size) {
            val daysInMonth = monthData[monthIdx].toInt().absoluteValue

            if (dayLeft < daysInMonth) {
                // 当前月份就是目标月份
                val lunarDay = dayLeft + 1
                // 只显示年时使用公历年份计算干支
                val yearStr = if (formatYear) {
                    (if (showGZ) {
                        if (!formatMonth && !formatDay) {
                            GanjiCalculator.INSTANCE.gregorianYearGanji(year)
                        } else {
                            GanjiCalculator.INSTANCE.yearGanji(lunarYear)
                        }
                    } else {
                        lunarYear.toString()
                    }) + yearSuffix + " "
                } else {
                    ""
                }
                val monthStr = if (formatMonth) formatLunarDay(currentMonth, isLeap) else ""
                val dayStr = if (formatDay) getLunarDayName(lunarDay) else ""
                return yearStr + monthStr + dayStr
            }

            // 跳过当前月份的天数
            dayLeft -= daysInMonth

            // 处理闰月逻辑
            if (leapMonth > 0 && currentMonth == leapMonth && !isLeap) {
                // 刚过完正常月，准备进入闰月
                isLeap = true
            } else {
                // 准备进入下一个正常月
                if (isLeap) {
                    isLeap = false
                }
                currentMonth++
            }
            ++monthIdx
        }

        throw IllegalArgumentException("天数超出农历年范围: daysFromNewYear=$daysFromNewYear")
    }

    /**
     * 获取月份名称
     */
    fun getMonthNames(): Array<String> {
        return if (traditional) {
            SubscriptionHelper.monthNamesTraditional()
        } else {
            SubscriptionHelper.monthNames()
        }
    }

    /**
     * 获取对应日期的节气
     */
    fun findSolarTerm(
        calendarYear: Int,
        calendarMonth: Int,
        calendarDay: Int
    ): String {
        // Cached per Gregorian year for the object's lifetime, with no eviction.
        if (!solarTermCache.containsKey(calendarYear)){
            solarTermCache[calendarYear] = SeasonalDates.solarTerms(calendarYear)
        }
        // The key is present because of the insert just above.
        val solarTerms = solarTermCache[calendarYear]!!
        // Keys are the Gregorian year followed by a zero-padded MMDD. For example, 2024, 2, 4
        // gives "20240204".
        val dateKey = calendarYear.toString() + formatMonthDay(calendarMonth, calendarDay)
        solarTerms.forEach { sl ->
            if(sl.contains(dateKey)){
                return sl.replace(dateKey,"")
            }
        }
        return ""
    }

    /**
     * 获取对应日期的伏天
     */
    fun findFestivalInYear(
        calendarYear: Int,
        calendarMonth: Int,
        calendarDay: Int
    ): String {
        if(!festivalCache.containsKey(calendarYear)){
            festivalCache[calendarYear] = buildYearSolarTerms(calendarYear)
        }
        val festivals = festivalCache[calendarYear]!!
        val dateKey = calendarYear.toString() + formatMonthDay(calendarMonth, calendarDay)
        festivals.forEach { fl ->
            if(fl.contains(dateKey)){
                return fl.replace(dateKey,"")
            }
        }
        return ""
    }

    /**
     * 构建今年的伏天日期
     */
    fun buildYearSolarTerms(calendarYear: Int) : Array<String> = CalendarPool.borrow().use { pooled ->
        val calendar = pooled.calendar
        // Slot order is fixed: index 0, 1 and 2 each pair with termNames at the same index.
        val fuDay = arrayOf("", "", "") // 初伏、中伏、末伏
        // 初伏
        calendar.set(calendarYear, 4, 1)
        // 获取星期
        var va = calendar.get(java.util.Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this branch is the Sunday case.
        // Sunday gives day 8; Monday (va 2) gives 16 - 2 = 14.
        if (8 - va == 7) {
            fuDay[0] = keyFor(calendarYear, 5, 9 - va) + termNames[0]
        } else {
            fuDay[0] = keyFor(calendarYear, 5, 16 - va) + termNames[0]
        }
        // 中伏
        calendar.set(calendarYear, 5, 1)
        // 获取星期
        va = calendar.get(java.util.Calendar.DAY_OF_WEEK)
        if (8 - va == 7) {
            fuDay[1] = keyFor(calendarYear, 6, 16 - va) + termNames[1]
        } else {
            fuDay[1] = keyFor(calendarYear, 6, 23 - va) + termNames[1]
        }
        // 末伏
        calendar.set(calendarYear, 10, 1)
        // 获取星期
        va = calendar.get(java.util.Calendar.DAY_OF_WEEK)
        // True when va is 6 or 7. For example, va 6 gives day 34 - 6 = 28, while va 2 falls to the
        // other branch and gives 27 - 2 = 25.
        if (8 - va <= 2) {
            fuDay[2] = keyFor(calendarYear, 11, 34 - va) + termNames[2]
        } else {
            fuDay[2] = keyFor(calendarYear, 11, 27 - va) + termNames[2]
        }
        fuDay
    }

    /**
     * 将日/月转换为文本
     */
    fun formatMonthDay(month: Int, day: Int): String{
        // Pads to two digits without validation. For example, (3, 7) gives "0307".
        val m = if (month >= 10) "$month" else "0$month"
        val d = if (day >= 10) "$day" else "0$day"
        return m + d
    }
    /**
     * 将日/月转换为自定义日期key
     */
    fun keyFor(calendarYear: Int, calendarMonth: Int, calendarDay: Int) : String {
        return calendarYear.toString() + formatMonthDay(calendarMonth, calendarDay)
    }
    /**
     * 查找农历节日
     */
    fun findLunarFestival(
        lunarYear: Int,
        currentMonth: Int,
        lunarDay: Int
    ): String {
        // 是否最后一天
        if (currentMonth == 12 && lunarDay == LunarCalendarData.daysInMonth(lunarYear, currentMonth)) {
            // Index 0 of lunarFestivals is reserved for the last day of month 12, whose length
            // varies by year, so it is matched by length rather than by key.
            return lunarFestivals[0]
        }
        val dateKey = formatMonthDay(currentMonth,lunarDay)
        // The first entry containing the MMDD key wins, and the festival name is the entry with
        // that key removed.
        lunarFestivals.forEach { it ->
            // 包含则提取但返回
            if(it.contains(dateKey)){
                return it.replace(dateKey,"")
            }
        }
        return ""
    }

    /**
     * 获取闰月前缀
     */
    fun getLeapPrefix(): String {
        return if (traditional) {
            SubscriptionHelper.leapPrefixTraditional()
        } else {
            SubscriptionHelper.leapPrefix()
        }
    }

    /**
     * 获取对应日期的公历节日
     */
    fun getGregorianFestival(month: Int, day: Int): String {
        return ""
    }

    /**
     * 农历初一显示月份名称，其余显示农历日名称
     */
    fun formatLunarDayOfMonth(month: Int, day: Int, isLeap: Boolean): String {
        // The first day of a lunar month shows the month name in place of a day name.
        if (day == 1) {
            return formatLunarDay(month, isLeap)
        }
        // Day names are indexed from 0, so day must be between 1 and the size of the array.
        return SubscriptionHelper.lunarDayNames()[day - 1]
    }

    /**
     * 获取农历日名称
     */
    fun getLunarDayName(day: Int): String {
        return SubscriptionHelper.lunarDayNames()[day - 1]
    }

    /**
     * 格式化农历月份
     */
    fun formatLunarDay(month: Int, isLeap: Boolean): String {
        if (isLeap) {
            val pre = getLeapPrefix()
            // Months are 1-based. A leap month reuses the regular month's name with the prefix
            // added.
            return pre + getMonthNames()[month - 1]
        }
        return getMonthNames()[month - 1]
    }

    /**
     * 农历信息数据类
     */
    private data class LunarInfo(
        val year: Int,
        val month: Int,
        val day: Int,
        val isLeap: Boolean
    )
}

package app.astro

import android.util.SparseArray
import com.ralrazo.aurora.calendarview.Calendar

/**
 * 农历格式化助手类
 * 负责将日期信息转换为特定格式的农历日期显示字符串
 * 支持天干地支纪年等格式化方式
 */
class KoreanLunarHelper {
    // 农历年份后缀
    private val yearSuffix = "년"
    // 年月字符串缓存，键为 year * 100 + month
    private val cache = SparseArray<String>()

    /**
     * 格式化农历年月
     * @param year 农历年份
     * @param month 农历月份
     * @param leap 是否闰月
     * @return 格式化的农历年月字符串
     */
    fun formatYearMonth(year: Int, month: Int, leap: Boolean): String {
        // The key packs year and month into one int, e.g. 2024 and month 3 give 202403. Month must
        // stay below 100 or keys collide, and the leap flag is not part of the key.
        val key = year * 100 + month
        val cachedValue = cache.get(key)
        if (cachedValue != null) {
            // A hit returns the stored string as is, skipping the leap marker and the digits
            // below.
            return cachedValue
        }
        val sb = StringBuilder()
        if (leap) {
            sb.append(KoreanLabels.INSTANCE.leapMarker)
            sb.append(" ")
        }
        sb.append(year)
        sb.append(".")
        // Month is 1-based and indexes dayNumbers at month - 1, so a month of 0 or one past the
        // table throws IndexOutOfBoundsException.
        sb.append(KoreanLabels.dayNumbers[month - 1])
        return sb.toString()
    }

    /**
     * 格式化日期范围
     * 将公历日期范围转换为农历日期范围的格式化字符串
     * 
     * @param start 开始日期
     * @param end 结束日期
     * @return 农历日期范围的格式化字符串
     */
    fun formatDateRange(start: Calendar, end: Calendar): String {
        // The end date is checked before the start date, so when both are out of range the
        // exception names the end year.
        if (end.year < LunarCalendarUtil.minYear || end.year > LunarCalendarUtil.maxYear) {
            throw IllegalArgumentException("年份 ${end.year} 超出支持范围")
        }
        // 将公历日期转换为农历日期
        val koreanEnd = LunarCalendarUtil.toKoreanCalendar(end.year, end.month, end.day)
        val endYearStart = LunarCalendarUtil.getYearStartDay(koreanEnd)
        val endMonth = koreanEnd.month.number
        val endDay = koreanEnd.dayOfMonth
        val endLeap = koreanEnd.month.isLeap

        if (start.year < LunarCalendarUtil.minYear || start.year > LunarCalendarUtil.maxYear) {
            throw IllegalArgumentException("年份 ${start.year} 超出支持范围")
        }
        val koreanStart = LunarCalendarUtil.toKoreanCalendar(start.year, start.month, start.day)
        val startYearStart = LunarCalendarUtil.getYearStartDay(koreanStart)
        val startMonth = koreanStart.month.number
        val startDay = koreanStart.dayOfMonth
        val startLeap = koreanStart.month.isLeap

        val formattedMonthName: String
        
        // 判断开始日期和结束日期是否为同一农历日
        if (startYearStart != endYearStart || startMonth != endMonth || startDay != endDay || startLeap != endLeap) {
            val startMonthName = formatMonthName(startMonth, startLeap)
            val startPrefix = GanjiCalculator.INSTANCE.yearGanji(startYearStart) // 获取天干地支纪年
            val endMonthName = formatMonthName(endMonth, endLeap)
            // 格式化为"天干地支年 开始月 - 结束月"
            formattedMonthName = "$startPrefix$yearSuffix $startMonthName - $endMonthName"
        } else {
            // 同一农历日，格式化为"天干地支年 月"
            val monthName = formatMonthName(startMonth, startLeap)
            val yearPrefix = GanjiCalculator.INSTANCE.yearGanji(startYearStart) // 获取天干地支纪年
            formattedMonthName = "$yearPrefix$yearSuffix $monthName"
        }
        return formattedMonthName
    }

    /**
     * 格式化日期
     * 根据传入的参数将公历日期格式化为农历日期显示字符串
     * 
     * @param showYear 是否显示年份
     * @param showMonth 是否显示月份
     * @param showDay 是否显示日期
     * @param useGanZhi 是否使用干支纪年
     * @param year 年份
     * @param monthIndex 月份索引（从0开始）
     * @param day 日期
     * @return 格式化的农历日期字符串
     */
    fun formatDate(showYear: Boolean, showMonth: Boolean, showDay: Boolean, useGanZhi: Boolean,
        year: Int, monthIndex: Int, day: Int): String {
        
        // The caller's index is 0-based and PlainDate wants 1-based months, e.g. 0 becomes
        // January.
        val month = monthIndex + 1
        if (year < LunarCalendarUtil.minYear || year > LunarCalendarUtil.maxYear) {
            throw IllegalArgumentException("年份 $year 超出支持范围")
        }
        // 将公历日期转换为农历日期
        val koreanDate = LunarCalendarUtil.toKoreanCalendar(year, month, day)
        val yearStart = LunarCalendarUtil.getYearStartDay(koreanDate)
        val monthNum = koreanDate.month.number
        val dayOfMonth = koreanDate.dayOfMonth
        val isLeap = koreanDate.month.isLeap

        val sb = StringBuilder()
        if (showYear) {
            if (useGanZhi) {
                // Only the year is shown in this branch, because showYear is already true at this
                // point.
                if (showYear && !showMonth && !showDay) {
                    sb.append(GanjiCalculator.INSTANCE.dayGanji(year))
                } else {
                    // 对于一般情况，使用年份的天干地支
                    sb.append(GanjiCalculator.INSTANCE.yearGanji(yearStart))
                }
            } else {
                // This appends the lunarYearTable entry for the converted date, not the Gregorian
                // year passed in.
                sb.append(yearStart)
            }
            sb.append(yearSuffix)
            sb.append(" ")
        }
        
        // 添加月份名称
        if (showMonth) {
            sb.append(formatMonthName(monthNum, isLeap))
        }
        
        // 添加日期
        if (showDay) {
            sb.append(formatDayLabel(monthNum, dayOfMonth, isLeap, false))
        }
        return sb.toString()
    }

    /**
     * 格式化农历日期
     * 将公历日期转换为农历日期字符串
     * 
     * @param year 公历年份
     * @param month 公历月份
     * @param day 公历日期
     * @param showFullFormat 未使用
     * @param withYearSuffix 是否使用完整格式
     * @return 格式化的农历日期字符串
     */
    fun formatLunarDay(year: Int, month: Int, day: Int, showFullFormat: Boolean, withYearSuffix: Boolean): String {
        if (year < LunarCalendarUtil.minYear || year > LunarCalendarUtil.maxYear) {
            throw IllegalArgumentException("年份 $year 超出支持范围")
        }
        // 转换为农历日期并格式化
        val koreanDate = LunarCalendarUtil.toKoreanCalendar(year, month, day)
        // 校验年份是否在年份表范围内
        LunarCalendarUtil.getYearStartDay(koreanDate)
        // withYearSuffix selects the full format in formatDayLabel. Because of this, the
        // showFullFormat argument here has no effect on the result.
        return formatDayLabel(koreanDate.month.number, koreanDate.dayOfMonth,
            koreanDate.month.isLeap, withYearSuffix
        )
    }

    /**
     * 格式化日期标签
     * 根据不同格式显示农历日期
     * 
     * @param monthNum 月份数字
     * @param dayOfMonth 日期
     * @param isLeap 是否闰月
     * @param showFullFormat 是否显示完整格式
     * @return 格式化的日期标签
     */
    fun formatDayLabel(monthNum: Int, dayOfMonth: Int, isLeap: Boolean,
        showFullFormat: Boolean): String {
        // dayOfMonth is 1-based and indexes dayNumbers at dayOfMonth - 1.
        return if (showFullFormat) {
            // 完整格式，显示"月.日"
            formatYearMonth(monthNum, dayOfMonth, isLeap)
        } else {
            // 简化格式，仅显示日期
            KoreanLabels.dayNumbers[dayOfMonth - 1]
        }
    }

    /**
     * 格式化月份名称
     * 根据是否闰月显示不同的月份名称
     * 
     * @param monthNum 月份数字
     * @param isLeap 是否闰月
     * @return 格式化的月份名称
     */
    fun formatMonthName(monthNum: Int, isLeap: Boolean): String {
        // monthNum is 1-based and indexes monthNames at monthNum - 1. A value of 0 or one past the
        // table throws.
        return if (isLeap) {
            // 闰月添加闰标记
            "${KoreanLabels.INSTANCE.leapMarker}${KoreanLabels.monthNames[monthNum - 1]}"
        } else {
            // 普通月份直接使用月份名称
            KoreanLabels.monthNames[monthNum - 1]
        }
    }
}

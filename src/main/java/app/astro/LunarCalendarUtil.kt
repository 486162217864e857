package app.astro

import net.time4j.PlainDate
import net.time4j.calendar.EastAsianMonth
import net.time4j.calendar.EastAsianYear
import net.time4j.calendar.KoreanCalendar

/**
 * 农历日历工具类
 * 提供农历与公历的转换、农历年份表查询和闰月相关计算功能
 */
object LunarCalendarUtil {
    // 农历年份表，下标为公历年份减去 minYear
    private val lunarYearTable = LunarCalendarData.lunarYears()
    // 支持的年份范围
    val minYear = 1900
    /**
     * Both bounds are inclusive. Callers reject Gregorian years outside 1900..2099 before
     * converting.
     */
    val maxYear = 2099
    private val leapSlotCount = 8

    /**
     * 获取指定农历年的闰月月份
     * @param lunarYear 农历年份
     * @return 闰月的月份，0表示无闰月
     */
    fun getLeapMonth(lunarYear: Int): Int {
        // 在农历数据表中找到对应年份的索引
        val index = lunarYearTable.indexOf(lunarYear)
        // indexOf searches table values, not positions. A year missing from the table returns 0,
        // the same result as a year with no leap month.
        if (index == -1) {
            // 如果找不到对应年份，返回0表示无闰月
            return 0
        }
        // 获取该年的农历日期对象，查找其中的闰月
        val findLeapMonth = KoreanCalendar.ofNewYear(minYear + index).findLeapMonth()
        // 如果找到闰月，返回其月份数，否则返回0
        return findLeapMonth?.number ?: 0
    }

    /**
     * 获取指定农历年月的天数
     * @param lunarYear 农历年份
     * @param lunarMonth 农历月份
     * @param isLeapMonth 是否闰月
     * @return 该月的天数
     */
    fun getMonthLength(lunarYear: Int, lunarMonth: Int, isLeapMonth: Boolean): Int {
        // The length is read from day 1 of the requested month, so that month must exist in the
        // year, leap flag included.
        return getLunarDate(lunarYear, lunarMonth, 1, isLeapMonth).lengthOfMonth()
    }

    /**
     * 获取年份表中紧随指定农历年之后的年份
     * @param lunarYear 当前农历年
     * @return 下一个农历年
     */
    fun getNextYearStart(lunarYear: Int): Int {
        // 找到年份在表中的索引
        val index = lunarYearTable.indexOf(lunarYear)
        // The last table entry has no successor, so it is rejected along with years that are not
        // in the table.
        if (index == -1 || index >= lunarYearTable.size - 1) {
            throw IllegalArgumentException("无法获取下一个农历年: $lunarYear")
        }
        // 返回表中的下一个年份
        return lunarYearTable[index + 1]
    }

    /**
     * 将公历日期转换为韩历的农历日期对象
     * @param year 公历年份
     * @param month 公历月份
     * @param day 公历日期
     * @return 农历日历对象
     */
    fun toKoreanCalendar(year: Int, month: Int, day: Int): KoreanCalendar {
        // PlainDate.of throws on an impossible Gregorian date such as February 30.
        val plainDate = PlainDate.of(year, month, day)
        return plainDate.transform(KoreanCalendar::class.java)
    }

    /**
     * 根据农历年月日获取KoreanCalendar对象
     * @param lunarYear 农历年份
     * @param lunarMonth 农历月份
     * @param lunarDay 农历日期
     * @param isLeapMonth 是否闰月
     * @return 农历日历对象
     */
    fun getLunarDate(lunarYear: Int, lunarMonth: Int, lunarDay: Int,
        isLeapMonth: Boolean): KoreanCalendar {
        // 在农历数据表中找到对应年份的索引
        val tableIndex = lunarYearTable.indexOf(lunarYear)
        if (tableIndex == -1) {
            throw IllegalArgumentException("不支持的农历年: $lunarYear")
        }

        // 计算公历年份
        val gregorianYear = minYear + tableIndex
        // 获取农历月份对象
        val eastAsianMonth = EastAsianMonth.valueOf(lunarMonth)
        // 如果是闰月，返回闰月对象
        val targetMonth = if (isLeapMonth) {
            eastAsianMonth.withLeap()
        } else {
            eastAsianMonth
        }
        // 创建农历日期对象并返回
        return KoreanCalendar.of(EastAsianYear.forGregorian(gregorianYear), targetMonth,
            lunarDay)
    }

    /**
     * 获取韩历日期所在年份在年份表中的对应值
     * @param koreanDate 韩历日期对象
     * @return 年份表中的年份
     */
    fun getYearStartDay(koreanDate: KoreanCalendar): Int {
        // 将纪年年份换算为对应的公历年份
        val lunarYear = koreanDate.getInt(KoreanCalendar.YEAR_OF_ERA) - 2333
        // 计算在农历数据表中的索引
        val tableIndex = lunarYear - minYear
        // YEAR_OF_ERA minus 2333 gives the Gregorian year, e.g. 4357 gives 2024, which is table
        // index 2024 - 1900 = 124. Anything before index 0 or past the end throws.
        if (tableIndex < 0 || tableIndex >= lunarYearTable.size) {
            throw IllegalArgumentException("不支持的农历年: $lunarYear")
        }
        return lunarYearTable[tableIndex]
    }

    /**
     * 将韩历日期对象转换为公历PlainDate对象
     * @param koreanDate 韩历日期对象
     * @return 公历日期对象
     */
    fun toPlainDate(koreanDate: KoreanCalendar): PlainDate {
        return koreanDate.transform(PlainDate::class.java)
    }
}

package app.holidays

import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.model.CalendarValues
import app.calendar.date.CalendarDates

/**
 * 澳大利亚节假日配置类
 * 处理不同州/地区的节假日数据，包括联邦节假日和各州特定节假日
 * 包括Kings/Queen's Birthday、Easter Monday和AFL Grand Final等日期
 */
class AustraliaHolidays : AccountBaseConfig() {
    /**
     * 加载指定地区和年份的节假日数据
     * @param regionCode 地区代码
     * @param year 年份
     * @return 节假日列表
     */
    @Override
    override fun loadItems(regionCode: String, year: Int): List<Any> {
        // The builder is bound to this region and year, so rule-based dates such as goodFriday()
        // take no arguments and resolve within this year.
        val builder = HolidayBuilder(regionCode, year)
        // Only the AFL Grand Final logic reads these values. It uses values.year to decide whether
        // a tentative date is added.
        val values = EventDataCenter.getToday().calendarValues

        // 添加所有澳大利亚共通节假日
        addCommonHolidays(builder, year)
        // 添加复活节相关节假日
        addEasterHolidays(builder, regionCode)
        // 添加劳动节(各州日期可能不同)
        addLabourDay(builder, regionCode)
        // 添加国王/女王生日(日期和名称根据年份变化)
        addKingsBirthday(builder, regionCode, year)
        // 添加各州特定的节假日
        addStateHolidays(builder, regionCode, year, values)
        
        // 特殊处理2022年的国家哀悼日
        if (year == 2022) {
            // This is the only call site. The method itself hard-codes its 2022 date.
            addNationalMourningDay(builder)
        }
        
        return builder.holidays()
    }

    /**
     * 添加AFL大决赛前的周五假日
     * 不同年份日期不同，未来年份使用暂定日期
     * 
     * @param builder 节假日构建器
     * @param year 当前年份
     * @param values 日历值对象
     */
    fun addAflGrandFinalHolidays(
        builder: HolidayBuilder,
        year: Int,
        values: CalendarValues
    ) {
        // Listed years use the builder's computed Friday. 2020 and 2022 use the fixed dates 23 Oct
        // and 23 Sep instead.
        when (year) {
            2016, 2017, 2018, 2019, 2021, 2023, 2024 -> {
                builder.addHoliday(
                    builder.fridayBeforeAflGrandFinal(), 
                    "Friday before AFL Grand Final",
                    R.string.friday_before_afl_grand_final,
                    "friday_before_afl_grand_final",
                    1
                )
            }
            
            2020 -> {
                builder.addHoliday(
                    CalendarDates.encodeDate(year, 10, 23), 
                    "Friday before AFL Grand Final",
                    R.string.friday_before_afl_grand_final,
                    "friday_before_afl_grand_final",
                    1
                )
            }
            
            2022 -> {
                builder.addHoliday(
                    CalendarDates.encodeDate(year, 9, 23), 
                    "Friday before AFL Grand Final",
                    R.string.friday_before_afl_grand_final,
                    "friday_before_afl_grand_final",
                    1
                )
            }
            
            // 未来年份的AFL决赛是暂定日期
            else -> {
                // A year not listed above gets the tentative 30 Sep entry only when it is not
                // earlier than values.year. An unlisted earlier year, e.g. 2015, gets no entry
                // at all.
                if (year >= values.year) {
                    builder.addHoliday(
                        CalendarDates.encodeDate(year, 9, 30),
                        "Friday before AFL Grand Final (Tentative Date)",
                        R.string.friday_before_afl_grand_final_tentative,
                        "friday_before_afl_grand_final_tentative",
                        1
                    )
                }
            }
        }
    }

    /**
     * 添加复活节相关节假日
     * 
     * @param builder 节假日构建器
     * @param regionCode 地区代码
     */
    fun addEasterHolidays(builder: HolidayBuilder, regionCode: String) {
        // 耶稣受难日 (Good Friday)
        builder.addHoliday(
            builder.goodFriday(), 
            "Good Friday",
            R.string.good_friday,
            "good_friday",
            1
        )
        
        // 复活节周一 (Easter Monday)
        builder.addHoliday(
            builder.easterMonday(), 
            "Easter Monday",
            R.string.easter_monday,
            "easter_monday",
            1
        )
        
        // 以下州有复活礼拜六假期
        val stateWithHolySatOff = listOf("AU_ACT", "AU_NSW", "AU_NT", "AU_QLD", "AU_SA", "AU_VIC")
        // WA and TAS are not in the list, so they get only Good Friday and Easter Monday.
        if (regionCode in stateWithHolySatOff) {
            builder.addHoliday(
                builder.holySaturday(), 
                "Easter Eve",
                R.string.holy_saturday,
                "holy_saturday",
                1
            )
        }
    }

    /**
     * 添加劳动节
     * 各州日期不同
     * 
     * @param builder 节假日构建器
     * @param regionCode 地区代码
     */
    fun addLabourDay(builder: HolidayBuilder, regionCode: String) {
        // The NT equivalent (May Day) and the TAS equivalent (Eight Hours Day) are added in
        // addStateHolidays under their own names and keys.
        when (regionCode) {
            // 昆士兰州
            "AU_QLD" -> {
                builder.addHoliday(
                    builder.firstMondayOfMay(), 
                    "Labour Day",
                    R.string.labour_day,
                    "labour_day",
                    1
                )
            }
            
            // 维多利亚
            "AU_VIC" -> {
                builder.addHoliday(
                    builder.secondMondayOfMarch(), 
                    "Labour Day",
                    R.string.labour_day,
                    "labour_day",
                    1
                )
            }
            
            // 南澳、首都领地和新南威尔士
            "AU_SA", "AU_ACT", "AU_NSW" -> {
                builder.addHoliday(
                    builder.firstMondayOfOctober(), 
                    "Labour Day",
                    R.string.labour_day,
                    "labour_day",
                    1
                )
            }
            
            // 西澳
            "AU_WA" -> {
                builder.addHoliday(
                    builder.waLabourDay(), 
                    "Labour Day",
                    R.string.labour_day,
                    "labour_day",
                    1
                )
            }
            
            else -> {
                // 北领地、塔斯马尼亚不在此处理
            }
        }
    }

    /**
     * 添加国王/女王生日
     * 日期根据州不同，名称根据年份不同
     * 
     * @param builder 节假日构建器
     * @param regionCode 地区代码
     * @param year 年份，影响名称
     */
    fun addKingsBirthday(builder: HolidayBuilder, regionCode: String, year: Int) {
        
        // 2023 is the first year labelled King's Birthday. The label, the resource and the key
        // below must switch at the same year so that they agree.
        val kingsOrQueensLabel = if (year >= 2023) "King's Birthday" else "Queen's Birthday"
        val kingsOrQueensRes = if (year >= 2023) R.string.kings_birthday else R.string.queens_birthday
        val kingsOrQueensKey = if (year >= 2023) "kings_birthday" else "queens_birthday"
        
        // Any region code not matched here gets no birthday entry.
        when (regionCode) {
            // 新南威尔士、塔斯马尼亚、维多利亚和首都领地
            "AU_ACT", "AU_NSW", "AU_TAS", "AU_VIC" -> {
                builder.addHoliday(
                    builder.secondMondayOfJune(), 
                    kingsOrQueensLabel,
                    kingsOrQueensRes,
                    kingsOrQueensKey,
                    1
                )
            }
            
            // 南澳
            "AU_SA" -> {
                builder.addHoliday(
                    builder.secondMondayOfJune(), 
                    kingsOrQueensLabel,
                    kingsOrQueensRes,
                    kingsOrQueensKey,
                    1
                )
            }
            
            // 西澳
            "AU_WA" -> {
                builder.addHoliday(
                    builder.waKingsBirthday(), 
                    kingsOrQueensLabel,
                    kingsOrQueensRes,
                    kingsOrQueensKey,
                    1
                )
            }
            
            // 北领地
            "AU_NT" -> {
                builder.addHoliday(
                    builder.secondMondayOfJune(), 
                    kingsOrQueensLabel,
                    kingsOrQueensRes,
                    kingsOrQueensKey,
                    1
                )
            }
            
            // 昆士兰
            "AU_QLD" -> {
                // QLD uses the same builder date as Labour Day in SA, ACT and NSW.
                builder.addHoliday(
                    builder.firstMondayOfOctober(), 
                    kingsOrQueensLabel,
                    kingsOrQueensRes,
                    kingsOrQueensKey,
                    1
                )
            }
            
            else -> {
            }
        }
    }

    /**
     * 添加国家哀悼日
     * 仅2022年添加
     * 
     * @param builder 节假日构建器
     */
    fun addNationalMourningDay(builder: HolidayBuilder) {
        // The date is fixed and does not depend on the builder's year. It is correct only because
        // loadItems calls this method just for 2022.
        builder.addHoliday(
            CalendarDates.encodeDate(2022, 9, 22),
            "National Day of Mourning",
            R.string.national_day_of_mourning,
            "national_day_of_mourning",
            1
        )
    }

    /**
     * 添加所有澳大利亚共通的节假日
     * 固定日期的节假日，不依赖于州或年份变化
     * 
     * @param builder 节假日构建器
     * @param year 年份
     */
    fun addCommonHolidays(builder: HolidayBuilder, year: Int) {
        // 元旦
        builder.addHoliday(
            CalendarDates.encodeDate(year, 1, 1), 
            "New Year's Day",
            R.string.new_years_day,
            "new_years_day",
            1
        )
        
        // Australia Day - 1月26日
        builder.addHoliday(
            CalendarDates.encodeDate(year, 1, 26), 
            "Australia Day",
            R.string.australia_day,
            "australia_day",
            1
        )
        
        // Anzac Day - 4月25日
        builder.addHoliday(
            CalendarDates.encodeDate(year, 4, 25), 
            "Anzac Day",
            R.string.anzac_day,
            "anzac_day",
            1
        )
        
        // 圣诞节 - 12月25日
        builder.addHoliday(
            CalendarDates.encodeDate(year, 12, 25), 
            "Christmas Day",
            R.string.christmas_day,
            "christmas_day",
            1
        )
        
        // 节礼日(Boxing Day) - 12月26日
        builder.addHoliday(
            CalendarDates.encodeDate(year, 12, 26), 
            "Boxing Day",
            R.string.st_stephens_day,
            "st_stephens_day",
            1
        )
    }

    /**
     * 添加各州特定的节假日
     * 处理州级别的公共假期，不同州的假期不同
     * 
     * @param builder 节假日构建器
     * @param regionCode 地区代码
     * @param year 当前年份
     * @param values 日历值对象
     */
    fun addStateHolidays(
        builder: HolidayBuilder,
        regionCode: String,
        year: Int,
        values: CalendarValues
    ) {
        // Canberra Day, Eight Hours Day and March Public Holiday all use secondMondayOfMarch. VIC
        // takes that same date for Labour Day in addLabourDay.
        when (regionCode) {
            // 维多利亚州
            "AU_VIC" -> {
                // Melbourne Cup
                builder.addHoliday(
                    builder.melbourneCup(), 
                    "Melbourne Cup",
                    R.string.melbourne_cup,
                    "melbourne_cup",
                    1
                )
                
                // 维多利亚州的AFL决赛前周五假期
                addAflGrandFinalHolidays(builder, year, values)
            }
            
            // 首都领地
            "AU_ACT" -> {
                // Canberra Day
                builder.addHoliday(
                    builder.secondMondayOfMarch(), 
                    "Canberra Day",
                    R.string.canberra_day,
                    "canberra_day",
                    1
                )
                
                // Reconciliation Day
                builder.addHoliday(
                    builder.reconciliationDay(), 
                    "Reconciliation Day",
                    R.string.reconciliation_day,
                    "reconciliation_day",
                    1
                )
            }
            
            // 塔斯马尼亚
            "AU_TAS" -> {
                // Eight Hours Day
                builder.addHoliday(
                    builder.secondMondayOfMarch(), 
                    "Eight Hours Day",
                    R.string.eight_hours_day,
                    "eight_hours_day",
                    1
                )
            }
            
            // 南澳州
            "AU_SA" -> {
                // March Public Holiday
                builder.addHoliday(
                    builder.secondMondayOfMarch(), 
                    "March Public Holiday",
                    R.string.march_public_holiday,
                    "march_public_holiday",
                    1
                )
            }
            
            // 西澳州
            "AU_WA" -> {
                // Western Australia Day
                builder.addHoliday(
                    builder.westernAustraliaDay(), 
                    "Western Australia Day",
                    R.string.western_australia_day,
                    "western_australia_day",
                    1
                )
            }
            
            // 北领地州
            "AU_NT" -> {
                // May Day
                builder.addHoliday(
                    builder.firstMondayOfMay(), 
                    "May Day",
                    R.string.may_day,
                    "may_day",
                    1
                )
                
                // Picnic Day
                builder.addHoliday(
                    builder.picnicDay(), 
                    "Picnic Day",
                    R.string.picnic_day,
                    "picnic_day",
                    1
                )
            }
            
            else -> {
                // 其他州没有特殊的节假日
            }
        }
    }
}

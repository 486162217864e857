package app.holidays

import app.holidays.builder.HolidayBuilder
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates

/**
 * 波斯尼亚和黑塞哥维那节假日配置类
 * 提供波斯尼亚和黑塞哥维那各地区的节假日数据
 */
class BosniaHolidays : AccountBaseConfig() {
    @Override
    override fun loadItems(regionCode: String, year: Int): List<Any> {
        // Only New Year's Day and Workers' Day are shared by all regions. Every other entry
        // depends on the exact region code.
        val builder = HolidayBuilder(regionCode, year)
        // 添加通用节假日
        builder.addHoliday(
            CalendarDates.encodeDate(year, 1, 1), 
            "Nova Godina",
            R.string.new_years_day,
            "new_years_day",
            1,
            2
        )
        builder.addHoliday(
            CalendarDates.encodeDate(year, 5, 1), 
            "Praznik rada",
            R.string.international_workers_day,
            "international_workers_day",
            1,
            2
        )
        
        // 添加地区特定的节假日
        if (regionCode == "BA_SRP") {
            // BA_SRP 地区特有节假日
            builder.addHoliday(
                CalendarDates.encodeDate(year, 1, 6), 
                "Božić (za pravoslavce)",
                R.string.christmas_eve_orthodox,
                "christmas_eve_orthodox",
                1,
                2
            )
            builder.addHoliday(
                CalendarDates.encodeDate(year, 5, 9), 
                "Dan pobjede nad fašizmom",
                R.string.victory_day_over_fascism,
                "victory_day_over_fascism",
                1
            )
            builder.addHoliday(
                CalendarDates.encodeDate(year, 11, 21), 
                "Dan uspostavljanja Općeg okvirnog sporazuma za mir u BiH",
                R.string.day_of_peace_agreement,
                "day_of_peace_agreement",
                1
            )
            // Easter-based dates are added only for BA_SRP. BA_BIH gets none.
            builder.addHoliday(
                builder.goodFriday(), 
                "Veliki petak",
                R.string.good_friday,
                "good_friday",
                1
            )
            builder.addHoliday(
                builder.easterSunday(), 
                "Vaskrs (Uskrs)",
                R.string.easter_sunday,
                "easter_sunday",
                1
            )
            builder.addHoliday(
                builder.easterMonday(), 
                "Vaskrsni (Uskrsni) ponedeljak",
                R.string.easter_monday,
                "easter_monday",
                1
            )
        } else if (regionCode == "BA_BIH") {
            builder.addHoliday(
                CalendarDates.encodeDate(year, 3, 1), 
                "Dan nezavisnosti Bosne i Hercegovine",
                R.string.independence_day,
                "independence_day",
                1
            )
            builder.addHoliday(
                CalendarDates.encodeDate(year, 11, 25), 
                "Dan državnosti Bosne i Hercegovine",
                R.string.statehood_day,
                "statehood_day",
                1
            )
            // A single entry dated 24 December stands for both days named in the label.
            builder.addHoliday(
                CalendarDates.encodeDate(year, 12, 24), 
                "Badnjak i Božić (za katolike)",
                R.string.christmas_eve_roman_catholic,
                "christmas_eve_roman_catholic",
                1,
                2
            )
        }
        
        // A region code other than BA_SRP or BA_BIH gets only the two shared entries.
        return builder.holidays()
    }
}

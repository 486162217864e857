package holiday.region

import app.holidays.AustraliaHolidays
import app.holidays.AustriaHolidays
import app.holidays.BosniaHolidays
import app.holidays.BrazilHolidays
import app.holidays.CanadaHolidays
import app.holidays.ChileHolidayProvider
import app.holidays.FrenchHolidays
import app.holidays.FrenchSchoolHolidays
import app.holidays.GermanyHolidays
import app.holidays.GermanSchoolHolidays
import app.holidays.HongKongHolidayProvider
import app.holidays.ItemRepository
import app.holidays.NzHolidays
import app.holidays.PaganHolidays
import app.holidays.PortugalHolidayProvider
import app.holidays.SpainHolidayProvider
import app.holidays.SwissHolidays
import app.holidays.UkHolidays
import app.holidays.UsHolidays

/**
 * 根据 countryCode 创建对应的节假日 ItemRepository，不支持的地区返回 null。
 * 含「_」时按第一个「_」之前的国家代码匹配。
 */
object HolidayRegionFactory {

    /**
     * A code such as "DE_SCHOOL_BY" is matched on "DE"; a code without "_" is matched whole.
     * Unknown codes return null.
     */
    fun resolveRegion(countryCode: String): ItemRepository? {
        return when (countryCode.takeIf { it.contains("_") }
            ?.substringBefore("_") ?: countryCode) {
            "AT" -> AustriaHolidays()
            "AU" -> AustraliaHolidays()
            "BA" -> BosniaHolidays()
            "BR" -> BrazilHolidays()
            "CA" -> CanadaHolidays()
            "CH" -> SwissHolidays()
            "CL" -> ChileHolidayProvider()
            "DE" -> if (countryCode.startsWith("DE_SCHOOL_")) GermanSchoolHolidays() else GermanyHolidays()
            "ES" -> SpainHolidayProvider()
            "FR" -> if (countryCode.startsWith("FR_SCHOOL_")) FrenchSchoolHolidays() else FrenchHolidays()
            "GB" -> UkHolidays()
            "HK" -> HongKongHolidayProvider()
            "NZ" -> NzHolidays()
            "PT" -> PortugalHolidayProvider()
            "US" -> UsHolidays()
            else -> {
                // The pagan codes have no country prefix, so they are matched on the full code;
                // true selects the northern variant and false the southern one.
                when (countryCode) {
                    "pagan_northern" -> PaganHolidays(true)
                    "pagan_southern" -> PaganHolidays(false)
                    else -> null
                }
            }
        }
    }
}

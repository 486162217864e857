package app.astro

/** The Chinese lunar names ChineseLunarHelper shows, in simplified and traditional script. */
object SubscriptionHelper {

    private val lunarDays = arrayOf(
        "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
        "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
        "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"
    )

    /** Index 0 is the last day of month 12; the others are the lunar MMDD followed by the name. */
    fun lunarFestivals(): Array<String> = arrayOf(
        "除夕", "0101春节", "0115元宵节", "0202龙抬头", "0505端午节", "0707七夕",
        "0715中元节", "0815中秋节", "0909重阳节", "1208腊八节", "1223小年"
    )

    fun lunarFestivalsTraditional(): Array<String> = arrayOf(
        "除夕", "0101春節", "0115元宵節", "0202龍抬頭", "0505端午節", "0707七夕",
        "0715中元節", "0815中秋節", "0909重陽節", "1208臘八節", "1223小年"
    )

    fun fuDayNames(): Array<String> = arrayOf("初伏", "中伏", "末伏")

    fun fuDayNamesTraditional(): Array<String> = fuDayNames()

    fun monthNames(): Array<String> = arrayOf(
        "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"
    )

    fun monthNamesTraditional(): Array<String> = arrayOf(
        "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "臘月"
    )

    fun leapPrefix(): String = "闰"

    fun leapPrefixTraditional(): String = "閏"

    fun lunarDayNames(): Array<String> = lunarDays
}

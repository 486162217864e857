package app.calendar

import com.ralrazo.aurora.recognition.language.RepeatUnit
import com.ralrazo.aurora.recognition.language.SmartInputLanguage

class JapaneseRules : RuleBasedLanguage() {
    override val language = SmartInputLanguage.JAPANESE
    /**
     * Each day yields both the 曜日 and 曜 spellings, numbered 1 for 月 through 7 for 日.
     */
    private val weekdays = listOf("月", "火", "水", "木", "金", "土", "日")
        .flatMapIndexed { index, day -> listOf("${day}曜日" to index + 1, "${day}曜" to index + 1) }
        .toMap()
    private val weekdayAlternation = CalendarUtils.joinLongestFirst(weekdays.keys)
    override val fromToSeparator = Regex("\\s*(?:から|[-–—〜～~])\\s*")
    // Japanese has no separate "to" keyword, so this pattern never matches
    override val neverMatch = Regex("(?!)")
    override val untilPattern = Regex("^\\s*(?:まで|から)")
    /**
     * Consumes trailing list, count or end-date text after a range, up to a semicolon or newline.
     */
    override val rangeSuffixPattern = Regex(
        "^\\s*(?:[と、・](?:$weekdayAlternation)|[0-9]+回|(?:[0-9年月日/.-]+|今日|明日|明後日)まで)[^;\\n]*"
    )
    /**
     * Accepts 午前/午後 before the number and am/pm after it; the read rule below rejects inputs that
     * use both.
     */
    private val timePattern = "(?:午前|午後)?\\s*[0-9]{1,4}(?:(?:[:.]\\s*[0-9]{1,3})|(?:時(?:[0-9]{1,3}分)?))?\\s*(?:am|pm|a|p)?"
    override val timeRangePattern = Regex("($timePattern)\\s*(から|[-–—〜～~])\\s*($timePattern)(?:まで)?", RegexOption.IGNORE_CASE)
    /**
     * Only one month is captured, so both ends share it, e.g. 3月5日から8日まで gives March 5 to March 8.
     */
    override val dateRangePattern = Regex("([0-9]{1,2})月([0-9]{1,2})日から([0-9]{1,2})日まで")

    /**
     * Groups follow dateRangePattern: 1 is the month, 2 and 3 the start and end days.
     */
    override fun parseDateRange(match: MatchResult): Pair<DateValue, DateValue>? = DateValue(
        day = CalendarUtils.groupInt(match, 2)!!,
        month = CalendarUtils.groupInt(match, 1),
    ) to DateValue(
        day = CalendarUtils.groupInt(match, 3)!!,
        month = CalendarUtils.groupInt(match, 1),
    )

    init {
        addCommonRules()
        addNumberWords(mapOf(
            "今日" to 0, "きょう" to 0, "今日中" to 0,
            "明日" to 1, "あした" to 1, "あす" to 1,
            "明後日" to 2, "あさって" to 2,
        ))
        addRule("(今週|来週|次の)?($weekdayAlternation)", 35) { m, _ ->
            DateValue(
                weekday = weekdays[CalendarUtils.groupString(m, 2)],
                thisWeek = CalendarUtils.groupString(m, 1) == "今週",
            )
        }
        // Weekday 6 is 土 in the numbering above.
        addRule("(今|来)?週末", 35) { m, _ ->
            DateValue(weekday = 6, thisWeek = CalendarUtils.groupString(m, 1) == "今")
        }
        // A year of any length other than four digits is stored as -1; 来年 sets a one-year offset
        // instead.
        addRule("(?:([0-9]{1,5})年|(来年))?([0-9]{1,2})月([0-9]{1,2})日", 45) { m, _ ->
            DateValue(
                day = CalendarUtils.groupInt(m, 4)!!,
                month = CalendarUtils.groupInt(m, 3),
                year = CalendarUtils.groupString(m, 1).takeIf(String::isNotEmpty)?.let { if (it.length == 4) it.toInt() else -1 },
                yearOffset = if (CalendarUtils.groupString(m, 2).isNotEmpty()) 1 else null,
            )
        }
        addRule("(今月|来月)?([0-9]{1,2})日", 20) { m, _ ->
            DateValue(
                day = CalendarUtils.groupInt(m, 2)!!,
                monthOffset = when (CalendarUtils.groupString(m, 1)) {
                    "今月" -> 0
                    "来月" -> 1
                    else -> null
                },
            )
        }
        // Offsets outside 1..500 return null, not a date.
        addRule("([0-9]{1,4})日(?:後|ご|あと)", 50) { m, _ ->
            CalendarUtils.groupInt(m, 1)?.takeIf { it in 1..500 }?.let { DateValue(daysLater = it) }
        }
        // Group 7 is the trailing am/pm, used as the period when 午前/午後 is absent.
        addRule("(午前|午後)?\\s*([0-9]{1,4})(?:([:.])\\s*([0-9]{1,3})|(時)(?:([0-9]{1,3})分)?)?\\s*(am|pm|a|p)?(?:に|開始|スタート)?", 50) { m, _ ->
            val period = CalendarUtils.groupString(m, 1).ifEmpty { CalendarUtils.groupString(m, 7) }
            // A bare number without period, colon or 時 is not a time
            if (period.isEmpty() && CalendarUtils.groupString(m, 3) != ":" && CalendarUtils.groupString(m, 5).isEmpty()) return@addRule NoMatch
            // 午前/午後 together with am/pm is contradictory
            if (CalendarUtils.groupString(m, 1).isNotEmpty() && CalendarUtils.groupString(m, 7).isNotEmpty()) return@addRule null
            CalendarUtils.parseTime(CalendarUtils.groupString(m, 2), CalendarUtils.groupString(m, 4).ifEmpty { CalendarUtils.groupString(m, 6).ifEmpty { "0" } }, period)
        }
        val units = mapOf(
            "日" to RepeatUnit.DAY, "週" to RepeatUnit.WEEK, "週間" to RepeatUnit.WEEK,
            "か月" to RepeatUnit.MONTH, "ヶ月" to RepeatUnit.MONTH, "年" to RepeatUnit.YEAR,
        )
        // Intervals outside 1..500 return null.
        addRule("([0-9]{1,4})(${CalendarUtils.joinLongestFirst(units.keys)})(?:ごとに|ごと)", 60) { m, _ ->
            val interval = CalendarUtils.groupInt(m, 1)?.takeIf { it in 1..500 } ?: return@addRule null
            RepeatResult(RepeatValue(units.getValue(CalendarUtils.groupString(m, 2)), interval))
        }
        addRule("毎週($weekdayAlternation)", 60) { m, _ ->
            RepeatResult(RepeatValue(RepeatUnit.WEEK, weekdays = setOf(weekdays.getValue(CalendarUtils.groupString(m, 1)))))
        }
        addRepeatWords(mapOf(
            "毎日" to RepeatValue(RepeatUnit.DAY),
            "毎週" to RepeatValue(RepeatUnit.WEEK),
            "毎月" to RepeatValue(RepeatUnit.MONTH),
            "毎年" to RepeatValue(RepeatUnit.YEAR),
            "隔週" to RepeatValue(RepeatUnit.WEEK, interval = 2),
            "平日" to CalendarUtils.weekdays,
            "毎週末" to CalendarUtils.weekend,
        ))
        // Skip patterns cover durations, "every N" phrasings, multi-weekday repeats and kanji
        // numerals that the rules above would only partly match.
        listOf(
            "[0-9]+(?:日間|時間)(?:[0-9]+分)?",
            "[0-9]+(?:日|週間?|か月|ヶ月|月|年)おき(?:に)?",
            "[0-9]+月ごと(?:に)?",
            "毎(?:月|週)(?:第?[0-9一二三四五六七八九十]+)?(?:$weekdayAlternation)(?:[と、・](?:$weekdayAlternation))+",
            "毎月(?:第[0-9一二三四五]+|最後の)(?:$weekdayAlternation)",
            "毎週第[0-9一二三四五]+(?:$weekdayAlternation)",
            "毎週[月火水木金土日](?!曜|[\\p{script=Han}&&[^月火水木金土日]])",
            "(?:毎日|毎週(?:$weekdayAlternation)?|毎月|毎年)(?:[0-9]+回|[0-9]+月[0-9]+日まで)",
            "(?:朝|夜)(?:の)?[0-9]+時(?:[0-9]+分)?",
            "(?:午前|午後)?[〇零一二三四五六七八九十百]+(?:年|月|日|時|分|日後)[〇零一二三四五六七八九十百年月日時分後]*",
            "明日香",
            "(?:今日|明日|明後日|きょう|あした|あす|あさって)の(?:翌日|翌々日|前日)",
        ).forEach(::addSkipPattern)
    }
}

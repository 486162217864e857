package app.astro

import android.content.Context
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.calendar.model.WeekSelection
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import intent.StringUtils
import java.text.SimpleDateFormat
import java.util.Locale
import net.time4j.Moment
import net.time4j.Month
import net.time4j.PlainDate
import net.time4j.calendar.HebrewCalendar
import net.time4j.calendar.HijriAlgorithm
import net.time4j.calendar.HijriCalendar
import net.time4j.calendar.IndianCalendar
import net.time4j.calendar.JapaneseCalendar
import net.time4j.calendar.PersianCalendar
import net.time4j.calendar.ThaiSolarCalendar
import net.time4j.calendar.VietnameseCalendar
import net.time4j.calendar.astro.SolarTime
import net.time4j.calendar.frenchrev.FrenchRepublicanCalendar
import net.time4j.engine.StartOfDay
import net.time4j.format.NumberSystem
import net.time4j.tz.ZonalOffset
import com.ralrazo.aurora.utils.SharedPrefUtils

object AlternateCalendarFormatter {

    private val chineseSimpleHelper = ChineseLunarHelper(false)
    private val chineseTradHelper = ChineseLunarHelper(true)
    private val koreanHelper = KoreanLunarHelper()
    private val formatCache = HashMap<String, SimpleDateFormat>()
    private var calendarType = -1

    /**
     * month is 0-based and printed as month + 1. The era name is always included, and each flag
     * adds the era year, month or day with its kanji suffix. For example, all flags true on a date
     * in era year 6, month index 4, day 3 gives "<era>6年5月3日".
     */
    fun formatJapaneseDate(year: Int, month: Int, dayOfMonth: Int, condition1: Boolean, condition2: Boolean, condition3: Boolean): String {
        val date = toJapaneseCalendar(year, month, dayOfMonth)
        val era = date.era
        val sb = StringBuilder()
        
        sb.append(era.getDisplayName(Locale.JAPANESE))
        
        if (condition1) {
            sb.append(date.year).append("年")
        }
        
        if (condition2) {
            sb.append(month + 1).append("月")
        }
        
        if (condition3) {
            sb.append(dayOfMonth).append("日")
        }
        return sb.toString()
    }

    /**
     * Every to*Calendar conversion goes through this with 00:00:00 UTC, so results do not depend
     * on the device time zone.
     */
    fun toUtcMoment(year: Int, month: Int, dayOfMonth: Int, hour: Int, minute: Int, second: Int): Moment {
        // month is 0-based here, so month + 1 for Month.valueOf
        return PlainDate.of(year, Month.valueOf(month + 1), dayOfMonth)
            .atTime(hour, minute, second)
            .atUTC()
    }

    fun toPersianCalendar(year: Int, month: Int, dayOfMonth: Int): PersianCalendar {
        val moment = toUtcMoment(year, month, dayOfMonth, 0, 0, 0)
        return moment.toGeneralTimestamp(PersianCalendar.axis(), ZonalOffset.UTC, StartOfDay.MIDNIGHT).toDate()
    }

    /**
     * Calendar.month is 1-based. This and the other *FromCalendar helpers subtract one before
     * calling the 0-based converter.
     */
    fun persianFromCalendar(calendar: Calendar): PersianCalendar {
        return toPersianCalendar(calendar.year, calendar.month - 1, calendar.day)
    }

    /**
     * The country code is checked first, then the application locale's language. The stored locale
     * key is consulted only when the application locale is missing or not Japanese.
     */
    fun isJapaneseLocale(): Boolean {
        if (ShareFeedbackUtils.getCountryCode().equals("JP", ignoreCase = true)) {
            return true
        }
        
        val application = MainApplication.getInstance()
        val locale = application?.localeStr
        
        val language = locale?.language
        if (language == null || !language.equals("ja", ignoreCase = true)) {
            val localeKey = ShareFeedbackUtils.getSavedLanguage()
            return localeKey != null && localeKey.equals("ja", ignoreCase = true)
        }
        return true
    }

    /**
     * Chinese types 1 and 11 share one title. Every type other than those and 6 falls back to the
     * Gregorian title.
     */
    fun getCalendarTitleResId(type: Int): Int {
        return when (type) {
            1, 11 -> {
                R.string.calendar_chinese_lunar_text
            }
            6 -> {
                R.string.calendar_korean_lunar
            }
            else -> {
                R.string.calendar_gregorian
            }
        }
    }

    /**
     * A null or blank base name gives an empty string rather than a name with only the calendar
     * suffix. For example, "Work" with type 6 gives "Work (<Korean lunar title>)".
     */
    fun appendCalendarName(context: Context, baseName: String?, type: Int): String {
        if (baseName.isNullOrBlank()) {
            return ""
        }
        val titleResId = getCalendarTitleResId(type)
        return "$baseName (${context.getString(titleResId)})"
    }

    fun toThaiSolarCalendar(year: Int, month: Int, dayOfMonth: Int): ThaiSolarCalendar {
        val moment = toUtcMoment(year, month, dayOfMonth, 0, 0, 0)
        return moment.toGeneralTimestamp(ThaiSolarCalendar.axis(), ZonalOffset.UTC, StartOfDay.MIDNIGHT).toDate()
    }

    fun thaiSolarFromCalendar(calendar: Calendar): ThaiSolarCalendar {
        return toThaiSolarCalendar(calendar.year, calendar.month - 1, calendar.day)
    }

    fun toVietnameseCalendar(year: Int, month: Int, dayOfMonth: Int): VietnameseCalendar {
        val moment = toUtcMoment(year, month, dayOfMonth, 0, 0, 0)
        return moment.toGeneralTimestamp(VietnameseCalendar.axis(), ZonalOffset.UTC, StartOfDay.MIDNIGHT).toDate()
    }

    fun vietnameseFromCalendar(calendar: Calendar): VietnameseCalendar {
        return toVietnameseCalendar(calendar.year, calendar.month - 1, calendar.day)
    }

    /**
     * Types 1 and 11 (Chinese) and 6 (Korean) are the lunisolar types handled by helper classes.
     */
    fun isLunisolarType(type: Int): Boolean {
        return type == 1 || type == 11 || type == 6
    }

    /**
     * The preference is written immediately, so the choice persists across restarts and
     * getCalendarType will not reload it.
     */
    fun setCalendarType(type: Int) {
        calendarType = type
        SharedPrefUtils.putInt("alternate_calendar_type", type)
    }

    /**
     * Type 14 always overwrites the alternate text, even with an empty string, and types 1 and 11
     * always set the helper's result. Other types leave the existing text in place when formatting
     * yields null or empty.
     */
    fun applyAlternateText(calendar: Calendar) {
        if (getCalendarType() == 14) {
            calendar.lunar = formatCalendarDay(calendar).orEmpty()
            return
        }
        if (getCalendarType() == 1) {
            calendar.lunar = chineseSimpleHelper.formatCalendar(calendar)
            return
        }
        if (getCalendarType() == 11) {
            calendar.lunar = chineseTradHelper.formatCalendar(calendar)
            return
        }
        val text = formatCalendarDay(calendar)
        if (!StringUtils.isEmpty(text)) {
            calendar.lunar = text!!
        }
    }

    /**
     * month is 0-based here (January = 0), matching java.util.Calendar.MONTH. The Chinese, Korean
     * and Rokuyo helpers take a 1-based month, hence month + 1. Returns null when no alternate
     * calendar is selected, including type 0.
     */
    fun formatDayOfMonth(year: Int, month: Int, dayOfMonth: Int, addRokuyo: Boolean = true, shortForm: Boolean = false): String? {
        return when (getCalendarType()) {
            1 -> chineseSimpleHelper.getDisplayText(year, month + 1, dayOfMonth, addRokuyo)
            2 -> toFrenchRepublicanCalendar(year, month, dayOfMonth).dayOfMonth.toString()
            3 -> toHijriCalendar(year, month, dayOfMonth, 3).dayOfMonth.toString()
            4 -> toIndianCalendar(year, month, dayOfMonth).dayOfMonth.toString()
            5 -> dayOfMonth.toString()
            6 -> koreanHelper.formatLunarDay(year, month + 1, dayOfMonth, addRokuyo, shortForm)
            7 -> toPersianCalendar(year, month, dayOfMonth).dayOfMonth.toString()
            8 -> toThaiSolarCalendar(year, month, dayOfMonth).dayOfMonth.toString()
            9 -> toVietnameseCalendar(year, month, dayOfMonth).dayOfMonth.toString()
            10 -> toHebrewCalendar(year, month, dayOfMonth).dayOfMonth.toString()
            11 -> chineseTradHelper.getDisplayText(year, month + 1, dayOfMonth, addRokuyo)
            12 -> toHijriCalendar(year, month, dayOfMonth, 12).dayOfMonth.toString()
            13 -> toHijriCalendar(year, month, dayOfMonth, 13).dayOfMonth.toString()
            14 -> RokuyoCalendar.getRokuyo(year, month + 1, dayOfMonth).orEmpty()
            else -> null
        }
    }

    /**
     * The pooled calendar is returned by use() even if formatting throws. YEAR, MONTH and
     * DAY_OF_MONTH come from the calendar's own time zone, and MONTH is already 0-based.
     */
    fun formatDayFromMillis(millis: Long): String? {
        return CalendarPool.instance.borrow().use { pooledCalendar ->
            val calendar = pooledCalendar.calendar
            calendar.timeInMillis = millis
            formatDayOfMonth(
                calendar.get(java.util.Calendar.YEAR),
                calendar.get(java.util.Calendar.MONTH),
                calendar.get(java.util.Calendar.DAY_OF_MONTH)
            )
        }
    }

    fun formatCalendarDay(calendar: Calendar, addRokuyo: Boolean = true): String? {
        // Calendar.month is 1-based, so it is shifted to the 0-based convention formatDayOfMonth
        // expects. The flag is forwarded as shortForm.
        return formatDayOfMonth(calendar.year, calendar.month - 1, calendar.day, shortForm = addRokuyo)
    }

    fun formatValuesDay(values: CalendarValues, addRokuyo: Boolean): String? {
        // CalendarValues.month is passed through unchanged, so it must already be 0-based.
        return formatDayOfMonth(values.year, values.month, values.day, shortForm = addRokuyo)
    }

    fun formatDateInfoDay(dateInfo: WeekSelection): String? {
        // WeekSelection.month is 1-based and position is used as the day of month.
        return formatDayOfMonth(dateInfo.year, dateInfo.month - 1, dateInfo.position)
    }

    fun formatDateInfoFull(dateInfo: WeekSelection): String? {
        return formatFullDate(dateInfo.year, dateInfo.month - 1, dateInfo.position, false, true, true, false)
    }

    fun formatFullDate(year: Int, month: Int, dayInfo: Int, shouldShowYear: Boolean, showMonth: Boolean, showDay: Boolean, withLocale: Boolean): String? {
        return when (getCalendarType()) {
            1 -> chineseSimpleHelper.formatLunarDate(shouldShowYear, showMonth, showDay, withLocale, year, month, dayInfo)
            2 -> {
                toFrenchRepublicanCalendar(year, month, dayInfo).let {
                    val yearPart = if (shouldShowYear) "${it.year} " else ""
                    val monthPart = if (showMonth) "${it.month.getDisplayName(Locale.FRANCE)} " else ""
                    val dayPart = if (showDay) "${it.dayOfMonth}" else ""
                    "$yearPart$monthPart$dayPart"
                }
            }
            3 -> {
                toHijriCalendar(year, month, dayInfo, 3).let {
                    val yearPart = if (shouldShowYear) "${it.year} " else ""
                    val monthPart = if (showMonth) "${it.month.getDisplayName(Locale.getDefault())} " else ""
                    val dayPart = if (showDay) "${it.dayOfMonth}" else ""
                    "$yearPart$monthPart$dayPart"
                }
            }
            4 -> {
                toIndianCalendar(year, month, dayInfo).let {
                    val yearPart = if (shouldShowYear) "${it.year} " else ""
                    val monthPart = if (showMonth) "${it.month.getDisplayName(Locale.getDefault())} " else ""
                    val dayPart = if (showDay) "${it.dayOfMonth}" else ""
                    "$yearPart$monthPart$dayPart"
                }
            }
            5 -> {
                toJapaneseCalendar(year, month, dayInfo).let {
                    // The pattern strings carry a "ja-" prefix so getDateFormat formats month
                    // names with the Japanese locale. Only "d日" has no prefix and uses the default
                    // locale.
                    val pattern = if (showMonth || showDay) {
                        when {
                            showMonth && showDay -> "ja-MMMMd日"
                            showMonth -> "ja-MMMM"
                            else -> "d日"
                        }
                    } else ""
                    
                    val dateText = if (pattern.isNotEmpty()) {
                        // The day is formatted from the original Gregorian date, encoded with a
                        // 1-based month. Japanese month and day numbers match the Gregorian ones,
                        // so only the era and year come from the JapaneseCalendar.
                        getDateFormat(pattern).format(CalendarDates.codeToMillis(CalendarDates.encodeDate(year, month + 1, dayInfo)))
                    } else ""
                    
                    val yearText = if (shouldShowYear) "${it.year}年" else ""
                    "${it.era.getDisplayName(Locale.JAPANESE)}$yearText$dateText"
                }
            }
            6 -> koreanHelper.formatDate(shouldShowYear, showMonth, showDay, false, year, month, dayInfo)
            7 -> {
                toPersianCalendar(year, month, dayInfo).let {
                    val yearPart = if (shouldShowYear) "${it.year} " else ""
                    val monthPart = if (showMonth) "${it.month.getDisplayName(Locale.getDefault())} " else ""
                    val dayPart = if (showDay) "${it.dayOfMonth}" else ""
                    "$yearPart$monthPart$dayPart"
                }
            }
            8 -> {
                toThaiSolarCalendar(year, month, dayInfo).let {
                    val yearPart = if (shouldShowYear) "${it.year} " else ""
                    val monthPart = if (showMonth) "${it.month.getDisplayName(Locale("th"))} " else ""
                    val dayPart = if (showDay) "${it.dayOfMonth}" else ""
                    "$yearPart$monthPart$dayPart"
                }
            }
            9 -> {
                toVietnameseCalendar(year, month, dayInfo).let {
                    // Vietnamese years and months use their display names. The month is written in
                    // Arabic digits followed by "/", so showing month and day gives "M/d".
                    val yearPart = if (shouldShowYear) "${it.year.getDisplayName(Locale("vi"))} " else ""
                    val monthPart = if (showMonth) "${it.month.getDisplayName(Locale("vi"), NumberSystem.ARABIC)}/" else ""
                    val dayPart = if (showDay) "${it.dayOfMonth}" else ""
                    "$yearPart$monthPart$dayPart"
                }
            }
            10 -> {
                // Hebrew output is ordered day, month, year. isLeapYear is passed so month names
                // such as Adar are rendered correctly for leap years.
                toHebrewCalendar(year, month, dayInfo).let {
                    val datePart = if (showDay) "${it.dayOfMonth} " else ""
                    val monthPart = if (showMonth) "${it.month.getDisplayName(Locale.getDefault(), it.isLeapYear)} " else ""
                    val yearPart = if (shouldShowYear) "${it.year}" else ""
                    "$datePart$monthPart$yearPart"
                }
            }
            11 -> chineseTradHelper.formatLunarDate(shouldShowYear, showMonth, showDay, withLocale, year, month, dayInfo)
            12 -> {
                toHijriCalendar(year, month, dayInfo, 12).let {
                    val yearPart = if (shouldShowYear) "${it.year} " else ""
                    val monthPart = if (showMonth) "${it.month.getDisplayName(Locale.getDefault())} " else ""
                    val dayPart = if (showDay) "${it.dayOfMonth}" else ""
                    "$yearPart$monthPart$dayPart"
                }
            }
            13 -> {
                toHijriCalendar(year, month, dayInfo, 13).let {
                    val yearPart = if (shouldShowYear) "${it.year} " else ""
                    val monthPart = if (showMonth) "${it.month.getDisplayName(Locale.getDefault())} " else ""
                    val dayPart = if (showDay) "${it.dayOfMonth}" else ""
                    "$yearPart$monthPart$dayPart"
                }
            }
            14 -> {
                // Year and month are also shown whenever the day is, so a day never appears
                // without its era year and month. The Rokuyo label is appended only when the day
                // is shown and a label exists.
                val baseText = formatJapaneseDate(year, month, dayInfo, shouldShowYear || showDay, showMonth || showDay, showDay)
                val rokuyoText = if (showDay) {
                    RokuyoCalendar.getRokuyo(year, month + 1, dayInfo)
                } else null
                if (rokuyoText != null) {
                    "$baseText $rokuyoText"
                } else {
                    baseText
                }
            }
            else -> null
        }
    }

    fun formatCalendarFull(calendar: Calendar, shouldShowYear: Boolean, showMonth: Boolean, showDay: Boolean, withLocale: Boolean): String? {
        return formatFullDate(calendar.year, calendar.month - 1, calendar.day, shouldShowYear, showMonth, showDay, withLocale)
    }

    /**
     * Start and end are expected in order. When they share year and month, only the start's year
     * and month are printed; otherwise the differing parts of the end are appended after " - ".
     */
    fun formatRange(start: Calendar, end: Calendar): String? {
        return when (getCalendarType()) {
            1 -> chineseSimpleHelper.formatRange(start, end)
            2 -> {
                val startFrench = frenchFromCalendar(start)
                val endFrench = frenchFromCalendar(end)
                when {
                    startFrench.year != endFrench.year ->
                        "${startFrench.year} ${startFrench.month.getDisplayName(Locale.FRANCE)} - ${endFrench.year} ${endFrench.month.getDisplayName(Locale.FRANCE)}"
                    startFrench.month != endFrench.month ->
                        "${startFrench.year} ${startFrench.month.getDisplayName(Locale.FRANCE)} - ${endFrench.month.getDisplayName(Locale.FRANCE)}"
                    else -> "${startFrench.year} ${startFrench.month.getDisplayName(Locale.FRANCE)}"
                }
            }
            3 -> {
                val startHijri = hijriFromCalendar(start, 3)
                val endHijri = hijriFromCalendar(end, 3)
                when {
                    startHijri.year != endHijri.year ->
                        "${startHijri.year} ${startHijri.month.getDisplayName(Locale.getDefault())} - ${endHijri.year} ${endHijri.month.getDisplayName(Locale.getDefault())}"
                    startHijri.month != endHijri.month ->
                        "${startHijri.year} ${startHijri.month.getDisplayName(Locale.getDefault())} - ${endHijri.month.getDisplayName(Locale.getDefault())}"
                    else -> "${startHijri.year} ${startHijri.month.getDisplayName(Locale.getDefault())}"
                }
            }
            4 -> {
                val startIndian = indianFromCalendar(start)
                val endIndian = indianFromCalendar(end)
                when {
                    startIndian.year != endIndian.year ->
                        "${startIndian.year} ${startIndian.month.getDisplayName(Locale.getDefault())} - ${endIndian.year} ${endIndian.month.getDisplayName(Locale.getDefault())}"
                    startIndian.month != endIndian.month ->
                        "${startIndian.year} ${startIndian.month.getDisplayName(Locale.getDefault())} - ${endIndian.month.getDisplayName(Locale.getDefault())}"
                    else -> "${startIndian.year} ${startIndian.month.getDisplayName(Locale.getDefault())}"
                }
            }
            5 -> {
                val startJapanese = japaneseFromCalendar(start)
                val dateFormat = getDateFormat("ja-MMMM")
                // Month names are formatted from the Calendar's own timeMillis with the Japanese
                // locale, not from the converted JapaneseCalendar.
                val startMonth = dateFormat.format(start.getTimeInMillis())
                
                val endJapanese = japaneseFromCalendar(end)
                val endMonthFormat = getDateFormat("ja-MMMM")
                val endMonth = endMonthFormat.format(end.getTimeInMillis())
                
                // Only the era year is compared, so two dates in different eras that share a year
                // number fall into the month-only branches.
                if (startJapanese.year != endJapanese.year) {
                    val eraStart = startJapanese.era.getDisplayName(Locale.JAPANESE)
                    val yearStart = startJapanese.year
                    val eraEnd = endJapanese.era.getDisplayName(Locale.JAPANESE)
                    val yearEnd = endJapanese.year
                    "$eraStart${yearStart}年$startMonth - $eraEnd${yearEnd}年$endMonth"
                } else {
                    if (startJapanese.month != endJapanese.month) {
                        "${startJapanese.era.getDisplayName(Locale.JAPANESE)}${startJapanese.year}年$startMonth - $endMonth"
                    } else {
                        "${startJapanese.era.getDisplayName(Locale.JAPANESE)}${startJapanese.year}年$startMonth"
                    }
                }
            }
            6 -> koreanHelper.formatDateRange(start, end)
            7 -> {
                val startPersian = persianFromCalendar(start)
                val endPersian = persianFromCalendar(end)
                when {
                    startPersian.year != endPersian.year ->
                        "${startPersian.year} ${startPersian.month.getDisplayName(Locale.getDefault())} - ${endPersian.year} ${endPersian.month.getDisplayName(Locale.getDefault())}"
                    startPersian.month != endPersian.month ->
                        "${startPersian.year} ${startPersian.month.getDisplayName(Locale.getDefault())} - ${endPersian.month.getDisplayName(Locale.getDefault())}"
                    else -> "${startPersian.year} ${startPersian.month.getDisplayName(Locale.getDefault())}"
                }
            }
            8 -> {
                val startThai = thaiSolarFromCalendar(start)
                val endThai = thaiSolarFromCalendar(end)
                when {
                    startThai.year != endThai.year ->
                        "${startThai.year} ${startThai.month.getDisplayName(Locale("th"))} - ${endThai.year} ${endThai.month.getDisplayName(Locale("th"))}"
                    startThai.month != endThai.month ->
                        "${startThai.year} ${startThai.month.getDisplayName(Locale("th"))} - ${endThai.month.getDisplayName(Locale("th"))}"
                    else -> "${startThai.year} ${startThai.month.getDisplayName(Locale("th"))}"
                }
            }
            9 -> {
                val startVietnamese = vietnameseFromCalendar(start)
                val endVietnamese = vietnameseFromCalendar(end)
                when {
                    startVietnamese.year != endVietnamese.year ->
                        "${startVietnamese.year.getDisplayName(Locale("vi"))} ${startVietnamese.month.getDisplayName(Locale("vi"), NumberSystem.ARABIC)} - ${endVietnamese.year.getDisplayName(Locale("vi"))} ${endVietnamese.month.getDisplayName(Locale("vi"), NumberSystem.ARABIC)}"
                    startVietnamese.month != endVietnamese.month ->
                        "${startVietnamese.year.getDisplayName(Locale("vi"))} ${startVietnamese.month.getDisplayName(Locale("vi"), NumberSystem.ARABIC)} - ${endVietnamese.month.getDisplayName(Locale("vi"), NumberSystem.ARABIC)}"
                    else -> "${startVietnamese.year.getDisplayName(Locale("vi"))} ${startVietnamese.month.getDisplayName(Locale("vi"), NumberSystem.ARABIC)}"
                }
            }
            10 -> {
                val startHebrew = hebrewFromCalendar(start)
                val endHebrew = hebrewFromCalendar(end)
                when {
                    // Hebrew ranges put the year after the month. When only the month differs, the
                    // year is written once, at the end.
                    startHebrew.year != endHebrew.year ->
                        "${startHebrew.month.getDisplayName(Locale.getDefault(), startHebrew.isLeapYear)} ${startHebrew.year} - ${endHebrew.month.getDisplayName(Locale.getDefault(), endHebrew.isLeapYear)} ${endHebrew.year}"
                    startHebrew.month != endHebrew.month ->
                        "${startHebrew.month.getDisplayName(Locale.getDefault(), startHebrew.isLeapYear)} - ${endHebrew.month.getDisplayName(Locale.getDefault(), endHebrew.isLeapYear)} ${endHebrew.year}"
                    else -> "${startHebrew.month.getDisplayName(Locale.getDefault(), startHebrew.isLeapYear)} ${startHebrew.year}"
                }
            }
            11 -> chineseTradHelper.formatRange(start, end)
            12 -> {
                val startHijri = hijriFromCalendar(start, 12)
                val endHijri = hijriFromCalendar(end, 12)
                when {
                    startHijri.year != endHijri.year ->
                        "${startHijri.year} ${startHijri.month.getDisplayName(Locale.getDefault())} - ${endHijri.year} ${endHijri.month.getDisplayName(Locale.getDefault())}"
                    startHijri.month != endHijri.month ->
                        "${startHijri.year} ${startHijri.month.getDisplayName(Locale.getDefault())} - ${endHijri.month.getDisplayName(Locale.getDefault())}"
                    else -> "${startHijri.year} ${startHijri.month.getDisplayName(Locale.getDefault())}"
                }
            }
            13 -> {
                val startHijri = hijriFromCalendar(start, 13)
                val endHijri = hijriFromCalendar(end, 13)
                when {
                    startHijri.year != endHijri.year ->
                        "${startHijri.year} ${startHijri.month.getDisplayName(Locale.getDefault())} - ${endHijri.year} ${endHijri.month.getDisplayName(Locale.getDefault())}"
                    startHijri.month != endHijri.month ->
                        "${startHijri.year} ${startHijri.month.getDisplayName(Locale.getDefault())} - ${endHijri.month.getDisplayName(Locale.getDefault())}"
                    else -> "${startHijri.year} ${startHijri.month.getDisplayName(Locale.getDefault())}"
                }
            }
            14 -> {
                val startJapanese = japaneseFromCalendar(start)
                val endJapanese = japaneseFromCalendar(end)
                val startText = formatJapaneseDate(start.year, start.month - 1, start.day, true, true, false)
                // The era and year must both match before the end year is omitted, because year
                // numbers restart with each era.
                if (startJapanese.era == endJapanese.era && startJapanese.year == endJapanese.year) {
                    // Only the Gregorian month is compared here. Japanese month numbers equal
                    // Gregorian ones, so the end is printed as "<month>月".
                    if (start.month == end.month) {
                        startText
                    } else {
                        "$startText - ${end.month}月"
                    }
                } else {
                    "$startText - ${formatJapaneseDate(end.year, end.month - 1, end.day, true, true, false)}"
                }
            }
            else -> null
        }
    }

    // Type codes are those listed in calendarTypeKey; 0 means no alternate calendar.
    fun getCalendarType(): Int {
        // -1 marks "not loaded yet", so the stored preference is read once on first use and then
        // served from memory; setCalendarType updates both the field and the preference.
        if (calendarType == -1) {
            calendarType = SharedPrefUtils.getInt("alternate_calendar_type", 0)
        }
        return calendarType
    }

    fun isCurrentLunisolar(): Boolean {
        return isLunisolarType(getCalendarType())
    }

    /**
     * A key of the form "lang-pattern" or "lang-COUNTRY-pattern" selects the locale from its
     * leading parts. Any other shape, including one with more hyphens, is used whole as a pattern
     * in the default locale. For example, "ja-MMMM" gives pattern "MMMM" with Locale("ja"). A
     * pattern containing '-' cannot be passed with a locale prefix.
     */
    fun getDateFormat(formatString: String): SimpleDateFormat {
        if (formatCache[formatString] == null) {
            val parts = formatString.split("-".toRegex())
            // Trailing empty pieces are dropped, so "ja-MMMM-" still counts as two parts.
            val localeParts = parts.dropLastWhile { it.isEmpty() }.toTypedArray()
            
            val dateFormat = when {
                localeParts.size == 2 -> createDateFormat(localeParts[1], Locale(localeParts[0]))
                localeParts.size == 3 -> createDateFormat(localeParts[2], Locale(localeParts[0], localeParts[1]))
                else -> createDateFormat(formatString, null)
            }
            return dateFormat
        }
        return formatCache[formatString]!!
    }

    fun createDateFormat(formatString: String, locale: Locale?): SimpleDateFormat {
        var keyPrefix = ""
        if (locale != null) {
            val language = locale.language
            val country = locale.country
            if (!StringUtils.isEmpty(language)) {
                keyPrefix = "$language-"
            }
            if (!StringUtils.isEmpty(country)) {
                keyPrefix = "$keyPrefix$country-"
            }
        }
        
        // A locale with neither language nor country falls back to the device default locale and
        // is not looked up in the cache.
        if (StringUtils.isEmpty(keyPrefix)) {
            return SimpleDateFormat(formatString, Locale.getDefault())
        }

        var dateFormat = formatCache["$keyPrefix-$formatString"]
        if (dateFormat == null) {
            dateFormat = SimpleDateFormat(formatString, locale)
            formatCache[keyPrefix] = dateFormat
        }
        return dateFormat
    }

    /**
     * Japanese types 5 and 14 map to the same key, and unknown or null values map to "_none" just
     * like 0.
     */
    fun calendarTypeKey(value: Int?): String {
        return when (value) {
            0 -> "_none"
            1 -> "_chinesecalendar"
            11 -> "_chinesecalendartrad"
            13 -> "_hijricalendar(civil)"
            3 -> "_hijricalendar(saudi)"
            12 -> "_hijricalendar(kuwaiti)"
            4 -> "_indiancalendar(saka)"
            10 -> "_hebrewcalendar"
            5, 14 -> "_japanesecalendar"
            6 -> "_koreancalendar"
            7 -> "_persiancalendar"
            8 -> "_thaicalendar"
            9 -> "_vietnamesecalendar"
            else -> "_none"
        }
    }

    fun toFrenchRepublicanCalendar(year: Int, month: Int, dayOfMonth: Int): FrenchRepublicanCalendar {
        val moment = toUtcMoment(year, month, dayOfMonth, 0, 0, 0)
        return moment.toGeneralTimestamp(FrenchRepublicanCalendar.axis(), ZonalOffset.UTC, StartOfDay.MIDNIGHT).toDate()
    }

    fun frenchFromCalendar(calendar: Calendar): FrenchRepublicanCalendar {
        return toFrenchRepublicanCalendar(calendar.year, calendar.month - 1, calendar.day)
    }

    fun toHebrewCalendar(year: Int, month: Int, dayOfMonth: Int): HebrewCalendar {
        val moment = toUtcMoment(year, month, dayOfMonth, 0, 0, 0)
        return moment.toGeneralTimestamp(HebrewCalendar.axis(), ZonalOffset.UTC, StartOfDay.MIDNIGHT).toDate()
    }

    fun hebrewFromCalendar(calendar: Calendar): HebrewCalendar {
        return toHebrewCalendar(calendar.year, calendar.month - 1, calendar.day)
    }

    /**
     * alternateCalendarType picks the Hijri variant: 3 is Umm al-Qura, 12 West Islamic
     * astronomical, and anything else, including 13, East Islamic civil. Each variant starts its
     * day at sunset in Mecca, not at midnight.
     */
    fun toHijriCalendar(year: Int, month: Int, dayOfMonth: Int, alternateCalendarType: Int): HijriCalendar {
        val moment = toUtcMoment(year, month, dayOfMonth, 0, 0, 0)
        // The moment is midnight UTC of the Gregorian date, so the Hijri date is the one in effect
        // at that instant under the sunset day boundary.
        return when (alternateCalendarType) {
            3 -> {
                moment.toGeneralTimestamp(HijriCalendar.family(), "islamic-umalqura", ZonalOffset.UTC, StartOfDay.definedBy(SolarTime.ofMecca().sunset())).toDate()
            }
            12 -> {
                moment.toGeneralTimestamp(HijriCalendar.family(), HijriAlgorithm.WEST_ISLAMIC_ASTRO.variant, ZonalOffset.UTC, StartOfDay.definedBy(SolarTime.ofMecca().sunset())).toDate()
            }
            else -> {
                moment.toGeneralTimestamp(HijriCalendar.family(), HijriAlgorithm.EAST_ISLAMIC_CIVIL.variant, ZonalOffset.UTC, StartOfDay.definedBy(SolarTime.ofMecca().sunset())).toDate()
            }
        }
    }

    fun hijriFromCalendar(calendar: Calendar, alternateCalendarType: Int): HijriCalendar {
        return toHijriCalendar(calendar.year, calendar.month - 1, calendar.day, alternateCalendarType)
    }

    fun toIndianCalendar(year: Int, month: Int, dayOfMonth: Int): IndianCalendar {
        val moment = toUtcMoment(year, month, dayOfMonth, 0, 0, 0)
        return moment.toGeneralTimestamp(IndianCalendar.axis(), ZonalOffset.UTC, StartOfDay.MIDNIGHT).toDate()
    }

    fun indianFromCalendar(calendar: Calendar): IndianCalendar {
        return toIndianCalendar(calendar.year, calendar.month - 1, calendar.day)
    }

    fun toJapaneseCalendar(year: Int, month: Int, dayOfMonth: Int): JapaneseCalendar {
        val moment = toUtcMoment(year, month, dayOfMonth, 0, 0, 0)
        return moment.toGeneralTimestamp(JapaneseCalendar.axis(), ZonalOffset.UTC, StartOfDay.MIDNIGHT).toDate()
    }

    fun japaneseFromCalendar(calendar: Calendar): JapaneseCalendar {
        return toJapaneseCalendar(calendar.year, calendar.month - 1, calendar.day)
    }
}

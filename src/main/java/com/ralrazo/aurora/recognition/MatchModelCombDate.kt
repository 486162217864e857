package com.ralrazo.aurora.recognition

import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.date.CalendarDates
import java.time.LocalDate
import kotlin.math.abs

class MatchModelCombDate(
    @JvmField val dateType: DateType,
    matchModels: Array<MatchModel>,
    function: ((RecognitionMatcher) -> Boolean)? = null
) : MatchModelComb(
    ModelType.DATE, matchModels,
    validator = { comb -> isValidCombination(function, comb) }
) {
    // This holds the weekday or weekdays that the pick functions search for. resolveWeek clears it
    // and refills it on every call.
    @JvmField
    val weekDays = HashSet<Int>()

    fun resolve(cache: DateCache, base: DateCache?) {
        // The cache is cleared first, so an early return or a failed resolution never leaves an
        // earlier result in it.
        cache.reset()

        if (isMonthRangeValid() != true) {
            return
        }

        val result = RecognitionSafety.runGuarded("") {
            tryResolve(base, this, cache)
        }
        // runGuarded may give a non-true result when resolution fails or is interrupted. Anything
        // but true counts as failure.
        if (result != true) {
            // Resolution failed or was interrupted, leave the cache empty
            cache.reset()
        }
    }

    fun resolveByType(cache: DateCache, base: DateCache?) {
        when (dateType) {
            DateType.Digit -> resolveDigitDate(cache)

            DateType.Week -> resolveWeek(cache, base)

            DateType.TodayTom -> resolveTodayTom(cache)

            DateType.MonthNumTh -> resolveMonthNumThDate(cache, base)

            DateType.MonthNum123 -> resolveMonthNumDate(cache, base)

            DateType.MonthNumWord -> resolveMonthWordDate(cache, base)

            DateType.DayLater -> resolveDayLater(cache)
            DateType.MonthNum123Name -> resolveMonthNameDate(cache, base)
            // MonthNumWord and MonthNumThName resolve the same way: a month word plus a day from a
            // day number model.
            DateType.MonthNumThName -> resolveMonthWordDate(cache, base)
        }
    }

    fun resolveTodayTom(cache: DateCache) {
        for (model in models) {
            if (model is MatchModelCharsPairInt) {
                if (model.charsIntType == MatchModelCharsPairInt.CharsIntType.TodayTom) {
                    // The matched value is a day offset from today. A missing value means today.
                    // Only the first TodayTom model is used.
                    addDaysToToday(cache, model.matched?.value ?: 0)
                    break
                }
            }
        }
    }

    fun isValidDate(year: Int, month: Int, day: Int): Boolean {
        return year in 1901..2050
                && month in 0..11
                && day in 1..CalendarMonthUtils.getMonthDays(year, month)
    }

    fun resolveWeek(cache: DateCache, base: DateCache?) {
        var dateNum = 0
        var weekNum = CalendarDates.toWeekNumber(SharedPrefUtils.getFirstDayOfWeek())
        val firstDay = weekNum
        for (model in models) {
            if (model is MatchModelCharsPairInt) {
                if (model.charsIntType == MatchModelCharsPairInt.CharsIntType.DatePrefix) {
                    dateNum = model.matched?.value ?: 0
                } else if (model.charsIntType == MatchModelCharsPairInt.CharsIntType.WeekWord) {
                    weekNum = model.matched?.value ?: 1
                }
            }
        }
        // WeekWord value -1 means the first day of the week and -2 the day before it. With a week
        // start of 1, -2 gives 0.
        if (weekNum == -1) {
            weekNum = firstDay
        } else if (weekNum == -2) {
            weekNum = (firstDay + 6) % 7
        }
        weekDays.clear()
        weekDays.add(weekNum)

        // dateNum 0 looks for the next occurrence strictly after the base date. dateNum 1 stays
        // within the base date's own week. Any other value leaves the cache unset, and resolve
        // then clears it.
        when (dateNum) {
            0 -> {
                applyResolvedDate(base) { y, mo, d, w ->
                    pickWeekdayDates(firstDay, cache, y, mo, d, w)
                }
            }

            1 -> {
                applyResolvedDate(base) { y, mo, d, w ->
                    pickWeekdayDatesSimple(firstDay, cache, y, mo, d, w)
                }
            }
        }
    }

    fun resolveDayLater(cache: DateCache) {
        for (model in models) {
            if (model is DigitMatchModel) {
                // The first day number model's day number is used as the count of days after
                // today.
                addDaysToToday(cache, model.value ?: 0)
                break
            }
        }
    }

    fun resolveDigitDate(cache: DateCache) {
        var year = -1
        var month = -1
        var day = -1
        models.forEach { model ->
            if (model is MatchModelDigitDate) {
                when (model.digitDateType) {
                    MatchModelDigitDate.DigitDateType.Year -> {
                        year = model.value ?: -1
                    }
                    MatchModelDigitDate.DigitDateType.Month -> {
                        month = model.value ?: -1
                    }
                    MatchModelDigitDate.DigitDateType.Day -> {
                        day = model.value ?: -1
                    }
                }
            }
        }
        // Two-digit years 0..50 map to 2000..2050. Other values stay as they are and must still
        // pass isValidDate.
        if (year in 0..50) {
            year += 2000
        }

        val month0 = month - 1

        // With no year given, the date starts from today. Month and day are then overridden only
        // by the parts that were matched.
        if (year == -1) {
            val d = EventDataCenter.currentDay().dayCode()
            cache.set(
                CalendarDates.getYearOfCode(d),
                CalendarDates.getMonthOfCode(d) - 1,
                CalendarDates.getDayOfCode(d))
        } else {
            cache.year = year
        }
        if (month != -1) {
            cache.month = month0
        }
        if (day != -1) {
            cache.day = day
        }
    }

    fun applyResolvedDate(base: DateCache?, result: (Int, Int, Int, Int) -> Unit) {
        val values = EventDataCenter.currentDay().calendarValues()
        // A base date that is not after today is replaced by today. Otherwise the base's weekday
        // is found by shifting today's weekday by the day count between the two dates.
        if (base == null || !CalendarMonthUtils.isAfter(base.year, base.month, base.day, values.year, values.month, values.day)) {
            result(values.year, values.month, values.day, values.appWeek)
        } else {
            result(base.year, base.month, base.day,
                CalendarMonthUtils.addWeekDay(values.appWeek,
                    CalendarMonthUtils.daysBetween(base.year, base.month, base.day, values.year, values.month, values.day, true)))
        }
    }

    fun isMonthRangeValid(): Boolean {
        val pairs = models.filterIsInstance<MatchModelCharsPairInt>()
        val monthModel = pairs.firstOrNull { it.charsIntType == MatchModelCharsPairInt.CharsIntType.MonthWord }
            ?: return true
        // Months are 0-based here. Without a MonthWord model, or without a matched value, there is
        // nothing to check, so the result is true.
        val month = (monthModel.matched?.value ?: return true) - 1
        var day = models.filterIsInstance<DigitMatchModel>().firstOrNull()?.value
        // The day comes from the first day number model, or else from a MonthNum123 pair. If
        // neither supplies one, the month/day pair cannot be checked and is rejected.
        if (day == null) {
            val dayModel = pairs.firstOrNull { it.charsIntType == MatchModelCharsPairInt.CharsIntType.MonthNum123 }
                ?: return false
            day = dayModel.matched?.value ?: return false
        }
        return isValidMonthDay(month, day)
    }

    fun isValidMonthDay(month: Int, day: Int): Boolean {
        // Year 2000 is a leap year, so February 29 passes here. pickDayOfYearAfter later skips the
        // years in which the day does not exist.
        return month in 0..11 && day in 1..CalendarMonthUtils.getMonthDays(2000, month)
    }

    fun resolveMonthDayInYear(
        cache: DateCache, dateNum: Int, month: Int, day: Int, base: DateCache?
    ) {
        if (!isValidMonthDay(month, day)) return
        applyResolvedDate(base) { y, mo, d, w ->
            pickDayOfYearAfter(dateNum, day, month, cache, y, mo, d, w)
        }
    }

    fun resolveMonthNameDate(cache: DateCache, base: DateCache?) {
        var dateNum = 0
        // When no MonthWord model is present, month stays 0 and day stays 1.
        var month = 0
        var day = 1
        for (model in models) {
            if (model is MatchModelCharsPairInt) {
                if (model.charsIntType == MatchModelCharsPairInt.CharsIntType.DatePrefix) {
                    dateNum = model.matched?.value ?: 0
                } else if (model.charsIntType == MatchModelCharsPairInt.CharsIntType.MonthWord) {
                    month = (model.matched?.value ?: 1) - 1
                } else if (model.charsIntType == MatchModelCharsPairInt.CharsIntType.MonthNum123) {
                    day = model.matched?.value ?: 1
                }
            }
        }
        resolveMonthDayInYear(cache, dateNum, month, day, base)
    }

    fun resolveMonthNumDate(cache: DateCache, base: DateCache?) {
        var dateNum = 0
        var day = 1
        for (model in models) {
            if (model is MatchModelCharsPairInt) {
                when (model.charsIntType) {
                    MatchModelCharsPairInt.CharsIntType.DatePrefix -> {
                        dateNum = model.matched?.value ?: 0
                    }
                    MatchModelCharsPairInt.CharsIntType.MonthNum123 -> {
                        day = model.matched?.value ?: 1
                    }
                    else -> {}
                }
            }
        }
        resolveMonthDay(dateNum, day, cache, base)
    }

    fun resolveMonthNumThDate(cache: DateCache, base: DateCache?) {
        var dateNum = 0
        var day = 1
        for (model in models) {
            if (model is MatchModelCharsPairInt) {
                if (model.charsIntType == MatchModelCharsPairInt.CharsIntType.DatePrefix) {
                    dateNum = model.matched?.value ?: 0
                }
            } else if (model is DigitMatchModel) {
                // Here the day comes from the day number model, whereas resolveMonthNumDate reads
                // it from a MonthNum123 pair.
                day = model.value ?: 1
            }
        }
        resolveMonthDay(dateNum, day, cache, base)
    }

    fun resolveMonthWordDate(cache: DateCache, base: DateCache?) {
        var dateNum = 0
        var month = 0
        var day = 1
        for (model in models) {
            when {
                model is MatchModelCharsPairInt &&
                        model.charsIntType == MatchModelCharsPairInt.CharsIntType.DatePrefix -> {
                    dateNum = model.matched?.value ?: 0
                }
                model is MatchModelCharsPairInt &&
                        model.charsIntType == MatchModelCharsPairInt.CharsIntType.MonthWord -> {
                    month = (model.matched?.value ?: 1) - 1
                }
                model is DigitMatchModel -> {
                    day = model.value ?: 1
                }
            }
        }
        resolveMonthDayInYear(cache, dateNum, month, day, base)
    }

    // For any nonzero dateNum the day is placed in the current month, even if it has already
    // passed. It is not checked against the month length here.
    fun resolveMonthDay(dateNum: Int, day: Int, cache: DateCache, base: DateCache?) {
        when (dateNum) {
            0 -> {
                applyResolvedDate(base) { y, mo, d, w ->
                    pickDayInMonths(day, cache, y, mo, d, w)
                }
            }
            else -> {
                val d = EventDataCenter.currentDay().dayCode()
                cache.set(CalendarDates.getYearOfCode(d),
                    CalendarDates.getMonthOfCode(d) - 1,
                    day)
            }
        }
    }

    fun addDaysToToday(cache: DateCache, num: Int) {
        val d = EventDataCenter.currentDay().dayCode()
        var year = CalendarDates.getYearOfCode(d)
        var month = CalendarDates.getMonthOfCode(d) - 1
        var day = CalendarDates.getDayOfCode(d)

        when {
            num == 0 -> cache.set(year, month, day)

            // This steps month by month. For example, January 30 plus 5: Jan has 1 day left, so
            // remaining becomes 5 - 2 = 3, it moves to February 1, and the result is February 4.
            num > 0 -> {
                var remaining = num
                while (true) {
                    val daysInMonth = CalendarMonthUtils.getMonthDays(year, month) - day
                    if (remaining <= daysInMonth) break
                    remaining -= daysInMonth + 1
                    month++
                    when {
                        month < 0 -> {
                            // This branch is reached only when the month goes below 0. For month
                            // -1 it gives year - 1 and month 11.
                            year -= abs(month) / 12 + 1
                            month = month % 12 + 12
                        }
                        month >= 12 -> {
                            year += month / 12
                            month %= 12
                        }
                    }
                    day = 1
                }
                cache.set(year, month, day + remaining)
            }

            else -> {
                // If the result stays in the current month it is set directly. Otherwise it
                // borrows whole months backwards. For example, March 3 minus 5 moves to February
                // with remaining -2, giving February 26 in a non-leap year.
                var remaining = num
                if (day + remaining > 0) {
                    cache.set(year, month, day + remaining)
                } else {
                    while (abs(remaining) >= day) {
                        remaining += day
                        month--
                        when {
                            month < 0 -> {
                                year -= abs(month) / 12 + 1
                                month = month % 12 + 12
                            }
                            month >= 12 -> {
                                year += month / 12
                                month %= 12
                            }
                        }
                        day = CalendarMonthUtils.getMonthDays(year, month)
                    }
                    cache.set(year, month, day + remaining)
                }
            }
        }
    }

    fun pickWeekdayDatesSimple(
        firstDayNum: Int, cache: DateCache,
        year: Int, month: Int, day: Int, dayWeek: Int
    ) {
        var y = year
        var mo = month
        var d = day
        // Kotlin applies the unary minus before %, so this is (-x) % 7. With both weekdays in 0..6
        // it gives the offset in -6..0 back to the week's first day. For example, dayWeek 3 with
        // firstDayNum 1 gives -9 % 7 = -2, two days back.
        var diff = -(dayWeek - firstDayNum + 7) % 7
        if (diff != 0) {
            if (diff > 0) {
                var remaining = diff
                while (true) {
                    val daysInMonth = CalendarMonthUtils.getMonthDays(y, mo) - d
                    if (remaining <= daysInMonth) break
                    remaining -= daysInMonth + 1
                    mo++
                    when {
                        mo < 0 -> { y -= abs(mo) / 12 + 1; mo = mo % 12 + 12 }
                        mo >= 12 -> { y += mo / 12; mo %= 12 }
                    }
                    d = 1
                }
                d += remaining
            } else {
                var remaining = diff
                remaining += d
                if (remaining > 0) {
                    d = remaining
                } else {
                    while (abs(diff) >= d) {
                        diff += d
                        mo--
                        when {
                            mo < 0 -> { y -= abs(mo) / 12 + 1; mo %= 12; mo += 12 }
                            mo >= 12 -> { y += mo / 12; mo %= 12 }
                        }
                        d = CalendarMonthUtils.getMonthDays(y, mo)
                    }
                    d += diff
                }
            }
        }

        // This walks at most seven days from the week's first day and takes the first one whose
        // weekday is in weekDays. Unlike pickWeekdayDates, the result may fall before the base
        // date.
        var weekday = firstDayNum
        for (i in 0 until 7) {
            if (weekDays.contains(weekday)) {
                cache.set(y, mo, d)
                break
            }
            d++
            val dim = CalendarMonthUtils.getMonthDays(y, mo)
            if (d > dim) {
                d = 1
                mo++
                when {
                    mo < 0 -> { y -= abs(mo) / 12 + 1; mo %= 12; mo += 12 }
                    mo >= 12 -> { y += mo / 12; mo %= 12 }
                }
            }
            weekday = CalendarMonthUtils.addWeekDay(weekday, 1)
        }
    }

    fun pickWeekdayDates(
        firstDayNum: Int, cache: DateCache,
        year: Int, month: Int, day: Int, dayWeek: Int
    ) {
        var y = year
        var mo = month
        var d = day

        // Kotlin applies the unary minus before %, so this is the offset in -6..0 from the base
        // day back to the first day of its week.
        var diff = -(dayWeek - firstDayNum + 7) % 7
        if (diff != 0) {
            if (diff > 0) {
                var remaining = diff
                while (true) {
                    val daysInMonth = CalendarMonthUtils.getMonthDays(y, mo) - d
                    if (remaining <= daysInMonth) break
                    remaining -= daysInMonth + 1
                    mo++
                    when {
                        mo < 0 -> { y -= abs(mo) / 12 + 1; mo = mo % 12 + 12 }
                        mo >= 12 -> { y += mo / 12; mo %= 12 }
                    }
                    d = 1
                }
                d += remaining
            } else {
                var remaining = diff
                remaining += d
                if (remaining > 0) {
                    d = remaining
                } else {
                    while (abs(diff) >= d) {
                        diff += d
                        mo--
                        when {
                            mo < 0 -> { y -= abs(mo) / 12 + 1; mo = mo % 12 + 12 }
                            mo >= 12 -> { y += mo / 12; mo %= 12 }
                        }
                        d = CalendarMonthUtils.getMonthDays(y, mo)
                    }
                    d += diff
                }
            }
        }

        // Only a match that isAfter the base date is accepted, so the base day itself and earlier
        // days of its week are skipped.
        var weekday = firstDayNum
        for (i in 0 until 7) {
            if (weekDays.contains(weekday)) {
                if (CalendarMonthUtils.isAfter(y, mo, d, year, month, day)) {
                    cache.set(y, mo, d)
                    break
                }
            }
            d++
            val dim = CalendarMonthUtils.getMonthDays(y, mo)
            if (d > dim) {
                d = 1
                mo++
                when {
                    mo < 0 -> { y -= abs(mo) / 12 + 1; mo %= 12; mo += 12 }
                    mo >= 12 -> { y += mo / 12; mo %= 12 }
                }
            }
            weekday = CalendarMonthUtils.addWeekDay(weekday, 1)
        }
        // Every weekday in this week at or before the base date was rejected by isAfter. The
        // search is repeated from the week that starts seven days later, so a target weekday that
        // has already passed lands in the next week.
        if (!cache.isValid()) {
            // Nothing found in this week: search the week that lies seven days after the base date
            y = year
            mo = month
            d = day
            var remaining = 7
            while (true) {
                val dim = CalendarMonthUtils.getMonthDays(y, mo)
                if (remaining <= dim - d) break
                remaining -= dim - d + 1
                mo++
                when {
                    mo < 0 -> { y -= abs(mo) / 12 + 1; mo = mo % 12 + 12 }
                    mo >= 12 -> { y += mo / 12; mo %= 12 }
                }
                d = 1
            }
            d += remaining
            // This is the weekday of the shifted date, found by moving dayWeek by the day count
            // between the two dates. It is needed to find that week's first day.
            val lastDayNum = CalendarMonthUtils.addWeekDay(
                dayWeek,
                CalendarMonthUtils.daysBetween(y, mo, d, year, month, day, true)
            )

            var diffLast = -(lastDayNum - firstDayNum + 7) % 7
            if (diffLast > 0) {
                var lastDay = d
                while (true) {
                    val dim = CalendarMonthUtils.getMonthDays(y, mo)
                    if (diffLast <= dim - lastDay) break
                    diffLast -= dim - lastDay + 1
                    mo++
                    when {
                        mo < 0 -> { y -= abs(mo) / 12 + 1; mo = mo % 12 + 12 }
                        mo >= 12 -> { y += mo / 12; mo %= 12 }
                    }
                    lastDay = 1
                }
                d = lastDay + diffLast
            } else if (diffLast < 0) {
                var lastDay = d
                lastDay += diffLast
                if (lastDay > 0) {
                    d = lastDay
                } else {
                    while (abs(diffLast) >= d) {
                        diffLast += d
                        mo--
                        when {
                            mo < 0 -> { y -= abs(mo) / 12 + 1; mo = mo % 12 + 12 }
                            mo >= 12 -> { y += mo / 12; mo %= 12 }
                        }
                        d = CalendarMonthUtils.getMonthDays(y, mo)
                    }
                    d += diffLast
                }
            }
            weekday = firstDayNum
            for (i in 0 until 7) {
                if (weekDays.contains(weekday)) {
                    if (CalendarMonthUtils.isAfter(y, mo, d, year, month, day)) {
                        cache.set(y, mo, d)
                        break
                    }
                }
                d++
                val dim = CalendarMonthUtils.getMonthDays(y, mo)
                if (d > dim) {
                    d = 1
                    mo++
                    when {
                        mo < 0 -> { y -= abs(mo) / 12 + 1; mo %= 12; mo += 12 }
                        mo >= 12 -> { y += mo / 12; mo %= 12 }
                    }
                }
                weekday = CalendarMonthUtils.addWeekDay(weekday, 1)
            }
        }
    }

    fun pickDayInMonths(
        dayNum: Int, cache: DateCache,
        year: Int, month: Int, day: Int, dayWeek: Int
    ) {
        var findNum = 0
        // If the target day is still ahead in this month, it is used as is. A day beyond the month
        // length is rejected later by isValidDate in tryResolve.
        if (day >= dayNum) {
            // This takes the first of the next twelve months that has the day. For example, asking
            // for day 30 on January 31 skips February and gives March 30.
            for (i in 1..12) {
                val tM = month + i
                if (tM < 0) {
                    val tY = year - abs(tM) / 12 - 1
                    val tM2 = tM % 12 + 12

                    if (dayNum <= CalendarMonthUtils.getMonthDays(tY, tM2) && CalendarMonthUtils.isAfter(
                            tY, tM2, dayNum, year, month, day)) {
                        cache.set(tY, tM2, dayNum)
                        findNum++
                    }
                } else if (tM < 12) {
                    if (dayNum <= CalendarMonthUtils.getMonthDays(year, tM) && CalendarMonthUtils.isAfter(
                            year, tM, dayNum, year, month, day)) {
                        cache.set(year, tM, dayNum)
                        findNum++
                    }
                } else {
                    val tY = year + tM / 12
                    val tM2 = tM % 12
                    if (dayNum <= CalendarMonthUtils.getMonthDays(tY, tM2) && CalendarMonthUtils.isAfter(
                            tY, tM2, dayNum, year, month, day)) {
                        cache.set(tY, tM2, dayNum)
                        findNum++
                    }
                }
                if (findNum != 0) {
                    break
                }
            }
        } else {
            cache.set(year, month, dayNum)
        }
    }

    companion object {
        fun isValidCombination(
            function: ((RecognitionMatcher) -> Boolean)?,
            comb: RecognitionMatcher
        ): Boolean {
            // The cast relies on this validator being attached only by MatchModelCombDate's
            // constructor. The month/day check runs before the optional extra predicate.
            return if ((comb as MatchModelCombDate).isMonthRangeValid()) {
                function == null || function(comb)
            } else {
                false
            }
        }

        fun pickDayOfYearAfter(
            dateNum: Int, day: Int, month: Int, cache: DateCache,
            baseYear: Int, baseMonth: Int, baseDay: Int, baseDayWeek: Int
        ) {
            // LocalDate needs a 1-based month, hence the + 1 below.
            if (baseYear !in 1901..2050 || baseMonth !in 0..11 || baseDay !in 1..31) return
            val baseDate = when (dateNum) {
                0 -> LocalDate.of(baseYear, baseMonth + 1, baseDay)
                // For dateNum 1 the reference point is the last day of the previous month, so any
                // date from the first of the base month onward qualifies. For dateNum 0 only dates
                // strictly after the base day qualify.
                1 -> LocalDate.of(baseYear, baseMonth + 1, 1).minusDays(1)
                else -> return
            }
            // The search covers at most eight years and is capped at 2050, the upper bound of
            // isValidDate. A February 29 target is found in the next leap year inside that window.
            val maxYear = minOf(baseYear + 8, 2050)
            for (year in baseYear..maxYear) {
                RecognitionSafety.tickBudget()
                // Years in which this month is too short for the day, such as a non-leap February
                // 29, are skipped instead of being passed to LocalDate.of.
                if (day > CalendarMonthUtils.getMonthDays(year, month)) continue
                if (LocalDate.of(year, month + 1, day) > baseDate) {
                    cache.set(year, month, day)
                    break
                }
            }
        }

        fun tryResolve(baseC: DateCache?, date: MatchModelCombDate, cache: DateCache): Boolean {
            val values = EventDataCenter.currentDay().calendarValues()
            // Resolution fails when today lies outside 1901..2050. It also fails when a valid base
            // date lies outside that range.
            if (!date.isValidDate(values.year, values.month, values.day)) return false

            var base = baseC
            // A base that is missing or not valid is treated as absent, so the date is resolved
            // relative to today.
            if (base == null || !base.isValid()) {
                base = null
            }
            if (base != null) {
                if (!date.isValidDate(base.year, base.month, base.day)) return false
            }

            date.resolveByType(cache, base)
            // This final check rejects results such as a day beyond the month length. It also
            // rejects a cache that was never set.
            return date.isValidDate(cache.year, cache.month, cache.day)
        }
    }

    enum class DateType {
        Digit,
        Week,
        TodayTom,
        MonthNumTh,
        MonthNum123,
        MonthNumWord,
        DayLater,
        MonthNum123Name,
        MonthNumThName
    }
}

package com.ralrazo.aurora.recognition

import android.text.Editable
import android.text.Spanned
import app.calendar.ParseContext
import app.calendar.ParsedInput
import app.calendar.RecognizedField
import app.calendar.RepeatValue
import app.calendar.TextRange
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.recognition.language.RepeatUnit
import com.ralrazo.aurora.recognition.language.SmartInputLanguage
import java.time.LocalDate
import java.time.LocalTime

class Recognition(
    private val spanColor: Int,
    parseFlags: Int,
    private var timeOnlyMode: Boolean,
    private val fullDateMode: Boolean,
    private val listener: SmartRecognitionListener,
    private val appLanguage: SmartInputLanguage,
    private val contextProvider: () -> ParseContext
) {

    enum class DataType {
        DateStart, DateEnd, TimeStart, TimeEnd, Repeat
    }

    private var currentLanguage: SmartInputLanguage = appLanguage

    var language: SmartInputLanguage
        get() = currentLanguage
        set(value) {
            currentLanguage = value
        }

    private val matcher = EventRepository(parseFlags)

    private val dateStartCache = MatchTracker(DataType.DateStart)
    private val dateEndCache = MatchTracker(DataType.DateEnd)
    private val timeStartCache = MatchTracker(DataType.TimeStart)
    private val timeEndCache = MatchTracker(DataType.TimeEnd)
    private val repeatCache = MatchTracker(DataType.Repeat)

    /**
     * Spans are set in this order. On the parser path this also decides which in-range tracker
     * owns the shared span.
     */
    private val caches = arrayListOf(
        dateStartCache,
        dateEndCache,
        timeStartCache,
        timeEndCache,
        repeatCache,
    )

    /**
     * These objects are reused and reset on every run rather than allocated anew.
     */
    private val repeatData = EventRepeat()
    private val startDateCache = DateCache()
    private val endDateCache = DateCache()
    private val startTimeCache = TimeCache()
    private val endTimeCache = TimeCache()

    // 标记本轮识别中开始日期是否已被处理
    private val startDateHandled = arrayOf(false)

    private var matchedText: String? = null
    private var matchRange: TextRange? = null
    private var matchedIndex: Int? = null

    private var pendingResult: (() -> Unit)? = null
    private var isRecognizing = false
    private var rerunRequested = false

    val isTimeOnly: Boolean get() = timeOnlyMode

    /**
     * 识别并同步应用识别span。
     */
    fun recognizeInto(
        editable: Editable,
        applyToTracker: MatchTracker? = null,
        forceUpdate: Boolean = false
    ) {
        // A nested call made while a run is in progress, for example from the listener, only
        // records that another run was requested and returns. The outer call then discards its own
        // result.
        if (isRecognizing) {
            rerunRequested = true
            return
        }
        isRecognizing = true
        rerunRequested = false
        // This is captured before the run so that, on failure, the fields that were showing values
        // can be reported as empty.
        val previousTypes = caches
            .filter { it.isMatched && !it.isUnchanged }
            .map { it.dataType }
            .toSet()
        try {
            // Anything other than true from the guarded block, including null, counts as a failed
            // run.
            val ok = RecognitionSafety.runGuarded(editable) {
                runRecognition(editable, applyToTracker, forceUpdate)
                true
            } == true

            if (ok && !rerunRequested) {
                pendingResult?.invoke()
                // The listener callback asked for another run, so the result just delivered is
                // withdrawn. Spans are cleared, and empty values are reported for the fields that
                // were resolved before and after this run.
                if (rerunRequested) {
                    val nextTypes = caches
                        .filter { it.isMatched && !it.isUnchanged }
                        .map { it.dataType }
                    clearSpans(editable, previousTypes + nextTypes)
                }
            } else {
                clearSpans(editable, previousTypes)
            }
        } finally {
            // The deferred result is always dropped here, so a callback built in one run can never
            // fire in a later call.
            pendingResult = null
            isRecognizing = false
        }
    }

    /**
     * 执行识别，并把识别span显示到文本上
     * @param applyToTracker 手动标记展示的识别span
     * @param [forceUpdate] 强制修改识别结果
     */
    fun runRecognition(
        editable: Editable,
        applyToTracker: MatchTracker? = null,
        forceUpdate: Boolean = false,
    ) {
        // The flag is reset at the start of each run, because buildDateCache only ever sets it.
        startDateHandled[0] = false

        // 清空旧识别结果
        for (span in editable.getSpans(0, editable.length, RecognitionSpan::class.java)) {
            editable.removeSpan(span)
        }

        // When the language has a parser, it replaces DateTimeParser entirely. matchedText is kept
        // across runs on this path to detect text changes.
        val languageParser = currentLanguage.parser
        if (languageParser != null) {
            val context = contextProvider()
            val parsed = languageParser.recognize(editable.toString(), context)
            applyParseResult(parsed, editable, applyToTracker, forceUpdate)
            return
        }

        // The fallback path clears these values, so a later parser run treats its text as changed.
        matchedText = null
        matchRange = null
        matchedIndex = null

        val parsedRepeat = matcher.recognizeRepeat(editable)
        // A clicked repeat span is re-reported even if its match did not change.
        val updatedRepeat = applyToTracker == repeatCache || repeatCache.updateWithModel(parsedRepeat, editable)
        val parsedRepeatData = if (updatedRepeat) {
            repeatData.clearData()
            // A dismissed repeat is reported as a cleared EventRepeat.
            if (!repeatCache.isUnchanged) {
                parsedRepeat?.applyRepeat(repeatData)
            }
            repeatData
        } else {
            null
        }
        matcher.recognizeDateTime(editable, concurrentMatchCheck@{ model ->
            val start = model.resultValue
            val end = model.matchEnd

            // 时间和重复序号重叠
            if (start != null && end != null) {
                // A date or time match that falls within the repeat match's text is rejected, so
                // the same characters are never read as both a repeat and a date or time.
                if (start in repeatCache.start until repeatCache.end || end in repeatCache.start + 1..repeatCache.end) {
                    return@concurrentMatchCheck false
                }
            }
            return@concurrentMatchCheck true
        }, sameField@{ startDateModel, startTimeModel, endDateModel, endTimeModel ->
            // 尝试更新开始日期，并记录开始日期是否已处理
            var parsedStartDateData: DateCache? = null
            if (fullDateMode) {
                parsedStartDateData = buildDateCache(
                    dateStartCache,
                    startDateCache,
                    startDateModel,
                    editable,
                    applyToTracker == dateStartCache,
                    null,
                    startDateHandled
                )
            } else {
                dateStartCache.updateWithModel(null, editable)
                startDateCache.reset()
            }

            // 尝试更新开始时间
            val parsedStartTimeData = buildTimeCache(
                timeStartCache,
                startTimeCache,
                startTimeModel,
                editable,
                applyToTracker,
                forceUpdate
            )

            // 尝试更新结束日期
            var parsedEndDateData: DateCache? = null
            if (fullDateMode) {
                // The end date is rebuilt whenever the start date was handled in this run, because
                // it is applied relative to the start date. The start date is passed only when it
                // was not dismissed.
                val startDateChange = applyToTracker == dateEndCache
                        || startDateHandled[0]
                val startDateCache = if (!dateStartCache.isUnchanged) this@Recognition.startDateCache else null
                parsedEndDateData = buildDateCache(
                    dateEndCache,
                    endDateCache,
                    endDateModel,
                    editable,
                    startDateChange,
                    startDateCache,
                    null
                )
            } else {
                dateEndCache.updateWithModel(null, editable)
                endDateCache.reset()
            }

            // 尝试更新结束时间
            val parsedEndTimeData = buildTimeCache(
                timeEndCache,
                endTimeCache,
                endTimeModel,
                editable,
                applyToTracker,
                forceUpdate
            )

            for (cache in caches) {
                // In time-only mode time spans are hidden, and date spans are hidden when
                // fullDateMode is off. The trackers are still updated.
                val hideTimeSpan = (cache.dataType == DataType.TimeEnd || cache.dataType == DataType.TimeStart) && timeOnlyMode
                val hideDateSpan = !fullDateMode && (cache.dataType == DataType.DateStart || cache.dataType == DataType.DateEnd)
                if (hideTimeSpan || hideDateSpan) {
                    continue
                }
                if (cache.isMatched) {
                    editable.setSpan(
                        RecognitionSpan(cache, spanColor),
                        cache.start,
                        cache.end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // The result is deferred. recognizeInto invokes it only after a successful run with no
            // nested request.
            pendingResult = {
                // 通知
                listener.onResult(
                    parsedStartDateData,
                    parsedStartTimeData,
                    parsedEndDateData,
                    parsedEndTimeData,
                    parsedRepeatData,
                )
            }
        })
    }

    fun buildTimeCache(
        recognitionCache: MatchTracker,
        timeCache: TimeCache,
        time: MatchModelCombTime?,
        editable: Editable,
        applyToTracker: MatchTracker?,
        forceUpdate: Boolean
    ): TimeCache? {
        // Null means the field is left untouched. This covers an unchanged match that was neither
        // clicked nor forced, and also time-only mode.
        if (!forceUpdate && applyToTracker != recognitionCache && !recognitionCache.updateWithModel(time, editable)) {
            return null
        }
        if (timeOnlyMode) {
            return null
        }
        // The same TimeCache instance is returned on every run, reset here first. A dismissed or
        // empty match yields an empty cache, which clears the field.
        timeCache.reset()
        if (!recognitionCache.isUnchanged && time != null) {
            time.applyTime(timeCache)
        }
        return timeCache
    }

    fun buildDateCache(
        recognitionCache: MatchTracker,
        dateCache: DateCache,
        date: MatchModelCombDate?,
        editable: Editable,
        forceUpdate: Boolean,
        startDate: DateCache?,
        handledFlag: Array<Boolean>?
    ): DateCache? {
        // updateWithModel runs before forceUpdate is checked, so the tracker is updated even when
        // the update is forced.
        if (!recognitionCache.updateWithModel(date, editable) && !forceUpdate) {
            return null
        }
        // A one-element array lets the caller see that the start date was handled in this run.
        if (handledFlag != null && handledFlag.isNotEmpty()) {
            handledFlag[0] = true
        }
        dateCache.reset()
        if (!recognitionCache.isUnchanged && date != null) {
            date.resolve(dateCache, startDate)
        }
        return dateCache
    }

    fun applyParseResult(
        parsed: ParsedInput,
        editable: Editable,
        applyToTracker: MatchTracker?,
        forceUpdate: Boolean
    ) {
        val normalized = parsed.withoutRedundantEnd(fullDateMode)
        val range = normalized.range
        val matchedText = range?.let { editable.subSequence(it.start, it.end).toString() }
        // The matched substring is compared with the previous run's substring. It is null when
        // there is no range.
        val textChanged = matchedText != this.matchedText
        this.matchedText = matchedText
        this.matchRange = normalized.range

        var parsedStartDateData: DateCache? = null
        var parsedEndDateData: DateCache? = null
        var startDateModel: RecognizedField? = null
        var endDateModel: RecognizedField? = null
        if (fullDateMode) {
            startDateModel = normalized.startDate
            endDateModel = normalized.endDate
        }

        val updates = mapOf(
            dateStartCache to dateStartCache.updateWithResult(startDateModel, editable),
            dateEndCache to dateEndCache.updateWithResult(endDateModel, editable),
            timeStartCache to timeStartCache.updateWithResult(normalized.startTime, editable),
            timeEndCache to timeEndCache.updateWithResult(normalized.endTime, editable),
            repeatCache to repeatCache.updateWithResult(normalized.repeat, editable)
        )

        // A change in the matched text undoes any dismissal of the trackers inside the range.
        if (textChanged) {
            for (cache in caches) {
                if (isInRange(cache)) {
                    cache.isUnchanged = false
                }
            }
        }
        val anyUpdatedInRange = caches.any { isInRange(it) && updates[it] == true }
        // && binds tighter than ||. A tracker is reported if its own match changed, or it was the
        // clicked one, or it lies inside the combined range and that range's text changed, another
        // in-range tracker changed, or the clicked tracker is also in range. End time is also
        // reported when the start date changed and an end time exists.
        fun shouldUpdate(cache: MatchTracker) =
            updates[cache] == true
                    || applyToTracker == cache
                    || isInRange(cache)
                    && (textChanged || anyUpdatedInRange || applyToTracker != null && isInRange(applyToTracker))
                    || cache == timeEndCache && normalized.endTime != null && updates[dateStartCache] == true

        val parsedStartTimeModel = normalized.startTime
        val parsedEndTimeModel = normalized.endTime

        fun buildDateData(cache: MatchTracker, model: RecognizedField?): DateCache? {
            if (!shouldUpdate(cache)) {
                return null
            }
            if (!cache.isUnchanged && model != null) {
                val date = model.value as LocalDate
                // DateCache takes a zero-based month, so monthValue 3 becomes 2.
                return DateCache(date.year, date.monthValue - 1, date.dayOfMonth)
            }
            return DateCache()
        }

        fun buildTimeData(cache: MatchTracker, model: RecognizedField?): TimeCache? {
            val endDateIndex = normalized.computeEndDayOffset(fullDateMode)
            // The end time is also reported when the end-day offset differs from the previous run,
            // even if the time text itself is unchanged.
            val endTimeChange = cache == timeEndCache && this.matchedIndex != endDateIndex
            if (!shouldUpdate(cache) && !forceUpdate && !endTimeChange) {
                return null
            }
            if (timeOnlyMode) {
                return null
            }
            if (!cache.isUnchanged && model != null) {
                val time = model.value as LocalTime
                val endDate = if (cache == timeEndCache) {
                    endDateIndex
                } else {
                    null
                }
                return TimeCache(time.hour, time.minute, endDate)
            }
            return TimeCache()
        }

        val parsedStartTimeData = buildTimeData(timeStartCache, parsedStartTimeModel)
        val parsedEndTimeData = buildTimeData(timeEndCache, parsedEndTimeModel)
        // This is stored only after both buildTimeData calls, so the comparison there sees the
        // previous run's offset.
        matchedIndex = normalized.computeEndDayOffset(fullDateMode)

        var parsedRepeatData: EventRepeat? = null
        if (shouldUpdate(repeatCache)) {
            parsedRepeatData = EventRepeat()
            if (!repeatCache.isUnchanged) {
                val repeatRule = normalized.repeat?.value as RepeatValue?
                if (repeatRule != null) {
                    // Repeat units map to type codes 1 to 4 in this order.
                    val repeatType = when (repeatRule.unit) {
                        RepeatUnit.DAY -> 1
                        RepeatUnit.WEEK -> 2
                        RepeatUnit.MONTH -> 3
                        RepeatUnit.YEAR -> 4
                    }
                    parsedRepeatData.repeatType = repeatType
                    parsedRepeatData.intervalCount = repeatRule.interval
                    parsedRepeatData.repeatWeeklyString = repeatRule.weekdays.toList().joinToString(",")
                }
            }
        }

        val visibleCaches = caches.filter {
            it.isMatched && !(timeOnlyMode && (it.dataType == DataType.TimeStart || it.dataType == DataType.TimeEnd))
        }
        val matchRange = normalized.range
        // If the combined range covers a field that is hidden in the current mode, no shared span
        // is used and each tracker gets a span over its own text.
        val hiddenSuggestion = if (matchRange != null &&
            ((!fullDateMode && listOfNotNull(normalized.startDate, normalized.endDate).any { matchRange.overlaps(it.range) }) ||
                    (timeOnlyMode && listOfNotNull(normalized.startTime, normalized.endTime).any { matchRange.overlaps(it.range) }))
        ) {
            null
        } else {
            matchRange
        }
        val spannedRanges = mutableSetOf<TextRange>()
        for (cache in visibleCaches) {
            // Trackers inside the combined range share one span covering that whole range.
            // spannedRanges keeps it to a single span, owned by the first in-range tracker in the
            // order of caches.
            val spanRange = if (hiddenSuggestion != null && isInRange(cache)) {
                hiddenSuggestion
            } else {
                TextRange(cache.start, cache.end)
            }
            if (spannedRanges.add(spanRange)) {
                editable.setSpan(
                    RecognitionSpan(cache, spanColor, spanRange),
                    spanRange.start,
                    spanRange.end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        parsedStartDateData = buildDateData(dateStartCache, startDateModel)
        parsedEndDateData = buildDateData(dateEndCache, endDateModel)
        pendingResult = {
            listener.onResult(
                parsedStartDateData,
                parsedStartTimeData,
                parsedEndDateData,
                parsedEndTimeData,
                parsedRepeatData
            )
        }
    }

    /**
     * Returns true only for edit sources that map to a date or time field. Editing a field inside
     * the combined range marks every in-range tracker unchanged together. Otherwise only that
     * tracker's span is selected.
     */
    fun onUserInput(editSource: EventEditHelper.EditFrom, editableText: Editable): Boolean {
        val cache = when (editSource) {
            EventEditHelper.EditFrom.UserInputTimeStart -> timeStartCache
            EventEditHelper.EditFrom.UserInputTimeEnd -> timeEndCache
            EventEditHelper.EditFrom.UserInputDateStart -> dateStartCache
            EventEditHelper.EditFrom.UserInputDateEnd -> dateEndCache
            else -> null
        }
        if (cache != null) {
            if (isInRange(cache)) {
                for (cache in caches) {
                    if (isInRange(cache)) {
                        cache.isUnchanged = true
                    }
                }
            } else {
                removeSpanFor(editableText, cache)
            }
            return true
        }
        return false
    }

    /**
     * 清空所有扫描结果
     */
    fun clearSpans(
        editable: Editable,
        applyToTracker: Set<DataType>
    ) {
        for (span in editable.getSpans(
            0,
            editable.length,
            RecognitionSpan::class.java
        )) {
            editable.removeSpan(span)
        }
        
        // Passing null clears each tracker's match.
        caches.forEach {
            it.updateWithResult(null, editable)
        }
        startDateCache.reset()
        endDateCache.reset()
        startTimeCache.reset()
        endTimeCache.reset()
        repeatData.clearData()
        matchRange = null
        matchedText = null
        matchedIndex = null
        pendingResult = null

        // Empty values are reported only for the given types. An empty set sends no callback.
        if (applyToTracker.isNotEmpty()) {
            listener.onResult(
                if (DataType.DateStart in applyToTracker) DateCache() else null,
                if (DataType.TimeStart in applyToTracker) TimeCache() else null,
                if (DataType.DateEnd in applyToTracker) DateCache() else null,
                if (DataType.TimeEnd in applyToTracker) TimeCache() else null,
                if (DataType.Repeat in applyToTracker) EventRepeat() else null
            )
        }
    }

    fun removeSpanFor(editable: Editable, cache: MatchTracker) {
        val spans = editable.getSpans(0, editable.length, RecognitionSpan::class.java)
        // Only the first span whose tracker matches is selected.
        for (span in spans) {
            if (span.recognitionCache == cache) {
                span.select()
                break
            }
        }
    }

    fun removeRepeatSpan(editableText: Editable) {
        removeSpanFor(editableText, repeatCache)
    }

    fun onSpanClicked(recognitionSpan: RecognitionSpan, editableText: Editable) {
        recognitionSpan.toggleSelected()
        // A clicked span inside the combined range passes its new state to every in-range tracker.
        // The run that follows treats it as the clicked tracker, so it is reported even if its
        // match is unchanged.
        if (isInRange(recognitionSpan.recognitionCache)) {
            for (cache in caches) {
                if (isInRange(cache)) {
                    cache.isUnchanged = recognitionSpan.recognitionCache.isUnchanged
                }
            }
        }
        recognizeInto(editableText, recognitionSpan.recognitionCache)
    }

    fun getCache(dataType: DataType): MatchTracker {
        return when (dataType) {
            DataType.DateStart -> dateStartCache
            DataType.DateEnd -> dateEndCache
            DataType.TimeStart -> timeStartCache
            DataType.TimeEnd -> timeEndCache
            DataType.Repeat -> repeatCache
        }
    }

    /**
     * This returns false when there is no combined range or the tracker is unmatched. Containment
     * includes both ends.
     */
    fun isInRange(recognitionCache: MatchTracker): Boolean {
        val range = matchRange ?: return false
        return recognitionCache.isMatched
                && recognitionCache.start >= range.start
                && recognitionCache.end <= range.end
    }

    fun isTypeInRange(dataType: DataType): Boolean {
        return isInRange(getCache(dataType))
    }

    fun isTypeResolved(dataType: DataType): Boolean {
        val cache = getCache(dataType)
        return cache.isMatched && !cache.isUnchanged
    }

    fun resetLanguage() {
        currentLanguage = appLanguage
    }

    fun hasUnresolved(): Boolean {
        return caches.any { it.isMatched && !it.isUnchanged }
    }

    /**
     * forceUpdate makes the time fields report even when their match is unchanged, so the new mode
     * takes effect at once.
     */
    fun reparse(editableText: Editable, timeOnlyMode: Boolean) {
        this.timeOnlyMode = timeOnlyMode
        recognizeInto(editableText, forceUpdate = true)
    }
}

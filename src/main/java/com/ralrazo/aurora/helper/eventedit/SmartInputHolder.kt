package com.ralrazo.aurora.helper.eventedit

import android.content.Intent
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.recognition.language.SmartInputLanguage
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.recognition.DateCache
import com.ralrazo.aurora.recognition.removeRanges
import com.ralrazo.aurora.recognition.Recognition
import com.ralrazo.aurora.recognition.RecognitionSpan
import com.ralrazo.aurora.recognition.TimeCache
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.AppCompatEditTextDisallowScroll
import app.calendar.date.CalendarDates
import app.bullet.InputLengthFilter
import java.time.LocalDate
import java.util.Locale
import app.calendar.TextRange

/**
 * Keeps the date and time values the event had before smart input, so a rejected recognition can
 * put back what the user last set by hand.
 */
class SmartInputHolder(
    helper: EventEditHelper,
) : BaseEventHolder(helper) {

    /**
     * Repeat rule as the user last set it by hand; copied in onRepeatEditFrom and restored when a
     * recognised repeat is no longer valid.
     */
    val repeatSnapshot = EventRepeat()
    var startDateValue = DateCache()
    var startTimeValue = TimeCache()
    var endDateValue = DateCache()
    var endTimeValue = TimeCache()
    /**
     * True while a selected end time carries a day offset, meaning the end date was moved by smart
     * input and must be restored if that end time is dropped.
     */
    var timeEndPending = false
    /**
     * Makes the show event below get reported at most once per holder.
     */
    var firstShow = true

    val normalTextColor = SkinHelper.getTextColorShade(activity(), 86)
    val highlightTextColor = SkinHelper.getTextColorShade(activity(), 87)
    var titleInput: EditText? = null

    /**
     * Seeds the cached values from the event being edited, so a rejected result has something to
     * fall back to even before any manual edit.
     */
    init {
        helper.editEvent().start.calendarValues.also { values ->
            startDateValue.setFromValues(values)
            startTimeValue.setFromValues(values)
        }
        helper.editEvent().end.calendarValues.also { values ->
            endDateValue.setFromValues(values)
            endTimeValue.setFromValues(values)
        }
    }

    override fun initView() {
        val helper = activity().viewHolder ?: return
        titleInput = helper.findView(R.id.event_edit_input) as? EditText
        titleInput?.let { initVoiceInput(it) }
        titleInput?.also { titleInput ->
            if (editHelper().isSmartInputEnabled()) {
                // Set up span touch handling on input text; touches outside of spans are not consumed
                titleInput.setOnTouchListener { v, event ->
                    if ((event.action == MotionEvent.ACTION_UP
                                || event.action == MotionEvent.ACTION_DOWN)
                    ) {
                        val x = event.x
                        val y = event.y

                        // Check if touch is within any RecognitionSpan
                        val spans = titleInput.editableText.getSpans(
                            0,
                            titleInput.editableText.length,
                            RecognitionSpan::class.java
                        )
                        // Text lines are vertically centered inside the view
                        val offsetY =
                            y - (titleInput.height - titleInput.lineCount * titleInput.lineHeight) / 2
                        // Only the first span that claims the touch is used; later spans are not
                        // tried.
                        var handled = false
                        for (span in spans) {
                            if (span.handleTouch(
                                    event,
                                    x - v.paddingStart,
                                    offsetY
                                )
                            ) {
                                handled = true
                                onSmartSpanTapped(span, titleInput.editableText)
                                break
                            }
                        }
                        // Only consume the event if we touched a span
                        handled
                    } else {
                        false
                    }
                }
            }
        }
    }

    /**
     * Called when a smart input span is tapped. Lets the recognition handle the span and
     * notifies the activity when the span has just become accepted.
     */
    fun onSmartSpanTapped(
        span: RecognitionSpan,
        editable: Editable,
    ) {
        // Read before accepting, so the activity is told only on the change from not accepted to
        // accepted, not on every tap.
        val wasAccepted = span.recognitionCache.isUnchanged
        val smartInputUtil = editHelper().recognition()
        smartInputUtil?.onSpanClicked(span, editable)

        if (!wasAccepted && span.recognitionCache.isUnchanged) {
            val editActivity = activity() as? EventEditActivity ?: return
            editActivity.onSmartSpanAccepted()
        }
    }

    override fun refreshSmartInput(resetStartTime: Boolean) {
        val helper = editHelper()

        helper.recognition()?.let { smart ->
            val language = smart.language
            // Adjust only when a parser is active and its all-day state differs from the event's.
            if(language.parser != null && smart.isTimeOnly != eventBean().allDay) {
                // Shift the end date by one day when the all-day state differs
                val parsedLocalDate = LocalDate.of(endDateValue.year, endDateValue.month + 1, endDateValue.day)
                    .plusDays(if(eventBean().allDay) 1L else -1L)
                endDateValue.set(parsedLocalDate.year, parsedLocalDate.monthValue - 1, parsedLocalDate.dayOfMonth)
            }
        }

        titleInput?.also { titleInput ->
            helper.recognition()?.also {
                it.reparse(
                    titleInput.getEditableText(),
                    eventBean().allDay
                )
            }
        }
    }

    override fun syncTitleFromInput() {
        val holder = activity().viewHolder ?: return
        var text = holder.getTextAt(R.id.event_edit_input)
        // An empty input with a title source takes that source's title, and recognised text is not
        // stripped.
        if (text.isBlank() && (activity() as EventEditActivity).titleSource() != null) {
            eventBean().title = (activity() as EventEditActivity).titleSource()!!.title()
        } else {
            val inputView = holder.findView(R.id.event_edit_input) as AppCompatEditTextDisallowScroll
            // Get smart input spans from the input view
            val smartSpans = inputView.text?.getSpans(
                0, inputView.getText()?.length ?: 0, RecognitionSpan::class.java
            )

            // Stripping applies only to new events, with recognition available, at least one span
            // present and the preference turned on.
            val isNeedRemoveSmartText =
                editHelper().sourceEvent() == null && editHelper().recognition() != null &&
                        !smartSpans.isNullOrEmpty() && SharedPrefUtils.isSmartRemoveTitle()
            if (isNeedRemoveSmartText) {
                try {
                    // Remove the text of spans that are not accepted from the title
                    val spansToRemove = ArrayList<RecognitionSpan>()
                    // Only spans that are not accepted have their text cut from the title;
                    // accepted ones stay.
                    for (span in smartSpans!!) {
                        val recognitionCache = span.recognitionCache
                        if (!recognitionCache.isUnchanged) {
                            spansToRemove.add(span)
                        }
                    }
                    val ranges = ArrayList<TextRange>(spansToRemove.size)
                    for (span in spansToRemove) {
                        val recognitionCache = span.recognitionCache
                        val range = span.range
                        // The span's own range is preferred; otherwise the range comes from its
                        // cache, using the adjusted start when there is one.
                        ranges.add(
                            range ?: TextRange(
                                recognitionCache.lastNumber ?: recognitionCache.start,
                                recognitionCache.end
                            )
                        )
                    }
                    val cleaned = removeRanges(text, ranges)
                    eventBean().title =
                        cleaned.ifBlank { holder.getString2(R.string.event_no_title) }.trim()
                } catch (e: Exception) {
                    DataReportUtils.reportError(e)
                    // On any failure the raw input becomes the title, so saving still goes ahead.
                    eventBean().title = text.trim()
                }
            } else {
                eventBean().title = text.trim()
            }
        }
    }

    override fun onRepeatEditFrom(from: EventEditHelper.EditFrom) {
        if (from == EventEditHelper.EditFrom.UserInputRepeat) {
            repeatSnapshot.clearData()
            eventBean().repeat?.let { repeatSnapshot.copyData(it) }
            titleInput?.also {
                val smart = editHelper().recognition() ?: return@also
                it.getEditableText().also { editable -> smart.removeRepeatSpan(editable) }
            }
        }
    }

    override fun updateSmartColors(from: EventEditHelper.EditFrom, resetTimeZone: Boolean) {
        val typeForSmart = when (from) {
            EventEditHelper.EditFrom.UserInputDateStart -> Recognition.DataType.DateStart
            EventEditHelper.EditFrom.UserInputDateEnd -> Recognition.DataType.DateEnd
            EventEditHelper.EditFrom.UserInputTimeStart -> Recognition.DataType.TimeStart
            EventEditHelper.EditFrom.UserInputTimeEnd -> Recognition.DataType.TimeEnd
            else -> null
        }
        // When recognition drops a result because the user edited that field, all caches are
        // re-read from the event, so that later rejections restore this state.
        if (typeForSmart != null && editHelper().recognition()?.isTypeResolved(
                typeForSmart
            ) == true
        ) {
            startDateValue.setFromValues(eventBean().start.calendarValues)
            startTimeValue.setFromValues(eventBean().start.calendarValues)
            endDateValue.setFromValues(eventBean().end.calendarValues)
            endTimeValue.setFromValues(eventBean().end.calendarValues)
            timeEndPending = false
        }

        when (from) {
            EventEditHelper.EditFrom.UserInputDateStart ->
                startDateValue.setFromValues(editHelper().editEvent().start.calendarValues)
            EventEditHelper.EditFrom.UserInputDateEnd -> {
                endDateValue.setFromValues(editHelper().editEvent().end.calendarValues)
                timeEndPending = false
            }
            EventEditHelper.EditFrom.UserInputTimeStart ->
                startTimeValue.setFromValues(editHelper().editEvent().start.calendarValues)
            // An end time edit can also change the end date, so both caches are refreshed.
            EventEditHelper.EditFrom.UserInputTimeEnd -> {
                endTimeValue.setFromValues(editHelper().editEvent().end.calendarValues)
                endDateValue.setFromValues(editHelper().editEvent().end.calendarValues)
                timeEndPending = false
            }
            else -> Unit
        }

        titleInput?.also { input ->
            editHelper().recognition()?.also { smart ->
                if (smart.onUserInput(from, input.editableText)) {
                    try {
                        // Toggles between the two shades; this change of color is taken as the
                        // sign to redraw the spans.
                        input.setTextColor(
                            if (input.currentTextColor == normalTextColor) highlightTextColor
                            else normalTextColor
                        )
                    } catch (_: Exception) { }
                }
            }
        }
    }

    /** Once, at the editor's start: later refreshes must keep what the user typed. */
    override fun bindViews() {
        val holder = activity().viewHolder ?: return
        holder.setTextKeepVisibleAt(R.id.event_edit_input, eventBean().title)
        val inputView = holder.findView(R.id.event_edit_input) as EditText
        if (eventBean().title.isNotEmpty()) {
            inputView.setSelection(inputView.length())
        }
        // The text is set above before the listener is added, so that initial text is not run
        // through recognition; text set while isSettingText is true is skipped as well.
        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (!editHelper().isSettingText()) {
                    val smart = editHelper().recognition()
                    smart?.recognizeInto(s)

                    // Clearing the input resets recognition, so stale results do not remain.
                    if (s.isEmpty()) {
                        val smart = editHelper().recognition()
                        smart?.clearSpans(s, emptySet())
                    }
                }
            }
        })
        // Limit title length
        val maxLength = 1000
        val filter = InputLengthFilter(activity(), maxLength, 0)

        inputView.setFilters(arrayOf<InputFilter>(filter))
    }

    /**
     * Apply the smart-input results. Selected results are written to the event,
     * unselected ones restore the cached values of the corresponding fields.
     */
    fun applySmartResults(
        smartStartDate: DateCache?,
        smartStartTime: TimeCache?,
        smartEndDate: DateCache?,
        smartEndTime: TimeCache?,
        repeat: EventRepeat?,
    ) {
        var smartResultShown = false
        val isStartEndLock = editHelper().isDateLocked()

        // Undoes the day shift from an end time that has since been deselected. If recognition
        // still has a start time that was not passed in this call, the end is set to start plus
        // the default duration.
        if (timeEndPending && smartEndTime != null && !smartEndTime.isValid()) {
            restoreEndDate()
            timeEndPending = false
            if (smartStartTime == null && editHelper().recognition()?.isTypeResolved(
                    Recognition.DataType.TimeStart
                ) == true
            ) {
                val startValues = eventBean().start.calendarValues
                val hour: Int = startValues.hour
                // Minutes can pass 59 here, for example 50 + 30 = 80; TimeCache gets the raw sum.
                val min = startValues.minute + SharedPrefUtils.defaultDurationMinutes()
                eventBean().enhance.setEndTimeFromCache(TimeCache(hour, min))
            }
        }

        if (firstShow) {
            firstShow = false
            activity().reportEvent("fo_event_create_smart_show")
        }

        // Dates are left alone while start and end are locked; times and repeat are still applied.
        if (smartStartDate != null && !isStartEndLock) {
            if (smartStartDate.isValid()) {
                eventBean().enhance.setStartDateFromCache(smartStartDate)
                // With no end date recognised, the end date follows the start date so the event
                // does not span extra days.
                if (editHelper().recognition()?.isTypeResolved(
                        Recognition.DataType.DateEnd
                    ) != true
                ) {
                    eventBean().enhance.setEndDateFromCache(smartStartDate)
                }
                editHelper().applyEditFrom(
                    EventEditHelper.EditFrom.SmartInputDateStart,
                    true
                )
                smartResultShown = true
                DataReportUtils.logEvent("event_qcreate_smart_show_date")
            } else {
                DataReportUtils.logEvent("event_qcreate_smart_cancel_click")
                eventBean().enhance
                    .setStartDateFromCache(startDateValue)
                // Restore the end date only when no separate end date result will handle it.
                if (editHelper().recognition()?.isTypeResolved(
                        Recognition.DataType.DateEnd
                    ) != true
                ) {
                    restoreEndDate()
                }
                editHelper().applyEditFrom(
                    EventEditHelper.EditFrom.SmartInputDateStart,
                    false
                )
            }
        }

        if (smartEndDate != null && !isStartEndLock) {
            if (smartEndDate.isValid()) {
                eventBean().enhance.setEndDateFromCache(smartEndDate)
                editHelper().applyEditFrom(
                    EventEditHelper.EditFrom.SmartInputDateEnd,
                    true
                )
                smartResultShown = true
                DataReportUtils.logEvent("event_qcreate_smart_show_date")
            } else {
                DataReportUtils.logEvent("event_qcreate_smart_cancel_click")
                // A start date result that is still present keeps its own end date, so the end is
                // restored only when there is none.
                if (editHelper().recognition()?.isTypeResolved(
                        Recognition.DataType.DateStart
                    ) != true
                ) {
                    restoreEndDate()
                }
                editHelper().applyEditFrom(
                    EventEditHelper.EditFrom.SmartInputDateEnd,
                    false
                )
            }
        }

        if (smartStartTime != null) {
            if (smartStartTime.isValid()) {
                eventBean().enhance.setStartTimeFromCache(smartStartTime)
                if (editHelper().recognition()?.isTypeResolved(
                        Recognition.DataType.TimeEnd
                    ) != true
                ) {
                    // Without a recognised end time, the end is the start plus the default
                    // duration.
                    val endHour: Int = smartStartTime.hour
                    val endMin = smartStartTime.minute + SharedPrefUtils.defaultDurationMinutes()
                    val endTime = TimeCache(endHour, endMin)
                    eventBean().enhance.setEndTimeFromCache(endTime)
                }
                editHelper().applyEditFrom(
                    EventEditHelper.EditFrom.SmartInputTimeStart,
                    true
                )
                smartResultShown = true
                DataReportUtils.logEvent("event_qcreate_smart_show_time")
            } else {
                DataReportUtils.logEvent("event_qcreate_smart_cancel_click")
                eventBean().enhance.setStartTimeFromCache(startTimeValue)
                if (editHelper().recognition()?.isTypeResolved(
                        Recognition.DataType.TimeEnd
                    ) != true
                ) {
                    eventBean().enhance.setEndTimeFromCache(endTimeValue)
                }
                editHelper().applyEditFrom(
                    EventEditHelper.EditFrom.SmartInputTimeStart,
                    false
                )
            }
        }

        if (smartEndTime != null) {
            if (smartEndTime.isValid()) {
                eventBean().enhance.setEndTimeFromCache(smartEndTime)
                // A day offset means the end time rolled into a later date; remember this so it
                // can be undone.
                timeEndPending = smartEndTime.extra != null
                editHelper().applyEditFrom(
                    EventEditHelper.EditFrom.SmartInputTimeEnd,
                    true
                )
                smartResultShown = true
                DataReportUtils.logEvent("event_qcreate_smart_show_time")
            } else {
                DataReportUtils.logEvent("event_qcreate_smart_cancel_click")
                if (editHelper().recognition()?.isTypeResolved(
                        Recognition.DataType.TimeStart
                    ) != true
                ) {
                    // Leave the end alone if a start time result still sets it.
                    if (timeEndPending) {
                        restoreEndDate()
                        timeEndPending = false
                    }
                    eventBean().enhance.setEndTimeFromCache(endTimeValue)
                }
                editHelper().applyEditFrom(
                    EventEditHelper.EditFrom.SmartInputTimeEnd,
                    false
                )
            }
        }

        // Repeat
        if (repeat != null) {
            if (repeat.isValid) {
                eventBean().enhance.copyRepeat(repeat)
                editHelper().refreshEditFrom(EventEditHelper.EditFrom.SmartInputRepeat)
                smartResultShown = true
                DataReportUtils.logEvent("event_qcreate_smart_show_repeat")
            } else {
                DataReportUtils.logEvent("event_qcreate_smart_cancel_click")
                eventBean().enhance.copyRepeat(repeatSnapshot)
                editHelper().refreshEditFrom(EventEditHelper.EditFrom.SmartInputRepeat)
            }
        }

        val activity = activity() as? EventEditActivity

        if (smartResultShown && activity != null) {
            // These flags come from the recognizer's current results, not from this call's
            // arguments, so results applied earlier are counted too.
            val dateResult: Boolean = (!isStartEndLock
                    && (editHelper().recognition()?.isTypeResolved(Recognition.DataType.DateStart) == true
                    || editHelper().recognition()?.isTypeResolved(Recognition.DataType.DateEnd) == true))
            val timeResult: Boolean = (editHelper().recognition()?.isTypeResolved(Recognition.DataType.TimeStart) == true
                    || editHelper().recognition()?.isTypeResolved(Recognition.DataType.TimeEnd) == true)
            val repeatResult: Boolean = editHelper().recognition()?.isTypeResolved(Recognition.DataType.Repeat) == true
            activity.showSmartResult(timeResult, dateResult, repeatResult)
            if (editHelper().isSmartReportEnabled()) {
                // Builds a detail such as "date&time&repeat" from the kinds of result present.
                val builder = StringBuilder()
                if (dateResult) {
                    builder.append("date")
                }
                if (timeResult) {
                    if (builder.length > 0) {
                        builder.append("&time")
                    } else {
                        builder.append("time")
                    }
                }
                if (repeatResult) {
                    if (builder.length > 0) {
                        builder.append("&repeat")
                    } else {
                        builder.append("repeat")
                    }
                }
                DataReportUtils.logEventDetail(
                    "event_qcreate_smart_show",
                    "detail",
                    builder.toString()
                )
            }

            activity.onSmartResultShown()
        }
    }


    private val voiceTracker = VoiceSmartInputTracker()

    /**
     * The microphone beside the title of a new event: the system's speech recognizer writes what
     * was said into the title, where smart input reads it. It is a pro feature: an unpaid user is
     * sent to the pro page.
     */
    private fun initVoiceInput(input: EditText) {
        val recognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        val state = VoiceSmartInputEligibility(
            editHelper().originalEvent() == null,
            activity().intent.getBooleanExtra("event_type_copy", false),
            SmartInputLanguage.findByTag(Locale.getDefault().language) != null,
            editHelper().isSmartInputEnabled(),
            activity().packageManager.queryIntentActivities(recognizer, 0).isNotEmpty()
        )
        if (!VoiceSmartInputUtils.isSmartInputReady(state)) return
        val quick = editHelper().isQuickCreate()
        activity().viewHolder?.setVisibleAt(R.id.voice_smart_input_title, true)
        activity().viewHolder?.setClickListenerAt(R.id.voice_smart_input_title) { _ ->
            val action = VoiceSmartInputUtils.resolveSmartInputAction(BillingManager.isProUser, state.isSystemLanguageSupported)
            if (action == VoiceSmartInputAction.OPEN_PURCHASE) {
                BaseActivity.openProPage(activity(), "voice_smart_input")
                return@setClickListenerAt
            }
            DataReportUtils.reportEvent(VoiceSmartInputAnalyticsEvent.STT_SHOW.eventName(quick))
            activity().launchForResult(recognizer) { result ->
                val text = VoiceSmartInputUtils.firstNonBlankText(
                    result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                ) ?: return@launchForResult
                DataReportUtils.reportEvent(VoiceSmartInputAnalyticsEvent.STT_RETURN.eventName(quick))
                voiceTracker.reset()
                input.setText(text)
                input.setSelection(input.length())
                val smart = editHelper().recognition()
                voiceTracker.collectSmartEvents(
                    smart?.isTypeResolved(Recognition.DataType.TimeStart) == true,
                    smart?.isTypeResolved(Recognition.DataType.DateStart) == true,
                    smart?.isTypeResolved(Recognition.DataType.Repeat) == true
                ).forEach { DataReportUtils.reportEvent(it.eventName(quick)) }
            }
        }
    }

    /**
     * With a parser, only the date part of the current end is replaced, so its time of day stays;
     * otherwise the whole cached end date is applied.
     */
    fun restoreEndDate() {
        val result = editHelper().recognition()
        val language = result?.language
        val parser = language?.parser
        if (parser != null) {
            eventBean().enhance.setEndTime(
                CalendarDates.withDate(
                    eventBean().end.time, endDateValue.year, endDateValue.month, endDateValue.day
                )
            )
        } else {
            eventBean().enhance.setEndDateFromCache(endDateValue)
        }
    }
}

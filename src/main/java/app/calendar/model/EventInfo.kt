package app.calendar.model

import app.calendar.date.CalendarDates
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.view.adjustColorBrightness
import java.util.Locale

class EventInfo @JvmOverloads constructor(
    val eventData: EventData,
    var color: Int,
    val days: Int,
    val dayIndex: Int,
    val span: Int = 0,
) {

    var firstInWeek = false
    var lastInWeek = false

    var sortTime: Long? = null

    private var formattedText: String? = null
    private var formattedLanguage: String? = null

    var rowIndex: Int = 0

    var startLabel: String? = null
    var endLabel: String? = null

    var slot: Int = -1

    private var index: Int = -1

    /**
     * Appending the initial start time keeps separate occurrences of one event distinct, for
     * example a uniqueId followed by each occurrence's start millis.
     */
    val uniqueKey: String = eventData.initStartTimeCanNull?.let { eventData.uniqueId + it } ?: eventData.uniqueId

    private var offsetCache: Int = -1
    private var offsetKey: Int = -1

    fun getOffset(value: Int): Int {
        // offsetKey is never assigned, so this stays unequal and the brightness is recomputed on
        // every call.
        if (offsetKey != value) {
            offsetCache = value.adjustColorBrightness()
        }
        return offsetCache
    }

    fun getFormattedTime(): String = eventData.formatTime

    val endMillis: Long
        get() = if (eventData is EventBean) {
            if (eventData.allDay) eventData.allDayEndTime else eventData.endTime.time
        } else {
            0
        }

    val startMillis: Long
        get() = if (eventData is EventBean) {
            eventData.startTime.time
        } else if (eventData is TaskBean) {
            // A task without a due time starts at 0.
            eventData.dueDateTime ?: 0
        } else {
            0
        }

    fun getFormattedText(formatPattern: String): String {
        val language = Locale.getDefault().language
        // The cached text is rebuilt when it is missing or blank, or when the default locale's
        // language changed since it was built.
        if (formattedText == null || formattedText.isNullOrBlank() || language != formattedLanguage) {
            formattedLanguage = Locale.getDefault().language
            // The trailing space is part of the cached text.
            formattedText = CalendarDates.formatDateWithPattern(startMillis, formatPattern) + " "
        }
        return formattedText ?: ""
    }

    val isSpanning: Boolean
        get() = eventData.isAllDayType || days > 1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventInfo

        // Two instances are equal only if they also share the initial start time, so occurrences
        // of one event differ.
        return eventData == other.eventData && eventData.initStartTime == other.eventData.initStartTime
    }

    override fun hashCode(): Int {
        // Hashing only eventData stays consistent with equals, since equal instances share
        // eventData.
        var result = eventData.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventInfo(eventData=$eventData, color=$color, days=$days, dayIndex=$dayIndex, index=$index)"
    }
}

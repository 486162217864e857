/*
 * Counts agenda rows by kind in one pass for log output. fromRows classifies each row by its
 * runtime type, and describe joins the counts into a single comma-separated string. Event rows are
 * also split by their payload. otherRows therefore mixes unmatched row types with event rows whose
 * payload is neither an event nor a task.
 */
package agenda.refresh

import app.calendar.model.AgendaBaseItem
import app.calendar.model.AgendaEmptyItem
import app.calendar.model.AgendaIconModel
import app.calendar.model.CalendarItem
import app.calendar.model.DerivedEventTime
import app.calendar.model.EventTimeModel
import app.calendar.model.TimeStringEvent
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean

data class AgendaRowStats(
    val totalRows: Int = 0,
    val monthRows: Int = 0,
    val timelineRows: Int = 0,
    val todayEmptyRows: Int = 0,
    val iconRows: Int = 0,
    val eventRows: Int = 0,
    val firstEventRows: Int = 0,
    val calendarEventRows: Int = 0,
    val taskRows: Int = 0,
    val otherRows: Int = 0,
) {

    fun describe(): String {
        return "rowStats=total:$totalRows," +
            "month:$monthRows," +
            "timeline:$timelineRows," +
            "todayEmpty:$todayEmptyRows," +
            "icon:$iconRows," +
            "event:$eventRows," +
            "first:$firstEventRows," +
            "calendarEvent:$calendarEventRows," +
            "task:$taskRows," +
            "other:$otherRows"
    }

    companion object {
        fun fromRows(rows: List<AgendaBaseItem>): AgendaRowStats {
            var monthRows = 0
            var timelineRows = 0
            var todayEmptyRows = 0
            var iconRows = 0
            var eventRows = 0
            var firstEventRows = 0
            var calendarEventRows = 0
            var taskRows = 0
            var otherRows = 0

            // The first matching branch wins, so a row that matches several types is counted once,
            // under the earliest one.
            rows.forEach { row ->
                when (row) {
                    is CalendarItem -> monthRows++
                    is TimeStringEvent -> timelineRows++
                    is AgendaEmptyItem -> todayEmptyRows++
                    is AgendaIconModel -> iconRows++
                    is EventTimeModel -> {
                        eventRows++
                        if (row is DerivedEventTime) {
                            firstEventRows++
                        }
                        // Each event row lands in exactly one payload bucket: rows [month, event
                        // with EventBean, event with TaskBean] give total 3, month 1, event 2,
                        // calendarEvent 1, task 1.
                        when (row.getEventInfo().eventData) {
                            is EventBean -> calendarEventRows++
                            is TaskBean -> taskRows++
                            else -> otherRows++
                        }
                    }

                    else -> otherRows++
                }
            }

            return AgendaRowStats(
                totalRows = rows.size,
                monthRows = monthRows,
                timelineRows = timelineRows,
                todayEmptyRows = todayEmptyRows,
                iconRows = iconRows,
                eventRows = eventRows,
                firstEventRows = firstEventRows,
                calendarEventRows = calendarEventRows,
                taskRows = taskRows,
                otherRows = otherRows,
            )
        }
    }
}

package agenda.refresh

import app.calendar.model.AgendaBaseItem
import app.calendar.model.CalendarItem
import app.calendar.model.TimeStringEvent
import com.ralrazo.aurora.helper.AgendaWidgetRenderer
import com.ralrazo.aurora.widget.WidgetDateState

/**
 * Builds the agenda rows for a window of day codes from the cached event map.
 */
class EventLoader {
    fun loadEvents(input: LoadRequest): LoadResult {
        val items = AgendaWidgetRenderer.collectAgendaItems(
            monthStartCode = input.startCode,
            monthEndCode = input.endCode,
            calendarMap = input.eventMap,
            widgetTodayDay = WidgetDateState()
        ).filterIsInstance<AgendaBaseItem>().toMutableList()
        // The marker is inserted before the leading header is dropped, so it is placed against the
        // full list.
        insertMarker(items, input.currentTimeLine, input.nowMillis)
        removeLeadingHeader(items)
        return LoadResult(
            items = items,
            rowStats = AgendaRowStats.fromRows(items)
        )
    }

    // Places the current-time marker before the first item that lies after nowMillis.
    fun insertMarker(
        items: MutableList<AgendaBaseItem>,
        currentTimeLine: String,
        nowMillis: Long
    ) {
        // This uses a strict comparison, so an item that starts exactly at nowMillis stays before
        // the marker.
        val markerIndex = items.indexOfFirst { item ->
            val offset = item.getOffsetMillis()
            offset != null && nowMillis < offset
        }.takeIf { it >= 0 } ?: items.size
        items.add(markerIndex, TimeStringEvent(currentTimeLine))
    }

    fun removeLeadingHeader(items: MutableList<AgendaBaseItem>) {
        // Applies only to short lists whose last row is a CalendarItem, and then drops the first
        // row. A list is never empty here, because the marker was just added.
        if (items.size < 10 && items.last() is CalendarItem) {
            items.removeAt(0)
        }
    }
}

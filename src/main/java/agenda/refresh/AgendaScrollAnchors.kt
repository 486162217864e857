/*
 * Finds scroll targets in an agenda list by day code and keeps the scroll position across a
 * refresh. captureAnchor records the first visible dated row with its pixel offset, and
 * findAnchorRow finds that row again in the new list by day and item id. Rows with no day code are
 * skipped by every method, and the searches read the list as ordered by day.
 */
package agenda.refresh

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.calendar.date.CalendarDates
import app.calendar.model.AgendaBaseItem
import com.ralrazo.aurora.database.EventDataCenter

internal class AgendaScrollAnchors {

    /**
     * Returns the first row of today, otherwise the first later row, otherwise the last earlier
     * row, or -1 if no row is dated: with days [10,12,15] and today 13, the result is index 2.
     */
    fun findTodayRow(rows: List<AgendaBaseItem>): Int {
        val todayJd = EventDataCenter.getCurrentDay().julianDay
        var candidate = -1
        var pastCandidate = -1
        rows.forEachIndexed { index, row ->
            val jd = row.rowJulianDay() ?: return@forEachIndexed
            if (jd == todayJd) return index
            if (jd < todayJd) {
                pastCandidate = index
            } else if (candidate < 0) {
                candidate = index
            }
        }
        return if (candidate >= 0) candidate else pastCandidate
    }

    /**
     * Stops at the first row after the target: with days [10,12,15] and target 13, the result is
     * index 1; a target of 9 gives index 0, and a target past every row gives the last dated row.
     */
    fun findRowIndexForTime(rows: List<AgendaBaseItem>, timeInMillis: Long): Int {
        val targetJd = CalendarDates.getDateCode(timeInMillis)
        var candidate = -1
        rows.forEachIndexed { index, row ->
            val jd = row.rowJulianDay() ?: return@forEachIndexed
            if (jd == targetJd) return index
            if (jd <= targetJd) {
                candidate = index
            } else {
                return if (candidate >= 0) candidate else index
            }
        }
        return candidate
    }

    fun captureAnchor(
        rows: List<AgendaBaseItem>,
        layoutManager: LinearLayoutManager,
    ): AgendaAnchor? {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // Nothing visible, or visible positions outside the row list, leave no anchor.
        if (first < 0 || first >= rows.size || last < first) return null
        val maxIndex = minOf(last, rows.size - 1)
        for (position in first..maxIndex) {
            val row = rows[position]
            val julianDay = row.rowJulianDay() ?: continue
            val startMillis = row.getLongKey() ?: continue
            // The offset falls back to 0 when the row has no laid-out view.
            val top = layoutManager.findViewByPosition(position)?.top ?: 0
            return AgendaAnchor(
                position = position,
                julianDay = julianDay,
                itemId = row.itemId,
                offset = top,
                startMillis = startMillis,
            )
        }
        return null
    }

    /**
     * Prefers the same item on the anchor's day; otherwise returns the first row of that day, or
     * -1 if the day is gone.
     */
    fun findAnchorRow(rows: List<AgendaBaseItem>, anchor: AgendaAnchor): Int {
        var firstSameDay = -1
        rows.forEachIndexed { index, row ->
            val jd = row.rowJulianDay() ?: return@forEachIndexed
            if (jd != anchor.julianDay) return@forEachIndexed
            if (firstSameDay < 0) {
                firstSameDay = index
            }
            if (row.itemId == anchor.itemId) {
                return index
            }
        }
        return firstSameDay
    }
}

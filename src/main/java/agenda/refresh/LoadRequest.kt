package agenda.refresh

import app.calendar.model.AgendaBaseItem

/**
 * What EventLoader builds the agenda rows from: the window of day codes (yyyymmdd), the days of
 * that window keyed by day code, and the text of the current-time row placed at nowMillis.
 */
data class LoadRequest(
    val startCode: Int,
    val endCode: Int,
    val eventMap: Map<Int, Any?>,
    val currentTimeLine: String,
    val nowMillis: Long = System.currentTimeMillis(),
)

/**
 * The agenda rows EventLoader built, with the stats gathered for them.
 */
data class LoadResult(
    val items: MutableList<AgendaBaseItem>,
    val rowStats: AgendaRowStats,
)

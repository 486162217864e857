/*
 * Collects timing counters for agenda scrolling and refreshes, measured in
 * SystemClock.elapsedRealtime milliseconds. A drag in logScrollState opens a session that resets
 * the per-row bind statistics, recordFrameTime adds bind samples to a count, a total and a
 * maximum, and going idle works out the session length and average bind time, then closes the
 * session. recordRefresh keeps a sliding one-second window of refresh timestamps. Callers take
 * start values from the realtime getters, which return 0 when tracing is off, and the record
 * methods treat a 0 start as nothing measured.
 */
package agenda.refresh

import android.os.SystemClock
import androidx.recyclerview.widget.RecyclerView
import com.ralrazo.aurora.agenda.AgendaRefreshReason
import java.util.ArrayDeque
import java.util.Locale

internal object AgendaPerfTracker {

    // Tracing is switched off; every hook returns early.
    private val enabled: Boolean
        get() = false
    /**
     * Realtime of the drag that opened the current scroll session; 0 means no session is open,
     * which makes the idle branch return early.
     */
    private var sessionStartTime = 0L
    /**
     * Header row count captured when the session starts.
     */
    private var sessionTag = 0

    fun isEnabled(): Boolean = enabled
    /**
     * Yields 0 when disabled, so a start taken here makes recordFrameTime skip the sample through
     * its zero check.
     */
    fun getElapsedRealtimeIfEnabled(): Long {
        return if (enabled) SystemClock.elapsedRealtime() else 0L
    }

    /**
     * Running ids handed out by the increment methods; they are never reset in this object.
     */
    private var queryCount = 0L
    private var buildCount = 0L
    // Refresh tracking fields

    private var lastRefreshTime = 0L
    /**
     * Refresh timestamps from roughly the last second, oldest at the head.
     */
    private val recentRefreshTimes = ArrayDeque<Long>()

    private var refreshCount = 0

    private var restoreCount = 0

    /**
     * Per-session bind statistics, cleared when a drag starts.
     */
    private var frameSampleCount = 0
    private var totalFrameTime = 0L
    private var maxFrameTime = 0L
    /**
     * Only start feeds the sample: with start 1000 and now 1012, 12 ms is added to the total, and
     * the maximum rises if 12 is larger.
     */
    fun recordFrameTime(
        start: Long,
        headerUiRows: Int,
        totalUiRows: Int,

        rowType: String,
        headerStart: Long,
        headerEnd: Long?,
    ) {
        // A zero start means the value was captured while tracing was off, so there is no valid
        // interval to measure.
        if (!enabled || start == 0L) return
        val frameTime = SystemClock.elapsedRealtime() - start
        frameSampleCount++
        totalFrameTime += frameTime
        if (frameTime > maxFrameTime) maxFrameTime = frameTime
    }

    /** The bind time of one agenda row; only the time is sampled, the row fields name it. */
    fun recordFrameTime(
        startMs: Long,
        viewType: Int,
        adapterPosition: Int,
        itemKey: String,
        eventId: Long?,
        dayTime: Long?,
    ) {
        if (!enabled || startMs == 0L) return
        val frameTime = SystemClock.elapsedRealtime() - startMs
        frameSampleCount++
        totalFrameTime += frameTime
        if (frameTime > maxFrameTime) maxFrameTime = frameTime
    }

    /**
     * Last reported position, so that repeated reports of the same row are ignored.
     */
    private var lastPosition: Int? = null

    fun logPosition(position: Int, time: Long, totalUiRows: Int) {
        if (!enabled) return
        val prev = lastPosition
        if (prev == position) return
        lastPosition = position
    }

    fun logQuery(start: Long, queryId: Long, totalUiRows: Int, headerStart: Int, headerEnd: Int) {
        if (!enabled) return
        val elapsed = SystemClock.elapsedRealtime() - start
    }

    fun logDataUpdate(start: Long, state: Int) {
        if (!enabled) return
        refreshCount++
        describeScrollState(state)
    }

    fun logRestore(start: Long, position: Int, state: Int) {
        if (!enabled) return
        // Only restores made while the list is still moving are counted.
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            restoreCount++
        }
        describeScrollState(state)
    }

    fun logScrollState(state: Int, headerUiRows: Int) {
        if (!enabled) return
        // Dragging opens a fresh session; settling changes nothing, so a fling stays inside the
        // session its drag opened.
        when (state) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                sessionStartTime = SystemClock.elapsedRealtime()
                sessionTag = headerUiRows
                frameSampleCount = 0
                totalFrameTime = 0L
                maxFrameTime = 0L
                restoreCount = 0
                refreshCount = 0
            }

            RecyclerView.SCROLL_STATE_IDLE -> {
                // An idle report with no open session is ignored.
                if (sessionStartTime == 0L) return
                val sessionMs = SystemClock.elapsedRealtime() - sessionStartTime
                // Three samples totalling 45 ms give 15.00; with no samples the average is 0.0
                // instead of a division by zero.
                val avgMs = if (frameSampleCount > 0) totalFrameTime.toDouble() / frameSampleCount else 0.0
                String.format(Locale.US, "%.2f", avgMs)
                // Closing the session makes a second idle report return early.
                sessionStartTime = 0L
            }
        }
    }

    fun logAction(action: String, start: Long, headerUiRows: Int, totalUiRows: Int) {
        if (!enabled) return
    }

    /**
     * Turns RecyclerView scroll constants into words; any other value is shown as its number.
     */
    private fun describeScrollState(state: Int): String {
        return when (state) {
            RecyclerView.SCROLL_STATE_DRAGGING -> "dragging"
            RecyclerView.SCROLL_STATE_SETTLING -> "settling"
            RecyclerView.SCROLL_STATE_IDLE -> "idle"
            else -> state.toString()
        }
    }

    fun getRealtimeIfEnabled(): Long {
        return if (enabled) SystemClock.elapsedRealtime() else 0L
    }

    /**
     * Counts even when tracing is off; the first call returns 1.
     */
    fun incrementQueryCount(): Long {
        queryCount++
        return queryCount
    }

    fun incrementBuildCount(): Long {
        buildCount++
        return buildCount
    }

    fun recordRefresh(
        refreshId: Long,
        reason: AgendaRefreshReason,
        keepPosition: Boolean,
        reloadData: Boolean,
        updateWidget: Boolean,
        state: Int,
        fromPending: Boolean,
        itemCount: Int,
    ) {
        if (!enabled) return

        val now = SystemClock.elapsedRealtime()
        this.lastRefreshTime = now

        recentRefreshTimes.addLast(now)
        // Drops timestamps more than 1000 ms old: at now 1200, entries 100 and 900 leave only 900;
        // an entry exactly 1000 ms old stays because the comparison is strict.
        while (recentRefreshTimes.isNotEmpty() &&
            now - recentRefreshTimes.peekFirst() > 1000
        ) {
            recentRefreshTimes.removeFirst()
        }

        // A refresh that arrives while the list is moving also counts as a restore.
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            this.restoreCount++
        }

        recentRefreshTimes.size
        recentRefreshTimes.size
        describeScrollState(state)
        reason.toString()
    }

    /**
     * Checks stages in a fixed order and returns the first one over its threshold, not the
     * slowest: total 60 with query 40 gives "total", and total 40 with query 35 gives "query".
     */
    fun describeSlowestStage(
        totalMs: Long,
        queryMs: Long,
        buildMs: Long,
        renderMs: Long,
        widgetMs: Long,
    ): String {
        return when {
            totalMs >= 50L -> "total"
            queryMs >= 30L -> "query"
            buildMs >= 16L -> "build"
            renderMs >= 16L -> "render"
            widgetMs >= 16L -> "widget"
            else -> "none"
        }
    }

    fun logRefreshStats(
        refreshId: Long,
        reason: AgendaRefreshReason,
        start: Long,
        queryTime: Long,
        buildTime: Long,
        renderTime: Long,
        restoreTime: Long,
        widgetTime: Long,
        headerUiRows: Int,
        totalUiRows: Int,
        headerStart: Int,
        headerEnd: Int,
        keepPosition: Boolean,
        reloadData: Boolean,
        rowStats: AgendaRowStats,
        updateWidget: Boolean,
        restored: Boolean,
        restoreAction: String,
    ) {
        if (!enabled) return
        // Total time runs from the caller's start until now, so it includes every stage.
        val totalTime = SystemClock.elapsedRealtime() - start
        rowStats.describe()
        describeSlowestStage(
            totalTime,
            queryTime,
            buildTime,
            renderTime,
            widgetTime
        )
        reason.toString()
    }

    fun logMergedRefresh(
        reason: AgendaRefreshReason,
        mergedReason: AgendaRefreshReason,
        keepPosition: Boolean,
        restoreScroll: Boolean,
        reloadData: Boolean,
        state: Int,
    ) {
        if (!enabled) return
        // A merged refresh counts toward the session refresh count like a direct one.
        refreshCount++
        describeScrollState(state)
        reason.toString()
        mergedReason.toString()
    }

    fun logPendingRefresh(
        pending: PendingAgendaRefresh,
        state: Int,
    ) {
        if (!enabled) return
        val reason = pending.reason
        pending.keepPosition
        pending.reloadData
        pending.updateWidget
        describeScrollState(state)
        reason.toString()
    }
}

package app.adapter

import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.database.taskorder.TaskCompletionTimeStore
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.dateorder.SyncKeyFactory
import java.util.Locale

object TaskOccurrences {

    /**
     * 将一组已完成 [TaskBean] 展开为 [TaskItem] 列表，按完成时间倒序。
     *
     * - 重复任务：由 [collectDoneOccurrences] 找出已完成的 occurrence，每个产出一个 TaskItem
     *   （sourceTime = 该 occurrence）。
     * - 一次性任务：已完成时产出一个 TaskItem。
     * - 无 doneInfo：跳过。
     *
     * 完成时间依次取 [TaskCompletionTimeStore] 的记录、大于 0 的 updateTime、occurrence / dueDateTime。
     */
    fun expandDoneTasks(
        tasks: List<TaskBean>,
    ): List<TaskItem> {
        val store = TaskCompletionTimeStore.getAllTimes()
        val out = ArrayList<TaskItem>()
        for (bean in tasks) {
            val doneInfo = bean.appSpecialInfo?.doneInfo
            if (doneInfo == null) continue
            if (bean.hasRepeat) {
                val occurrences = collectDoneOccurrences(
                    task = bean,
                    doneDates = doneInfo.doneDates.toList(),
                    useYmd = doneInfo.useYmd,
                )
                for (occurrence in occurrences) {
                    // 副本的 dueDateTime 设为该 occurrence。
                    val adjusted = TaskBean(bean).apply {
                        dueDateTime = occurrence
                    }
                    // The completion time falls back from the stored record, to updateTime only
                    // when positive, to the occurrence itself, so it is never null here.
                    val completionTime = TaskCompletionTimeStore.getCompletionTime(store, bean.taskSyncId, occurrence)
                        ?: bean.updateTime?.takeIf { it > 0L }
                        ?: occurrence
                    out += TaskItem(
                        task = adjusted,
                        orderKey = SyncKeyFactory.taskKey(bean.taskSyncId) + "|" + occurrence,
                        occurrenceTime = occurrence,
                        completionTime = completionTime,
                        false,
                    )
                }
            } else {
                if (!bean.isEventDone()) continue
                val completionTime = TaskCompletionTimeStore.getCompletionTime(store, bean.taskSyncId, bean.dueDateTime)
                    ?: bean.updateTime?.takeIf { it > 0L }
                    ?: bean.dueDateTime
                out += TaskItem(
                    task = bean,
                    completionTime = completionTime,
                )
            }
        }
        // Newest completion first; an item with a null completionTime counts as Long.MIN_VALUE and
        // sorts last.
        return out.sortedWith(DueDateDescComparator())
    }

    /**
     * 从 [task] 的 dueDateTime 起沿重复规则逐个推进（最多 2048 次），
     * 收集与 [doneDates] 匹配的 occurrence。
     */
    fun collectDoneOccurrences(
        task: TaskBean,
        doneDates: List<Long>,
        useYmd: Boolean,
    ): List<Long> {
        // A set, so a duplicate done date is matched only once; each match is removed, and the
        // loop ends as soon as every done date is found.
        val remaining = doneDates.toMutableSet()
        val out = ArrayList<Long>(remaining.size)
        val anchor = task.dueDateTime ?: return emptyList()
        var cursor = anchor
        var safetyCount = 0
        while (remaining.isNotEmpty()) {
            // Caps the walk at 2048 occurrences, so done dates further out than that, or never hit
            // by the rule, are silently left unmatched.
            if (safetyCount >= 2048) break
            safetyCount++
            if (remaining.remove(toUtcMillis(task, cursor, useYmd))) {
                out += cursor
            }
            // Searching from cursor + 1 keeps the same occurrence from coming back; a result not
            // after cursor would loop forever, so it stops the walk.
            val next = nextRepeatDue(task, cursor + 1L) ?: break
            if (next <= cursor) break
            cursor = next
        }
        return out
    }

    /**
     * 对每个 [TaskBean] 取其应显示的待完成 occurrence（见 [nextOccurrence]），无结果的跳过。
     */
    fun filterPending(
        tasks: List<TaskBean>,
        currentTimeMillis: Long = System.currentTimeMillis(),
    ): List<TaskItem> {
        val out = ArrayList<TaskItem>(tasks.size)
        for (bean in tasks) {
            nextOccurrence(bean, currentTimeMillis)?.let(out::add)
        }
        return out
    }

    /**
     * 计算单个 task 应显示的待完成 occurrence。
     *
     * - 一次性：未完成时直接返回，已完成返回 null。
     * - 重复：从 dueDateTime 起推进到 [currentTime]，返回其间第一个未完成的实例（最多 2048 次）；
     *   否则取不早于 [currentTime] 的那一次，该次已完成则取再往后一次。
     */
    fun nextOccurrence(
        bean: TaskBean,
        currentTime: Long,
    ): TaskItem? {
        if (!bean.hasRepeat) {
            return if (bean.isEventDone()) null else TaskItem(bean)
        }

        val anchor = bean.dueDateTime ?: return null
        var cursor = anchor
        var safetyCount = 0
        // Walks past-due instances oldest first, so an overdue unfinished instance is shown before
        // any future one.
        while (cursor < currentTime) {
            if (safetyCount >= 2048) break
            safetyCount++
            val occurrence = TaskBean(bean).apply {
                dueDateTime = cursor
            }
            if (!occurrence.isEventDone()) {
                return TaskItem(occurrence, occurrenceTime = cursor)
            }
            val next = nextRepeatDue(bean, cursor + 1L) ?: return null
            if (next <= cursor) return null
            cursor = next
        }

        // Reached only when the 2048 cap stopped the walk early; it jumps straight to the first
        // occurrence at or after currentTime.
        if (cursor < currentTime) {
            cursor = nextRepeatDue(bean, currentTime) ?: return null
        }
        val candidate = TaskBean(bean).apply { dueDateTime = cursor }
        // Looks only one step ahead; if the next instance is also done, it is still returned.
        if (candidate.isEventDone()) {
            // 这一次已完成 -> 取下一次（无则 null）。
            val nextCursor = nextRepeatDue(bean, cursor + 1L) ?: return null
            val nextBean = TaskBean(bean).apply { dueDateTime = nextCursor }
            return TaskItem(nextBean, occurrenceTime = nextCursor)
        }
        return TaskItem(candidate, occurrenceTime = cursor)
    }

    /**
     * 按 [bean] 的重复规则，从 [fromInclusive] 起求下一次 occurrence；
     * 无重复规则或无 dueDateTime 时返回 null。
     */
    fun nextRepeatDue(bean: TaskBean, fromInclusive: Long): Long? {
        val repeat = bean.repeat ?: return null
        val anchor = bean.dueDateTime ?: return null
        val next = CalendarPool.acquire().use { acquired ->
            RepeatEngine.nextRepeatTime(repeat, anchor, fromInclusive, acquired.calendar)
        }
        return next
    }

    /**
     * 将 occurrence 时间 [sourceMillis] 转成与 doneDates 可比较的日期值。
     * [useYmd] 为 true 时先按任务时区（缺省为应用默认时区）换算。
     */
    fun toUtcMillis(bean: TaskBean, sourceMillis: Long, useYmd: Boolean): Long {
        if (!useYmd) {
            // Without useYmd the local date code of the instant is compared; with it, the instant
            // is first moved to UTC in the task's zone, so a date stored in one zone still matches
            // after a zone change.
            return CalendarDates.getDateCodeAsLong(sourceMillis)
        }
        val zoneId = bean.dueDateTimeZone ?: MainApplication.currentTimeZone.id
        val utc = EventSyncConverter.convertToUtcTime(sourceMillis, zoneId)
        return CalendarDates.getDateCode(utc).toLong()
    }

    /**
     * 排序用比较器。
     */
    private class DueDateDescComparator : Comparator<TaskItem> {
        override fun compare(a: TaskItem, b: TaskItem): Int {
            // Null completion times become Long.MIN_VALUE, which puts them after every real time
            // in this descending order.
            val ad = a.completionTime ?: Long.MIN_VALUE
            val bd = b.completionTime ?: Long.MIN_VALUE
            return compareValues(bd, ad)
        }
    }
    private class CreateTimeDescComparator : Comparator<TaskItem> {
        override fun compare(a: TaskItem, b: TaskItem): Int {
            return compareValues(b.task.createTime, a.task.createTime)
        }
    }
    private class CreateTimeAscComparator : Comparator<TaskItem> {
        override fun compare(a: TaskItem, b: TaskItem): Int {
            return compareValues(a.task.createTime, b.task.createTime)
        }
    }
    private class TitleComparator : Comparator<TaskItem> {
        override fun compare(a: TaskItem, b: TaskItem): Int {
            return compareValues(
                a.task.title.lowercase(Locale.getDefault()),
                b.task.title.lowercase(Locale.getDefault())
            )
        }
    }
    private class NullDueLastComparator(val comparator: Comparator<TaskItem>) : Comparator<TaskItem> {
        override fun compare(a: TaskItem, b: TaskItem): Int {
            val dc = comparator.compare(a, b)
            if (dc != 0) return dc
            // Ties go to the earlier due time; a null due time counts as Long.MAX_VALUE, so it
            // comes last.
            val ad = a.occurrenceTime ?: Long.MAX_VALUE
            val bd = b.occurrenceTime ?: Long.MAX_VALUE
            return compareValues(ad, bd)
        }
    }
    private class CreateTimeTieComparator(val comparator: Comparator<TaskItem>) : Comparator<TaskItem> {
        override fun compare(a: TaskItem, b: TaskItem): Int {
            val dc = comparator.compare(a, b)
            if (dc != 0) return dc
            return compareValues(a.task.createTime, b.task.createTime)
        }
    }
    private class NoDateFirstComparator : Comparator<TaskItem> {
        override fun compare(a: TaskItem, b: TaskItem): Int {
            // 有日期（false）排在无日期（true）前面。
            val ai = a.occurrenceTime == null
            val bi = b.occurrenceTime == null
            // false sorts before true, so items with a due time come first.
            return compareValues(ai, bi)
        }
    }

    fun sortRows(
        rows: List<TaskItem>,
        sortMode: Int,
    ): List<TaskItem> = when (sortMode) {
        1 -> rows.sortedWith(CreateTimeDescComparator())
        2 -> rows.sortedWith(CreateTimeAscComparator())
        3 -> rows.sortedWith(TitleComparator())
        // 有日期的在前，按日期升序，再按 createTime 升序。
        else -> rows.sortedWith(
            CreateTimeTieComparator(NullDueLastComparator(NoDateFirstComparator()))
        )
    }
}

package app.promotion3

import android.util.SparseArray
import app.prefs.delegate.IntPref
import app.prefs.delegate.LongPref
import app.promotion.NotificationSchedule
import app.promotion.PromotionInfo
import com.lorberio.promotion.base.PromotionName
import com.lorberio.promotion.data.NotificationInfo

open class IndexedPromotion(
    promotionName: PromotionName,
    promotionClass: Class<*>? = null,
    info: PromotionInfo,
    val startTime: Long,
    val endTime: Long,
    nodes: List<NotificationSchedule>,
    val pageLimit: Int = 5,
    val dayLimit: Int = 3,
) : BasePromotion(promotionName, promotionClass, info) {

    val indexInfo = nodes

    private val pageStartTimes = SparseArray<LongPref>()
    private val pageDurations = SparseArray<LongPref>()
    private val pageActiveDays = SparseArray<LongPref>()
    private val currentPage = IntPref(promotionName.getPageCurrentIndexKey(), -1)

    override fun getStartTime(): Long {
        // A finished promotion reports its recorded finish time, if there is one.
        if (isFinished) {
            val finishedTime = finishedTimeMillis.value
            if (finishedTime != -1L) {
                return finishedTime
            }
        }
        return endTime
    }

    fun getPageStartTime(page: Int): Long? {
        // The default pref is built on every call and is not put into the cache here, so a read
        // always goes through a fresh pref object until recordPage stores one.
        val time = pageStartTimes.get(
            page, LongPref(promotionName.getPageStartTimeKey(page), -1L)
        ).value
        return if (time == -1L) null else time
    }

    fun getPageActiveDays(page: Int): Long? {
        val time = pageActiveDays.get(
            page, LongPref(promotionName.getPageActiveDaysKey(page), -1L)
        ).value
        return if (time == -1L) null else time
    }

    /**
     * 未配置的page也应该return
     */
    fun resolveDuration(currentInfo: NotificationSchedule): Long {
        val p = currentInfo.pageIndex
        val duration = pageDurations.get(
            p, LongPref(promotionName.getPageDurationTimeKey(p), -1L)
        ).value
        // A recorded duration, when present, overrides the schedule's value.
        return if (duration == -1L) currentInfo.getDurationMillis() else duration
    }

    /**
     * Remaining time over all scheduled pages: pages before the current one add 0, later pages add
     * their full duration, and the current page adds what is left since its start. With pages of
     * 10, 20 and 30 minutes, current page 1 and 5 minutes elapsed, the sum is 0 + 15 + 30 = 50
     * minutes.
     */
    override fun getDuration(): Long {
        if (isInDefault) {
            val pageIndex = getCurrentPageIndex()
            val pageStartTime = getCurrentPageStartTime()
            return indexInfo.sumOf {
                val p = it.pageIndex
                // With no current page recorded, every page adds its full duration.
                if (pageIndex == null || pageIndex != p) {
                    // 之前的page || 新的page
                    if (pageIndex == null || it.pageIndex > pageIndex) {
                        it.getDurationMillis()
                    } else {
                        0L
                    }
                } else {
                    if (pageStartTime == null) {
                        it.getDurationMillis()
                    } else {
                        val d = System.currentTimeMillis() - pageStartTime
                        // Once the current page has run its full length, it adds 0 rather than a
                        // negative value.
                        if (d < it.getDurationMillis()) {
                            it.getDurationMillis() - d
                        } else {
                            0L
                        }
                    }
                }
            }
        } else {
            // Outside the default state nothing is counted as remaining.
            return 0L
        }
    }

    override fun getSteps(): List<NotificationInfo> {
        val steps = ArrayList<NotificationInfo>()
        // Schedules without notification info are skipped, so steps can be fewer than schedules.
        indexInfo.forEach {
            it.info?.let { info -> steps.add(info) }
        }
        return steps
    }

    override fun getPriority() = getCurrentPageIndex()

    override fun getEndTime(): Long? = startTime

    fun isWithinPeriod(): Boolean {
        val time = System.currentTimeMillis()
        // Both bounds are inclusive.
        return time <= endTime && startTime <= time
    }

    fun getCurrentPageIndex(): Int? {
        // -1 stands for "no page recorded yet" and is reported as null.
        return if (currentPage.value == -1) null else currentPage.value
    }

    fun getCurrentPageStartTime(): Long? {
        val page = getCurrentPageIndex()
        return if (page == null) null else getPageStartTime(page)
    }

    /**
     * A null durationMillis leaves any duration stored earlier for this page unchanged.
     */
    fun recordPage(page: Int, startTime: Long, activeDays: Long, durationMillis: Long?) {
        currentPage.setValue(page).also {
            pageStartTimes.put(
                page, pageStartTimes.get(page, LongPref(promotionName.getPageStartTimeKey(page), -1L)).apply {
                    setValue(startTime)
                }
            )
            pageActiveDays.put(
                page, pageActiveDays.get(page, LongPref(promotionName.getPageActiveDaysKey(page), -1L)).apply {
                    setValue(activeDays)
                }
            )
            durationMillis?.let {
                pageDurations.put(
                    page, pageDurations.get(page, LongPref(promotionName.getPageDurationTimeKey(page), -1L)).apply {
                        setValue(it)
                    }
                )
            }
        }
    }
}

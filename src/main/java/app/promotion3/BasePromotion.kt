package app.promotion3

import app.calendar.date.CalendarDates
import app.prefs.delegate.IntSetPref
import app.prefs.delegate.LongPref
import app.prefs.delegate.LongSetPref
import app.prefs.delegate.PromotionStatusPref
import app.promotion.PromotionInfo
import app.promotion2.PromotionContext
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.utils.SharedPrefUtils

abstract class BasePromotion(
    promotionName: PromotionName,
    promotionClass: Class<*>?,
    promotionInfo: PromotionInfo
) : PromotionContext(promotionName, promotionInfo, promotionClass) {

    val settings: CalendarValues = CalendarDates.getCalendarValues(SharedPrefUtils.getCalendarPref())
    /**
     * -1 is the stored value meaning "never set", for each of these four preferences.
     */
    val finishedActiveDays = LongPref(promotionName.finishedActiveDaysKey, -1L)
    val enabledActiveDays = LongPref(promotionName.enabledActiveDaysKey, -1L)
    val finishedTimeMillis = LongPref(promotionName.finishedTimeMillsKey, -1L)
    val enabledTimeMillis = LongPref(promotionName.enabledTimeMillsKey, -1L)
    private val pageShowDates = LongSetPref(promotionName.getPageShowDatesKey())
    /**
     * Persisted set, so which notifications were shown is kept across restarts.
     */
    private val notificationShown = IntSetPref(promotionName.notificationShowedKey)

    open val state: PromotionStatusPref = PromotionStatusPref(promotionName)

    override val isActive: Boolean
        get() = state.value.isActive()

    override val isRepeatable: Boolean
        get() = state.value.isEnabled()

    open val isFinished: Boolean
        get() = state.value.isFinished()

    open val isInDefault: Boolean
        get() = state.value.isInDefault()

    /**
     * At most one time is recorded per calendar day; later shows on the same day are ignored.
     */
    fun recordPageShow(currentMillis: Long) {
        if (!hasShownToday()) {
            pageShowDates.addValue(currentMillis)
        }
    }

    fun getShownDates(): HashSet<Long> = pageShowDates.value

    /**
     * The bounds are inclusive, so a time exactly at the start or end of today counts as today.
     */
    fun hasShownToday(): Boolean {
        val begin = CalendarDates.getTodayStartMillis()
        val end = CalendarDates.getTodayEndMillis()
        val days = getShownDates()
        for (day in days) {
            if (day in begin..end) {
                return true
            }
        }
        return false
    }

    fun getInstallTime(): Long {
        return SharedPrefUtils.getInstallTime()
    }

    /**
     * Each index is a notification that has already been shown; the set keeps no duplicates and
     * records no order.
     */
    fun isNotificationShown(index: Int): Boolean {
        return index in notificationShown.value
    }

    fun recordNotificationShown(index: Int) {
        notificationShown.addValue(index)
    }
}

package app.prefs.delegate

import promotion.listener.PromotionStatusListener
import com.lorberio.promotion.base.PromotionName
import com.lorberio.promotion.base.PromotionStatus
import com.ralrazo.aurora.utils.SharedPrefUtils

class PromotionStatusPref(
    private val promotionName: PromotionName,
    private val fallbackProvider: (() -> PromotionStatus?)? = null
) : PrefDelegate<PromotionStatus>("promotion_status_${promotionName.eventName}") {
    override fun loadValue(): PromotionStatus {
        val int = SharedPrefUtils.getInt(key, 0)
        var status = PromotionStatus.fromSaveInt(int)
        // When nothing usable is stored, a fallback status is written back so later loads read it
        // directly.
        if (status == PromotionStatus.NONE && fallbackProvider != null) {
            val fallbackStatus = fallbackProvider.invoke()
            if (fallbackStatus != null) {
                writeStatus(fallbackStatus)
                status = fallbackStatus
            }
        }
        return status
    }

    override fun saveValue(data: PromotionStatus) {
        writeStatus(data)
    }

    /**
     * Receives only real changes, since the base class compares old and new values before calling
     * this.
     */
    override fun onValueChanged(oldValue: Any, newValue: Any) {
        dispatchChange(oldValue as PromotionStatus, newValue as PromotionStatus)
    }

    private var listener: PromotionStatusListener? = null

    fun writeStatus(status: PromotionStatus) {
        SharedPrefUtils.putInt(key, status.saveInt)
    }

    fun setListener(listener: PromotionStatusListener?) {
        this.listener = listener
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and null removes it.
     */
    fun dispatchChange(oldValue: PromotionStatus, newValue: PromotionStatus) {
        listener?.onStatusChanged(oldValue, newValue)
    }
}

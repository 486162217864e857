package com.lorberio.promotion.base

/**
 * Each constant's eventName prefixes every persisted key below, so renaming an eventName orphans
 * values already stored under the old keys.
 */
enum class PromotionName(val eventName: String) {

    TimerFirst("timer"),
    TimerSecond("2ndtimer"),
    LOYAL1("loyal1"),
    LOYAL2("loyal2"),
    LOYAL3("loyal3"),

    SeasonAutumn("2026autumn"),
    SeasonSpring("2026spring"),
    MidSale2026("2026midyear"),
    BlackFriday("2026blackfriday"),
    Christmas("2025christmas"),

    ;

    val startTimeKey
        get() = "${eventName}_start"

    val endTimeKey
        get() = "${eventName}_end"

    val finishedTimeMillsKey
        get() = "${eventName}_finish_time"

    val enabledTimeMillsKey
        get() = "${eventName}_enable_time"

    val finishedActiveDaysKey
        get() = "${eventName}_finish_adays"

    val enabledActiveDaysKey
        get() = "${eventName}_enable_adays"

    val notificationShowedKey
        get() = "${eventName}_noti_showed"

    fun getPageActiveDaysKey(index: Int) = "${eventName}_page_adays_$index"

    fun getPageStartTimeKey(index: Int) = "${eventName}_page_istime_$index"

    fun getPageDurationTimeKey(index: Int) = "${eventName}_page_dtime_$index"

    fun getPageCurrentIndexKey() = "${eventName}_page_icur"

    fun getPageShowDatesKey() = "${eventName}_page_dates"

    /**
     * Request codes depend on ordinal: TimerFirst with offset 3 gives 9810*10+3 = 98103.
     * Reordering constants shifts codes, and an offset of 10 or more collides with the next
     * constant.
     */
    fun getRequestCode(offset: Int) = (9810 + this.ordinal) * 10 + offset

    companion object {
        @JvmStatic
        fun parseFrom(name: String?): PromotionName? {
            return tryParse(name)
        }

        /**
         * Matches the Kotlin constant name (e.g. "LOYAL1"), not eventName; null or an unknown name
         * yields null instead of throwing.
         */
        fun tryParse(name: String?): PromotionName? {
            return try {
                val value = PromotionName.valueOf(name ?: return null)
                return value
            } catch (ignore: Exception) {
                null
            }
        }
    }

}

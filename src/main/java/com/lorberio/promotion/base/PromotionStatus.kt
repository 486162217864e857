package com.lorberio.promotion.base

/**
 * saveInt is the persisted form; negative values are terminal end states, positive ones are
 * running states.
 */
enum class PromotionStatus(val saveInt: Int) {

    END_BY_ACTIVE(-5), //由于活跃天数结束
    END_BY_TIME_OUT(-4), //由于时长完结
    END_BY_VIP(-3),
    END_BY_TIME(-2), //由于时间结束

    NONE(0), //默认状态
    ACTIVE(1), //激活状态
    PAUSE(2), //暂停状态，表示活动暂停了

    ;

    companion object {

        /**
         * Any positive value maps to ACTIVE, so a stored 2 reads back as ACTIVE, not PAUSE.
         * Unknown values fall back to NONE.
         */
        fun fromSaveInt(int: Int): PromotionStatus {
            return when {
                int > 0 -> PromotionStatus.ACTIVE
                else -> entries.find { it.saveInt == int } ?: PromotionStatus.NONE
            }
        }

    }

    /**
     * True for both ACTIVE and PAUSE.
     */
    fun isEnabled(): Boolean = saveInt > 0

    fun isInDefault() = this == PromotionStatus.NONE

    fun isFinished() = saveInt < 0

    fun isActive() = this == PromotionStatus.ACTIVE

    fun isPaused() = this == PromotionStatus.PAUSE

}

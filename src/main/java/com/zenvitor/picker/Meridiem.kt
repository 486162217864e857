package com.zenvitor.picker

/**
 * 上下午枚举。
 */
enum class Meridiem {
    /**
     * Morning half of a 12-hour clock.
     */
    AM,
    PM,
}

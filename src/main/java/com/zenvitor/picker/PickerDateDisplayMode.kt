package com.zenvitor.picker

/**
 * 日期面板展示模式。
 */
enum class PickerDateDisplayMode {
    /** 月历网格模式。 */
    CALENDAR,

    /** 年月日滑轮模式。 */
    WHEELS,
}

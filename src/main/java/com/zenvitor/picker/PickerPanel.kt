package com.zenvitor.picker

/**
 * 日期时间内联面板当前展开项。
 */
enum class PickerPanel {
    /** 两侧面板都不展开。 */
    NONE,

    /** 展开日期面板。 */
    DATE,

    /** 展开时间面板。 */
    TIME,
}

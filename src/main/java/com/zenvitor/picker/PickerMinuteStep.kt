package com.zenvitor.picker

/**
 * 分钟滑轮步进。
 */
enum class PickerMinuteStep(val minutes: Int) {
    /** 逐分钟展示。 */
    ONE(1),

    /** 按 5 分钟展示。 */
    FIVE(5),
}

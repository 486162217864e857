package com.zenvitor.picker

/**
 * 时间显示格式。
 */
enum class PickerTimeFormat {
    /**
     * Follows the system 12 or 24 hour setting.
     */
    SYSTEM,

    /** 使用 12 小时制。 */
    HOUR_12,

    /** 使用 24 小时制。 */
    HOUR_24,
}

package com.zenvitor.picker

/**
 * 日期时间面板中的字段定位。
 */
enum class PickerDateTimeField {
    /**
     * Start and end entries cover the date and time of a range.
     */
    START_DATE,
    END_DATE,
    START_TIME,
    END_TIME,
}

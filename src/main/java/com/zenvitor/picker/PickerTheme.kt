package com.zenvitor.picker

/**
 * 主题模式。
 */
enum class PickerTheme {
    /**
     * Follows the system light or dark setting.
     */
    SYSTEM,

    /** 使用浅色主题。 */
    LIGHT,

    /** 使用深色主题。 */
    DARK,
}

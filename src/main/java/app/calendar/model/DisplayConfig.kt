package app.calendar.model

import androidx.annotation.StringRes

/**
 * One row of a popup list. The text is span (a string resource) or, when that is 0, label.
 * index is the value the row stands for; isEnabled marks the chosen row; isHighlighted shows the
 * pro badge; margin carries a row-specific extra (the alternate calendar type); a positive count
 * is shown through the "n times" text; height is the text's maximum line count and scale
 * the row's alpha.
 */
class DisplayConfig(
    val index: Int = 0,
    @StringRes val span: Int = 0,
    val label: String? = null,
    var isEnabled: Boolean = false,
    val isHighlighted: Boolean = false,
    val margin: Int = 0,
    val count: Int = 0,
    val height: Int = Int.MAX_VALUE,
    val scale: Float = 1f
)

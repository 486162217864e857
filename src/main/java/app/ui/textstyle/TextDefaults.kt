package app.ui.textstyle

import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle

/**
 * Shared Compose text defaults.
 */
object TextDefaults {

    /**
     * Lines are centred in their line height and not trimmed; text styles below reuse this one
     * instance.
     */
    @JvmField
    val paragraphStyle: LineHeightStyle = LineHeightStyle(
        LineHeightStyle.Alignment.Center,
        LineHeightStyle.Trim.None
    )

    // Default style with font padding disabled and the line height style above
    @JvmField
    val textStyle: TextStyle = TextStyle.Default.copy(
        platformStyle = PlatformTextStyle(false),
        lineHeightStyle = paragraphStyle
    )

    @JvmStatic
    fun getDefaultTextStyle(): TextStyle {
        return textStyle
    }

}

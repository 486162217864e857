/*
 * Builds the picker's style for a light, dark or system theme. The theme only chooses between the
 * two colour sets; typography takes its fixed text colours from that set. Shapes, dimensions and
 * motion timings are the same for every theme.
 */
package com.zenvitor.picker

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The picker's default style for a theme; SYSTEM follows the system dark setting.
 */
object PickerDefaults {

    /**
     * This must be composable because the system branch reads isSystemInDarkTheme. A new
     * PickerStyle is built on every call.
     */
    @Composable
    fun style(theme: PickerTheme = PickerTheme.SYSTEM): PickerStyle {
        // The when covers all three themes, so adding a theme fails to compile until it is mapped
        // here.
        val dark = when (theme) {
            PickerTheme.SYSTEM -> isSystemInDarkTheme()
            PickerTheme.LIGHT -> false
            PickerTheme.DARK -> true
        }
        // Both sets fill the same fields, so callers can read any colour without checking the
        // theme.
        val colors = if (dark) darkColors() else lightColors()
        // rangeStart rounds only the start corners and rangeEnd only the end corners, each by half
        // the height. This gives a pill cap at each end of a highlighted range.
        return PickerStyle(
            colors = colors,
            typography = typography(colors),
            shapes = PickerShapes(
                dialog = RoundedCornerShape(24.dp),
                activeField = RoundedCornerShape(8.dp),
                rangeStart = RoundedCornerShape(topStartPercent = 50, bottomStartPercent = 50),
                rangeEnd = RoundedCornerShape(topEndPercent = 50, bottomEndPercent = 50),
            ),
            dimensions = PickerDimensions(
                dialogHorizontalMargin = 16.dp,
                dialogBottomMargin = 16.dp,
                contentHorizontalPadding = 24.dp,
                wheelItemHeight = 44.dp,
                wheelViewportItems = 5,
                dateBodyHeight = 264.dp,
            ),
            motion = PickerMotion(
                dialogDurationMillis = 250,
                dialogHiddenOffset = 48.dp,
                modeDurationMillis = 200,
                pageDurationMillis = 300,
                snapDurationMillis = 200,
            ),
        )
    }

    /**
     * Light set. Every field must be given, since darkColors fills the same PickerColors fields.
     */
    private fun lightColors() = PickerColors(
        surface = Color.White,
        primaryText = Color(0xFF1F1F1F),
        secondaryText = Color(0xFF757575),
        inactiveText = Color(0xFFBDBDBD),
        divider = Color(0x1F000000),
        selected = Color(0xFF4A7DFF),
        onSelected = Color.White,
        activeField = Color(0xFF4A7DFF),
        range = Color(0x294A7DFF),
        scrim = Color(0x66000000),
        focus = Color(0xFF4A7DFF),
        weekend = Color(0xFFFF5F5F),
    )

    /**
     * Dark set, with the same field names as lightColors.
     */
    private fun darkColors() = PickerColors(
        surface = Color(0xFF2B2B2B),
        primaryText = Color(0xFFEDEDED),
        secondaryText = Color(0xFFA0A0A0),
        inactiveText = Color(0xFF5C5C5C),
        divider = Color(0x1FFFFFFF),
        selected = Color(0xFF6A94FF),
        onSelected = Color.White,
        activeField = Color(0xFF6A94FF),
        range = Color(0x3D6A94FF),
        scrim = Color(0x99000000),
        focus = Color(0xFF6A94FF),
        weekend = Color(0xFFFF7A7A),
    )

    /**
     * Only title and monthHeader carry a colour from the set. The other styles set none, so the
     * drawing code must supply one.
     */
    private fun typography(colors: PickerColors) = PickerTypography(
        title = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold, color = colors.primaryText),
        monthHeader = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium, color = colors.primaryText),
        wheelSelected = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium),
        wheelAdjacent = TextStyle(fontSize = 16.sp),
        weekday = TextStyle(fontSize = 12.sp),
        day = TextStyle(fontSize = 14.sp),
        field = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium),
        button = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
    )
}

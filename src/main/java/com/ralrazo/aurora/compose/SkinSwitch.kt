package com.ralrazo.aurora.compose

import android.content.res.ColorStateList
import androidx.appcompat.widget.SwitchCompat
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as GColor
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.theme.LocalSkinColors as LocalAppColors

/**
 * Wraps a SwitchCompat so the skin's colors apply; the caller owns the checked state and the view
 * only reports taps.
 */
@Composable
fun SkinSwitch(
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    val appColors = LocalAppColors.current
    // A light background gets a dark track so the unchecked switch stays visible; bg luminance
    // above 0.5 counts as light.
    val whiteTop = appColors.bg.luminance() > 0.5f
    // ColorStateList takes the first matching state set, so the disabled entry must come before
    // checked, and the empty set last acts as the fallback.
    val thumbColors = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        ),
        intArrayOf(
            GColor.White.copy(alpha = 0.5f).toArgb(),
            appColors.accent.toArgb(),
            GColor.White.toArgb()
        )
    )
    val trackColors = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        ),
        intArrayOf(
            GColor.White.copy(alpha = 0.25f).toArgb(),
            appColors.accent.copy(alpha = 0.5f).toArgb(),
            if (whiteTop) {
                GColor.Black.copy(alpha = 0.3f).toArgb()
            } else {
                GColor.White.copy(alpha = 0.5f).toArgb()
            }
        )
    )

    // The view is created once in factory; update reruns on each recomposition with the new colors
    // and state.
    AndroidView(
        modifier = Modifier.size(48.dp),
        factory = { context ->
            SwitchCompat(context).apply {
                showText = false
                setPadding(0, 0, 0, 0)
            }
        },
        update = { view ->
            view.thumbTintList = thumbColors
            view.trackTintList = trackColors
            view.isEnabled = enabled
            view.setOnCheckedChangeListener(null)
            view.isChecked = checked
            // The switch is controlled: report the change, then restore the state owned by the caller
            view.setOnCheckedChangeListener { changed, isChecked ->
                if (isChecked != checked) {
                    onCheckedChange(isChecked)
                }
                // Snaps back to the caller's value, so a tap with no state change from the caller
                // leaves the switch as it was.
                changed.isChecked = checked
            }
        }
    )
}

package com.ralrazo.aurora.compose

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.theme.LocalSkinColors as LocalAppColors

/**
 * The app's on/off switch: a white thumb on the skin's primary colour when on, on the faded text
 * colour when off.
 */
@Composable
fun AppSwitch(
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalAppColors.current
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = colors.primary,
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = colors.text.copy(alpha = 0.2f),
            uncheckedBorderColor = Color.Transparent,
        ),
    )
}

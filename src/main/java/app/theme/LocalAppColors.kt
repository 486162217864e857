package app.theme

import android.os.Build
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import com.lorberio.resimpl.skin.data.SkinEntry

/**
 * No default, so reading LocalSkinColors outside CalendarTheme throws.
 */
internal val LocalSkinColors = compositionLocalOf<AppColors> { error("No AppTheme provided") }

@Composable
internal fun CalendarTheme(
    skinEntry: SkinEntry,
    isDynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colors = AppColors(skinEntry)

    // Dynamic schemes need API S (Android 12). Older devices use the static schemes, and the skin
    // overrides the listed roles either way.
    val colorScheme = if (isDynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (!skinEntry.light) dynamicDarkColorScheme(
            LocalContext.current
        ) else dynamicLightColorScheme(LocalContext.current)
    } else {
        if (!skinEntry.light) darkColorScheme() else lightColorScheme()
    }.copy(
        primary = colors.primary,
        secondary = colors.primary,
        tertiary = colors.primary,
        background = colors.bg,
        onBackground = colors.base,
        onSurface = colors.base,
        outline = colors.base.copy(alpha = 0.1f),
        surfaceContainerHigh = colors.bg
    )

    // Keyed on skinEntry, this keeps the first AppColors until the entry changes, so the instance
    // built above is otherwise discarded.
    androidx.compose.runtime.remember(skinEntry) {
        colors
    }.also {
        CompositionLocalProvider(
            LocalSkinColors provides it,
            LocalContentColor provides colorScheme.onBackground
        ) {
            MaterialTheme(
                colorScheme = colorScheme,
                typography = Typography(),
                content = content
            )
        }
    }
}

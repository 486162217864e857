package com.ralrazo.aurora.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit

import app.theme.AppTypography

import com.ralrazo.aurora.helper.eventedit.EventEditDialogHelper

object PhoneTextMetrics {
    /**
     * Returns the base text size unchanged on phones. On larger screens it is converted through
     * the current Density.
     */
    @Composable
    fun phoneTextSize(base: TextUnit): TextUnit {
        var resolved = base
        // Phone detection reads the current Configuration from the composition.
        if (!EventEditDialogHelper.sizeChecker.isPhone(LocalConfiguration.current)) {
            val density = LocalDensity.current
            // Converts the size to pixels and back to sp with the current density.
            resolved = with(density) { base.toPx().toSp() }
        }
        return resolved
    }

    /**
     * Body text style with its font size replaced by the phoneTextSize result. Every other field
     * is kept by the copy defaults.
     */
    @Composable
    fun phoneTextStyleRegular(): TextStyle {
        return AppTypography.bodyTextStyle.copy(
            fontSize = phoneTextSize(AppTypography.bodyTextStyle.fontSize)
        )
    }
}

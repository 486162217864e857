package com.ralrazo.aurora.activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import app.theme.LocalSkinColors

object ColorCompat {

    /**
     * Reads bg from the AppColors provided by LocalAppColors at this point (FeatureDetailActivity.kt:87).
     */
    @Composable
    fun featureBackground(): Color {
        return LocalSkinColors.current.bg
    }
}

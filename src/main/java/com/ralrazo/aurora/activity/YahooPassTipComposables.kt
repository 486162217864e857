package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Holds the composable lambda that draws the Yahoo pass tip inside the padding a parent scaffold
 * passes in.
 */
internal object YahooPassTipComposables {

    val `lambda-1`: @Composable (PaddingValues) -> Unit = { paddingValues ->
        // The padding is applied as a modifier, so the tip content stays clear of the area
        // the caller reserves.
        drawYahooPassTipContent(Modifier.padding(paddingValues))
    }
}

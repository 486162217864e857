package com.ralrazo.aurora.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.theme.AppColors

class DetailClickableTextLambda(
    private val state: DetailUiState,
    private val onClick: () -> Unit,
    private val colors: AppColors,
) {

    /**
     * Shows the location as full-width text that runs the click callback when tapped.
     */
    @Composable
    fun DetailField() {
        val text = state.location
        val modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp)
        val color = colors.primaryTextColor().copy(alpha = if (state.fullContent) 0.5f else 0.87f)
        val baseStyle = PhoneTextMetrics.phoneTextStyleRegular()
        val platformStyle = PlatformTextStyle(includeFontPadding = true)
        Text(
            text,
            modifier,
            color,
            style = baseStyle.copy(
                fontSize = PhoneTextMetrics.phoneTextSize(14.sp),
                platformStyle = platformStyle,
            ),
        )
    }
}

package com.ralrazo.aurora.compose

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * One value line of the detail page (a time, calendar, reminder or repeat text) in the content
 * colour at [alpha].
 */
@Composable
fun showValue(text: String, alpha: Float = 0.87f) {
    Text(
        text,
        color = LocalContentColor.current.copy(alpha = alpha),
        style = PhoneTextMetrics.phoneTextStyleRegular().copy(fontSize = PhoneTextMetrics.phoneTextSize(14.sp)),
    )
}

package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PickerTestComposables {
    val pickerResetButtonContent: @Composable RowScope.() -> Unit = {
        Text("重置范围")
    }
}

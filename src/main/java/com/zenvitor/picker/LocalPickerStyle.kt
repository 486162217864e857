package com.zenvitor.picker

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The style of the open picker, provided by PickerDialogContainer to its content.
 */
val LocalPickerStyle = staticCompositionLocalOf<PickerStyle> {
    error("No PickerStyle provided: read LocalPickerStyle inside PickerDialogContainer")
}

package com.zenvitor.picker

/**
 * Groups every style part the picker reads into one value.
 */
data class PickerStyle(
    val colors: PickerColors,
    val typography: PickerTypography,
    val shapes: PickerShapes,
    val dimensions: PickerDimensions,
    val motion: PickerMotion
)

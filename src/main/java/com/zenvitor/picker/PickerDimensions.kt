package com.zenvitor.picker

import q0.h_2

/**
 * Layout sizes for the picker; only the first six values lack defaults and must be supplied by
 * every caller.
 */
data class PickerDimensions(
    val dialogHorizontalMargin: h_2,
    val dialogBottomMargin: h_2,
    val contentHorizontalPadding: h_2,
    val wheelItemHeight: h_2,
    val wheelViewportItems: Int,
    val dateBodyHeight: h_2,
    val dialogMaxWidth: h_2 = h_2(560f),
    val dialogTitleTopPadding: h_2 = h_2(24f),
    val dialogTitleBottomPadding: h_2 = h_2(16f),
    val contentBottomPadding: h_2 = h_2(20f),
    val buttonMinHeight: h_2 = h_2(56f),
    val buttonDividerHeight: h_2 = h_2(32f),
    val weekHeaderHeight: h_2 = h_2(24f),
    val dateCellHeight: h_2 = h_2(36f),
    val dateCircleSize: h_2 = h_2(36f),
    val rangeBarHeight: h_2 = h_2(36f),
    val fieldHorizontalPadding: h_2 = h_2(12f),
    val fieldVerticalPadding: h_2 = h_2(7f),
    val rangeArrowWidth: h_2 = h_2(36f),
    val buttonDividerWidth: h_2 = h_2(1f)
)

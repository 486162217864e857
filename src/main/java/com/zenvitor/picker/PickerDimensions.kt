package com.zenvitor.picker

import androidx.compose.ui.unit.Dp

/**
 * Layout sizes for the picker; only the first six values lack defaults and must be supplied by
 * every caller.
 */
data class PickerDimensions(
    val dialogHorizontalMargin: Dp,
    val dialogBottomMargin: Dp,
    val contentHorizontalPadding: Dp,
    val wheelItemHeight: Dp,
    val wheelViewportItems: Int,
    val dateBodyHeight: Dp,
    val dialogMaxWidth: Dp = Dp(560f),
    val dialogTitleTopPadding: Dp = Dp(24f),
    val dialogTitleBottomPadding: Dp = Dp(16f),
    val contentBottomPadding: Dp = Dp(20f),
    val buttonMinHeight: Dp = Dp(56f),
    val buttonDividerHeight: Dp = Dp(32f),
    val weekHeaderHeight: Dp = Dp(24f),
    val dateCellHeight: Dp = Dp(36f),
    val dateCircleSize: Dp = Dp(36f),
    val rangeBarHeight: Dp = Dp(36f),
    val fieldHorizontalPadding: Dp = Dp(12f),
    val fieldVerticalPadding: Dp = Dp(7f),
    val rangeArrowWidth: Dp = Dp(36f),
    val buttonDividerWidth: Dp = Dp(1f)
)

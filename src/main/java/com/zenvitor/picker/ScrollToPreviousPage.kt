package com.zenvitor.picker

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPreviousPage(
    pagerState: PagerState,
    style: PickerStyle,
) {
    // Steps back one page and animates for the style's motion duration; offset 0 lands exactly on
    // the page.
    pagerState.animateScrollToPage(
        page = pagerState.currentPage - 1,
        pageOffsetFraction = 0f,
        animationSpec = tween(
            durationMillis = style.motion.pageDurationMillis,
        ),
    )
}

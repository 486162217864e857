package com.zenvitor.picker

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToNextPage(
    pagerState: PagerState,
    style: PickerStyle,
) {
    // Steps forward one page and animates for the style's motion duration; offset 0 lands exactly
    // on the page.
    pagerState.animateScrollToPage(
        page = pagerState.currentPage + 1,
        pageOffsetFraction = 0f,
        animationSpec = tween(
            durationMillis = style.motion.pageDurationMillis,
        ),
    )
}

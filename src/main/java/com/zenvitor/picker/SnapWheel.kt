package com.zenvitor.picker

import androidx.compose.animation.core.tween
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.snapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlin.math.abs
import kotlin.math.absoluteValue

@Composable
fun <T> SnapWheel(
    items: List<T>,
    selectedItem: T,
    looping: Boolean,
    itemLabel: (T) -> String,
    onItemSelected: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    require(items.isNotEmpty()) { "SnapWheel requires at least one item" }

    val selectedIndex = items.indexOf(selectedItem)
    require(selectedIndex >= 0) { "selectedItem must be present in items" }

    val style = LocalPickerStyle.current
    val itemHeight = style.dimensions.wheelItemHeight

    // Color used for every row while the wheel is scrolling.
    val unselectedColor = style.colors.inactiveText.takeIf { it != Color.Unspecified } ?: style.colors.secondaryText

    val initialLoopIndex =
        if (looping) {
            computeLoopBaseIndex(items.size, selectedIndex)
        } else {
            selectedIndex
        }

    val listState = rememberLazyListState(initialLoopIndex)

    // Falls back to firstVisibleItemIndex when nothing is laid out yet, such as on the first
    // frame.
    val currentCenterIndex by remember(listState) { derivedStateOf { listState.findCenterItemIndex() ?: listState.firstVisibleItemIndex } }
    val snapLayoutInfo = remember(listState) { SnapLayoutInfoProvider(listState, SnapPosition.Center) }
    val decayAnimationSpec = rememberSplineBasedDecay<Float>()
    val flingBehavior =
        remember(snapLayoutInfo, decayAnimationSpec, style.motion.snapDurationMillis) {
            snapFlingBehavior(snapLayoutInfo, decayAnimationSpec, tween(style.motion.snapDurationMillis))
        }

    val lastDispatchedItem = remember { mutableStateOf<T?>(selectedItem) }
    val previousLooping = remember { mutableStateOf(looping) }

    val latestOnItemSelected by rememberUpdatedState(onItemSelected)
    val latestItems by rememberUpdatedState(items)
    val latestSelectedItem by rememberUpdatedState(selectedItem)

    LaunchedEffect(selectedItem, looping) {
        // Set before any scroll, so the center collector doesn't send the caller's own selection
        // back through onItemSelected.
        lastDispatchedItem.value = selectedItem
        // A user drag wins; the scroll-stop collector realigns once it ends.
        if (listState.isScrollInProgress) return@LaunchedEffect

        val centerIndex = listState.findCenterItemIndex() ?: listState.firstVisibleItemIndex
        // A looping switch changes the index space entirely, so the old center index can't be used
        // to find the nearest cycle.
        val loopingChanged = looping != previousLooping.value
        val normalizedSelectedIndex =
            when {
                loopingChanged && looping -> computeLoopBaseIndex(items.size, selectedIndex)
                loopingChanged -> selectedIndex
                looping -> loopIndexNear(centerIndex, selectedIndex, items.size)
                else -> selectedIndex
            }
        if (normalizedSelectedIndex != centerIndex) {
            listState.scrollToItem(normalizedSelectedIndex)
        }
        // Updated only after the scroll, so a return above leaves the change pending for the next
        // run.
        previousLooping.value = looping
    }

    LaunchedEffect(items) {
        if (listState.isScrollInProgress) return@LaunchedEffect

        val centerIndex = listState.findCenterItemIndex() ?: listState.firstVisibleItemIndex
        // floorMod maps a looping index back into items; for a non-looping list it is the index
        // itself.
        val centeredValue = items[Math.floorMod(centerIndex, items.size)]
        if (centeredValue == selectedItem) return@LaunchedEffect

        val targetIndex =
            if (looping) {
                loopIndexNear(centerIndex, selectedIndex, items.size)
            } else {
                selectedIndex
            }
        listState.scrollToItem(targetIndex)
    }

    LaunchedEffect(listState, items) {
        snapshotFlow { listState.findCenterItemIndex() }
            .filterNotNull()
            .distinctUntilChanged()
            .collect { centerIndex ->
                val centeredItem = items[Math.floorMod(centerIndex, items.size)]
                // Center moves within the same value (another cycle) or back onto the already
                // reported item are not re-dispatched.
                if (centeredItem != lastDispatchedItem.value) {
                    lastDispatchedItem.value = centeredItem
                    latestOnItemSelected(centeredItem)
                }
            }
    }

    LaunchedEffect(listState, looping) {
        snapshotFlow { listState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { scrolling ->
                if (scrolling) return@collect

                // Waits one frame so the snap settle and any pending recomposition land before the
                // center is read; reading right away can see a pre-snap layout.
                withFrameNanos {}

                // Reads the latest values, because this collector restarts only on listState or
                // looping changes and the captured parameters would go stale.
                val resolvedItems = latestItems
                val resolvedSelectedItem = latestSelectedItem
                val resolvedSelectedIndex = resolvedItems.indexOf(resolvedSelectedItem)
                // Selection no longer in the list, so there is nothing to snap back to.
                if (resolvedSelectedIndex < 0) return@collect

                val centeredIndex = listState.findCenterItemIndex() ?: listState.firstVisibleItemIndex
                val centeredValue = resolvedItems[Math.floorMod(centeredIndex, resolvedItems.size)]
                // After scrolling stops, the wheel is realigned to the external selection if the
                // caller kept a different one than the centered item.
                if (centeredValue == resolvedSelectedItem) return@collect

                val snapTargetIndex =
                    if (looping) {
                        loopIndexNear(centeredIndex, resolvedSelectedIndex, resolvedItems.size)
                    } else {
                        resolvedSelectedIndex
                    }
                listState.scrollToItem(snapTargetIndex)
            }
    }

    val wheelHeight = itemHeight * style.dimensions.wheelViewportItems

    LazyColumn(
        modifier =
            modifier
                .fillMaxWidth()
                .height(wheelHeight)
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .drawWithContent {
                    drawContent()

                    val fadeBrush =
                        Brush.verticalGradient(
                            0f to Color.Black.copy(alpha = 0.22f),
                            1f / 3f to Color.Black,
                            2f / 3f to Color.Black,
                            1f to Color.Black.copy(alpha = 0.22f),
                        )

                    // DstIn keeps content only where the brush is opaque: full alpha in the middle
                    // third, fading to 0.22 at both edges.
                    drawRect(brush = fadeBrush, blendMode = BlendMode.DstIn)
                },
        state = listState,
        contentPadding = PaddingValues(vertical = itemHeight),
        flingBehavior = flingBehavior,
    ) {
        // With looping, Int.MAX_VALUE rows fake an endless list; the start index puts the wheel
        // near its middle.
        items(count = if (looping) Int.MAX_VALUE else items.size) { loopIndex ->
            val value = items[Math.floorMod(loopIndex, items.size)]
            val selected = loopIndex == currentCenterIndex
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                        .graphicsLayer {
                            val top = listState.layoutInfo.viewportStartOffset.toFloat()
                            val bottom = listState.layoutInfo.viewportEndOffset.toFloat()
                            val viewportCenter = (top + bottom) / 2f

                            val item =
                                listState.layoutInfo.visibleItemsInfo
                                    .firstOrNull { it.index == loopIndex }
                            val distanceRatio =
                                if (item == null) {
                                    // Items not in the visible layout info get the smallest scale.
                                    1f
                                } else {
                                    val itemCenter = item.offset + item.size / 2f
                                    ((itemCenter - viewportCenter).absoluteValue / item.size).coerceIn(0f, 1f)
                                }

                            // Scale runs from 1.08 at the center down to 0.92 one item height
                            // away, ratio clamped to 0..1.
                            val scale = 1.08f - 0.16f * distanceRatio
                            scaleX = scale
                            scaleY = scale
                        },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = itemLabel(value),
                    modifier =
                        Modifier.semantics {
                            this.selected = selected
                        },
                    color =
                        if (listState.isScrollInProgress) {
                            unselectedColor
                        } else if (selected) {
                            style.colors.primaryText
                        } else {
                            style.colors.secondaryText
                        },
                    style = if (selected) style.typography.wheelSelected else style.typography.wheelAdjacent,
                )
            }
        }
    }
}

// Index of the visible item whose center is closest to the viewport center.
private fun LazyListState.findCenterItemIndex(): Int? {
    val layoutInfo = layoutInfo
    // Integer midpoint; an off-by-half pixel doesn't change which item is nearest.
    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
    return layoutInfo.visibleItemsInfo
        .minByOrNull { abs(it.offset + it.size / 2 - viewportCenter) }
        ?.index
}

// Start position in the middle of the virtual infinite list, aligned to a full cycle.
private fun computeLoopBaseIndex(itemCount: Int, selectedIndex: Int): Int =
    Int.MAX_VALUE / 2 - Math.floorMod(Int.MAX_VALUE / 2, itemCount) + selectedIndex

// Looping index of selectedIndex in the cycle nearest to centerIndex.
private fun loopIndexNear(centerIndex: Int, selectedIndex: Int, itemCount: Int): Int {
    // Cycle of centerIndex; trying cycles one below and one above covers a selection just across a
    // cycle boundary. Example: itemCount 12, centerIndex 25, selectedIndex 11 gives candidates 11,
    // 23, 35, and 23 is picked.
    val cycle = centerIndex / itemCount
    return (cycle - 1..cycle + 1)
        .map { it.toLong() * itemCount + selectedIndex }
        .filter { it in 0L until Int.MAX_VALUE }
        .minBy { abs(it - centerIndex) }
        .toInt()
}

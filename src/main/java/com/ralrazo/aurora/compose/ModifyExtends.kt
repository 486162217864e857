package com.ralrazo.aurora.compose

import android.graphics.Rect
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import androidx.core.view.OneShotPreDrawListener

fun Modifier.onVisibilityChanged(
    onVisibleChanged: (Boolean) -> Unit,
): Modifier = composed {
    val view = LocalView.current
    // The state starts as null, so the first check always counts as a change.
    val isVisibleState = remember { mutableStateOf<Boolean?>(null) }
    // Every layout pass registers a new one-shot listener, so visibility is re-checked before the
    // next draw after each reposition.
    this.onGloballyPositioned { coordinates ->
        OneShotPreDrawListener.add(
            view,
            VisibilityPreDrawListener(
                rootView = view,
                coordinates = coordinates,
                listenView = view,
                onVisibleChanged = onVisibleChanged,
                visibleState = isVisibleState,
            )
        )
    }
}

/**
 * Run once before the next draw: the content counts as visible when it is attached, the view is
 * shown and its window bounds overlap the root view's visible area. The callback runs only when
 * that result differs from the stored one.
 */
private class VisibilityPreDrawListener(
    private val rootView: View,
    private val coordinates: LayoutCoordinates,
    private val listenView: View,
    private val onVisibleChanged: (Boolean) -> Unit,
    private val visibleState: MutableState<Boolean?>,
) : Runnable {
    override fun run() {
        val visible = coordinates.isAttached && listenView.isShown && run {
            val rootFrame = Rect()
            rootView.getWindowVisibleDisplayFrame(rootFrame)
            val bounds = coordinates.boundsInWindow()
            bounds.width > 0f && bounds.height > 0f &&
                bounds.right > rootFrame.left && bounds.left < rootFrame.right &&
                bounds.bottom > rootFrame.top && bounds.top < rootFrame.bottom
        }
        if (visibleState.value != visible) {
            visibleState.value = visible
            onVisibleChanged(visible)
        }
    }
}

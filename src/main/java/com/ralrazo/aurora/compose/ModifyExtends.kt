package com.ralrazo.aurora.compose

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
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

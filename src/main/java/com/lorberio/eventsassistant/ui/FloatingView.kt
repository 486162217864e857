package com.lorberio.eventsassistant.ui

import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.lorberio.eventsassistant.activity.EventsAssistantActivity
import com.lorberio.eventsassistant.core.EventsAssistantManager

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
fun FloatingView(windowManager: WindowManager, view: View) {
    val context: Context = LocalContext.current
    val density = LocalDensity.current
    // The remembered object is refilled on every recomposition, so screenWidth and screenHeight
    // follow rotation without allocating a new DisplayMetrics.
    val displayMetrics = remember { DisplayMetrics() }
    val displayMetricsCurrent: DisplayMetrics = displayMetrics.also {
        windowManager.defaultDisplay.getMetrics(it)
    }
    val screenWidth = displayMetricsCurrent.widthPixels
    val screenHeight = displayMetricsCurrent.heightPixels
    // Assumes the view was added with WindowManager.LayoutParams, or the cast throws. All later
    // position changes mutate this one object and then push it with updateViewLayout.
    val layoutParams = remember { view.layoutParams as WindowManager.LayoutParams }
    // Start from the window's current position so the first drag continues from where the window
    // already is.
    var offsetX by remember { mutableStateOf(layoutParams.x.toFloat()) }
    var offsetY by remember { mutableStateOf(layoutParams.y.toFloat()) }
    var isDragging by remember { mutableStateOf(false) }
    // Stays 0 until the event list is first laid out. A new measured width restarts the effect
    // below.
    var expandedWidth by remember { mutableStateOf(0) }
    val ballSizeDp by remember { mutableStateOf(48.dp) }
    val ballSizePx = with(density) { ballSizeDp.toPx() }
    val themeColor = Color(0xFF2196F3)
    val eventsAssistant = EventsAssistantManager
    val settings by eventsAssistant.settingsFlow.collectAsState()
    val displayedEvents by eventsAssistant.displayedEventsFlow.collectAsState()
    val hasNewEvent = displayedEvents.isNotEmpty()
    val isEnabled = settings.enableHover
    // Snap the window back to the left edge whenever the event list or its width changes
    LaunchedEffect(hasNewEvent, expandedWidth) {
        // updateViewLayout throws for a view that is not attached to the window manager, so a
        // detached view is left alone.
        if (view.isAttachedToWindow) {
            offsetX = 0f
            layoutParams.x = offsetX.roundToInt()
            // WRAP_CONTENT lets the window grow or shrink with the event list instead of keeping
            // its old pixel size.
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            windowManager.updateViewLayout(view, layoutParams)
        }
    }
    Box(
        modifier = Modifier
            .wrapContentSize()
            .padding(8.dp),
    ) {
        Column(
            modifier = Modifier
                .wrapContentSize(),
        ) {
            Row(
                modifier = Modifier.align(Alignment.Start),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .wrapContentSize()
                        .shadow(4.dp, CircleShape)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surface)
                        .pointerInput(Unit) {
                            // Only vertical movement is applied: x stays pinned to 0 while
                            // dragging and after release.
                            detectDragGestures(
                                onDragStart = { isDragging = true },
                                onDragEnd = {
                                    isDragging = false
                                    offsetX = 0f

                                    val (_, maxY) = clampPosition(
                                        screenWidth,
                                        ballSizePx,
                                        screenHeight,
                                        0f,
                                        offsetY
                                    )
                                    offsetY = maxY
                                    layoutParams.x = offsetX.roundToInt()
                                    layoutParams.y = offsetY.roundToInt()
                                    windowManager.updateViewLayout(view, layoutParams)
                                },
                                onDragCancel = { isDragging = false },
                                onDrag = { change, dragAmount ->
                                    change.consume()
                                    offsetY += dragAmount.y
                                    layoutParams.x = 0
                                    layoutParams.y = offsetY.roundToInt()
                                    windowManager.updateViewLayout(view, layoutParams)
                                }
                            )
                        }
                        .clickable {
                            val intent = Intent(context, EventsAssistantActivity::class.java)
                            // Starting an activity from a non-Activity context requires NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Info,
                        contentDescription = "埋点助手(${eventsAssistant.appName})",
                        modifier = Modifier.size(36.dp).padding(6.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            // The list only appears while events exist and the assistant is enabled. Hiding it
            // changes hasNewEvent, which re-snaps the window.
            if (hasNewEvent && isEnabled) {
                Column(
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(top = 8.dp)
                        .onGloballyPositioned { coordinates -> expandedWidth = coordinates.size.width },
                ) {
                    displayedEvents.forEach { event ->
                        Text(
                            text = event.eventName,
                            color = themeColor
                        )
                    }
                }
            }
        }
    }
}

// Keeps the ball inside the screen bounds.
private fun clampPosition(
    screenWidth: Int,
    ballSize: Float,
    screenHeight: Int,
    x: Float,
    y: Float
): Pair<Float, Float> {
    // Each axis is bounded to [0, screen size − ballSize]. For example, x = 1100 on a 1080-wide
    // screen with a 144px ball gives 936.
    val clampedX = min(screenWidth - ballSize, max(0f, x))
    val clampedY = min(screenHeight - ballSize, max(0f, y))
    return Pair(clampedX, clampedY)
}

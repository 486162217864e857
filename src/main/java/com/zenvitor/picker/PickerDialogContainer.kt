package com.zenvitor.picker

import android.os.Build
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
internal fun PickerDialogContainer(
    visible: Boolean,
    text: PickerDialogText,
    style: PickerStyle,
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    onSystemBarVisibilityChanged: ((Boolean) -> Unit)? = null,
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Starts equal to `visible`, so a dialog that is hidden at first is never composed. After that
    // it stays true through the exit animation, until the delay below ends.
    var keepComposed by remember { mutableStateOf(visible) }
    // Starts false even when `visible` is true, so the first frame draws at alpha 0 with the
    // offset and then animates in.
    var animationVisible by remember { mutableStateOf(false) }

    // Reports false when leaving composition or when the callback changes, so a removed dialog
    // never leaves the visible state reported.
    DisposableEffect(onSystemBarVisibilityChanged) {
        onDispose {
            onSystemBarVisibilityChanged?.invoke(false)
        }
    }

    // A change to `visible` cancels a pending delay. Reopening during the exit animation therefore
    // keeps the dialog composed and animates it back in.
    LaunchedEffect(visible, onSystemBarVisibilityChanged) {
        onSystemBarVisibilityChanged?.invoke(visible)
        if (visible) {
            keepComposed = true
            animationVisible = true
        } else if (keepComposed) {
            animationVisible = false
            // Matches the tween duration of the three animations, so the dialog leaves composition
            // only after they reach their hidden values.
            delay(style.motion.dialogDurationMillis.toLong())
            keepComposed = false
        }
    }

    val scrimAlpha by animateFloatAsState(
        targetValue = if (animationVisible) 1f else 0f,
        animationSpec = tween(style.motion.dialogDurationMillis),
        label = "pickerScrimAlpha",
    )
    val cardAlpha by animateFloatAsState(
        targetValue = if (animationVisible) 1f else 0f,
        animationSpec = tween(style.motion.dialogDurationMillis),
        label = "pickerCardAlpha",
    )
    val cardOffset by animateDpAsState(
        targetValue = if (animationVisible) 0.dp else style.motion.dialogHiddenOffset,
        animationSpec = tween(style.motion.dialogDurationMillis),
        label = "pickerCardOffset",
    )
    // Read from the host window's insets, outside the dialog window.
    val navigationBarBottom = WindowInsets.navigationBars.getBottom(LocalDensity.current)

    // Every state and animation hook sits above this early return, so the calls run in the same
    // order whether or not the dialog is composed.
    if (!keepComposed) return
    val colors = style.colors

    // Outside taps are handled by the full-size scrim instead of the platform. Back presses during
    // the exit animation are ignored because `visible` is already false.
    Dialog(
        onDismissRequest = {
            if (visible && dismissOnBackPress) onDismissRequest()
        },
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true,
        ),
    ) {
        val dialogView = LocalView.current
        val density = LocalDensity.current
        // Keyed on the dialog's view, so a new dialog window starts again with no inset.
        var bottomInsetPx by remember(dialogView) { mutableIntStateOf(0) }
        val bottomInset = with(density) { bottomInsetPx.toDp() }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                    val decorHeight = dialogView.resources.displayMetrics.heightPixels
                    // On API 35+ the dialog may reach below the area above the navigation bar; measure the overlap.
                    val nextInset = if (Build.VERSION.SDK_INT >= 35) {
                        (coordinates.positionInWindow().y.roundToInt() + coordinates.size.height -
                            (decorHeight - navigationBarBottom))
                            .coerceAtLeast(0)
                    } else {
                        // The inset is measured only on API 35 and above. Earlier levels add no
                        // extra bottom padding.
                        0
                    }
                    // Writing only on change avoids a recomposition and relayout after every
                    // positioning pass. Example: a box from y 0 with height 2400 in a 2400 px
                    // display with a 63 px navigation bar gives an inset of 63.
                    if (bottomInsetPx != nextInset) {
                        bottomInsetPx = nextInset
                    }
                },
        ) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(colors.scrim.copy(alpha = colors.scrim.alpha * scrimAlpha))
                    .testTag("PickerDialogScrim")
                    .pointerInput(visible, dismissOnClickOutside) {
                        detectTapGestures {
                            if (visible && dismissOnClickOutside) onDismissRequest()
                        }
                    },
            )
            Box(modifier = Modifier.fillMaxSize()) {
                CompositionLocalProvider(
                    LocalPickerStyle provides style,
                    LocalContentColor provides colors.primaryText,
                ) {
                    // Padding comes before `widthIn`, so the margins sit outside the max width.
                    // The offset and alpha come after layout, so the slide and fade never move the
                    // other content.
                    Surface(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(horizontal = style.dimensions.dialogHorizontalMargin)
                            .padding(bottom = style.dimensions.dialogBottomMargin + bottomInset)
                            .widthIn(max = style.dimensions.dialogMaxWidth)
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .offset(y = cardOffset)
                            .graphicsLayer { alpha = cardAlpha }
                            .testTag("PickerDialogSurface")
                            .pointerInput(visible) {
                                // While hiding, swallow every touch that reaches the card.
                                awaitPointerEventScope {
                                    while (true) {
                                        // The Initial pass reaches this card before its buttons
                                        // see the event. Consuming here blocks clicks during the
                                        // exit animation. Because the handler is keyed on
                                        // `visible`, it restarts with the new value.
                                        val event = awaitPointerEvent(PointerEventPass.Initial)
                                        if (!visible) {
                                            event.changes.forEach { it.consume() }
                                        }
                                    }
                                }
                            },
                        color = colors.surface,
                        shape = style.shapes.dialog,
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight(),
                        ) {
                            Text(
                                text = text.title,
                                modifier = Modifier.padding(
                                    start = style.dimensions.contentHorizontalPadding,
                                    top = style.dimensions.dialogTitleTopPadding,
                                    end = style.dimensions.contentHorizontalPadding,
                                    bottom = style.dimensions.dialogTitleBottomPadding,
                                ),
                                color = colors.primaryText,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = style.typography.title,
                            )
                            // While hiding, the content's semantics are cleared so accessibility
                            // services stop reaching the outgoing picker.
                            Column(
                                modifier = Modifier
                                    .wrapContentHeight()
                                    .fillMaxWidth()
                                    .padding(
                                        start = style.dimensions.contentHorizontalPadding,
                                        end = style.dimensions.contentHorizontalPadding,
                                        bottom = style.dimensions.contentBottomPadding,
                                    )
                                    .then(if (visible) Modifier else Modifier.clearAndSetSemantics {}),
                            ) {
                                content()
                            }
                            HorizontalDivider(color = colors.divider)
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Both buttons are disabled whenever `visible` is false, so
                                // neither can fire during the exit animation.
                                PickerDialogButton(
                                    text = text.dismissLabel,
                                    contentColor = colors.secondaryText,
                                    disabledContentColor = colors.inactiveText,
                                    enabled = visible,
                                    textStyle = style.typography.button,
                                    onClick = onDismissRequest,
                                    modifier = Modifier.weight(1f),
                                )
                                Box(
                                    modifier = Modifier
                                        .width(style.dimensions.buttonDividerWidth)
                                        .height(style.dimensions.buttonDividerHeight)
                                        .background(colors.divider),
                                )
                                PickerDialogButton(
                                    text = text.confirmLabel,
                                    contentColor = colors.activeField,
                                    disabledContentColor = colors.inactiveText,
                                    enabled = visible,
                                    textStyle = style.typography.button,
                                    onClick = onConfirm,
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PickerDialogButton(
    text: String,
    contentColor: Color,
    disabledContentColor: Color,
    enabled: Boolean,
    textStyle: TextStyle,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reads `LocalPickerStyle`, so it must be called inside the provider set up by the container.
    TextButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = LocalPickerStyle.current.dimensions.buttonMinHeight),
        enabled = enabled,
        colors = ButtonDefaults.textButtonColors(
            contentColor = contentColor,
            disabledContentColor = disabledContentColor,
        ),
    ) {
        Text(
            text = text,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = textStyle,
        )
    }
}

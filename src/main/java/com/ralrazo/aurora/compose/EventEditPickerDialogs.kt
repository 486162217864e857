package com.ralrazo.aurora.compose

import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatDialog
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

import calendar.agenda.calendarplanner.agendaplanner.R

import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.eventedit.BubbleDrawer
import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.utils.SharedPrefUtils

import db.EventColorListener

import intent.ColorUtils

import app.theme.CalendarTheme as AppTheme
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

@Composable
private fun ColorCheck() {
    Canvas(modifier = Modifier.size(16.dp)) {
        val color = Color.White
        drawLine(
            color = color,
            start = Offset(size.width * 0.15f, size.height * 0.5f),
            end = Offset(size.width * 0.4f, size.height * 0.75f),
            strokeWidth = 2.dp.toPx()
        )
        drawLine(
            color = color,
            start = Offset(size.width * 0.4f, size.height * 0.75f),
            end = Offset(size.width * 0.85f, size.height * 0.25f),
            strokeWidth = 2.dp.toPx()
        )
    }
}

@Composable
fun EditorDialogActions(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    confirmLabelRes: Int = R.string.apply
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.End
    ) {
        TextButton(onClick = onCancel) {
            Text(
                text = stringResource(R.string.cancel),
                color = LocalAppColors.current.textPrimary,
                style = AppTypography.defaultTextStyle()
            )
        }
        TextButton(onClick = onConfirm) {
            Text(
                text = stringResource(id = confirmLabelRes),
                color = LocalAppColors.current.primary,
                style = AppTypography.defaultTextStyle()
            )
        }
    }
}

// Below the anchor when it fits, otherwise above it; both axes kept inside the screen margin.
private fun calculatePopupOffset(
    anchorX: Int,
    anchorTop: Int,
    anchorBottom: Int,
    popupWidth: Int,
    popupHeight: Int,
    screenWidth: Int,
    screenHeight: Int,
    edgePadding: Int
): IntOffset {
    // The lower bound keeps coerceIn from throwing when the popup is larger than the screen minus
    // margins.
    val maxX = (screenWidth - popupWidth - edgePadding).coerceAtLeast(edgePadding)
    val clampedX = anchorX.coerceIn(edgePadding, maxX)
    val maxY = (screenHeight - popupHeight - edgePadding).coerceAtLeast(edgePadding)
    // The popup flips above the anchor only when showing it below would cross the bottom margin.
    // The top clamp can still push it back down over the anchor.
    val y = if (anchorBottom + popupHeight + edgePadding > screenHeight) {
        anchorTop - popupHeight
    } else {
        anchorBottom
    }
    val clampedY = y.coerceIn(edgePadding, maxY)
    return IntOffset(clampedX, clampedY)
}

/**
 * The result never goes below 1, so callers can divide by it or size by it safely when the borders
 * exceed the width.
 */
private fun getInnerWidth(width: Int, borderDp: Int): Int = (width - borderDp * 2).coerceAtLeast(1)

// Places the popover right of the anchor when it fits there, otherwise left of it.
// The arrow sits on the popover's left edge in the first case; arrowY is relative to the popover top.
fun calculatePopupPosition(
    rectLeft: Int,
    rectRight: Int,
    anchorCenterY: Int,
    popupWidth: Int,
    popupHeight: Int,
    screenWidth: Int,
    screenHeight: Int,
    edgePadding: Int,
    arrowHeight: Int
): EditorPopoverPosition {
    val rightX = rectRight + arrowHeight
    val fitsRight = rightX + popupWidth + edgePadding <= screenWidth
    // coerceAtLeast keeps the range valid when the popover is wider than the screen minus margins.
    // Without it coerceIn would throw because the maximum would be below the minimum; in that case
    // x settles at edgePadding.
    val maxX = (screenWidth - popupWidth - edgePadding).coerceAtLeast(edgePadding)
    // When the right side is too narrow the popover is placed left of the anchor, leaving room for
    // the arrow. Clamping below can still pull it over the anchor if neither side has space.
    val x = if (!fitsRight) {
        rectLeft - arrowHeight - popupWidth
    } else {
        rightX
    }
    val clampedX = x.coerceIn(edgePadding, maxX)
    val maxY = (screenHeight - popupHeight - edgePadding).coerceAtLeast(edgePadding)
    // Anchors in the top half push the popover down from just above the anchor centre, and anchors
    // in the lower half push it up from just below it. In both cases the arrow stays within the
    // body when clamping allows.
    val desiredY = if (anchorCenterY < screenHeight / 2) {
        anchorCenterY - edgePadding * 2
    } else {
        anchorCenterY - popupHeight + edgePadding * 2
    }
    val clampedY = desiredY.coerceIn(edgePadding, maxY)
    return EditorPopoverPosition(
        IntOffset(clampedX, clampedY),
        fitsRight,
        anchorCenterY - clampedY
    )
}

fun showEditorColorPicker(
    activity: EventEditActivity,
    event: EventBean,
    group: GroupInterface,
    listener: EventColorListener
) {
    // Stored entries that cannot be parsed as colours are dropped silently rather than failing the
    // dialog.
    val recentColors = SharedPrefUtils.recentCustomColor.mapNotNull {
        runCatching { android.graphics.Color.parseColor(it) }.getOrNull()
    }
    if (recentColors.isNotEmpty()) {
        DataReportUtils.reportEventA("event_qcreate_eventcolor_click_recshow")
    }
    showEventEditorDialog(
        activity,
        titleRes = R.string.calendars_edit_event_color_title,
        content = { dialog ->
            var selectedColor by remember { mutableStateOf<Int?>(event.colorIgnoreColorMode) }
            var applyToRecent by remember { mutableStateOf(false) }
            val colors = LocalAppColors.current

            fun getDisplayColor(color: Int): Int {
                val colorIndex = CalendarColorManager.getStandardColorList().indexOf(color)
                // In colour mode 1, standard colours are shown as the pastel entry at the same
                // index. Colours not in the standard list are shown unchanged. The value stored on
                // confirm is always the raw colour.
                return if (SharedPrefUtils.colorMode == 1 && colorIndex >= 0) {
                    CalendarColorManager.getPastelColorList()[colorIndex]
                } else {
                    color
                }
            }

            @Composable
            fun colorSwatches(colors: List<Int>, applyAsRecent: Boolean) {
                // Swatches are laid out six per row; the last row may be shorter.
                colors.chunked(6).forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth()) {
                        row.forEach { color ->
                            Box(
                                modifier = Modifier
                                    .size(48.dp)
                                    .semantics {
                                        contentDescription = ColorUtils.showColorHex(color)
                                        selected = selectedColor == color
                                    }
                                    .clickable {
                                        selectedColor = color
                                        // Picking a recent swatch marks the choice for reporting,
                                        // and picking a standard swatch clears it. If a colour
                                        // appears in both lists, both swatches show as selected.
                                        applyToRecent = applyAsRecent
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(30.dp)
                                        .background(
                                            color = Color(getDisplayColor(color))
                                                .copy(alpha = if (activity.isPaid && SharedPrefUtils.colorMode == 0) 0.5f else 1f),
                                            shape = CircleShape
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    if (selectedColor == color) {
                                        ColorCheck()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (recentColors.isNotEmpty()) {
                Text(
                    text = stringResource(id = R.string.phrase_recent_color),
                    color = colors.textPrimary.copy(alpha = 0.5f),
                    style = AppTypography.defaultTextStyle().copy(fontSize = 12.sp)
                )
                colorSwatches(recentColors, true)
            }
            Text(
                text = stringResource(id = R.string.phrase_standard_color),
                modifier = Modifier.padding(top = 12.dp),
                color = colors.textPrimary.copy(alpha = 0.5f),
                style = AppTypography.defaultTextStyle().copy(fontSize = 12.sp)
            )
            colorSwatches(CalendarColorManager.getStandardColorList(), false)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // A null selection means the event follows its calendar's colour, and null
                        // is what the listener receives.
                        selectedColor = null
                        applyToRecent = false
                    }
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier.size(48.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .background(
                                color = Color(EventRepository.getGroupColor(group)),
                                shape = CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        if (selectedColor == null) {
                            ColorCheck()
                        }
                    }
                }
                Text(
                    text = stringResource(id = R.string.calendars_color),
                    modifier = Modifier.padding(start = 12.dp),
                    color = colors.textPrimary,
                    style = AppTypography.defaultTextStyle()
                )
            }
            EditorDialogActions(
                onCancel = dialog::cancel,
                onConfirm = {
                    if (applyToRecent) {
                        DataReportUtils.reportEventA("event_qcreate_eventcolor_apply_rec")
                    }
                    listener.onEventColorSelected(
                        selectedColor?.let { ColorUtils.showColorHex(it) },
                        true
                    )
                    dialog.dismiss()
                }
            )
        }
    )
}

private fun showEventEditorDialog(
    activity: EventEditActivity,
    titleRes: Int,
    onDismiss: () -> Unit = {},
    onCancel: () -> Unit = {},
    content: @Composable ColumnScope.(AppCompatDialog) -> Unit
): AppCompatDialog {
    // The anchor rectangle is read once when the dialog opens, so later layout changes in the host
    // do not move the popover.
    val pickerAnchorRect = activity.pickerHost?.getEventBlockRect()
    val dialog = AppCompatDialog(activity).apply {
        setOwnerActivity(activity)
        // Dismissal always clears the picker anchor, whether it comes from cancel, confirm or an
        // outside tap.
        setOnDismissListener {
            onDismiss()
            activity.pickerHost?.clearPickerAnchor()
        }
        setOnCancelListener { onCancel() }
    }
    val composeView = ComposeView(activity).apply {
        setViewTreeLifecycleOwner(activity)
        setViewTreeSavedStateRegistryOwner(activity)
        // The composition is disposed when the view leaves the window, so it ends when the dialog
        // is dismissed.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        setContent {
            AppTheme(SkinHelper.getSkinEntryNotNull(context)) {
                val colors = LocalAppColors.current
                val density = LocalDensity.current
                val configuration = LocalConfiguration.current
                val usePopover = pickerAnchorRect != null &&
                    EventEditComposeHost.usePickerPopoverFullWidth(configuration)
                var anchorPositionInRoot by remember { mutableStateOf(IntOffset.Zero) }
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxSize()
                        .systemBarsPadding()
                        .imePadding()
                        .onGloballyPositioned {
                            val androidRect = it.boundsInWindow()
                            val location = IntArray(2)
                            this@apply.getLocationOnScreen(location)
                            // The anchor rectangle is in screen coordinates while the popover
                            // offset is relative to this box, so the box's screen origin is
                            // subtracted from the anchor. Example: anchor left 500 with the box at
                            // screen x 40 gives 460.
                            anchorPositionInRoot = IntOffset(
                                location[0] + androidRect.left.toInt(),
                                location[1] + androidRect.top.toInt()
                            )
                        }
                ) {
                    // The popover is at most 360dp wide and keeps a 16dp margin on each side of
                    // narrow screens, with a minimum of 1dp so the width never reaches zero or
                    // below.
                    val popupWidth = minOf(360.dp, (maxWidth - 32.dp).coerceAtLeast(1.dp))
                    val popupMaxHeight = (maxHeight - 32.dp).coerceAtLeast(1.dp)
                    var popupHeight by remember { mutableIntStateOf(0) }
                    // popupHeight is 0 on the first composition, so the first position is computed
                    // for a zero-height popover; onSizeChanged then stores the real height and the
                    // position is computed again.
                    val popupPosition = if (usePopover) {
                        // The non-null assertion cannot fail here, because usePopover is only true
                        // when pickerAnchorRect is not null.
                        val anchorRect = pickerAnchorRect!!
                        with(density) {
                            calculatePopupPosition(
                                anchorRect.left - anchorPositionInRoot.x,
                                anchorRect.right - anchorPositionInRoot.x,
                                anchorRect.centerY() - anchorPositionInRoot.y,
                                popupWidth.roundToPx(),
                                popupHeight,
                                maxWidth.roundToPx(),
                                maxHeight.roundToPx(),
                                24.dp.roundToPx(),
                                14.dp.roundToPx()
                            )
                        }
                    } else {
                        null
                    }

                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .clickable { dialog.cancel() }
                    )
                    if (popupPosition != null) {
                        // The bubble is drawn with the same offset, width and measured height as
                        // the column, so the two line up. It lags one frame behind a height
                        // change.
                        Canvas(modifier = Modifier.matchParentSize()) {
                            BubbleDrawer.drawBubble(
                                drawContext.canvas.nativeCanvas,
                                RectF(
                                    popupPosition.offset.x.toFloat(),
                                    popupPosition.offset.y.toFloat(),
                                    popupPosition.offset.x + popupWidth.toPx(),
                                    (popupPosition.offset.y + popupHeight).toFloat()
                                ),
                                density.density,
                                colors.dialogBackground.toArgb(),
                                popupPosition.pointerOnLeft,
                                popupPosition.pointerY.toFloat()
                            )
                        }
                    }

                    val placement = if (popupPosition != null) {
                        Modifier.absoluteOffset { popupPosition.offset }
                    } else {
                        Modifier.align(Alignment.Center)
                    }
                    Column(
                        modifier = placement
                            .width(popupWidth)
                            .heightIn(max = popupMaxHeight)
                            .onSizeChanged { popupHeight = it.height }
                            .then(
                                if (usePopover) {
                                    Modifier
                                } else {
                                    Modifier.shadow(16.dp, RoundedCornerShape(12.dp), clip = false)
                                }
                            )
                            .background(
                                color = colors.dialogBackground,
                                shape = RoundedCornerShape(12.dp)
                            )
                            .clickable(enabled = false) {}
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp)
                    ) {
                        Text(
                            text = stringResource(id = titleRes),
                            modifier = Modifier.padding(bottom = 12.dp),
                            color = colors.textPrimary,
                            style = AppTypography.defaultTextStyle().copy(fontSize = 16.sp)
                        )
                        content(dialog)
                    }
                }
            }
        }
    }
    // The content view fills the dialog so the full-size box can catch outside taps and provide
    // the coordinate space for positioning.
    dialog.setContentView(composeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    dialog.window?.let { window ->
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // This uses the same condition as usePopover, so popover mode gets no dim and the centred
        // dialog is dimmed at 0.32.
        val hideDim = pickerAnchorRect != null &&
            EventEditComposeHost.usePickerPopoverFullWidth(activity.resources.configuration)
        window.setDimAmount(if (hideDim) 0f else 0.32f)
    }
    dialog.show()
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // setLayout runs after show() so the window is stretched to full screen after the dialog's own
    // default sizing has been applied; the popover math depends on the content spanning the whole
    // window.
    return dialog
}

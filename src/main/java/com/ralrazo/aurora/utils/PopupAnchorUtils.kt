package com.ralrazo.aurora.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import intent.DensityUtils
import popup.PopupBuilder

/**
 * 设置 PopupWindow 相对于 anchor 视图的显示位置（居中）
 *
 * @param anchor 锚点视图，用于计算居中位置
 * @param offsetY Y轴偏移量（像素），相对于 anchor 的位置
 * @param marginDp 不为空时，弹窗按该边距（dp）对齐到 anchor 的一侧
 * @param bind 初始化弹窗视图内容的回调
 */
fun PopupBuilder.anchorPopup(anchor: View, offsetY: Int, marginDp: Int? = null, bind: View.() -> Unit) {
    // The starting x offset is half the anchor width. The callback later replaces it with a
    // clamped value.
    anchor(anchor)
        .gravity(3)
        .offsetX(anchor.width / 2)  // 水平居中：偏移量设为 anchor 宽度的一半
        .offsetY(offsetY)  // Y轴偏移量
    callback { view -> adjustPopupPosition(bind, anchor, this, marginDp, view) }  // 调整位置以考虑约束边界
        .show()
}

/**
 * 调整 PopupWindow 位置以考虑约束边界
 */
private fun adjustPopupPosition(
    bind: View.() -> Unit,
    anchorView: View,
    builder: PopupBuilder,
    parentMarginDp: Int?,
    popupView: View,
) {
    // 绑定子视图逻辑
    popupView.bind()

    // 获取约束边界（anchor 的可见显示区域和根视图的位置）
    val visibleFrame = Rect()
    anchorView.getWindowVisibleDisplayFrame(visibleFrame)
    val rootView = anchorView.rootView
    val rootLocation = IntArray(2)
    rootView.getLocationOnScreen(rootLocation)

    // 计算实际边界（取两者交集）
    val leftConstraint = maxOf(visibleFrame.left, rootLocation[0])
    val rightConstraint = minOf(visibleFrame.right, rootLocation[0] + rootView.width)

    // If the visible frame and the root view do not overlap, the builder's offsets are left
    // unchanged.
    if (rightConstraint <= leftConstraint) return

    // 计算可用宽度和安全边距
    val constraintWidth = rightConstraint - leftConstraint
    // The padding is capped so that at least 1px of width stays available. For example, with a
    // width of 20px it becomes min(16dp, 9) = 9, which leaves 2px.
    val minEdgePadding = minOf(DensityUtils.dpToPx(16), (constraintWidth - 1) / 2)
    val availableWidth = constraintWidth - 2 * minEdgePadding

    // 测量弹窗实际宽度
    val widthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.AT_MOST)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    // AT_MOST caps the popup at the padded width, so a wide menu gets narrower instead of running
    // past the edges.
    popupView.measure(widthSpec, heightSpec)
    val measuredWidth = popupView.measuredWidth

    // 更新弹窗宽度
    builder.popup().window.width = measuredWidth

    // 获取 anchor 的位置信息
    val anchorLocation = IntArray(2)
    anchorView.getLocationOnScreen(anchorLocation)
    val anchorLeft = anchorLocation[0]
    val anchorRight = anchorLeft + anchorView.width

    // 计算期望的左边位置
    val expectedLeft = parentMarginDp?.let { marginDp ->
        val marginPx = DensityUtils.dpToPx(marginDp)
        if (anchorView.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            anchorLeft + marginPx
        } else {
            // In LTR the popup's right edge sits marginPx inside the anchor's right edge. In RTL
            // its left edge sits marginPx inside the anchor's left edge.
            anchorRight - marginPx - measuredWidth
        }
    } ?: (anchorLeft + anchorView.width / 2 - measuredWidth / 2)

    // 强制将菜单限制在约束边界内，留出安全边距
    val safeLeft = leftConstraint + minEdgePadding
    val safeRight = rightConstraint - minEdgePadding - measuredWidth
    // If the popup is wider than the space between the safe edges, then safeRight is less than
    // safeLeft and coerceIn throws.
    val constrainedLeft = expectedLeft.coerceIn(safeLeft, safeRight)

    // 限制偏移量在安全范围内
    builder.offsetX(constrainedLeft - anchorLeft)
}

/**
 * Shows the popup over [anchor]: its top at the anchor's top plus [offsetY] and its end at the
 * anchor's end. A non-null [textColor] colours every text of the popup before [bind] binds it.
 */
fun PopupBuilder.showAtAnchor(anchor: View, offsetY: Int, textColor: Int?, bind: (View) -> Unit) {
    setAnchor(anchor)
        .setOffsetX(PopupBuilder.ALIGN_END)
        .setOffsetY(offsetY - anchor.height)
        .callback { view ->
            textColor?.let { applyTextColor(view, it) }
            bind(view)
        }
        .show()
}

private fun applyTextColor(view: View, color: Int) {
    if (view is TextView) {
        view.setTextColor(color)
    } else if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            applyTextColor(view.getChildAt(i), color)
        }
    }
}

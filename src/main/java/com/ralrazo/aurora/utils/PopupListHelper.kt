package com.ralrazo.aurora.utils

import app.adapter.PopupItemAdapter
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import listener.ItemClickListener
import com.ralrazo.aurora.activity.BaseActivity
import intent.ActivityIntents
import popup.FloatPopup
import popup.PopupBuilder

object PopupListHelper {

    /**
     * 显示带 RecyclerView 的 PopupWindow
     */
    fun showPopup(
        activity: Activity?,
        popupWindow: FloatPopup,
        anchor: View?,
        layoutResId: Int = R.layout.popup_layout_rv,
        dataList: List<Any>,
        clickListener: ItemClickListener
    ) {
        // Nothing is shown for a dead or missing activity, so callers need no lifecycle check of
        // their own.
        if (!ActivityIntents.isActivityAlive(activity)) return

        // The list is bound inside the show callback because the recycler only exists once the
        // popup view has been inflated.
        popupWindow.show(activity, layoutResId, anchor) { view ->
            setupPopupRecycler(activity, dataList, clickListener, view)
        }
    }

    /**
     * 初始化 PopupWindow 中的 RecyclerView
     */
    private fun setupPopupRecycler(
        activity: Activity?,
        dataList: List<Any>,
        clickListener: ItemClickListener,
        view: View?
    ) {
        // A null view is skipped, so the popup is left without a list rather than throwing.
        view?.run {
            val rv = findViewById<RecyclerView>(R.id.popup_rv) ?: return@run
            rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

            val adapter = PopupItemAdapter().apply {
                setItems(dataList)
                setItemClickListener(clickListener)
            }
            rv.adapter = adapter
        }
    }

    /**
     * 根据 anchor 计算位置显示 PopupWindow
     */
    fun showPopupWindow(
        popupWindow: FloatPopup,
        activity: BaseActivity,
        @LayoutRes contentRes: Int,
        anchor: View?,
        offsetY: Int,
        offsetX: Int = 0,
        onPopupCallback: FloatPopup.PopupCallback?
    ) {
        // A null anchor leaves nothing to position against, so no popup is created.
        if (activity.isFinishing || activity.isDestroyed || anchor == null) return

        popupWindow.create(
            PopupBuilder(popupWindow, activity, contentRes)
                .focusable(true)
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .callback(onPopupCallback)
        )

        // 先测量一次 popup 的实际宽度
        val popupView = popupWindow.window.contentView
        // The content is measured with no size limit, so the width is its natural width and is not
        // clamped to the screen.
        popupView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val actualPopupWidth = popupView.measuredWidth

        // Positioning is posted so that it runs after the anchor's pending layout. The activity or
        // anchor may be gone by then, which is why positionPopup checks them again.
        anchor.post {
            positionPopup(activity, anchor, popupWindow, actualPopupWidth, offsetX, offsetY)
        }
    }

    /**
     * 在 anchor 下方显示 PopupWindow（按 END 对齐，向左偏移弹窗宽度）
     */
    private fun positionPopup(
        activity: BaseActivity,
        anchor: View,
        popupWindow: FloatPopup,
        popupWidth: Int,
        offsetX: Int,
        offsetY: Int
    ) {
        // This re-checks the state after the posted delay. Skipping an already showing popup stops
        // a double post from showing it twice.
        if (!activity.isFinishing && !activity.isDestroyed && anchor.isAttachedToWindow && popupWindow.window != null && !popupWindow.isShowing()) {
            // With END gravity, shifting left by the popup width places the popup's right edge at
            // the anchor's end. For example, a 200px popup with offsetX 16 gives an x offset of
            // -184.
            PopupWindowCompat.showAsDropDown(popupWindow.window, anchor, -popupWidth + offsetX, offsetY, Gravity.END)
        }
    }
}

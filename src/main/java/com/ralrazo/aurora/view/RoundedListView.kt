package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ListView
import android.widget.RemoteViews

@RemoteViews.RemoteView
class RoundedListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    private val clipPath = Path()
    /**
     * The radius is in raw pixels, not dp, so the rounding looks smaller on dense screens.
     */
    private val cornerRadius = 8f // 设置圆角半径

    override fun onDraw(canvas: Canvas) {
        // 创建圆角矩形路径
        clipPath.reset()
        // The path is rebuilt each draw so it tracks the current size after a resize.
        clipPath.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
        // 裁剪画布
        canvas.clipPath(clipPath)
        // 调用父类的onDraw方法
        super.onDraw(canvas)
    }
}

package com.ralrazo.aurora.widget

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import app.calendar.model.MoonPhaseData
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import config.TaskItemConfig
import intent.ColorUtils

/**
 * Draws the moon phase (and the day's sticker) on widget rows: the icon views of a day header,
 * and the moon row the day widgets put above the day's events. A resource id of 0 means "no icon"
 * and hides the view.
 */
object MoonItemBinder {

    @JvmStatic
    fun bindIcon(holder: ViewHelperHolder, viewId: Int, resId: Int) {
        holder.setVisibleAt(viewId, resId != 0)
        if (resId != 0) {
            holder.setImageResourceAt(viewId, resId)
        }
    }

    @JvmStatic
    fun bindRemoteIcon(views: RemoteViews, viewId: Int, resId: Int) {
        views.setViewVisibility(viewId, if (resId != 0) View.VISIBLE else View.GONE)
        if (resId != 0) {
            views.setImageViewResource(viewId, resId)
        }
    }

    /**
     * The moon row of a day widget: the phase icon and the time of the phase, in the widget's text
     * colour and time size. With showTime false only the icon is drawn.
     */
    @JvmStatic
    @JvmOverloads
    fun buildMoonView(
        config: TaskItemConfig,
        context: Context,
        data: MoonPhaseData,
        layoutId: Int,
        showTime: Boolean = true,
    ): RemoteViews {
        val views = RemoteViews(context.packageName, layoutId)
        val textColor = if (config.isLightTheme) Color.BLACK else Color.WHITE
        bindRemoteIcon(views, R.id.item_moon_icon, data.getDrawableResId())
        views.setViewVisibility(R.id.item_moon_text, if (showTime) View.VISIBLE else View.GONE)
        if (showTime) {
            views.setTextViewText(R.id.item_moon_text, data.getTimeText(context))
            views.setTextColor(R.id.item_moon_text, ColorUtils.withAlphaPercent(textColor, 60))
            views.setTextViewTextSize(R.id.item_moon_text, TypedValue.COMPLEX_UNIT_SP, config.timeTextSize)
        }
        return views
    }
}

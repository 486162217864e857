package com.ralrazo.aurora.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import app.calendar.model.AgendaBaseItem
import app.calendar.model.AgendaEmptyItem
import app.calendar.model.AgendaIconModel
import calendarmodel.AgendaMoreItem
import app.calendar.model.CalendarItem
import app.calendar.model.DerivedEventTime
import app.calendar.model.EventTimeModel
import config.TaskItemConfig
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.helper.AgendaWidgetRenderer
import com.ralrazo.aurora.helper.AgendaWidgetRenderer.setViewVisible
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.getCategoryAlpha
import com.ralrazo.aurora.view.getCategoryBgAlpha
import com.ralrazo.aurora.view.getColorOrDefault
import com.ralrazo.aurora.view.getOrDefaultInt
import com.ralrazo.aurora.view.resolveCategoryColor
import intent.ColorUtils

/**
 * Builds one agenda row. When viewHelper is given, the row is drawn into it and the result is
 * null, except for AgendaIconModel, which always returns RemoteViews. Without viewHelper, a
 * RemoteViews is returned with click fill-ins set.
 */
fun buildAgendaViews(
    widgetResourceItem: TaskItemConfig,
    agendaModel: AgendaBaseItem,
    context: Context,
    viewHelper: ViewHelperHolder? = null,
): RemoteViews? {
    var viewLocal: RemoteViews? = null
    var viewRemote: RemoteViews? = null
    val context_packageName = context.packageName
    // A background image forces plain black or white text. Otherwise the text shade comes from the
    // skin entry at 100.
    val isSkin = widgetResourceItem.widgetBg.bgImage != null
    val textColor = if (isSkin) {
        if (widgetResourceItem.isLightTheme) Color.BLACK else Color.WHITE
    } else {
        SkinHelper.getTextColorShadeFromEntry(widgetResourceItem.skinEntry, 100)
    }
    val textPrimaryColor = SkinHelper.getPrimaryColor100(widgetResourceItem.skinEntry)
    when (agendaModel) {
        is AgendaEmptyItem -> {
            // 空布局
            when {
                viewHelper != null -> {
                    AgendaWidgetRenderer.bindEmptyDay(
                        null,
                        null,
                        viewHelper,
                        textPrimaryColor,
                        textColor,
                        agendaModel,
                        CalendarAgendaWidget.getDateState()
                    )
                }
                else -> {
                    viewRemote = RemoteViews(
                        context_packageName,
                        R.layout.widget_adapter_agenda_empty
                    )
                    AgendaWidgetRenderer.bindEmptyDay(
                        null,
                        viewRemote,
                        null,
                        textPrimaryColor,
                        textColor,
                        agendaModel,
                        CalendarAgendaWidget.getDateState()
                    )
                }
            }
            viewLocal = viewRemote
        }
        is CalendarItem -> {
            // 年月标题
            when {
                viewHelper != null -> {
                    AgendaWidgetRenderer.bindMonthHeader(null, null, viewHelper, agendaModel, textColor)
                }
                else -> {
                    viewRemote = RemoteViews(
                        context_packageName,
                        R.layout.widget_adapter_agenda_year_month
                    )
                    AgendaWidgetRenderer.bindMonthHeader(null, viewRemote, null, agendaModel, textColor)
                }
            }
            viewLocal = viewRemote
        }
        is AgendaMoreItem -> {
            // 更多布局
            val colorAlpha = ColorUtils.applyAlpha(if (widgetResourceItem.isLightTheme) Color.BLACK else Color.WHITE, 30)
            val bgColor = ColorUtils.applyAlpha(if (widgetResourceItem.isLightTheme) Color.BLACK else Color.WHITE, if (widgetResourceItem.isLightTheme) 5 else 10)
            when {
                viewHelper != null -> {
                    viewHelper.setTextColorAt(R.id.tv_widget_more_data, colorAlpha)
                    viewHelper.setBackgroundColorAt(R.id.tv_widget_more_data, bgColor)
                }
                else -> {
                    viewRemote = RemoteViews(
                        context_packageName,
                        R.layout.widget_adapter_agenda_more
                    )
                    viewRemote.setTextColor(R.id.tv_widget_more_data, colorAlpha)
                    viewRemote.setInt(R.id.tv_widget_more_data, "setBackgroundColor", bgColor)
                }
            }
            viewLocal = viewRemote
        }
        is AgendaIconModel -> {
            // Created even in helper mode, which is why this type returns RemoteViews when
            // viewHelper is set.
            viewRemote = RemoteViews(
                context_packageName,
                R.layout.widget_adapter_agenda_icons
            )
            if (viewHelper != null) {
                AgendaWidgetRenderer.bindDay(
                    null,
                    null,
                    viewHelper,
                    textPrimaryColor,
                    textColor,
                    agendaModel,
                    CalendarAgendaWidget.getDateState()
                )
            } else {
                AgendaWidgetRenderer.bindDay(
                    null,
                    viewRemote,
                    null,
                    textPrimaryColor,
                    textColor,
                    agendaModel,
                    CalendarAgendaWidget.getDateState()
                )
            }

            viewLocal = viewRemote
        }
        is DerivedEventTime,
        is EventTimeModel -> {
            val eventTimeInfo = if (agendaModel is DerivedEventTime) agendaModel.eventInfo else {
                agendaModel.eventInfo
            }
            // The event's own colorInt takes priority over the info colour.
            val eventColor = eventTimeInfo.eventData.colorInt ?: eventTimeInfo.color
            val secondaryColor = resolveCategoryColor(
                widgetResourceItem.isLightTheme,
                true,
                eventColor,
                if (!widgetResourceItem.isLightTheme && SharedPrefUtils.getEventColorMode() == 0) {
                    CalendarColorManager.mixColor(eventColor, Color.WHITE, 30)
                } else {
                    null
                }
            )
            val widthScale = widgetResourceItem.widthScale
            val heightScale = widgetResourceItem.heightScale
            // DerivedEventTime rows use the "first" layout and the widget date state. Plain
            // EventTimeModel rows use the ordinary event layout.
            if (agendaModel is DerivedEventTime) {
                if (viewHelper != null) {
                    AgendaWidgetRenderer.renderEventWithToday(
                        context, null, null, viewHelper, agendaModel, CalendarAgendaWidget.getDateState(),
                        titleSizeSp = widgetResourceItem.titleTextSize * widthScale,
                        subSizeSp = widgetResourceItem.subTextSize * heightScale,
                        isLightOnDarkText = !widgetResourceItem.isLightTheme,
                        majorText = secondaryColor,
                        majorCircle = textPrimaryColor,
                        majorHover = textColor,
                    )
                } else {
                    viewRemote = RemoteViews(
                        context_packageName,
                        R.layout.widget_adapter_agenda_event_first
                    )
                    AgendaWidgetRenderer.renderEventWithToday(
                        context, null, viewRemote, null, agendaModel, CalendarAgendaWidget.getDateState(),
                        titleSizeSp = widgetResourceItem.titleTextSize * widthScale,
                        subSizeSp = widgetResourceItem.subTextSize * heightScale,
                        isLightOnDarkText = !widgetResourceItem.isLightTheme,
                        majorText = secondaryColor,
                        majorCircle = textPrimaryColor,
                        majorHover = textColor,
                    )
                }
            } else {
                if (viewHelper != null) {
                    AgendaWidgetRenderer.renderAgendaModel(
                        context, null, null, viewHelper, agendaModel,
                        titleSizeSp = widgetResourceItem.titleTextSize * widthScale,
                        subSizeSp = widgetResourceItem.subTextSize * heightScale,
                        isLightOnDarkText = !widgetResourceItem.isLightTheme,
                        majorText = secondaryColor,
                    )
                } else {
                    viewRemote = RemoteViews(
                        context_packageName,
                        R.layout.widget_adapter_agenda_event
                    )
                    AgendaWidgetRenderer.renderAgendaModel(
                        context, null, viewRemote, null, agendaModel,
                        titleSizeSp = widgetResourceItem.titleTextSize * widthScale,
                        subSizeSp = widgetResourceItem.subTextSize * heightScale,
                        isLightOnDarkText = !widgetResourceItem.isLightTheme,
                        majorText = secondaryColor,
                    )
                }
            }

            val colorTint =
                getColorOrDefault(eventTimeInfo.color, eventTimeInfo.eventData.colorInt)
            // Percentage to 0..255. For example, 50 gives 127.
            val colorTintAlpha =
                getCategoryAlpha(widgetResourceItem.isLightTheme, true) * 255 / 100
            val colorBgBright =
                getOrDefaultInt(eventTimeInfo.color, eventTimeInfo.eventData.colorInt)
            // A skin counts as full opacity. With opacity 80 and a background percentage of 20,
            // the alpha is 80*20*255/10000 = 40. The third argument is true only when colorInt is
            // set and non-zero.
            val colorBgBrightAlpha =
                (if (isSkin) 100 else widgetResourceItem.settingInfo.opacity) *
                        getCategoryBgAlpha(
                            widgetResourceItem.isLightTheme,
                            true,
                            eventTimeInfo.eventData.colorInt != null && eventTimeInfo.eventData.colorInt != 0
                        ) * 255 / 10000

            // 颜色、透明度
            if (viewRemote != null) {
                viewRemote.setInt(R.id.view_category, "setColorFilter", colorTint)
                viewRemote.setInt(R.id.view_category, "setImageAlpha", colorTintAlpha)

                viewRemote.setInt(R.id.view_category_bg, "setColorFilter", colorBgBright)
                viewRemote.setInt(R.id.view_category_bg, "setImageAlpha", colorBgBrightAlpha)
            }
            viewHelper?.setImageTintColorAt(R.id.view_category, colorTint)
            viewHelper?.setImageAlphaAt(R.id.view_category, colorTintAlpha)

            viewHelper?.setImageTintColorAt(R.id.view_category_bg, colorBgBright)
            viewHelper?.setImageAlphaAt(R.id.view_category_bg, colorBgBrightAlpha)

            // icon 显示 隐藏
            val eventData = eventTimeInfo.eventData
            // A null descriptionSpan counts as blank, so it gives no description icon.
            val hasDesc: Boolean = when (eventData) {
                is EventBean -> !eventData.descriptionSpan?.isBlank().let { it ?: true }
                is TaskBean -> !eventData.description.isBlank()
                else -> false
            }
            val hasLocation: Boolean = when (eventData) {
                is EventBean -> !eventData.location.isBlank()
                else -> false
            }
            // 地址
            var location: String = when (eventData) {
                is EventBean -> if (eventData.location.isEmpty()) {
                    eventData.descriptionSpan?.toString() ?: ""
                } else {
                    eventData.location
                }
                is TaskBean -> eventData.description
                else -> ""
            }
            // Turning the setting off hides only the text; the location and description icons
            // still follow hasLocation and hasDesc.
            if (!widgetResourceItem.settingInfo.widgetLocationShow) {
                location = ""
            }
            if (viewRemote != null) {
                viewRemote.setViewVisible(R.id.iv_event_loc, hasLocation)
                viewRemote.setViewVisible(R.id.iv_event_desc, hasDesc)
            }
            viewHelper?.setVisibleAt(R.id.iv_event_loc, hasLocation)
            viewHelper?.setVisibleAt(R.id.iv_event_desc, hasDesc)

            if (!location.isBlank()) {
                if (viewRemote != null) {
                    viewRemote.setViewVisible(R.id.tv_event_location, true)
                    viewRemote.setTextViewText(R.id.tv_event_location, location)
                }
                viewHelper?.setVisibleAt(R.id.tv_event_location, true)
                viewHelper?.setTextOrGoneAt(R.id.tv_event_location, location)
            } else {
                if (viewRemote != null) {
                    viewRemote.setViewVisible(R.id.tv_event_location, false)
                }
                viewHelper?.setVisibleAt(R.id.tv_event_location, false)
            }
            // 任务完成填充数据
            if (eventData is TaskBean) {
                // The task status click is wired only for RemoteViews rows.
                if (viewRemote != null) {
                    viewRemote.setOnClickFillInIntent(
                        R.id.iv_task_status,
                        WidgetUtils.createTaskClickIntent(
                            eventData.taskSyncId,
                            eventData.dueDateTime ?: 0L
                        )
                    )
                }
            }
            if (viewRemote != null) {
                viewRemote.setOnClickFillInIntent(
                    R.id.rl_event_use_data,
                    WidgetUtils.createEventClickIntent(eventTimeInfo.eventData)
                )
            }
            viewLocal = viewRemote
        }
        else -> {
            // 加载中布局
            if (viewHelper == null) {
                viewRemote = RemoteViews(
                    context_packageName,
                    R.layout.widget_loading_view
                )
            }
            viewLocal = viewRemote
        }
    }

    // 点击布局跳转
    if (viewHelper == null) {
        val fillIntent = agendaModel.selectTime?.let { selectTimeVal ->
            val selectTime = selectTimeVal.toLong()
            Intent().also {
                it.putExtra("app_widget_item_select_time", selectTime)
            }
        }
        if (viewRemote != null && fillIntent != null) {
            viewRemote.setOnClickFillInIntent(
                R.id.rl_root,
                fillIntent
            )
        }
    }
    // viewLocal always ends up equal to viewRemote.
    return viewLocal
}

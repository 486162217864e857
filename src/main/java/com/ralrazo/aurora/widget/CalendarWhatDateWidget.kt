package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.view.setWidgetImageBitmap
import com.ralrazo.aurora.view.setWidgetImageFromPath
import config.TaskItemConfig
import app.calendar.date.CalendarDates
import intent.DensityUtils
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.min

/**
 * App widget that shows today's day of the month, with a configurable line of text under it and a
 * skin-driven background.
 */
class CalendarWhatDateWidget : WidgetProviderBase() {

    companion object {
        /**
         * Held in the companion, so every instance of this provider shares one date state.
         */
        private var dateState = WidgetDateState()

        val state: WidgetDateState get() = dateState
    }

    private fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Refreshed once before the loop, so every placed widget is drawn for the same current
        // day.
        state.refresh()
        for (appWidgetId in appWidgetIds) {
            drawWidget(context, appWidgetManager, appWidgetId)
        }
    }

    private fun refreshAllWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, CalendarWhatDateWidget::class.java))
        // getAppWidgetIds may return null or an empty array when no instance is placed; nothing is
        // drawn then.
        if (appWidgetIds?.isNotEmpty() == true) {
            updateWidgets(context, appWidgetManager, appWidgetIds)
        }
    }

    override fun onWidgetUpdated(context: Context) {
        refreshAllWidgets(context)
    }

    /**
     * Adds no handling of its own; all broadcasts go to the base provider.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }

    fun drawWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Settings are read by a fixed key, not by appWidgetId, so every instance of this widget
        // draws the same content.
        val settingInfo = WidgetSettingInfoManager.getInstance().getWidgetSettingInfo(9)
        val widgetResourceItem = TaskItemConfig(settingInfo, R.layout.widget_calendar_what_date)
        val views = RemoteViews(context.packageName, widgetResourceItem.layoutId).apply {
            // Taken from the clock at draw time; the number stays as drawn until the next redraw.
            val day = CalendarDates.getDayOfMonth(System.currentTimeMillis())
            // With leading zero, 5 becomes "05"; 12 stays "12" either way.
            val dayRemoteText = if (settingInfo.showLeadingZero) {
                String.format("%02d", day)
            } else {
                day.toString()
            }
            setTextViewText(R.id.widget_date_day, dayRemoteText)
            // 0 counts events, 1 counts all items, 2 shows the app name, 3 the month name, 4 the
            // weekday name, 6 counts tasks. Any other value, 5 included, gives an empty line.
            val text = when(settingInfo.underTextType) {
                0 -> {
                    val items = EventReminderHelper.getCalendarEventData(state.currentDay(), true, false)
                    val events = mutableListOf<EventBean>()
                    // Only EventBean entries are counted, so other item kinds in the result never
                    // raise the event number.
                    items.forEach {
                        if (it is EventBean) {
                            events.add(it)
                        }
                    }
                    when(events.size) {
                        0 -> {
                            context.getString(R.string.widget_what_date_no_event)
                        }
                        1 -> {
                            // The singular string gets a literal 1, since this branch only runs
                            // when the size is 1.
                            context.getString(R.string.general_n_event, 1)
                        }
                        else -> {
                            context.getString(R.string.general_n_events, events.size)
                        }
                    }
                }
                1 -> {
                    val items = EventReminderHelper.getCalendarEventData(state.currentDay(), true, true)
                    val size = items.size
                    when(size) {
                        0 -> {
                            context.getString(R.string.widget_what_date_no_items)
                        }
                        1 -> {
                            context.getString(R.string.widget_what_date_n_item, size)
                        }
                        else -> {
                            context.getString(R.string.widget_what_date_n_items, size)
                        }
                    }
                }
                2 -> {
                    context.getString(R.string.app_name)
                }
                3 -> {
                    // Uses the device clock and default locale, so the name follows the device
                    // language.
                    LocalDate.now().month.getDisplayName(TextStyle.FULL, Locale.getDefault())
                }
                4 -> {
                    LocalDate.now().dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())
                }
                6 -> {
                    val items = EventReminderHelper.getCalendarEventData(state.currentDay(), true, true, false)
                    val size = items.size
                    when(size) {
                        0 -> {
                            context.getString(R.string.widget_what_date_no_task)
                        }
                        1 -> {
                            context.getString(R.string.widget_what_date_n_task, size)
                        }
                        else -> {
                            context.getString(R.string.widget_what_date_n_tasks, size)
                        }
                    }
                }
                else -> ""
            }
            setTextViewText(R.id.widget_event_num, text)

            // Fixed sizes that cap the corner radii below. At 3x density 54dp is 162px, so a
            // configured corner of 100 becomes 81.
            val minWidth = DensityUtils.dpToPxInt(54)
            val minHeight = DensityUtils.dpToPxInt(49)

            val bgCorner = min(settingInfo.arcIconCorners.toFloat(), minWidth / 2f)
            val contentCorner = min(settingInfo.arcIconCorners.toFloat(), minHeight / 2f)

            // The shadow view mirrors the same text. GONE rather than INVISIBLE, so it takes no
            // space when off.
            if (settingInfo.addShadowText) {
                setViewVisibility(R.id.widget_event_num_shadow, View.VISIBLE)
                setTextViewText(R.id.widget_event_num_shadow, text)
            } else {
                setViewVisibility(R.id.widget_event_num_shadow, View.GONE)
            }

            this.setWidgetImageFromPath(R.id.widget_bg, context, widgetResourceItem.widgetBg.bgImage, R.drawable.widget_what_date_bg, bgCorner, minWidth)
            this.setWidgetImageBitmap(R.id.widget_content_bg, context, R.drawable.widget_what_date_metal, R.drawable.shape_radius_0_color_white, contentCorner, minHeight, widgetResourceItem.widgetStyle?.identify)
            this.setWidgetImageBitmap(R.id.widget_inner_content_bg, context, R.drawable.widget_what_date_metal_inner, null, contentCorner, minHeight, widgetResourceItem.widgetStyle?.identify)

            // Three white-digit keys give white, the teal and green keys give their colours, and
            // any other key gives black.
            val dayColor = widgetResourceItem.widgetStyle?.identify
            val textColor = when(dayColor) {
                WidgetSettingInfoManager.instance.iconwXmasWreath,
                WidgetSettingInfoManager.instance.iconwXmasRedwall,
                WidgetSettingInfoManager.instance.iconwXmasLight -> {
                    Color.WHITE
                }
                WidgetSettingInfoManager.instance.iconwXmasStar -> {
                    ContextCompat.getColor(context, R.color.color_0a735a)
                }
                WidgetSettingInfoManager.instance.iconwMaterialMetal -> {
                    ContextCompat.getColor(context, R.color.color_26912f)
                }
                else -> {
                    Color.BLACK
                }
            }
            setTextColor(R.id.widget_date_day, textColor)

            // Elevation is set only on S_V2 and later. Both branches write a value, so turning the
            // shadow off resets it to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                if (settingInfo.addShadowIcon) setFloat(R.id.rl_widget_content, "setElevation", DensityUtils.dpToPx(10f))
                else setFloat(R.id.rl_widget_content, "setElevation", 0f)
            }

            setOnClickPendingIntent(R.id.widget_day_root, WidgetUtils.createWidgetPendingIntent(context, appWidgetId, 100020, tapDateOpen = settingInfo.tapDateOpen))
        }

        // Replaces the whole view set for this one widget id.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}

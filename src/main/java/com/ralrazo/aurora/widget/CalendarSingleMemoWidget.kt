/*
 * Builds each note widget's RemoteViews here rather than through updateListWidgets. It loads the
 * memo list once, then for every placed widget id picks a memo, binds the shared list header, the
 * memo's text and a tap action, and pushes the views with updateAppWidget. The setting info and
 * its TaskItemConfig are read once and shared by all ids, so every widget gets the same layout and
 * theme; only the chosen memo differs.
 */
package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import android.widget.RemoteViews
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import config.TaskItemConfig

/**
 * The note widget: one memo on the home screen. Each placed widget shows the memo its setting maps
 * to its widget id (memoAppWidgetIdMap), or the latest memo until one is picked; a tap opens it.
 */
class CalendarSingleMemoWidget : WidgetProviderBase() {

    override fun onWidgetUpdated(context: Context) {
        updateAllWidgets(context)
    }

    override fun onRefreshClick(action: String, context: Context) {
        if (action == REFRESH_ACTION) {
            updateAllWidgets(context)
        }
    }

    override fun getSettingsRequestCode(): Int = 1000093

    fun updateAllWidgets(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, CalendarSingleMemoWidget::class.java))
        // With no note widgets placed, nothing is loaded or drawn.
        if (ids == null || ids.isEmpty()) return
        val settingInfo = WidgetSettingInfoManager.instance.getWidgetSettingInfo(WidgetSettingInfo.TYPE_SINGLE_MEMO)
        val config = TaskItemConfig(settingInfo, mainLayoutFor(settingInfo, R.layout.widget_single_memo))
        val memos = MemoManager.getMemoList(false)
        for (id in ids) {
            val memoSyncId = settingInfo.memoAppWidgetIdMap[id]
            // An unmapped widget id, or one whose memo is no longer listed, falls back to the
            // list's first memo. With no memos at all, memo is null and the widget shows the
            // default title and empty text.
            val memo = memos.firstOrNull { it.memoSyncId == memoSyncId } ?: memos.firstOrNull()
            val views = RemoteViews(context.packageName, config.layoutId)
            // An empty or missing title falls back to the widget_note_title string, and the header
            // time is the memo's update time, or now when there is no memo.
            bindListHeader(
                context, views, id, config,
                memo?.title.orEmpty().ifEmpty { getAppString(context, R.string.widget_note_title) },
                REFRESH_ACTION, memo?.updateTime ?: System.currentTimeMillis()
            )
            views.setTextViewText(R.id.widget_content, memo?.let { textOf(it) }.orEmpty())
            views.setTextColor(R.id.widget_content, if (config.isLightTheme) Color.BLACK else Color.WHITE)
            val open = memo?.let {
                WidgetUtils.createWidgetPendingIntent(context, id, WidgetMessageActivity.ACTION_OPEN_MEMO)
            }
            // Without a memo, no click intent is set on the content, because each update builds
            // fresh RemoteViews.
            if (open != null) {
                views.setOnClickPendingIntent(R.id.widget_content, open)
            }
            manager.updateAppWidget(id, views)
        }
    }

    /** The memo's text paragraphs, one a line; pictures and recordings are left out. */
    private fun textOf(memo: MemoEntity): String {
        // A null bodyList gives an empty string, and text blocks with null content are skipped.
        return memo.bodyList.orEmpty().filterIsInstance<DiaryBodyText>()
            .mapNotNull { it.content }
            .joinToString("\n")
    }

    companion object {
        private const val REFRESH_ACTION = "com.ralrazo.aurora.widget.CalendarSingleMemoWidget.REFRESH"
    }
}

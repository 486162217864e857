package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.adapter.WidgetPreviewAdapter
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.WidgetActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import widgetmodel.WidgetDisplayItem

/** J18: the widget gallery shows its rows of widget kinds, each one a provider the manifest declares. */
@RunWith(RobolectricTestRunner::class)
class WidgetGalleryTest {

    @Test
    fun galleryListsTheWidgetKinds() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        val gallery = Robolectric.buildActivity(WidgetActivity::class.java).setup().get()
        val rows = listOf(
            R.id.widget_today, R.id.widget_day, R.id.widget_calendar_overview, R.id.widget_calendar_week,
            R.id.widget_calendar_important, R.id.widget_calendar_task_note
        )
        val shown = rows.flatMap { id ->
            (gallery.findViewById<RecyclerView>(id).adapter as WidgetPreviewAdapter).items.map { (it as WidgetDisplayItem).widgetInfo.className }
        }.toSet()
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
        val declared = app.packageManager.queryBroadcastReceivers(update, 0).map { it.activityInfo.name }.toSet()
        assertTrue(shown.toString(), shown.size >= 9)
        assertTrue((shown - declared).toString(), declared.containsAll(shown))
    }
}

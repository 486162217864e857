/*
 * Launches the gallery activity in Robolectric and reads the adapter of each row's RecyclerView to
 * collect the provider class names it offers, then compares them with the receivers the package
 * answers for an app-widget update broadcast. A second test finds the first row with a pro
 * preview, lays that list out so a holder exists for it, clicks it and checks the activity started
 * next.
 */
package com.ralrazo.aurora.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapter.WidgetPreviewAdapter
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.WidgetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import widgetmodel.WidgetDisplayItem

/** The widget gallery shows its rows of widget kinds, each one a provider the manifest declares. */
@RunWith(RobolectricTestRunner::class)
class WidgetGalleryTest {

    /**
     * Each id is looked up with findViewById; a row missing from the layout yields null and fails
     * the test.
     */
    private val rows = listOf(
        R.id.widget_today, R.id.widget_day, R.id.widget_calendar_overview, R.id.widget_calendar_week,
        R.id.widget_calendar_important, R.id.widget_calendar_task_note
    )

    @Test
    fun galleryListsTheWidgetKinds() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        val gallery = Robolectric.buildActivity(WidgetActivity::class.java).setup().get()
        val shown = rows.flatMap { id ->
            (gallery.findViewById<RecyclerView>(id).adapter as WidgetPreviewAdapter).items.map { (it as WidgetDisplayItem).widgetInfo.className }
        }.toSet()
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
        val declared = app.packageManager.queryBroadcastReceivers(update, 0).map { it.activityInfo.name }.toSet()
        // At least nine distinct providers must be offered; the message lists those found.
        assertTrue(shown.toString(), shown.size >= 9)
        // The message shows the offered classes that no declared receiver matches.
        assertTrue((shown - declared).toString(), declared.containsAll(shown))
    }

    @Test
    fun tappingAProWidgetsPreviewAsAFreeUserOpensTheProPage() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        val gallery = Robolectric.buildActivity(WidgetActivity::class.java).setup().visible().get()
        // firstNotNullOf takes the first row holding a pro item, along with that item's index, and
        // throws NoSuchElementException if no row has one.
        val (list, index) = rows.firstNotNullOf { id ->
            val list = gallery.findViewById<RecyclerView>(id)
            (list.adapter as WidgetPreviewAdapter).items.indexOfFirst { (it as WidgetDisplayItem).isPro }
                .takeIf { it >= 0 }?.let { list to it }
        }
        list.scrollToPosition(index)
        // Exact 1080 wide and at most 1920 high gives the list a size, so layout creates a holder
        // for the scrolled-to position; unmeasured, the holder lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records started activities instead of launching them; the next one must be
        // the pro page class.
        assertEquals(BaseActivity.PRO_PAGE, shadowOf(app).nextStartedActivity.component!!.className)
    }
}

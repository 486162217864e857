package com.ralrazo.aurora.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.NoticeAndRingtoneSetActivity
import com.ralrazo.aurora.activity.SettingSnoozeActivity
import com.ralrazo.aurora.activity.SettingsRows
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's dialogs have a transparent window (DialogHelper): each dialog's layout brings its own
 * backdrop, so its text stands on the dialog and not straight over the screen behind it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class DialogBackdropTest {

    @Test
    fun aListDialogIsDrawnOnItsOwnBackdrop() {
        // Settings > Notification > Snooze > duration.
        val settings = SettingsRows.settings().get()
        val notice = SettingsRows.open(settings, "notification", NoticeAndRingtoneSetActivity::class.java)
        SettingsRows.tap(SettingsRows.open(notice, "snooze", SettingSnoozeActivity::class.java), "snooze_duration")
        val dialog = ShadowDialog.getLatestDialog()
        val title = dialog.findViewById<TextView>(R.id.dialog_title)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.snooze_duration), title.text.toString())

        // The dialog alone, as its window draws it: beside the title's text (in its padding) it is opaque.
        val content = dialog.window!!.decorView
        val drawn = Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888)
        content.draw(Canvas(drawn))
        val at = IntArray(2).also { title.getLocationInWindow(it) }
        assertEquals(255, Color.alpha(drawn.getPixel(at[0] + title.paddingLeft / 2, at[1] + title.height / 2)))
    }
}

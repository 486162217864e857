/*
 * Checks three edges of the event screens under Robolectric: the editor's back path, the detail
 * screen's response to a sync id it cannot find, and the rule that EventEditComposeHost uses to
 * choose a wide or compact layout from a Configuration. The two activity tests build the activity
 * with setup() and read its result through the shadow. The layout test calls the host's functions
 * on hand-built configurations and needs no activity.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

/**
 * The event editor and the event detail screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EventScreensTest {

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any (Environment.isExternalStorageManager).
        ShadowEnvironment.addExternalDir("sdcard")
    }

    /**
     * Back in quick mode has to cancel, report quick mode back and carry no event id, since
     * nothing was saved.
     */
    @Test
    fun editorClosedWithBackReportsQuickModeAndNoEvent() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EventEditActivity::class.java)
            .putExtra("event_edit_quick", true)
        val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().get()
        editor.onBackPressedDispatcher.onBackPressed()
        val result = shadowOf(editor)
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        // The default of false makes a missing extra fail the check.
        assertTrue(result.resultIntent.getBooleanExtra("event_edit_quick", false))
        assertFalse(result.resultIntent.hasExtra("event_sync_id"))
    }

    @Test
    fun detailOfAnUnknownEventCloses() {
        // With a sync id that nothing matches, the screen finishes during setup() instead of
        // showing.
        val intent = Intent(RuntimeEnvironment.getApplication(), EventDetailActivity::class.java)
            .putExtra("event_sync_id", "no-such-event")
        val detail = Robolectric.buildActivity(EventDetailActivity::class.java, intent).setup().get()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun editorFloatsOnlyOnTabletsInLandscape() {
        // Both configurations are landscape and differ only in width: a smallest width of 800 dp
        // counts as wide and 400 dp does not, so landscape alone does not make the editor float.
        val tablet = Configuration().apply {
            smallestScreenWidthDp = 800
            screenWidthDp = 1280
            orientation = Configuration.ORIENTATION_LANDSCAPE
        }
        val phone = Configuration().apply {
            smallestScreenWidthDp = 400
            screenWidthDp = 800
            orientation = Configuration.ORIENTATION_LANDSCAPE
        }
        assertTrue(EventEditComposeHost.isWideLayout(tablet))
        assertFalse(EventEditComposeHost.isWideLayout(phone))
        // A layout found wide is not also compact.
        assertFalse(EventEditComposeHost.isCompactLayout(tablet))
    }
}

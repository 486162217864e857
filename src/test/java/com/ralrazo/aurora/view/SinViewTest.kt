package com.ralrazo.aurora.view

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * The wave turns one degree a frame while the view is in a window.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SinViewTest {

    @Test
    fun aDetachedWaveStopsAndTurnsAtTheSameSpeedWhenBack() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val view = SinView(activity, null)
        val looper = shadowOf(Looper.getMainLooper())
        root.addView(view)
        looper.idleFor(Duration.ofMillis(160))

        root.removeView(view)
        val detachedAt = view.deg
        looper.idleFor(Duration.ofMillis(160))
        assertEquals(detachedAt, view.deg)

        // Back in the window: 160 ms at 16 ms a frame is about 10 degrees.
        root.addView(view)
        looper.idleFor(Duration.ofMillis(160))
        assertTrue("${view.deg - detachedAt} degrees", view.deg - detachedAt in 9..11)
    }
}

package com.lorberio.libbase.ui.view

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * A tap on the round box toggles it and animates the change.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RoundCheckBoxTest {

    @Test
    fun aSecondTapWithinTheAnimationEndsOnTheSecondState() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        // Frames come as the clock reaches them, so the animations take their real time.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val box = RoundCheckBox(activity)
        box.setColorRippleSelected(Color.GREEN)
        box.setColorRippleUnSelected(Color.RED)
        root.addView(box)
        box.isChecked = true
        val looper = shadowOf(Looper.getMainLooper())

        // Unchecking takes 400 ms; 50 ms in, the box is checked again. The clock moves a frame or
        // so at a time, so each frame sees its own time.
        box.performClick()
        repeat(5) { looper.idleFor(Duration.ofMillis(10)) }
        box.performClick()
        repeat(50) { looper.idleFor(Duration.ofMillis(20)) }

        assertTrue(box.isChecked)
        // Checked: the circle is solid (no hole), the tick is drawn in full and the ripple has the
        // checked colour.
        assertEquals(0f, box.animProgress, 0f)
        assertEquals(1f, box.tickProgress, 0f)
        assertTrue(box.drawTick)
        val ripple = ReflectionHelpers.getField<ColorStateList>((box.background as RippleDrawable).constantState, "mColor")
        assertEquals(box.withAlpha(box.rippleAlpha, Color.GREEN), ripple.defaultColor)
    }
}

/*
 * Builds the rounded layout from attribute sets made in the test and checks how the uniform and
 * per-corner radius attributes fill its four corner fields. It then renders two layouts through a
 * parent with Robolectric's native graphics, to see that the corners are cut both when the layout
 * paints its own background and when only a child that fills it paints.
 */
package com.ralrazo.aurora.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class RoundBgRelativeLayoutTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun perCornerAttributesLandOnTheirCorners() {
        // Values are given in px, so each parsed radius equals the written number with no density
        // scaling.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.leftTopRadius, "6px")
            .addAttribute(R.attr.rightBottomRadius, "9px")
            .build()
        val view = RoundBgRelativeLayout(context, attrs)
        // Without a uniform radius attribute the uniform radius stays 0, each set corner keeps its
        // own value and every unset corner is 0.
        assertEquals(0f, view.radius, 0f)
        assertEquals(6f, view.radiusTopLeft, 0f)
        assertEquals(0f, view.radiusTopRight, 0f)
        assertEquals(0f, view.radiusBottomLeft, 0f)
        assertEquals(9f, view.radiusBottomRight, 0f)
    }

    @Test
    fun uniformRadiusOverridesEveryCorner() {
        // Both a uniform and a per-corner radius are set, to see which one wins.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.radius, "4px")
            .addAttribute(R.attr.leftTopRadius, "6px")
            .build()
        val view = RoundBgRelativeLayout(context, attrs)
        // The uniform 4px wins even over the explicit 6px top-left value, so the corner attribute
        // is ignored whenever radius is given.
        assertEquals(4f, view.radiusTopLeft, 0f)
        assertEquals(4f, view.radiusTopRight, 0f)
        assertEquals(4f, view.radiusBottomLeft, 0f)
        assertEquals(4f, view.radiusBottomRight, 0f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun backgroundAndChildrenAreDrawnWithRoundedCorners() {
        // A 20px radius on a 100px square: pixel (1,1) lies about 27px from the top-left arc's
        // centre at (20,20), outside the arc, while (50,50) is the middle of the view.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "20px").build()
        // One layout paints only its own red background and the other only holds a blue child, so
        // both the background path and the child path must be clipped.
        val withBackground = RoundBgRelativeLayout(context, attrs).apply { setBackgroundColor(Color.RED) }
        val withChildOnly = RoundBgRelativeLayout(context, attrs).apply {
            addView(View(context).apply { setBackgroundColor(Color.BLUE) },
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        for (layout in listOf(withBackground, withChildOnly)) {
            // Drawn by its parent, as a window draws it.
            val parent = FrameLayout(context).apply { addView(layout, FrameLayout.LayoutParams(100, 100)) }
            // Exact 100px specs plus a layout at the origin give the view a real size; without
            // them it would be 0 by 0 and draw nothing.
            val exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
            parent.measure(exactly, exactly)
            parent.layout(0, 0, 100, 100)
            val drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            parent.draw(Canvas(drawn))
            val which = if (layout === withBackground) "background" else "child"
            // The message names the failing layout; alpha 0 at the corner means nothing was drawn
            // there, and alpha 255 in the middle shows that the content did draw.
            assertEquals(which, 0, Color.alpha(drawn.getPixel(1, 1)))
            assertEquals(which, 255, Color.alpha(drawn.getPixel(50, 50)))
        }
    }
}

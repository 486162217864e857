package com.ralrazo.aurora.view

import calendar.agenda.calendarplanner.agendaplanner.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoundBgRelativeLayoutTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun perCornerAttributesLandOnTheirCorners() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.leftTopRadius, "6px")
            .addAttribute(R.attr.rightBottomRadius, "9px")
            .build()
        val view = RoundBgRelativeLayout(context, attrs)
        assertEquals(0f, view.radius, 0f)
        assertEquals(6f, view.radiusTopLeft, 0f)
        assertEquals(0f, view.radiusTopRight, 0f)
        assertEquals(0f, view.radiusBottomLeft, 0f)
        assertEquals(9f, view.radiusBottomRight, 0f)
    }

    @Test
    fun uniformRadiusOverridesEveryCorner() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.radius, "4px")
            .addAttribute(R.attr.leftTopRadius, "6px")
            .build()
        val view = RoundBgRelativeLayout(context, attrs)
        assertEquals(4f, view.radiusTopLeft, 0f)
        assertEquals(4f, view.radiusTopRight, 0f)
        assertEquals(4f, view.radiusBottomLeft, 0f)
        assertEquals(4f, view.radiusBottomRight, 0f)
    }
}

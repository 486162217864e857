package app.adapter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The drawer's calendar filters: toggles collected between two toasts become one summary.
 */
class VisibilityTrackerTest {

    @Test
    fun severalHiddenCalendarsAreCountedAndAToggleBackNetsOut() {
        val tracker = VisibilityTracker()
        tracker.recordChange("work", wasVisible = true, isVisible = false)
        tracker.recordChange("family", wasVisible = true, isVisible = false)
        tracker.recordChange("gym", wasVisible = true, isVisible = false)
        // Shown again before the toast: the first state is kept, so gym counts as unchanged.
        tracker.recordChange("gym", wasVisible = false, isVisible = true)
        val summary = tracker.summarize()
        assertTrue(summary is VisibilitySummary.HiddenCount)
        assertEquals(2, (summary as VisibilitySummary.HiddenCount).count)
        // Each summary covers only the changes since the previous one.
        assertNull(tracker.summarize())
    }

    @Test
    fun oneCalendarEachWayIsMixedAndASingleShowIsVisible() {
        val tracker = VisibilityTracker()
        tracker.recordChange("work", wasVisible = true, isVisible = false)
        tracker.recordChange("holidays", wasVisible = false, isVisible = true)
        val mixed = tracker.summarize() as VisibilitySummary.Mixed
        assertEquals(1, mixed.hiddenCount)
        assertEquals(1, mixed.visibleCount)
        tracker.recordChange("work", wasVisible = false, isVisible = true)
        assertSame(VisibilitySummary.Visible, tracker.summarize())
    }
}

package strategy

import app.AppContext
import app.promotion.PromotionManager
import app.promotion.NotificationSchedule
import app.promotion.PromotionInfo
import app.promotion3.IndexedPromotion
import app.promotion3.TimeWindowPromotion
import com.lorberio.promotion.base.PromotionName
import com.lorberio.promotion.base.PromotionStatus
import com.ralrazo.aurora.manager.SaleCountdown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A timer promotion waits until its page is first shown and then runs its window; a sale starts on
 * its first page and moves to the next page once the current page's time is over.
 */
@RunWith(RobolectricTestRunner::class)
class PromotionStrategyTest {

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun timerWindowStartsWhenItsPageIsFirstShown() {
        val hour = 60 * 60 * 1000L
        val window = TimeWindowPromotion(PromotionName.TimerSecond, null, PromotionInfo(), null, hour)
        val timer = TimerPromotion(window, { true })
        assertTrue(timer.isPending())
        assertFalse(timer.isEligible())

        timer.reset()

        assertFalse(timer.isPending())
        assertTrue(timer.isEligible())
        assertTrue(window.getDuration() in 1..hour)
    }

    @Test
    fun saleMovesToTheNextPageWhenThePageTimeIsOver() {
        val day = 24 * 60 * 60 * 1000L
        val now = System.currentTimeMillis()
        val pages = listOf(
            NotificationSchedule(code = 1, duration = 0L, afterDays = 0, hour24 = 9, info = null),
            NotificationSchedule(code = 2, duration = day, afterDays = 1, hour24 = 9, info = null),
        )
        val sale = object : SalePromotion(
            IndexedPromotion(PromotionName.Christmas, null, PromotionInfo(), now - day, now + day, pages)
        ) {
            override fun needHidden(): Boolean = false
        }
        assertTrue(sale.isPending())

        sale.reset()
        assertTrue(sale.isEligible())
        assertEquals(0, sale.context.getPriority())

        sale.refresh()
        assertEquals(1, sale.context.getPriority())
    }

    @Test
    fun saleCountdownCountsDownToTheEndOfTheRunningPromotion() {
        // The new-user timer's page was shown: its one-day window runs from now.
        PromotionManager.resetPromotion(PromotionName.TimerFirst)
        var running = false
        var left = ""
        SaleCountdown(object : SaleCountdown.Listener {
            override fun onStart() {}
            override fun onUpdate(h5EndTime: String?, hasH5: Boolean, h5Text: String, h5Days: Long, h5Hours: Long, h5Minutes: Long) {
                running = hasH5
                left = h5Text
            }
        }).apply { start(); stop() }
        // PromotionManager outlives this test's application: the timer goes back to not started.
        (PromotionManager.findPromotion(PromotionName.TimerFirst)!!.strategy as TimerPromotion).promotion.apply {
            state.setValue(PromotionStatus.NONE)
            startTimeMillis.setValue(-1L)
            endTimeMillis.setValue(-1L)
        }

        assertTrue(running)
        assertTrue(left, left.startsWith("0d 23:"))
    }
}

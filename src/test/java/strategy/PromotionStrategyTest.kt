package strategy

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import app.AppContext
import app.promotion.PromotionManager
import app.promotion.NotificationSchedule
import app.promotion.PromotionInfo
import app.promotion3.IndexedPromotion
import app.promotion3.TimeWindowPromotion
import app.prefs.delegate.PrefDelegate
import com.lorberio.promotion.base.PromotionName
import com.lorberio.promotion.base.PromotionStatus
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.AppStart
import com.ralrazo.aurora.activity.pro.active.ProActivityTimerFirst
import com.ralrazo.aurora.manager.SaleCountdown
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A timer promotion waits until its page is first shown and then runs its window (the new user's
 * timer reminds from the first start); a sale starts on its first page and moves to the next page
 * once the current page's time is over.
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
        // Not started yet, it counts already with its whole duration (its reminder comes first).
        assertTrue(timer.isEligible())
        assertEquals(hour, window.getDuration())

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
        forgetTimers()

        assertTrue(running)
        assertTrue(left, left.startsWith("0d 23:"))
    }

    @Test
    fun firstStartSetsTheNewUserTimersReminderWhoseNotificationOpensItsPage() {
        val app = RuntimeEnvironment.getApplication()
        SharedPrefUtils.setWelcomeFinished(true)
        try {
            // This test's application has just run its first start: an unpaid new user's timer
            // reminder is set for 23 hours after the first launch.
            val alarmManager = app.getSystemService(AlarmManager::class.java)
            val alarm = shadowOf(alarmManager).scheduledAlarms
                .single { shadowOf(it.operation).savedIntent.getStringExtra("promotion_name") == PromotionName.TimerFirst.name }
            assertEquals(SharedPrefUtils.getInstallTime() + 23 * 3_600_000L, alarm.triggerAtTime)

            // The alarm goes off: the manifest's receiver posts the offer.
            val fired = shadowOf(alarm.operation).savedIntent
            alarmManager.cancel(alarm.operation!!)
            val receiver = app.packageManager.queryBroadcastReceivers(fired, 0).single().activityInfo.name
            (Class.forName(receiver).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, fired)
            val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1100)!!
            assertEquals(app.getString(R.string.notification_new_user_title), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

            // Its tap opens the timer's page.
            val path = AppStart.start(shadowOf(posted.contentIntent).savedIntent).path
            assertEquals(path.toString(), ProActivityTimerFirst::class.java.simpleName, path.last())
        } finally {
            AppStart.closeAll()
            forgetTimers()
        }
    }

    @Test
    fun loyalUsersOfferRunsOnceTheAppHasBeenUsedFourDays() {
        val loyal = PromotionManager.findPromotion(PromotionName.LOYAL1)!!.strategy as TimerPromotion
        // A new process reads the offer's state afresh; PromotionManager outlives this test's application.
        PrefDelegate::class.java.getDeclaredField("cachedValue").apply { isAccessible = true }.set(loyal.promotion.state, null)
        // The first start, on the day of the install, reads every promotion.
        PromotionManager.refreshAll()
        assertFalse(loyal.isEligible())

        val installed = SharedPrefUtils.getFirstLaunchTime()
        SharedPrefUtils.setFirstLaunchTime(System.currentTimeMillis() - 5 * 24 * 3_600_000L)
        try {
            assertTrue(loyal.isEligible())
        } finally {
            SharedPrefUtils.setFirstLaunchTime(installed)
        }
    }

    companion object {
        /** PromotionManager outlives each test's application: its timers (and the loyal users' offers) go back to not started. */
        fun forgetTimers() {
            for (name in listOf(PromotionName.TimerFirst, PromotionName.TimerSecond, PromotionName.LOYAL1, PromotionName.LOYAL3)) {
                (PromotionManager.findPromotion(name)!!.strategy as TimerPromotion).promotion.apply {
                    state.setValue(PromotionStatus.NONE)
                    startTimeMillis.setValue(-1L)
                    endTimeMillis.setValue(-1L)
                }
            }
        }
    }
}

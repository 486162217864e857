package com.ralrazo.aurora.print

import android.content.Intent
import android.os.Looper
import androidx.room.Room
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.PrintEventActivity
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import org.junit.After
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
import java.time.Duration
import java.util.Calendar

/**
 * J42: Settings > Export print lays out the month page with its days' events. (Print draws that
 * page into a PdfDocument, which has no native part under Robolectric.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PrintMonthTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any (Environment.isExternalStorageManager).
        ShadowEnvironment.addExternalDir("sdcard")
        AppDatabase.instance = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun tearDown() {
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }

    @Test
    fun monthPageShowsADaysEvent() {
        val noon = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
        }
        EventManagerApp.saveEvent(
            EventBean("", 0L, 0, EventDateTime(noon.timeInMillis, noon.timeZone.id),
                EventDateTime(noon.timeInMillis + 3_600_000L, noon.timeZone.id)).apply { title = "Print the kite club" }
        )
        // Settings opens the page with a plain launch.
        val screen = Robolectric.buildActivity(PrintEventActivity::class.java,
            Intent(app, PrintEventActivity::class.java)).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val month = screen.findViewById<PrintMonthView>(R.id.print_month_view)
        val today = month.mItems.single { it.isCurrentMonth && it.day == noon.get(Calendar.DAY_OF_MONTH) }
        assertTrue(today.schemes.any { (it.eventData as? EventBean)?.title == "Print the kite club" })
        assertTrue(today.selected)
    }
}

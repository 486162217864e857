/*
 * Checks that the test build resolves the app's package name and its own strings, and that the app
 * theme resolves an attribute defined in the AppCompat library. Together these show that both app
 * and library resources reach Robolectric.
 */
package calendar.agenda.calendarplanner.agendaplanner

import android.util.TypedValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcePipelineTest {

    @Test
    fun appAndLibraryResourcesResolveThroughTheGeneratedR() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("calendar.agenda.calendarplanner.agendaplanner", app.packageName)
        assertTrue(app.getString(R.string.app_name).isNotEmpty())
        app.setTheme(R.style.AppTheme)
        val value = TypedValue()
        assertTrue(app.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true))
    }
}

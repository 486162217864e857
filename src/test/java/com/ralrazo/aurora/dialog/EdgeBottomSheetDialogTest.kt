package com.ralrazo.aurora.dialog

import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.VipTestActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

/**
 * The edge-to-edge bottom sheet keeps its content above the navigation bar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EdgeBottomSheetDialogTest {

    @Test
    fun contentIsPaddedByTheNavigationBarOnce() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        val activity = Robolectric.buildActivity(VipTestActivity::class.java).setup().get()
        // The activity has seen a 48 px navigation bar.
        activity.bottomInset = 48
        val content = FrameLayout(activity)
        EdgeBottomSheetDialog(activity, R.style.BottomSheetDialogNoBg, true, 0).setContentView(content)

        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48))
            .build()
        ViewCompat.dispatchApplyWindowInsets(content, insets)
        assertEquals(48, content.paddingBottom)
    }
}

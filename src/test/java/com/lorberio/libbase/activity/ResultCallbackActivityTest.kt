package com.lorberio.libbase.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class ResultCallbackActivityTest {

    class HostActivity : ResultCallbackActivity()

    class PickerActivity : Activity()

    // A device has shared storage, which the app's activity callbacks ask about; Robolectric has none.
    @Before
    fun sharedStorage() {
        ShadowEnvironment.addExternalDir("sdcard")
    }

    @Test
    fun launchForResultHandsTheResultAndTheExtrasToTheCallback() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        var received: ActivityResult? = null

        host.launchForResult(PickerActivity::class.java, { received = it }) { it.putString("from_page", "test") }

        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(PickerActivity::class.java.name, started.intent.component?.className)
        assertEquals("test", started.intent.getStringExtra("from_page"))
        assertNull(received)

        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("picked", 7))

        assertEquals(Activity.RESULT_OK, received?.resultCode)
        assertEquals(7, received?.data?.getIntExtra("picked", 0))
    }
}

/*
 * Robolectric test of the pro test page. It seeds SharedPrefUtils.taskCreateCount, opens
 * VipTestActivity, and reads the shown texts through ViewDump. It then finds the counter's
 * clickable Compose node by walking the unmerged semantics tree and invokes its click action.
 * Afterwards it checks that both the stored count and the shown label went up by one.
 */
package com.ralrazo.aurora.activity

import com.ralrazo.aurora.composeRoot
import com.ralrazo.aurora.ComposeFrames
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralrazo.aurora.ViewDump
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * The pro test page shows the stored usage counters and a tap on one raises it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VipTestActivityTest {

    /**
     * Searches depth-first, children before the node itself, so the deepest clickable match is
     * returned rather than an ancestor. Returns null when no node matches. Text entries are joined
     * with the default separator before the prefix check.
     */
    private fun clickableWith(node: SemanticsNode, prefix: String): SemanticsNode? {
        node.children.forEach { child -> clickableWith(child, prefix)?.let { return it } }
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
        return if (node.config.getOrNull(SemanticsActions.OnClick) != null && text?.startsWith(prefix) == true) node else null
    }

    @Test
    fun tappingTheTaskCounterRaisesIt() {
        ComposeFrames.resume()
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        // Seeded to 4, so the expected labels are known exactly: "-> 4" before the tap and "-> 5"
        // after it.
        SharedPrefUtils.taskCreateCount = 4
        val page = Robolectric.buildActivity(VipTestActivity::class.java).setup().visible().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Advances the looper by 500 ms so the page composes and shows the counter before its text
        // is read.
        looper.idleFor(Duration.ofMillis(500))
        assertTrue(ViewDump.texts(page.window.decorView).contains("任务创建数+1 -> 4"))

        // The unmerged tree keeps each child's own text and click action apart, which lets the
        // prefix match find the row.
        val row = clickableWith(composeRoot(page.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode, "任务创建数+1")!!
        // The click action is run on the UI thread, then 200 ms of looper time let the change
        // reach the store and the screen.
        page.runOnUiThread { row.config[SemanticsActions.OnClick].action!!.invoke() }
        looper.idleFor(Duration.ofMillis(200))

        // A change from 4 to 5 shows that one tap raised the stored count by exactly one.
        assertEquals(5, SharedPrefUtils.taskCreateCount)
        assertTrue(ViewDump.texts(page.window.decorView).contains("任务创建数+1 -> 5"))
    }
}

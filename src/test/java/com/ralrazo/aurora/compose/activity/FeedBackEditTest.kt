/*
 * Opens FeedBackEditActivity and works its Compose form through semantics. The submit button is
 * found as a clickable node with the submit string. It must carry Disabled while the field is
 * empty or holds only spaces, and clicking it once real text is set must finish the activity. The
 * helpers read the tree again on each call, so every check sees the nodes of the latest
 * recomposition.
 */
package com.ralrazo.aurora.compose.activity

import com.ralrazo.aurora.composeRoot
import com.ralrazo.aurora.hasText
import com.ralrazo.aurora.ComposeFrames
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import calendar.agenda.calendarplanner.agendaplanner.R
import org.junit.Assert.assertFalse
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
 * The feedback form keeps its submit button off while the text is empty or blank and no
 * picture is attached; with text it sends and closes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FeedBackEditTest {

    /**
     * Searches children before the node itself, so the deepest match is returned: the button's own
     * node wins over an ancestor that carries the same text or action. Returns null when nothing
     * in the subtree matches.
     */
    private fun find(node: SemanticsNode, match: (SemanticsNode) -> Boolean): SemanticsNode? {
        node.children.forEach { child -> find(child, match)?.let { return it } }
        return if (match(node)) node else null
    }

    @Test
    fun blankFeedbackCannotBeSubmitted() {
        ComposeFrames.resume()
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        val page = Robolectric.buildActivity(FeedBackEditActivity::class.java).setup().visible().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(500))
        val submitText = page.getString(R.string.general_submit)
        val root = { composeRoot(page.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode }
        val submit = {
            find(root()) { it.config.getOrNull(SemanticsActions.OnClick) != null && hasText(it, submitText) }!!
        }
        // Sets the text through the SetText action of the first editable node. It then idles 200
        // ms so that the button's enabled state is recomposed before the next check.
        val type = { text: String ->
            val field = find(root()) { it.config.getOrNull(SemanticsActions.SetText) != null }!!
            page.runOnUiThread { field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text)) }
            looper.idleFor(Duration.ofMillis(200))
        }

        assertTrue(SemanticsProperties.Disabled in submit().config)
        // Three spaces count as blank, so the button stays disabled.
        type("   ")
        assertTrue(SemanticsProperties.Disabled in submit().config)

        type("The week view starts on the wrong day")
        assertFalse(SemanticsProperties.Disabled in submit().config)
        page.runOnUiThread { submit().config[SemanticsActions.OnClick].action!!.invoke() }
        // isFinishing is already true right after the click, with no looper idle in between.
        assertTrue(page.isFinishing)
    }
}

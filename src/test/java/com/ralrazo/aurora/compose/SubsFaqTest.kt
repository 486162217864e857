/*
 * Opens SubsFAQActivity under Robolectric on SDK 35 and works its Compose content through the
 * semantics tree. The first question's text must be shown and its answer must not. Invoking the
 * click action of the clickable node that carries the question must then make the answer text
 * appear.
 */
package com.ralrazo.aurora.compose

import com.ralrazo.aurora.composeRoot
import com.ralrazo.aurora.hasText
import com.ralrazo.aurora.clickableWith
import com.ralrazo.aurora.ComposeFrames
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.ViewDump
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
 * The subscription FAQ lists its questions; tapping one opens its answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SubsFaqTest {

    @Test
    fun tappingAQuestionOpensItsAnswer() {
        ComposeFrames.resume()
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        val activity = Robolectric.buildActivity(SubsFAQActivity::class.java).setup().get()
        // Idling the paused main looper for 500 ms lets the first composition and layout finish
        // before the view tree's texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val decor = activity.window.decorView
        val question = activity.getString(R.string.faq_subs_question1)
        val answer = activity.getString(R.string.faq_subs_desc1)
        assertTrue(ViewDump.texts(decor).contains(question))
        assertFalse(ViewDump.texts(decor).contains(answer))

        // The unmerged tree is searched, so the row's own clickable node is found. The non-null
        // assertions fail the test if no root or row is found.
        val root = composeRoot(decor)!!
        val row = clickableWith(root.semanticsOwner.unmergedRootSemanticsNode, question)!!
        // The action runs on the UI thread. The two-second idle that follows gives the expanded
        // answer time to recompose and lay out before it is checked.
        activity.runOnUiThread { row.config[SemanticsActions.OnClick].action!!.invoke() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertTrue(ViewDump.texts(decor).contains(answer))
    }
}

/*
 * Opens the FAQ list with qaListType 1, checks that the widget question is drawn, taps its Compose
 * row through the semantics tree, and builds the detail page from the intent that tap started.
 * Robolectric only records started intents, so the detail activity is built by hand from that
 * intent. The main looper is run for 500 ms after each page is set up, so posted Compose work has
 * run before any text is read.
 */
package com.ralrazo.aurora.activity

import com.ralrazo.aurora.composeRoot
import com.ralrazo.aurora.hasText
import com.ralrazo.aurora.clickableWith
import android.content.Intent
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
import com.ralrazo.aurora.compose.QADetailComActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * The help list (Settings > FAQ) opens an article's answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class QAListTest {

    @Test
    fun widgetArticleOpensItsAnswer() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(
            QAListActivity::class.java, Intent(app, QAListActivity::class.java).putExtra("qaListType", 1)
        ).setup().visible().get()
        // idleFor runs the tasks now queued and the delayed ones due within 500 ms of fake time;
        // without it the first composition may not have run and the dump could miss the question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val question = app.getString(R.string.qa_find_widget_title)
        val answer = app.getString(R.string.qa_find_widget_desc)
        assertTrue(ViewDump.texts(list.window.decorView).contains(question))

        // The row is searched in the unmerged semantics tree by its text; the !! fails the test if
        // there is no Compose root or no clickable node with that text.
        val row = clickableWith(composeRoot(list.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode, question)!!
        list.runOnUiThread { row.config[SemanticsActions.OnClick].action!!.invoke() }
        // nextStartedActivity takes the intent the click recorded on the list's shadow; nothing is
        // launched by itself.
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(QADetailComActivity::class.java.name, opened.component!!.className)

        val detail = Robolectric.buildActivity(QADetailComActivity::class.java, opened).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val texts = ViewDump.texts(detail.window.decorView)
        // The whole dump is the failure message, so a failing run shows every text the detail page
        // drew.
        assertTrue(texts.toString(), texts.contains(question))
        assertTrue(texts.toString(), texts.contains(answer))
    }
}

/*
 * Drives quick-add through to the editor: with the welcome marked finished and pinning reported as
 * supported by the shadow ShortcutManager, selecting the event_create item must pin exactly one
 * shortcut, and starting that shortcut's intent must reach the event editor.
 */
package com.ralrazo.aurora.shortcut

import android.content.pm.ShortcutManager
import com.ralrazo.aurora.AppStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import quickadd.QuickAddManager
import com.ralrazo.aurora.utils.SharedPrefUtils

/** The quick-add "event" shortcut pinned from the widget gallery opens the event editor. */
@RunWith(RobolectricTestRunner::class)
class QuickAddShortcutTest {

    /**
     * Closes whatever AppStart opened, so no screen carries over into another test.
     */
    @After
    fun leaveTheApp() = AppStart.closeAll()

    @Test
    fun pinnedQuickAddShortcutOpensTheEditor() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        SharedPrefUtils.setWelcomeFinished(true)
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true)

        val item = QuickAddManager.getItems().first { it.path == "event_create" }
        assertTrue(QuickAddManager.onItemSelected(app, item))
        val pinned = shortcuts.pinnedShortcuts.single()

        val path = AppStart.start(pinned.intent!!).path
        // The path of screens started is the failure message when the editor is not among them.
        assertTrue(path.toString(), "EventEditActivity" in path)
    }
}

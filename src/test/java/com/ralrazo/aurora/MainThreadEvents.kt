package com.ralrazo.aurora

import android.os.Handler
import org.greenrobot.eventbus.EventBus
import org.robolectric.util.ReflectionHelpers

/**
 * EventBus's poster to the main thread lives as long as the JVM, while Robolectric empties the main
 * looper after each test. A message it had sent in an earlier test is then lost, but its flag still
 * says one is on its way, so events posted from other threads to main-thread subscribers (the memo
 * reload's 10004 that makes the Mine tab recount) are queued and never delivered. This sends the
 * message again, so the queued events run.
 */
object MainThreadEvents {
    fun resume() {
        val poster = ReflectionHelpers.getField<Handler>(EventBus.getDefault(), "mainThreadPoster")
        synchronized(poster) {
            ReflectionHelpers.setField(poster, "handlerActive", true)
            poster.sendMessage(poster.obtainMessage())
        }
    }
}

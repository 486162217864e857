package com.ralrazo.aurora

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until probe gives a value, for up to 20 s of real time; null if it never does. */
fun <T> waitFor(probe: () -> T?): T? {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        probe()?.let { return it }
        Thread.sleep(50)
    }
    return null
}

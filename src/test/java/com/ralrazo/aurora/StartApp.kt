package com.ralrazo.aurora

import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.Assume
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: `mvn -B test -Dtest=StartApp [-Dstart.link=calendarpage://splash/task_tab]
 * [-Dstart.newUser=true]`.
 * Launches the launcher activity (or the link), follows the activities it starts, prints the
 * texts the window shows and writes target/start.png. It starts as a user who has been through the
 * welcome screens; start.newUser starts as a fresh install, which the welcome screen greets.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class StartApp {
    @Test
    fun start() {
        val link = System.getProperty("start.link")
        if (!java.lang.Boolean.getBoolean("start.newUser")) SharedPrefUtils.setWelcomeFinished(true)
        val t0 = System.nanoTime()
        val result = AppStart.start(AppStart.launchIntent(link))
        // Until the launcher compiles there is nothing to show; the run is reported as skipped.
        Assume.assumeTrue("the launcher activity is not in the build yet", result.activity != null)
        val activity = result.activity!!
        println("== path: ${result.path.joinToString(" -> ")}")
        println("== shown ${activity.javaClass.name} (application=${activity.application.javaClass.name}) in ${(System.nanoTime() - t0) / 1_000_000} ms")
        println("== view tree")
        val texts = ViewDump.texts(activity.window.decorView, log = true)
        println("== visible texts: $texts")
        val out = File(System.getProperty("user.dir"), "target/start.png")
        val bmp = ViewDump.screenshot(activity, out)
        println("== screenshot ${bmp.width}x${bmp.height} -> $out")
    }
}

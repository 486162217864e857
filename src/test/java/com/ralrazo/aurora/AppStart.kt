package com.ralrazo.aurora

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.ralrazo.aurora.activity.ActivityTracker
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * Starts the app as the launcher does: the manifest's launcher activity, or the activity that
 * answers a link, then every activity it starts in turn, each set up (create, start, resume) with
 * the main looper idled. The result is the last activity reached.
 */
object AppStart {
    class Result(val activity: Activity?, val path: List<String>)

    /** The activities started and not yet destroyed, oldest first. */
    private val open = mutableListOf<ActivityController<out Activity>>()

    fun launchIntent(link: String?): Intent {
        val app = RuntimeEnvironment.getApplication()
        val intent = if (link.isNullOrBlank()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link))
        }
        intent.setPackage(app.packageName)
        return intent
    }

    fun start(first: Intent, maxSteps: Int = 8): Result {
        val app = RuntimeEnvironment.getApplication()
        // A device has shared storage; Robolectric starts without any (Environment.isExternalStorageManager).
        ShadowEnvironment.addExternalDir("sdcard")
        // Activities that other tests left resumed belong to an app that is gone: the tracker forgets them.
        if (open.isEmpty()) {
            ActivityTracker::class.java.getDeclaredField("activityMap").apply { isAccessible = true }.set(ActivityTracker, null)
        }
        MainThreadEvents.resume()
        val path = mutableListOf<String>()
        var intent: Intent? = first
        var current: Activity? = null
        var steps = 0
        while (intent != null && steps < maxSteps) {
            steps++
            val cls = activityClass(app, intent)
            if (cls == null) {
                println("== no activity answers $intent")
                break
            }
            path += cls.simpleName
            println("== starting ${cls.name} with $intent")
            val controller = Robolectric.buildActivity(cls, intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
            current = controller.get()
            intent = shadowOf(app).nextStartedActivity
            // As the system does: an activity that finished is paused, stopped and destroyed.
            if (current.isFinishing) close(controller) else open += controller
        }
        return Result(current, path)
    }

    /**
     * Stops and destroys the activities still open, as leaving the app does, so the app's
     * lifecycle callbacks (ActivityTracker) see them go before the next test starts the app.
     */
    fun closeAll() {
        val all = open.reversed()
        // Cleared first: an activity that fails to close must not fail every later test too.
        open.clear()
        all.forEach { close(it) }
    }

    /** Pauses and resumes [activity], as going to a page it opened and coming back does. */
    fun comeBack(activity: Activity) {
        open.first { it.get() === activity }.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun close(controller: ActivityController<out Activity>) {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(app: Application, intent: Intent): Class<out Activity>? {
        val name = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
            ?: return null
        return try {
            Class.forName(name) as Class<out Activity>
        } catch (e: ClassNotFoundException) {
            println("== $name is in the manifest but not in the build (excluded-sources.txt)")
            null
        }
    }
}

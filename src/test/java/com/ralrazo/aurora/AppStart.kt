package com.ralrazo.aurora

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * Starts the app as the launcher does: the manifest's launcher activity, or the activity that
 * answers a link, then every activity it starts in turn, each set up (create, start, resume) with
 * the main looper idled. The result is the last activity reached.
 */
object AppStart {
    class Result(val activity: Activity?, val path: List<String>)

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
        }
        return Result(current, path)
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

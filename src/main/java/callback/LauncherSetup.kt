package callback

import com.ralrazo.aurora.activity.ActivityNavigator

/**
 * Fills the event editor's launch settings (event, group, dates, flags, result callback) before
 * ActivityNavigator.showOutlookRepeatDialog opens the editor.
 */
fun interface LauncherSetup {
    fun configure(launcher: ActivityNavigator.EventEditorLauncher)
}

package com.ralrazo.aurora.compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

import app.ui.topbar.CommonTopBar

import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Top bar for ComposeActivity, showing the settings title with a back action that finishes the
 * activity.
 */
class TopBarContent(private val activity: ComposeActivity) :
    Function2<Composer, Int, kotlin.Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0b11) == 0b10 && composer.b()) {
            composer.k()
        } else {
            if (ComposerKt.J()) ComposerKt.S(
                789098233,
                changed,
                -1,
                "com.ralrazo.aurora.compose.ComposeActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (ComposeActivity.kt:46)"
            )
            // The theme value is read but its result is not used.
            MaterialTheme.a.a(composer, MaterialTheme.b).j0()
            composer.q(228022680)
            // the back-click lambda is remembered until the activity changes
            val activityChanged = composer.p(activity)
            var onBackClick = composer.M()
            if (activityChanged || onBackClick === Composer.a.a()) {
                // The lambda captures the activity passed in, so a remembered lambda must be
                // rebuilt whenever the activity changes.
                onBackClick = { finishActivity(activity) }
                composer.F(onBackClick)
            }
            composer.n()
            CommonTopBar(
                true,
                R.string.general_settings,
                0L,
                onBackClick as () -> kotlin.Unit,
                ComposeActivityLambdas.navigationIcon,
                null,
                false,
                composer,
                24630,
                100
            )
            if (ComposerKt.J()) ComposerKt.R()
        }
    }

    /**
     * Closes the activity, which is how the back button leaves this screen.
     */
    private fun finishActivity(activity: ComposeActivity) {
        activity.finish()
    }
}

package com.ralrazo.aurora.compose

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import app.ui.topbar.CommonTopBar

import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Top bars of two screens. For ComposeActivity it shows the settings title with a back action
 * that finishes the activity. For OPlusPerHelpComActivity it closes the activity from its cancel
 * action and reflects the scroll state.
 */
class TopBarContent private constructor(
    private val activity: Activity,
    private val scrolled: State<Boolean>?,
) : Function2<Composer, Int, Unit> {

    constructor(activity: ComposeActivity) : this(activity, null)

    constructor(activity: ComSettingActivity) : this(activity as Activity, null)

    constructor(activity: OPlusPerHelpComActivity, scrolled: State<Boolean>) : this(activity as Activity, scrolled)

    @Composable
    fun Content() {
        // The back lambda is remembered until the activity changes. It captures the activity
        // passed in, so a remembered lambda must be rebuilt whenever the activity changes.
        val onBackClick = remember(activity) { { finishActivity(activity) } }
        val scrolled = scrolled
        if (scrolled == null) {
            CommonTopBar(
                elevated = true,
                titleRes = R.string.general_settings,
                onNavClick = onBackClick,
                actions = ComposeActivityLambdas.navigationIcon,
            )
        } else {
            // Reading the derived state here makes only this bar recompose when the scroll flag
            // flips.
            val isScrolled = ScaffoldContent.isScrolled(scrolled)
            CommonTopBar(elevated = isScrolled, titleRes = 0, onNavClick = onBackClick)
        }
    }

    private val content: @Composable () -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }

    /**
     * Closes the activity, which is how the back button leaves this screen.
     */
    private fun finishActivity(activity: Activity) {
        activity.finish()
    }
}

package com.ralrazo.aurora.compose

import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.w2_2
import app.ui.topbar.CommonTopBar

/**
 * Top bar content that closes the activity from its cancel action and reflects the scroll state.
 */
class TopBarContent(
    private val activity: OPlusPerHelpComActivity,
    private val scrolled: w2_2<Boolean>
) : Function2<h_2, Int, Unit> {
    override fun invoke(composer: h_2, changed: Int) {
        if (changed and 3 == 2 && composer.b()) {
            composer.k()
            return
        }
        if (j_2.J()) {
            j_2.S(
                1131041977,
                changed,
                -1,
                "com.ralrazo.aurora.compose.OPlusPerHelpComActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (OPlusPerHelpComActivity.kt:124)"
            )
        }
        // Reading the derived state here makes only this bar recompose when the scroll flag flips.
        val isScrolled = ScaffoldContent.isScrolled(scrolled)
        composer.q(973987358)
        // The cancel lambda is rebuilt and stored only when the activity changes or nothing is
        // remembered yet, so recomposition reuses one instance.
        val activityChanged = composer.p(activity)
        val remembered = composer.M()
        val cancelAction = if (activityChanged || remembered == h_2.a.a()) {
            { finishActivity(activity) }.also { composer.F(it) }
        } else {
            remembered as () -> Unit
        }
        composer.n()
        CommonTopBar(isScrolled, 0, 0L, cancelAction, null, null, false, composer, 48, 116)
        if (j_2.J()) {
            j_2.R()
        }
    }

    companion object {
        private fun finishActivity(activity: OPlusPerHelpComActivity) {
            activity.finish()
        }
    }
}

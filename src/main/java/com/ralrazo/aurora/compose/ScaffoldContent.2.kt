package com.ralrazo.aurora.compose

import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.ScaffoldKt
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.n2_2
import androidx.compose.runtime.w2_2
import com.ralrazo.aurora.model.QAModel
import app.theme.AppColors
import app.theme.LocalSkinColors as LocalAppColors

/**
 * Root of the help screen: status bar styling, scroll state, top bar and scaffold body.
 */
class ScaffoldContent(
    private val activity: OPlusPerHelpComActivity,
    private val onOpenSettings: () -> Unit,
    private val qaModel: Lazy<QAModel?>
) : Function2<h_2, Int, Unit> {
    companion object {
        private fun canScrollBack(scrollState: ScrollState): Boolean {
            // True once the content has scrolled off its top.
            return scrollState.n() > 0
        }

        private fun readScrolledState(state: w2_2<Boolean>): Boolean {
            return state.getValue()
        }

        fun isScrolled(scrolled: w2_2<Boolean>): Boolean = ScaffoldContent.readScrolledState(scrolled)
    }

    override fun invoke(composer: h_2, changed: Int) {
        if (changed and 3 == 2 && composer.b()) {
            composer.k()
            return
        }
        if (j_2.J()) {
            j_2.S(
                2065836021,
                changed,
                -1,
                "com.ralrazo.aurora.compose.OPlusPerHelpComActivity.onCreate.<anonymous>.<anonymous> (OPlusPerHelpComActivity.kt:115)"
            )
        }
        // Dark status bar icons are requested when the skin is not light.
        statusBarStyle(!activity.getSkinEntry().light, composer, 0)
        val scrollState = ScrollKt.c(0, composer, 0, 1)
        composer.q(-426213096)
        val canScrollBack = composer.M()
        // The derived state is created once and remembered; it changes only when the
        // scrolled/not-scrolled result flips, not on every scroll pixel.
        val scrolledState = if (canScrollBack == h_2.a.a()) {
            n2_2.c { ScaffoldContent.canScrollBack(scrollState) }.also { composer.F(it) }
        } else {
            canScrollBack as w2_2<Boolean>
        }
        composer.n()
        // Scaffold background follows the current theme colors.
        val containerColor = (composer.D(LocalAppColors.compositionLocal()) as AppColors).backgroundColor()
        ScaffoldKt.a(
            null,
            androidx.compose.runtime.internal.b_2.d(
                1131041977,
                true,
                TopBarContent(activity, scrolledState),
                composer,
                54
            ),
            null,
            null,
            null,
            0,
            containerColor,
            0L,
            null,
            androidx.compose.runtime.internal.b_2.d(
                -591370876,
                true,
                ScaffoldPaddingContent(
                    scrollState,
                    onOpenSettings,
                    qaModel
                ),
                composer,
                54
            ),
            composer,
            805306416,
            445
        )
        if (j_2.J()) {
            j_2.R()
        }
    }
}

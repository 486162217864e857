package app.ui.topbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Draws the settings top bar with a fixed color, a no-op click handler, and the shared lambda2 as
 * nested content.
 */
object TopBarLambda3 : Function2<Composer, Int, Unit> {

    private fun emptyAction() {
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    fun render() {
        val color = Color.White
        // Remember a no-op click handler across recompositions.
        // The handler is built and stored only on the first composition, so later recompositions
        // pass CommonTopBar the same instance.
        val remembered: () -> Unit = remember { { emptyAction() } }

        // Passes the shared lambda2 instance rather than a fresh lambda, so this argument stays
        // identical across recompositions.
        CommonTopBar(
            true, R.string.general_settings, color, remembered,
            TopBarComposableSingletonsKt.INSTANCE.getLambda2() as @Composable () -> Unit, null, false
        )
    }

    private val content: @Composable () -> Unit = { render() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}

package com.ralrazo.aurora.compose

import android.app.Activity
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import com.ralrazo.aurora.model.QAModel
import app.theme.LocalSkinColors as LocalAppColors

/**
 * Scaffold bodies of two screens. For ComposeActivity the top bar comes from TopBarContent and
 * the inner content from a shared lambda. For the help screen of OPlusPerHelpComActivity it is the
 * root: status bar styling, scroll state, top bar and scaffold body.
 */
class ScaffoldContent private constructor(
    private val composeActivity: Activity?,
    private val helpActivity: OPlusPerHelpComActivity?,
    private val onOpenSettings: () -> Unit,
    private val qaModel: Lazy<QAModel?>?,
) : Function2<Composer, Int, Unit> {

    constructor(activity: ComposeActivity) : this(activity, null, {}, null)

    constructor(activity: ComSettingActivity) : this(activity, null, {}, null)

    constructor(
        activity: OPlusPerHelpComActivity,
        onOpenSettings: () -> Unit,
        qaModel: Lazy<QAModel?>,
    ) : this(null, activity, onOpenSettings, qaModel)

    companion object {
        private fun canScrollBack(scrollState: ScrollState): Boolean {
            // True once the content has scrolled off its top.
            return scrollState.value > 0
        }

        private fun readScrolledState(state: State<Boolean>): Boolean {
            return state.value
        }

        fun isScrolled(scrolled: State<Boolean>): Boolean = ScaffoldContent.readScrolledState(scrolled)
    }

    @Composable
    fun Content() {
        val helpActivity = helpActivity
        if (helpActivity == null) {
            // Only the top bar and content slots are given; the others keep their defaults.
            Scaffold(
                topBar = { (composeActivity as? ComSettingActivity)?.let { TopBarContent(it).Content() } ?: TopBarContent(composeActivity as ComposeActivity).Content() },
                content = ComposeActivityLambdas.innerPaddingContent,
            )
        } else {
            HelpContent(helpActivity, qaModel!!)
        }
    }

    @Composable
    private fun HelpContent(activity: OPlusPerHelpComActivity, qaModel: Lazy<QAModel?>) {
        // The status bar icons follow whether the skin is light.
        statusBarStyle(!activity.getSkinEntry().light)
        val scrollState = rememberScrollState(0)
        // The derived state is created once and remembered; it changes only when the
        // scrolled/not-scrolled result flips, not on every scroll pixel.
        val scrolledState = remember { derivedStateOf { canScrollBack(scrollState) } }
        // Scaffold background follows the current theme colors.
        val containerColor = LocalAppColors.current.backgroundColor()
        Scaffold(
            topBar = { TopBarContent(activity, scrolledState).Content() },
            containerColor = containerColor,
        ) { innerPadding ->
            ScaffoldPaddingContent(scrollState, onOpenSettings, qaModel).Content(innerPadding)
        }
    }

    private val content: @Composable () -> Unit = { Content() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
    }
}

/** Dark status bar icons on a light skin and light icons on a dark skin. */
@Composable
internal fun statusBarStyle(isDarkSkin: Boolean) {
    val activity = LocalContext.current as? Activity ?: return
    SideEffect {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = !isDarkSkin
    }
}

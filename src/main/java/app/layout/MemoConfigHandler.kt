package app.layout

import android.content.res.Configuration
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.fragment.MemoFragment
import intent.DensityUtils

/**
 * MemoFragment 配置变化处理器
 */
class MemoConfigHandler(private val fragment: MemoFragment) : ConfigChangeBase() {

    /**
     * No-op when the view helper is absent; missing views are skipped individually.
     */
    private fun applyMemoToolbar(isWide: Boolean) {
        val h = fragment.viewHelper ?: return
        // For example, 48 dp on wide screens versus 40 dp otherwise, converted to pixels.
        val btnSize = DensityUtils.dp(if (isWide) 48 else 40)

        (h.findView(R.id.toolbar_memo_more) as ImageView?)?.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                width = btnSize; height = btnSize
            }
        }
        (h.findView(R.id.toolbar_memo_view) as ImageView?)?.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                width = btnSize; height = btnSize
            }
        }
        (h.findView(R.id.toolbar_tasks_pro) as ImageView?)?.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                // Only the height changes here; the pro button keeps its own width.
                height = btnSize
            }
        }
    }

    fun onConfigChanged(config: Configuration) {
        if (!isLargeScreen(config)) return
        // Landscape-only, so a return to portrait is not handled by this path.
        if (isLandscape(config)) applyMemoToolbar(true)
    }

    fun updateForConfig(newConfig: Configuration) {
        if (!isLargeScreen(newConfig)) return
        // Applies both orientations on large screens, reverting icon sizes in portrait.
        applyMemoToolbar(isLandscape(newConfig))
    }
}

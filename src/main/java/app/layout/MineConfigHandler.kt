package app.layout

import android.content.res.Configuration
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.fragment.MineFragment
import intent.DensityUtils

/**
 * MineFragment 配置变化处理器
 */
class MineConfigHandler(private val fragment: MineFragment) : ConfigChangeBase() {

    private fun applyMineToolbar(isWide: Boolean) {
        // Does nothing until the fragment exposes a view helper.
        val h = fragment.viewHelper ?: return
        (h.findView(R.id.toolbar_mine_setting) as ImageView?)?.apply {
            // 48 dp wide versus 40 dp otherwise, applied to both dimensions.
            val iconSize = DensityUtils.dp(if (isWide) 48 else 40)
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                width = iconSize
                height = iconSize
            }
        }
    }

    fun onConfigChanged(config: Configuration) {
        if (!isLargeScreen(config)) return
        // Only switches to wide; portrait is handled by updateForConfig.
        if (isLandscape(config)) applyMineToolbar(true)
    }

    fun updateForConfig(newConfig: Configuration) {
        if (!isLargeScreen(newConfig)) return
        // Large screens only; the orientation picks wide or narrow sizing.
        applyMineToolbar(isLandscape(newConfig))
    }
}

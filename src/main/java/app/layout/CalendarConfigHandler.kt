package app.layout

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.fragment.CalendarFragment
import intent.DensityUtils

/**
 * CalendarFragment 配置变化处理器
 */
class CalendarConfigHandler(private val fragment: CalendarFragment) : ConfigChangeBase() {

    fun onConfigChanged(config: Configuration) {
        // Non-tablet configurations never touch the layout, so phone layouts keep their XML
        // values.
        if (!isLargeScreen(config)) return
        // Only the landscape case is applied here; portrait is left as inflated, unlike
        // updateForConfig.
        if (isLandscape(config)) applyLayout(true)
    }

    /**
     * 按是否宽屏应用对应布局。
     */
    fun applyLayout(isWide: Boolean) {
        // Returns silently when the fragment has no view helper yet, so calling before views exist
        // is a no-op.
        val h = fragment.viewHelper ?: return

        fragment.calendarHolder.calendarView?.setWideMode(isWide)

        // Wide uses two thirds of the screen width, narrow uses the full screen height, both in
        // pixels.
        val btnSize = if (isWide) DensityUtils.screenWidth() * 2 / 3 else DensityUtils.screenHeight()
        val bubble = h.findView(R.id.guide_create_bubble)
        val btnLp = bubble.layoutParams
                as ConstraintLayout.LayoutParams
        // Wide mode clears this constraint with UNSET; narrow mode sets it back to 0.
        btnLp.topToTop = if (isWide) ConstraintLayout.LayoutParams.UNSET else 0
        btnLp.width = btnSize
        btnLp.height = btnSize
        bubble.layoutParams = btnLp

        // Margins are given in dp and converted, for example 64 dp in wide mode versus 21 dp
        // otherwise.
        val addMargin = DensityUtils.dp(if (isWide) 64 else 21)
        val addButton = h.findView(R.id.calendar_add)
        val addLp = addButton.layoutParams
                as ConstraintLayout.LayoutParams
        addLp.setMarginEnd(addMargin)
        addButton.layoutParams = addLp

        val iconSize = DensityUtils.dp(if (isWide) 48 else 40)
        val moreIconSize = DensityUtils.dp(if (isWide) 52 else 48)
        val btnStyles = listOf(
            R.id.toolbar_calendar_message  to iconSize,
            R.id.toolbar_calendar_more     to iconSize,
            R.id.toolbar_calendar_week_view to iconSize,
            R.id.toolbar_calendar_pro      to iconSize,
            R.id.toolbar_calendar_menu     to moreIconSize
        )
        // Views that are not found are skipped via the nullable cast; found ones must carry
        // ConstraintLayout params.
        btnStyles.forEach { (id, size) ->
            (h.findView(id) as ImageView?)?.apply {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    // toolbar_calendar_pro 只调整高度
                    if (id != R.id.toolbar_calendar_pro) width = size
                    // Height is always set, even for the pro button whose width is left alone.
                    height = size
                }
            }
        }

        // 日期、农历、周数文字放大一号
        val dateSize  = if (isWide) 20f else 16f
        // The lunar and week-number labels share this size.
        val dualSize  = if (isWide) 14f else 12f
        // These casts are not null-safe, so each id must resolve to a TextView in the layout.
        h.findView(R.id.toolbar_calendar_date).let { (it as TextView).setTextSize(dateSize) }
        h.findView(R.id.toolbar_calendar_lunar).let { (it as TextView).setTextSize(dualSize) }
        h.findView(R.id.toolbar_calendar_week_num).let { (it as TextView).setTextSize(dualSize) }

        // The top divider shows only in wide mode.
        h.findView(R.id.view_line_top)?.setVisibility(if (isWide) View.VISIBLE else View.GONE)
    }

    fun updateForConfig(newConfig: Configuration) {
        if (!isLargeScreen(newConfig)) return
        // Unlike onConfigChanged, this applies both directions, so it restores the narrow layout
        // after leaving landscape.
        applyLayout(isLandscape(newConfig))
    }
}

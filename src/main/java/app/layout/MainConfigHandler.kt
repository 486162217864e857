package app.layout

import android.content.res.Configuration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.MainActivity
import intent.DensityUtils
import intent.ViewUtils

/**
 * MainActivity 配置变化处理器
 * 处理大屏主页面布局逻辑
 */
class MainConfigHandler(private val activity: MainActivity) : ConfigChangeBase() {

    fun onConfigChanged(config: Configuration) {
        if (!isLargeScreen(config)) return
        if (isLandscape(config)) applyMainLayout(true)
    }

    /**
     * 按是否宽屏切换主页面布局（左侧标签栏或底部标签栏）
     */
    fun applyMainLayout(isWide: Boolean) {
        // Returns when the root layout is absent, leaving tabs and constraints unchanged.
        val h = activity.findViewById<ConstraintLayout>(R.id.main_root_bg) ?: return

        if (isWide) {
            // The drawer takes a quarter of the screen height in pixels, for example 400 px on a
            // 1600 px display.
            val fragmentWidth = DensityUtils.screenHeight() / 4
            ViewUtils.setWidth(activity.findViewById(R.id.drawer_fragment), fragmentWidth, false)
            // The old tab set is deactivated before the new one is activated and made current.
            activity.portraitTabs.deactivate()
            activity.landscapeTabs.activate()
            activity.setActiveTabs(activity.landscapeTabs)

            // Reconnects the container beside the left tab bar and down to view_line instead of
            // above the bottom bar.
            ConstraintSet().apply {
                clone(h)
                connect(R.id.fragment_container, ConstraintSet.START, R.id.main_left_tab, ConstraintSet.END)
                connect(R.id.fragment_container, ConstraintSet.BOTTOM, R.id.view_line, ConstraintSet.BOTTOM)
                applyTo(h)
            }
        } else {
            activity.landscapeTabs.deactivate()
            activity.portraitTabs.activate()
            activity.setActiveTabs(activity.portraitTabs)

            ConstraintSet().apply {
                clone(h)
                // Portrait anchors the container to the parent start and above main_bottom.
                connect(R.id.fragment_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.fragment_container, ConstraintSet.BOTTOM, R.id.main_bottom, ConstraintSet.TOP)
                applyTo(h)
            }
        }

        // This runs after either branch so the controller and layout pick up the new arrangement.
        activity.mainPageController?.applyTabIcons()
        activity.mainPageController?.applyTabSize()
        activity.mainPageController?.updateSelectedTab(activity.currentPage())
        activity.refreshLayout()
    }

    fun updateForConfig(newConfig: Configuration) {
        if (!isLargeScreen(newConfig)) return
        applyMainLayout(isLandscape(newConfig))
    }
}

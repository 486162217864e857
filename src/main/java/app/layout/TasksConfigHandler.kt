package app.layout

import android.content.res.Configuration
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.fragment.TaskEventsFragment
import intent.DensityUtils

/**
 * TaskEventsFragment 配置变化处理器
 */
class TasksConfigHandler(private val fragment: TaskEventsFragment) : ConfigChangeBase() {

    private fun applyTasksToolbar(isWide: Boolean) {
        val h = fragment.viewHelper ?: return
        // For example, 48 dp in wide mode, 40 dp otherwise, in pixels.
        val btnSize = DensityUtils.dp(if (isWide) 48 else 40)

        (h.findView(R.id.toolbar_more) as ImageView?)?.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                width = btnSize; height = btnSize
            }
        }
        (h.findView(R.id.toolbar_tasks_pro) as ImageView?)?.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                // Height only, so the pro button keeps its width.
                height = btnSize
            }
        }
    }

    fun onConfigChanged(config: Configuration) {
        if (!isLargeScreen(config)) return
        // Applies only the wide layout; leaving landscape needs updateForConfig.
        if (isLandscape(config)) applyTasksToolbar(true)
    }

    fun updateForConfig(newConfig: Configuration) {
        if (!isLargeScreen(newConfig)) return
        // Chooses between wide and narrow for every large-screen configuration change.
        applyTasksToolbar(isLandscape(newConfig))
    }
}

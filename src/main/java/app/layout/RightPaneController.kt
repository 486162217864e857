package app.layout

import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import com.ralrazo.aurora.activity.RightPaneActivity
import kotlin.math.roundToInt

class RightPaneController(private val activity: RightPaneActivity) {

    private var wrapper: FrameLayout? = null
    private var container: View? = null
    private var overlay: View? = null
    private var innerContent: View? = null

    /**
     * Starts from the current configuration before any measured width is known.
     */
    private var wideLayout: Boolean = isWideScreenFor(activity.resources.configuration)
    /**
     * The -1 sentinels guarantee the first real measurement differs and triggers a relayout.
     */
    private var lastWidth: Int = -1
    private var lastHeight: Int = -1
    private var elevationEnabled: Boolean = true

    private fun onOverlayClick(v: View) {
        // Tapping the dimmed area outside the pane goes through the back-press dispatcher.
        activity.onBackPressedDispatcher.onBackPressed()
    }

    fun updateLayout(force: Boolean = false) {
        // Does nothing before wrapContent has built the wrapper and container.
        val wrapper = wrapper ?: return
        val container = container ?: return
        val density = activity.resources.displayMetrics.density
        // Before the first layout the wrapper width is 0, so the configured screen width in dp is
        // converted to pixels instead.
        val w =
            wrapper.width.takeIf { it > 0 }
                ?: (activity.resources.configuration.screenWidthDp * density).roundToInt()
        val h = wrapper.height
        // The width is converted back to dp for the threshold check, for example 1680 px at
        // density 2 gives 840 dp.
        val wide = isWideScreenFor(activity.resources.configuration, (w / density).roundToInt())
        // Unless forced, skips relayout when mode and size are unchanged; this stops the layout
        // listener from looping.
        if (!force && wide == wideLayout && w == lastWidth && h == lastHeight) return
        wideLayout = wide; lastWidth = w; lastHeight = h
        // Wide mode pins a 400 dp pane to the right edge; otherwise the pane fills the width.
        container.layoutParams =
            FrameLayout.LayoutParams(
                if (wide) (400 * density).roundToInt() else ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT
            )
        container.outlineProvider =
            if (wide) ViewOutlineProvider.BOUNDS else ViewOutlineProvider.BACKGROUND
        // Reapplied because elevation depends on the newly computed wide flag.
        setElevationEnabled(elevationEnabled)
        // In wide mode the scrolled content is at least mode dp tall, so it can scroll within a
        // shorter window.
        innerContent?.layoutParams =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (wide) maxOf(h, (activity.mode * density).roundToInt())
                else if (h > 0) h else ViewGroup.LayoutParams.MATCH_PARENT
            )
        overlay?.visibility = if (wide) View.VISIBLE else View.GONE
        // The activity is notified after every relayout that is not skipped.
        activity.onPaneSetup()
    }

    fun wrapContent() {
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Returns if the content root has no child; otherwise that first child is moved into the
        // wrapper.
        val content = root.getChildAt(0) ?: return
        root.removeView(content)
        val wrapper = FrameLayout(activity)
        this.wrapper = wrapper

        val overlay =
            View(activity).apply {
                // The overlay is hidden from accessibility; back navigation covers its role.
                importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO
                setOnClickListener { onOverlayClick(it) }
            }
        wrapper.addView(overlay, FrameLayout.LayoutParams(-1, -1))
        this.overlay = overlay

        // Makes the pane consume taps so they do not fall through to the overlay underneath.
        content.isClickable = true

        // A positive mode wraps the content in a fill-viewport scroll view and records it as
        // innerContent.
        val toAdd =
            if (activity.mode > 0) {
                val scroll =
                    NestedScrollView(activity).apply {
                        isFillViewport = true
                    }
                innerContent = content
                scroll.addView(content, FrameLayout.LayoutParams(-1, -1))
                scroll
            } else {
                content
            }
        container = toAdd
        // The overlay is added first, so the pane draws above it.
        wrapper.addView(toAdd, FrameLayout.LayoutParams(-1, -1, Gravity.RIGHT))
        root.addView(wrapper, ViewGroup.LayoutParams(-1, -1))

        // Every layout change rechecks the mode; the guard in updateLayout prevents redundant
        // work.
        wrapper.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateLayout(false) }
        // Forced so the initial layout is applied even if nothing appears to have changed.
        updateLayout(true)
    }

    fun getContainer(): View? = container

    fun isWideLayout(): Boolean = wideLayout

    fun setElevationEnabled(enabled: Boolean) {
        elevationEnabled = enabled
        // Elevation of 12 dp is shown only in wide mode; the requested flag is kept for later mode
        // changes.
        container?.elevation = if (wideLayout && enabled) 12 * activity.resources.displayMetrics.density else 0f
    }

    companion object {
        /**
         * All three must hold: smallest width at least 600 dp, landscape, and width at least 840
         * dp.
         */
        fun isWideScreen(smallestWidthDp: Int, isLandscape: Boolean, screenWidthDp: Int) =
            smallestWidthDp >= 600 && isLandscape && screenWidthDp >= 840

        /**
         * Callers may pass a measured width in dp to override the configured one.
         */
        fun isWideScreenFor(config: Configuration, screenWidthDp: Int = config.screenWidthDp) =
            isWideScreen(
                config.smallestScreenWidthDp,
                config.orientation == Configuration.ORIENTATION_LANDSCAPE,
                screenWidthDp
            )
    }
}

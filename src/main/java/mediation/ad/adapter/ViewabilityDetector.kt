package mediation.ad.adapter

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mediation.ad.AdEventTracker
import mediation.ad.adapter.AdOutcome.ExposureIssueOutcome
import mediation.ad.adapter.AdOutcome.FailedOutcome
import mediation.ad.adapter.AdOutcome.SuccessOutcome

/**
 * Viewability detector: measures the visible area ratio of an ad view
 * and reports whether it is viewable or not.
 */
class ViewabilityDetector(
    private val view: View?,
    private val adName: String,
    private val scene: String?
) {
    private var checked: Boolean = false


    /**
     * Calculate the visibility ratio of the ad view.
     */
    private fun calculateVisibility(): AdOutcome {
        if (view?.parent == null) {
            return ExposureIssueOutcome("ad_view_no_parent")
        }

        try {
            // Get activity from parent
            val activity = (view.parent as View).context as? Activity
            if (activity == null) {
                return ExposureIssueOutcome("activity_is_null")
            }

            // Check if this is the current activity
            val currentActivity = BannerAdLoader.currentActivity
            // Only a view inside the activity BannerAdLoader tracks as current counts. An ad left
            // in a background activity is reported as not exposed.
            if (activity != currentActivity) {
                return ExposureIssueOutcome("not_in_current_activity")
            }

            // Check if ad view is globally visible
            val rect = Rect()
            // False means the ad view is fully clipped or off-screen. The rect contents are then
            // not used.
            val visibleRatio = view.getGlobalVisibleRect(rect)
            if (!visibleRatio) {
                return ExposureIssueOutcome("not_visible")
            }

            // Calculate visible area
            val viewWidth = view.width
            val viewHeight = view.height
            
            // A view that has not been laid out yet reports zero size. Waiting before the check
            // gives layout time to finish.
            if (viewWidth <= 0 || viewHeight <= 0) {
                return ExposureIssueOutcome("ad_view_not_measured")
            }

            // Get visible window frame
            val screenRect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(screenRect)
            
            // Calculate intersection area
            rect.intersect(screenRect)
            // The visible rect belongs to the ad view and is clipped to the
            // window's visible frame. If the intersect finds no overlap, the rect keeps its old
            // bounds.
            val intersectionArea = rect.width() * rect.height()
            val totalArea = viewWidth * viewHeight

            return if (totalArea > 0) {
                // Example: a visible 1080x300 region over a 1080x400 view gives 324000 / 432000 =
                // 0.75. The ad view's own visible rect is used, so the ratio stays within 0 to 1.
                val ratio = intersectionArea.toFloat() / totalArea.toFloat()
                SuccessOutcome(ratio)
            } else {
                FailedOutcome("total_area_is_zero")
            }
        } catch (e: Exception) {
            Log.e("ViewabilityDetector", "Error calculating visibility ratio", e)
            return FailedOutcome("calculation_error: ${e.message}")
        }
    }

    /**
     * Perform viewability check and report the result.
     */
    private fun checkViewability() {
        if (checked || view == null) return
        
        // Ensure viewability check is performed only once
        try {
            val outcome = calculateVisibility()
            when (outcome) {
                is SuccessOutcome -> {
                    val ratio = outcome.getRatio() // Get ratio from successful outcome
                    Log.e("ViewabilityDetector", "Viewability check for $adName: ratio=$ratio")
                    
                    // Any ratio from 0.5 upward counts as viewable. Below that, the shared reason
                    // "scene_ratio" is reported instead of the ratio itself.
                    if (ratio < 0.5f) {
                        // Report when below threshold
                        reportInvalid("scene_ratio")
                    } else {
                        reportValid()
                    }
                }
                is ExposureIssueOutcome -> {
                    Log.e("ViewabilityDetector", "Viewability exposure issue for $adName: ${outcome.getReason()}")
                    reportInvalid(outcome.getReason())
                }
                is FailedOutcome -> {
                    Log.e("ViewabilityDetector", "Viewability exception for $adName: ${outcome.getReason()}")
                    // Calculation failures all collapse to "scene_exception", so the detailed
                    // reason appears only in the log.
                    reportInvalid("scene_exception")
                }
            }
            // Every outcome, valid or invalid, marks the check as done. Later scheduled checks
            // then report nothing until startDetection resets this flag.
            checked = true
        } catch (e: Exception) {
            Log.e("ViewabilityDetector", "Error during viewability check", e)
            reportInvalid("scene_exception")
            // This is also set on failure, so one detection pass yields at most one report.
            checked = true
        }
    }

    /**
     * Report invalid viewability to data tracker with reason.
     */
    private fun reportInvalid(reason: String) {
        try {
            val params = Bundle().apply {
                putString("reason", reason) // Use provided reason
                // The scene key is omitted entirely when scene is null or empty.
                if (!scene.isNullOrEmpty()) {
                    putString("scene", scene)
                }
            }
            AdEventTracker.getInstance().logEventWithBundle("ivt_viewability_invalid", params)
        } catch (e: Exception) {
            Log.e("ViewabilityDetector", "Error reporting invalid viewability", e)
        }
    }

    /**
     * Report valid viewability to data tracker.
     */
    private fun reportValid() {
        try {
            val params = Bundle().apply {
                if (!scene.isNullOrEmpty()) {
                    putString("scene", scene)
                }
            }
            AdEventTracker.getInstance().logEventWithBundle("ivt_viewability_valid", params)
        } catch (e: Exception) {
            Log.e("ViewabilityDetector", "Error reporting valid viewability", e)
        }
    }

    /**
     * Start detection
     * - Delay 1s first check
     * - Check once only
     */
    fun startDetection() {
        if (view == null) { return }
        // Resetting here lets each call start a new one-shot check. Calling twice within the delay
        // still reports only once, because the first check sets the flag.
        checked = false
        GlobalScope.launch(Dispatchers.Main) {
            // The delay gives the view time to be attached, measured and shown before it is
            // sampled.
            delay(1000L)
            checkViewability()
        }
    }

    companion object
}

package util

import android.view.View
import android.widget.ImageView
import intent.ViewUtils

/**
 * Shows, hides and animates the small progress icons of the pro pages, through [ViewUtils].
 */
object ViewVisibilityHelper {

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) = ViewUtils.setVisible(view, visible)

    /** Starts or stops the image's animated drawable; a still image is left as it is. */
    @JvmStatic
    fun setAnimating(view: ImageView, animating: Boolean) = ViewUtils.setAnimationRunning(view, animating)
}

package util

import android.graphics.drawable.Animatable
import android.view.View
import android.widget.ImageView

/**
 * Shows, hides and animates the small progress icons of the pro pages.
 */
object ViewVisibilityHelper {

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Starts or stops the image's animated drawable; a still image is left as it is.
     */
    @JvmStatic
    fun setAnimating(view: ImageView, animating: Boolean) {
        val drawable = view.drawable as? Animatable ?: return
        if (animating) drawable.start() else drawable.stop()
    }
}

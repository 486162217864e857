package util

import android.view.View

object RtlUtils {

    /**
     * True when the view is laid out right to left; a missing view counts as left to right.
     */
    @JvmStatic
    fun isRtl(view: View?): Boolean = view?.layoutDirection == View.LAYOUT_DIRECTION_RTL
}

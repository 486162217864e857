package com.ralrazo.aurora.utils

import android.content.Context

object DimensionUtils {
    fun spToPx(context: Context, sp: Float): Float {
        // scaledDensity includes the user font scale; the +0.5 rounds when truncated to an int.
        val scale = context.resources.displayMetrics.scaledDensity
        return sp * scale + 0.5F
    }
}

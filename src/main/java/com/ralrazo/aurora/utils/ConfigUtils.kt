package com.ralrazo.aurora.utils

import android.content.res.Configuration

object ConfigUtils {

    fun Configuration.isLandscape(): Boolean {
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun Configuration.isTablet(): Boolean {
        // A smallest width of 600dp or more counts as a tablet, so this stays the same when the
        // device is rotated.
        return smallestScreenWidthDp >= 600
    }

}

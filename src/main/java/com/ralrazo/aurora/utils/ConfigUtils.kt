package com.ralrazo.aurora.utils

import android.content.res.Configuration

object ConfigUtils {

    @JvmStatic
    fun isLandscape(config: Configuration): Boolean {
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun isTablet(config: Configuration): Boolean {
        // A smallest width of 600dp or more counts as a tablet, so this stays the same when the
        // device is rotated.
        return config.smallestScreenWidthDp >= 600
    }

}

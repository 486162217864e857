package com.ralrazo.aurora.utils

/**
 * Tells the parts of the app that look different for premium users that the premium state changed.
 */
object PremiumStateUtils {

    /**
     * The pro widgets draw differently for premium users, so every widget of the app is asked to
     * redraw (past WidgetUtils' throttle).
     */
    fun notifyChanged() = WidgetUtils.notifyWidgetUpdate()
}

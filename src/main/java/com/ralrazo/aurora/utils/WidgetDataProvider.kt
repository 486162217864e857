package com.ralrazo.aurora.utils

/**
 * Tells the home-screen widgets that the data they show changed (time change, stickers loaded).
 */
object WidgetDataProvider {

    /** [WidgetUtils.notifyWidgetUpdate]: a forced update skips its one-second throttle. */
    fun notifyWidgetUpdate(force: Boolean = true) = WidgetUtils.notifyWidgetUpdate(force)
}

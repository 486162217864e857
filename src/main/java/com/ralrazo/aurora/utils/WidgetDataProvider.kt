package com.ralrazo.aurora.utils

/**
 * Tells the home-screen widgets that the data they show changed (time change, stickers loaded).
 */
object WidgetDataProvider {

    /**
     * Sends the widget update broadcast. A forced update skips WidgetUtils' one-second throttle;
     * an unforced one is dropped when another update went out within that second.
     */
    fun notifyWidgetUpdate(force: Boolean = true) {
        if (force) {
            WidgetUtils.setLastUpdateTime(0)
        }
        WidgetUtils.updateWidgets()
    }
}

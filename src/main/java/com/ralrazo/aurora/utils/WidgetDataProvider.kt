package com.ralrazo.aurora.utils

/**
 * How the app tells its home-screen widgets that what they show has changed (the clock, the time
 * zone, stickers or events): every placed widget is asked to redraw.
 */
object WidgetDataProvider {

    /** With refreshData false only a redraw is asked for, subject to WidgetUtils' throttle. */
    @JvmStatic
    @JvmOverloads
    fun notifyWidgetUpdate(refreshData: Boolean = true) {
        WidgetUtils.notifyWidgetUpdate(refreshData)
    }
}

package com.ralrazo.aurora.utils

import android.appwidget.AppWidgetManager
import android.content.Intent
import com.ralrazo.aurora.MainApplication

/**
 * Tells the parts of the app that look different for premium users that the premium state changed.
 */
object PremiumStateUtils {

    /**
     * The pro widgets draw differently for premium users, so every widget of the app is asked to
     * redraw.
     */
    fun notifyChanged() {
        val app = MainApplication.instance ?: return
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName))
    }
}

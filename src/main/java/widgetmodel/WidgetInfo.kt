package widgetmodel

import android.appwidget.AppWidgetProviderInfo

/**
 * One widget the app offers in its gallery: the setting type it reads (WidgetSettingInfo.TYPE_*),
 * its AppWidgetProvider class, preview, subtitle, whether it is pro, its title and whether it is
 * shown as new. providerInfo is attached once the launcher reports the installed provider.
 */
class WidgetInfo(
    val type: Int,
    val className: String,
    val previewRes: Int,
    val descStr: String,
    val isPro: Boolean,
    val title: String,
    val isNew: Boolean,
) {
    var providerInfo: AppWidgetProviderInfo? = null

    /** A pro widget needs the global pro purchase before it can be placed. */
    val needGlobalPro: Boolean
        get() = isPro
}

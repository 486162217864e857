package widgetmodel

/**
 * One tile of the widget gallery: a widget shown with a skin (skinId) or a style (widgetStyleId)
 * and the picture drawn for that pairing.
 */
class WidgetDisplayItem(
    val widgetInfo: WidgetInfo,
    val topDisplayDrawableRes: Int,
    val widgetStyleId: String?,
    val skinId: String?,
    val isPro: Boolean,
    val typeNameOverride: String,
    val needGlobalPro: Boolean,
)

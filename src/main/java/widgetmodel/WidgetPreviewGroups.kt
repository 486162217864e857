package widgetmodel

/** The gallery rows, each a list of tiles in display order. */
class WidgetPreviewGroups(
    val dayGroup: List<WidgetDisplayItem>,
    val dayPlusGroup: List<WidgetDisplayItem>,
    val monthAgendaGroup: List<WidgetDisplayItem>,
    val weekGroup: List<WidgetDisplayItem>,
    val boardCountdownGroup: List<WidgetDisplayItem>,
    val taskMemoGroup: List<WidgetDisplayItem>,
)

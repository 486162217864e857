package app.calendar.model

/**
 * One pro feature page of the pro screens: its picture ([columns]), its small icon ([rows]), its
 * title, subtitle and description strings ([gapX], [gapY], [padding]) and the names of the pages
 * whose pro prompt opens on this feature.
 */
class PageLayout(
    val columns: Int,
    val rows: Int,
    val gapX: Int,
    val gapY: Int,
    val padding: Int,
    val pageNames: Array<String>,
)

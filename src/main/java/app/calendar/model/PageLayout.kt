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
) {
    /** A feature page with a picture, a title and a subtitle only (no icon, no description). */
    constructor(columns: Int, gapX: Int, padding: Int, pageNames: Array<String>) :
        this(columns, 0, gapX, 0, padding, pageNames)

    /** 2 marks the page whose banner item opens the feature details. */
    var currentPage: Int = 0
}

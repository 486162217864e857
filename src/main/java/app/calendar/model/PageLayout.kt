package app.calendar.model

/**
 * One pro feature page of the pro screens: its picture ([columns]), its small icon ([rows]), its
 * title, subtitle and description strings ([gapX], [gapY], [padding]) and the names of the pages
 * whose pro prompt opens on this feature. The four-argument form takes the picture, the title, the
 * subtitle (both descriptions) and the page names.
 */
class PageLayout(
    val columns: Int,
    val rows: Int,
    val gapX: Int,
    val gapY: Int,
    val padding: Int,
    val pageNames: Array<String>,
) {
    constructor(picture: Int, title: Int, subtitle: Int, pageNames: Array<String>) :
        this(picture, 0, title, subtitle, subtitle, pageNames)

    /** The page of this feature that a pager opens on. */
    var currentPage: Int = 0
}

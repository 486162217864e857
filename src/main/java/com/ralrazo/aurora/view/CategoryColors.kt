package com.ralrazo.aurora.view

/**
 * The strengths an event's calendar colour is drawn with in agenda rows: the colour bar, the row
 * background behind it, and the colour itself on a dark list.
 */

/** Percent alpha of the colour bar: full on light lists and in widgets, 87 on the app's dark list. */
fun getCategoryAlpha(isLightTheme: Boolean, isWidget: Boolean): Int = if (isLightTheme || isWidget) 100 else 87

/**
 * Percent alpha of the row background in the event's colour: stronger when the event has its own
 * colour, and stronger on dark lists, where a faint tint would not show.
 */
fun getCategoryBgAlpha(isLightTheme: Boolean, isWidget: Boolean, hasEventColor: Boolean): Int {
    val base = if (hasEventColor) 20 else 12
    return if (isLightTheme) base else base + if (isWidget) 10 else 8
}

/**
 * The colour an event is written in: the colour mixed for dark lists when one is given, else the
 * event's colour.
 */
fun resolveCategoryColor(isLightTheme: Boolean, isWidget: Boolean, eventColor: Int, darkMixedColor: Int?): Int {
    return if (!isLightTheme && isWidget && darkMixedColor != null) darkMixedColor else eventColor
}

/**
 * Percent alpha of an event's text in the month and week grids: full in the shown month, faded
 * for the days of the neighbouring months (less on dark grids, where faded text stands out more).
 */
fun getTextAlphaPercent(isLightTheme: Boolean, isCurrentMonth: Boolean): Int {
    return if (isCurrentMonth) 100 else if (isLightTheme) 40 else 30
}

/**
 * Percent alpha of an event's background bar in the grids: a plain (default-coloured) event gets
 * a fainter bar, dark grids a stronger one, and neighbouring months' days half of it.
 */
fun getBackgroundAlphaPercent(isLightTheme: Boolean, isCurrentMonth: Boolean, isDefaultColor: Boolean): Int {
    val base = (if (isDefaultColor) 10 else 15) + if (isLightTheme) 0 else 10
    return if (isCurrentMonth) base else base / 2
}

/**
 * The colour an event's title is written in on the grids: the lighter border colour on dark grids
 * when there is one, else the event's colour, faded like getTextAlphaPercent outside the month.
 */
fun getEventTextColor(isLightTheme: Boolean, isCurrentMonth: Boolean, baseColor: Int, borderColor: Int?): Int {
    return intent.ColorUtils.withAlpha(borderColor ?: baseColor, getTextAlphaPercent(isLightTheme, isCurrentMonth))
}

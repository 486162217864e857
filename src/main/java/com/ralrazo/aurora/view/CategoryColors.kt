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

package app.calendar.model

/**
 * One slice of the Mine tab's category chart: a calendar group's name, how many events it holds
 * and its colour as a "#RRGGBB" string.
 */
class CategoryItem(val name: String, var count: Int, val color: String)

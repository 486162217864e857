package db

/**
 * Told the colour picked for one event: its hex value, and whether the user picked it (false
 * means the event follows its group's colour again).
 */
fun interface EventColorListener {
    fun onEventColorSelected(colorHex: String?, picked: Boolean)
}

package db

/**
 * Told the colour now used for the contacts' birthdays, as a hex value.
 */
fun interface ContactColorListener {
    fun onColorChanged(colorHex: String)
}

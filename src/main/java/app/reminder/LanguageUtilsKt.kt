package app.reminder

import java.util.Locale

fun String.isSameLanguage(curLanguage: String): Boolean {
    // Locale(this).language normalises the code, so "EN" matches "en"; the comparison also ignores
    // case on curLanguage.
    return Locale(this).language.equals(curLanguage, ignoreCase = true)
}

package com.ralrazo.aurora.utils

import java.util.Locale

/**
 * The language and country of the device locale, as used by the pro pages for localized pictures
 * and analytics values.
 */
object LocaleUtils {

    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language

    /**
     * The two-letter country code, or null when the locale names no country.
     */
    @JvmStatic
    fun getCountry(): String? = Locale.getDefault().country.takeIf { it.isNotEmpty() }
}

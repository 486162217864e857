package com.ralrazo.aurora.utils

/**
 * The user's country as the pro pages use it: [getCountryCode] for regional prices (SIM country
 * first), [getCountry] for analytics values (device locale).
 */
object CountryUtils {

    @JvmStatic
    fun getCountryCode(): String? = ShareFeedbackUtils.getCountryCode()

    @JvmStatic
    fun getCountry(): String? = LocaleUtils.getCountry()
}

package com.ralrazo.aurora.recognition.language

import app.calendar.DateParser
import app.calendar.DateRecognizer
import app.calendar.CalendarPage
import app.calendar.GermanDateRecognizer
import app.calendar.JapaneseRules
import java.util.Locale

enum class SmartInputLanguage(val tag: String) {
    ENGLISH("en"),
    /**
     * findByTag keeps only the part before '-', so "ja" or "ja-JP" never matches this tag.
     */
    JAPANESE("jaexclude"),
    FRENCH("fr"),
    GERMAN("de");

    /**
     * Each language lists all three orders; only which order comes first and second differs.
     */
    val dateOrders: List<DateOrder>
        get() = when (this) {
            ENGLISH -> listOf(
                DateOrder.MONTH_DAY_YEAR,
                DateOrder.YEAR_MONTH_DAY,
                DateOrder.DAY_MONTH_YEAR
            )
            JAPANESE -> listOf(
                DateOrder.YEAR_MONTH_DAY,
                DateOrder.MONTH_DAY_YEAR,
                DateOrder.DAY_MONTH_YEAR
            )
            FRENCH, GERMAN -> listOf(
                DateOrder.DAY_MONTH_YEAR,
                DateOrder.YEAR_MONTH_DAY,
                DateOrder.MONTH_DAY_YEAR
            )
        }

    val parser: DateParser?
        get() = when (this) {
            // English has no DateParser; callers must handle null.
            ENGLISH -> null
            JAPANESE -> ParserHolder.japaneseParser
            FRENCH -> ParserHolder.frenchParser
            GERMAN -> ParserHolder.germanParser
        }

    companion object {
        // touching the parser holder fails if the recognizer classes cannot be loaded
        private val recognitionAvailableLazy = lazy {
            try {
                // Reading one field initializes ParserHolder, which builds all three parsers.
                ParserHolder.japaneseParser
                true
            } catch (_: ExceptionInInitializerError) {
                false
            } catch (_: NoClassDefFoundError) {
                false
            }
        }

        fun findByTag(languageTag: String?): SmartInputLanguage? {
            if (languageTag == null) return null
            // "en_US" becomes "en" and "FR" becomes "fr"; region and script parts are dropped
            // before comparing.
            val tag = languageTag.replace('_', '-')
                .substringBefore('-')
                .lowercase(Locale.ROOT)
            return entries.firstOrNull { it.tag == tag }
        }

        fun isTagSupported(languageTag: String?): Boolean {
            return findByTag(languageTag) != null
        }

        fun isRecognitionAvailable(): Boolean {
            return recognitionAvailableLazy.value
        }
    }

    /**
     * All three recognizers are created together on first access to any of them.
     */
    object ParserHolder {
        val japaneseParser = DateRecognizer(JapaneseRules())
        val frenchParser = DateRecognizer(CalendarPage())
        val germanParser = DateRecognizer(GermanDateRecognizer())
    }
}

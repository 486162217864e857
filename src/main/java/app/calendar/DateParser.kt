package app.calendar

/**
 * Finds the date, time and repetition of an event in typed text.
 */
interface DateParser {
    fun recognize(text: String, context: ParseContext): ParsedInput
}

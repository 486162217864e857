package app.input

/**
 * Gives the input source (touch or keyboard) that is current.
 */
interface InputSourceProvider {
    val value: InputSource
}

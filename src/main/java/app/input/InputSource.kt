package app.input

@JvmInline
value class InputSource(private val value: Int) {


    companion object {
        val Touch = InputSource(1)
        val Keyboard = InputSource(2)
    }

    /**
     * Any value other than Touch or Keyboard prints as "Error".
     */
    override fun toString() = when (value) {
        Touch.value -> "Touch"
        Keyboard.value -> "Keyboard"
        else -> "Error"
    }


}

package app.input

import androidx.compose.runtime.mutableStateOf

class InputSourceState(
    initialValue: InputSource,
    val source: (Int) -> Unit
) : InputSourceProvider{
    /**
     * Compose state, so composables reading value recompose on setSource.
     */
    private val state = mutableStateOf(initialValue)
    override val value: InputSource
        get() = state.value

    fun setSource(source: InputSource) {
        state.value = source
    }

}

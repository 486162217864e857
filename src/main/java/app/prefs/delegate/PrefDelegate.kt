package app.prefs.delegate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

abstract class PrefDelegate(val key: String) {

    private var cachedValue: Any? = null
    /**
     * The state starts from getValue(), so creating it loads the stored value first.
     */
    private val lazyState by lazy { createState(this) }

    companion object {
        private fun createState(prefDelegate: PrefDelegate): MutableState<Any> {
            return mutableStateOf(prefDelegate.getValue())
        }
    }

    open fun onValueChanged(oldValue: Any, newValue: Any) {}

    abstract fun loadValue(): Any
    abstract fun saveValue(data: Any)

    fun getValue(): Any {
        // A null cache means not yet loaded; each load also pushes the value into the state.
        if (cachedValue == null) {
            cachedValue = loadValue()
            getState().value = cachedValue!!
        }
        return cachedValue!!
    }

    fun getState(): MutableState<Any> {
        return lazyState
    }

    fun setValue(data: Any) {
        val oldValue = getValue()
        cachedValue = data
        saveValue(data)

        // Storage is written even when the value is unchanged; the state and listener see only
        // real changes.
        if (oldValue != data) {
            getState().value = data
            onValueChanged(oldValue, data)
        }
    }


}

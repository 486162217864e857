package app.prefs.delegate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

abstract class PrefDelegate<T : Any>(val key: String) {

    private var cachedValue: T? = null
    /**
     * The state starts from value, so creating it loads the stored value first.
     */
    private val lazyState by lazy { createState(this) }

    companion object {
        private fun createState(prefDelegate: PrefDelegate<*>): MutableState<Any> {
            return mutableStateOf(prefDelegate.value)
        }
    }

    open fun onValueChanged(oldValue: Any, newValue: Any) {}

    abstract fun loadValue(): T
    abstract fun saveValue(data: T)

    val value: T
        get() {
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

    fun setValue(data: T) {
        val oldValue = value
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

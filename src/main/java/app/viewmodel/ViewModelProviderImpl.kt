package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import lifecycle.ViewModelKeys
import kotlin.reflect.KClass

class ViewModelProviderImpl(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras
) {
    fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String = ViewModelKeys.defaultKey(modelClass)): T {
        val existingViewModel = store.get(key)
        // A missing entry, or one of another class, is replaced by a new instance under the same
        // key.
        if (modelClass.isInstance(existingViewModel)) {
            (factory as? ViewModelProvider.OnRequeryFactory)?.onRequery(existingViewModel!!)
            @Suppress("UNCHECKED_CAST")
            return existingViewModel as T
        }

        // Copy so adding the key leaves the shared extras untouched.
        val extras1 = MutableCreationExtras(extras)
        extras1[ViewModelKeys.KeyNames] = key
        return createViewModel(factory, modelClass, extras1).also {
            store.put(key, it)
        }
    }
}

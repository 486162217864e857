package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

// Falls back to the older create overloads when the factory does not implement the newer ones.
@Suppress("DEPRECATION")
fun <T : ViewModel> createViewModel(
    factory: ViewModelProvider.Factory,
    modelClass: KClass<T>,
    extras: CreationExtras
): T {
    return try {
        try {
            // Try the KClass overload first; AbstractMethodError means the factory lacks it.
            factory.create(modelClass, extras)
        } catch (e: AbstractMethodError){
            factory.create(modelClass.java, extras)
        }
    } catch (e: AbstractMethodError){
        // Last resort: the extras are dropped.
        factory.create(modelClass.java)
    }
}

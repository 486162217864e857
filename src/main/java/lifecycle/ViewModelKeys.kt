package lifecycle

import app.viewmodel.CreationExtras
import kotlin.reflect.KClass

/** Keys of the ViewModel store and of the creation extras. */
object ViewModelKeys {

    /** The store key of a ViewModel asked for without a key: one per class. */
    fun defaultKey(modelClass: KClass<*>): String {
        val name = requireNotNull(modelClass.qualifiedName) { "Local and anonymous classes can not be ViewModels" }
        return "androidx.lifecycle.ViewModelProvider.DefaultKey:$name"
    }

    /** Extras entry that tells the factory the store key of the ViewModel it creates. */
    object KeyNames : CreationExtras.Key
}

package coroutine.debug

import java.lang.reflect.Method
import kotlin.coroutines.Continuation

/**
 * Looks up a continuation class's module name through reflection, so this code never links against
 * java.lang.Module directly.
 */
object ModuleNameResolver {

    private val empty = ModuleMethods(
        getModuleMethod = null,
        getDescriptorMethod = null,
        nameMethod = null
    )

    private var cachedMethods: ModuleMethods? = null

    /**
     * Any failure caches the empty marker, so later calls skip the lookup and return null.
     */
    fun loadMethods(continuation: Continuation<*>): ModuleMethods {
        return try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            val getDescriptorMethod = continuation::class.java.classLoader
                .loadClass("java.lang.Module").getDeclaredMethod("getDescriptor")
            val nameMethod = continuation::class.java.classLoader
                .loadClass("java.lang.module.ModuleDescriptor").getDeclaredMethod("name")
            val methods = ModuleMethods(getModuleMethod, getDescriptorMethod, nameMethod)
            // The cache is a plain var; two threads may both load, which only repeats the same
            // work.
            cachedMethods = methods
            methods
        } catch (_: Exception) {
            empty.also { cachedMethods = it }
        }
    }

    /**
     * Returns null when the lookup failed or when any step yields null, for example an unnamed
     * module whose descriptor is null.
     */
    fun getModuleName(continuation: Continuation<*>): String? {
        return (cachedMethods ?: loadMethods(continuation)).let { methods ->
            methods.takeIf { it !== empty }?.getModuleMethod
                ?.invoke(continuation::class.java)
                ?.let { methods.getDescriptorMethod?.invoke(it) }
                ?.let { methods.nameMethod?.invoke(it) as? String }
        }
    }

    class ModuleMethods(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val nameMethod: Method?
    )

}

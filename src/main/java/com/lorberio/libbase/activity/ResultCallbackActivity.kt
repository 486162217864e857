/*
 * Starts activities and routes each result to a lambda instead of onActivityResult.
 * launchForResult registers a one-shot launcher under a fresh key, launches the intent and returns
 * a ResultRequest. When the answer comes, the launcher unregisters itself, and the request stores
 * the result and calls whichever callback is attached by then. Builder and IntentBuilder fill the
 * intent extras before launch, and the other launch and open methods forward to launchForResult or
 * to the static launchActivity.
 */
package com.lorberio.libbase.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger

/**
 * Activity that starts other activities with their extras built in a lambda and hands each result
 * to the callback given at launch, instead of onActivityResult and request codes.
 */
open class ResultCallbackActivity : PermissionsActivity() {

    /**
     * Supplies distinct registry keys, result_1, result_2 and so on, so several launches can wait
     * at once.
     */
    private val resultKeys = AtomicInteger()

    /** The pending result of one launch; the callback may also be attached after the launch. */
    class ResultRequest internal constructor(private var callback: ((ActivityResult) -> Unit)?) {
        private var result: ActivityResult? = null

        // Replaces the callback given at launch; if the result came before this call, the new
        // callback runs at once, so attaching late loses nothing.
        fun onResult(callback: (ActivityResult) -> Unit): ResultRequest {
            this.callback = callback
            result?.let { callback(it) }
            return this
        }

        // With no callback yet, the result only waits here until onResult attaches one.
        internal fun deliver(activityResult: ActivityResult) {
            result = activityResult
            callback?.invoke(activityResult)
        }
    }

    /** Fills the extras of an intent; the put calls chain. */
    open class Builder(@JvmField val activity: Activity?, val intent: Intent) {

        fun putExtra(key: String, value: Any?): Builder = putValue(key, value)

        fun putValue(key: String, value: Any?): Builder {
            // Branch order matters: String comes before CharSequence, Bundle before Parcelable and
            // Parcelable before Serializable, so a value of several of these types goes through
            // the first matching putExtra overload.
            when (value) {
                // A null value removes the key instead of storing a null extra, unlike putString
                // and the other typed puts.
                null -> intent.removeExtra(key)
                is String -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is IntArray -> intent.putExtra(key, value)
                is LongArray -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Unsupported extra type for $key: ${value.javaClass}")
            }
            return this
        }

        fun putString(key: String, value: String?): Builder = apply { intent.putExtra(key, value) }

        fun putInt(key: String, value: Int): Builder = apply { intent.putExtra(key, value) }

        fun putLong(key: String, value: Long): Builder = apply { intent.putExtra(key, value) }

        fun putBoolean(key: String, value: Boolean): Builder = apply { intent.putExtra(key, value) }

        fun putBundle(key: String, value: Bundle?): Builder = apply { intent.putExtra(key, value) }

        fun putParcelable(key: String, value: Parcelable?): Builder = apply { intent.putExtra(key, value) }

        fun withTarget(context: Context, target: Class<*>): Builder = apply { intent.setClass(context, target) }

        /**
         * Returns the builder's own intent, so puts made after build still change it.
         */
        fun build(): Intent = intent

        /** Starts the built intent from the activity this builder came from. */
        fun startForResult(onResult: (ActivityResult?) -> Unit) {
            (activity as ResultCallbackActivity).launchForResult(intent) { onResult(it) }
        }
    }

    class IntentBuilder(activity: Activity?, intent: Intent) : Builder(activity, intent)

    /**
     * The new intent has no target; call withTarget before launching it.
     */
    fun newBuilder(): IntentBuilder = IntentBuilder(this, Intent())

    /**
     * Puts write into the given intent itself.
     */
    fun newBuilderWith(intent: Intent): IntentBuilder = IntentBuilder(this, intent)

    /**
     * Starts the intent; its result goes to onResult, or to a callback attached to the returned
     * request. Throws like startActivity when nothing can handle the intent.
     */
    fun launchForResult(intent: Intent, onResult: ((ActivityResult) -> Unit)? = null): ResultRequest {
        /**
         * Created before registering so the result lambda has a request to deliver to.
         */
        val request = ResultRequest(onResult)
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activityResultRegistry.register(
            "result_" + resultKeys.incrementAndGet(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            request.deliver(result)
        }
        /**
         * If launch throws, for example when no activity matches the intent, the launcher is
         * unregistered so its key does not linger, and the exception goes on to the caller.
         */
        try {
            launcher.launch(intent)
        } catch (e: RuntimeException) {
            launcher.unregister()
            throw e
        }
        /**
         * Callers may ignore it or attach a callback later through onResult.
         */
        return request
    }

    fun launchForResult(
        target: Class<*>,
        onResult: (ActivityResult) -> Unit,
        addExtras: ((IntentBuilder) -> Unit)? = null
    ): ResultRequest {
        val builder = IntentBuilder(this, Intent(this, target))
        // Extras are added after the target is set and before the launch.
        addExtras?.invoke(builder)
        return launchForResult(builder.intent, onResult)
    }

    /**
     * This method and the four after it are plain aliases of launchForResult.
     */
    fun startForResult(intent: Intent, onResult: (ActivityResult) -> Unit): ResultRequest =
        launchForResult(intent, onResult)

    fun startForResult(target: Class<*>, onResult: (ActivityResult) -> Unit, addExtras: ((IntentBuilder) -> Unit)? = null) =
        launchForResult(target, onResult, addExtras)

    fun openForResult(target: Class<*>, onResult: (ActivityResult) -> Unit, addExtras: ((IntentBuilder) -> Unit)? = null) =
        launchForResult(target, onResult, addExtras)

    fun launchForResultWithExtras(target: Class<*>, onResult: (ActivityResult) -> Unit, addExtras: ((IntentBuilder) -> Unit)? = null) =
        launchForResult(target, onResult, addExtras)

    fun launchClassForResultWithCallback(target: Class<*>, onResult: (ActivityResult) -> Unit, addExtras: ((IntentBuilder) -> Unit)? = null) =
        launchForResult(target, onResult, addExtras)

    /** Starts target with the extras that resultWithContext puts; no result is awaited. */
    fun launchClassWithCallback(target: Class<*>, resultWithContext: ((IntentBuilder) -> Unit)? = null) {
        launchActivity(this, target, resultWithContext)
    }

    fun launchActivity(target: Class<*>, addExtras: ((IntentBuilder) -> Unit)? = null) {
        launchActivity(this, target, addExtras)
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    fun launchClass(target: Class<*>) {
        launchActivity(this, target, null)
    }

    fun openActivity(target: Class<*>, addExtras: ((IntentBuilder) -> Unit)? = null) {
        launchActivity(this, target, addExtras)
    }

    companion object {
        /** Starts target from any activity with the extras that addExtras puts. */
        @JvmStatic
        fun launchActivity(activity: Activity, target: Class<*>, addExtras: ((IntentBuilder) -> Unit)?) {
            // The builder keeps this activity, so its startForResult works only when the activity
            // is a ResultCallbackActivity.
            val builder = IntentBuilder(activity, Intent(activity, target))
            addExtras?.invoke(builder)
            activity.startActivity(builder.intent)
        }
    }
}

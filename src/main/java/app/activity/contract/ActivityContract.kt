package app.activity.contract

import android.content.Context
import android.content.Intent

abstract class ActivityContract<I, O> {
    abstract fun createIntent(context: Context, input: I): Intent

    class SyncResult<T>(val value: T)

    /**
     * Default returns null, meaning no result is known before the activity runs.
     */
    open fun getSynchronousResult(context: Context, input: I): SyncResult<O>? {
        return null
    }

    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}

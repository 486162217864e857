package app.activity.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

class PassThroughContract : ActivityContract<Intent, ActivityResult>() {

    companion object {

    }

    /**
     * The caller's intent is launched unchanged, and parseResult wraps the raw result code and
     * data without interpreting them.
     */
    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}

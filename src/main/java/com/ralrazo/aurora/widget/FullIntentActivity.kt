package com.ralrazo.aurora.widget

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Finishes in onCreate and shows no UI.
 */
class FullIntentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }

}

package com.ralrazo.aurora.compose

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

import app.theme.CalendarTheme

import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.BaseActivity

class ComposeActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge is turned on before setContent, so the content is laid out behind the
        // system bars from the first frame.
        enableEdgeToEdge()
        setContent {
            // The skin entry is read on every recomposition that is not skipped, and its colors
            // are provided to everything below.
            val entry: SkinEntry = getSkinEntry()
            // The scaffold is built with the activity, so the top bar can finish it.
            CalendarTheme(entry, false) {
                ScaffoldContent(this@ComposeActivity).Content()
            }
        }
    }
}

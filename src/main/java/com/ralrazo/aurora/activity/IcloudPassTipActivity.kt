package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import app.theme.CalendarTheme as AppTheme

/**
 * A Compose screen themed from this activity's skin entry. The screen's content is built by
 * ScaffoldContent.
 */
class IcloudPassTipActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            AppTheme(skinEntry = skinEntry) {
                ScaffoldContent(
                    activity = this@IcloudPassTipActivity
                ).Content()
            }
        }
    }
}

package com.ralrazo.aurora.compose

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import app.theme.CalendarTheme as SkinSettingsScreen

class ComSettingActivity : ComBaseSettingActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge is turned on before setContent, so the first composed frame is already laid
        // out under the system bars.
        enableEdgeToEdge()
        setContent {
            // The scaffold is built with the activity, so the top bar can finish it.
            SkinSettingsScreen(
                getSkinEntry(),
                false
            ) {
                ScaffoldContent(this@ComSettingActivity).Content()
            }
        }
    }
}

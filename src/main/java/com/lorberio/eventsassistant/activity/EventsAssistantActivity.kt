package com.lorberio.eventsassistant.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsControllerCompat
import com.lorberio.eventsassistant.ui.EventsAssistantScreen

class EventsAssistantActivity : ComponentActivity() {
    @Composable
    fun SetSystemNavigationBarColor(isDark: Boolean) {
        val context = LocalContext.current
        val colorBg = MaterialTheme.colorScheme.background
        // Safe cast: if the context is not an Activity, window and controller stay null and the
        // effect does nothing.
        val activity = context as? Activity
        val window = activity?.window
        val insetsController = window?.let {
            WindowInsetsControllerCompat(window, window.decorView)
        }

        // Keyed only on isDark, so the bar colour is reapplied when the system theme flips; a
        // colorBg change alone does not rerun it.
        LaunchedEffect(isDark) {
            window?.navigationBarColor = colorBg.toArgb()
            // Light-appearance icons are dark, so they are requested only on a light background.
            insetsController?.isAppearanceLightNavigationBars = !isDark
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so content draws behind the system bars.
        enableEdgeToEdge()
        setContent {
            MaterialTheme {
                SetSystemNavigationBarColor(isSystemInDarkTheme())
                EventsAssistantScreen()
            }
        }
    }
}

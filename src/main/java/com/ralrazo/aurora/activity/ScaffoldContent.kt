package com.ralrazo.aurora.activity

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor
import app.theme.LocalSkinColors as LocalAppColors

class ScaffoldContent(val activity: IcloudPassTipActivity) {
    @Composable
    fun Content() {
        val colors = LocalAppColors.current

        // A dark skin (light is false) requests dark-theme navigation bar styling. The top bar
        // handles back, and the body shows the tip content.
        SetSystemNavigationBarColor(isDark = !activity.skinEntry.light)

        Scaffold(
            containerColor = colors.base,
            topBar = {
                PopBackContent(
                    activity = activity
                ).Content()
            }
        ) { innerPadding ->
            UrlContent(
                activity = activity
            ).Content(innerPadding)
        }
    }
}

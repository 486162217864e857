package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.material3.Scaffold
import com.ralrazo.aurora.compose.statusBarStyle as ApplySystemBars
import app.theme.CalendarTheme as AppTheme
import app.theme.LocalSkinColors as LocalAppColors
import app.ui.topbar.CommonTopBar

/**
 * Static tip screen on how to get the Yahoo password; its back action finishes it.
 */
class YahooPassTipActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme(skinEntry) {
                // The system bar icons are dark only when the skin is light, as the inverted flag
                // passed here indicates.
                ApplySystemBars(!skinEntry.light)
                Scaffold(
                    containerColor = LocalAppColors.current.background,
                    topBar = {
                        CommonTopBar(
                            titleRes = 0,
                            onNavClick = { finish() }
                        )
                    },
                    content = YahooPassTipComposables.`lambda-1`
                )
            }
        }
    }
}

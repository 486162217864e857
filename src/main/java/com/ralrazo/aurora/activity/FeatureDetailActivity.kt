package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor
import app.theme.CalendarTheme as AppTheme

class FeatureDetailActivity : BaseActivity() {

    /**
     * This is read on first access in onCreate. A missing extra gives banner index 0.
     */
    private val bannerIndex by lazy {
        intent.getIntExtra("vip_banner_index", 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme(skinEntry = skinEntry) {
                // isDarkColor is set when the skin is not light.
                SetSystemNavigationBarColor(!skinEntry.light)
                FeatureDetailContent(
                    bannerIndex = bannerIndex,
                    onClose = { finish() }
                )
            }
        }
    }
}

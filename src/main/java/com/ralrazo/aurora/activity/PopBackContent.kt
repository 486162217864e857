package com.ralrazo.aurora.activity

import androidx.compose.runtime.Composable
import app.ui.topbar.CommonTopBar

class PopBackContent(val activity: IcloudPassTipActivity) {

    @Composable
    fun Content() {

        // This top bar has no title text (titleRes 0). Back simply finishes the activity.
        CommonTopBar(
            titleRes = 0,
            onNavClick = {
                closeActivity(activity)
            }
        )
    }

    private fun closeActivity(activity: IcloudPassTipActivity) {
        activity.finish()
    }
}

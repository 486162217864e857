package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import intent.openUrl

class UrlContent(val activity: IcloudPassTipActivity) {

    @Composable
    fun Content(innerPadding: PaddingValues) {
        // Applies the scaffold's inner padding so the content clears the top bar. URLs from the
        // tip content open through the activity.
        IcloudPassTipContent(
            modifier = Modifier.padding(innerPadding),
            onLinkClick = {
                openUrl(activity, it)
            },
        )
    }

    private fun openUrl(activity: IcloudPassTipActivity, url: String) {
        activity.openUrl(url)
    }
}

package com.lorberio.eventsassistant.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class SettingsNavigationIcon(private val onClick: () -> Unit) {
    @Composable
    operator fun invoke() {
        // The icon content is the settings screen's back arrow, so only onClick varies per
        // instance.
        IconButton(onClick = onClick) {
            Icon(Icons.Default.ArrowBack, contentDescription = "返回")
        }
    }
}

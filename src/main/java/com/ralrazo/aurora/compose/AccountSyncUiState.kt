package com.ralrazo.aurora.compose

import android.net.Uri

/**
 * Every field has a default, so a no-argument instance is the starting state before any account
 * data is loaded.
 */
data class AccountSyncUiState(
    val accountTitle: String = "",
    val accountSubtitle: String = "",
    val accountPhotoUrl: Uri? = null,
    val lastSyncText: String = "",
    val autoSyncEnabled: Boolean = false,
    val accountMenuVisible: Boolean = false,
    val debugMode: Boolean = false,
)

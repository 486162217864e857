package com.ralrazo.aurora.activity

import androidx.activity.OnBackPressedCallback

/**
 * Always enabled, so every back press goes to handleBack until the callback is removed or
 * disabled.
 */
class BackPressedCallback(private val handleBack: () -> Unit) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        handleBack()
    }
}

package com.ralrazo.aurora.compose

import android.text.style.ClickableSpan
import android.view.View

/**
 * Runs the given action on click and ignores the clicked view.
 */
class InvokeOnClickSpan(private val action: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: android.view.View) {
        action()
    }
}

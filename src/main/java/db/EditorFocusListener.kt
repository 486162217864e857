package db

import android.view.View

/**
 * Told when a text field of the memo editor gains or loses focus.
 */
fun interface EditorFocusListener {
    fun onFocusChange(view: View?, hasFocus: Boolean)
}

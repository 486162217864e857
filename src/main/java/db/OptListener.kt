package db

import androidx.appcompat.app.AppCompatDialog
import app.recycler.ViewHelperHolder

/**
 * Told of an option dialog: when its views were created, and which button was pressed together
 * with the dialog's option list.
 */
interface OptListener {
    fun onCreated(dialog: AppCompatDialog, holder: ViewHelperHolder)

    fun onItemSelected(which: Int, list: ArrayList<*>)
}

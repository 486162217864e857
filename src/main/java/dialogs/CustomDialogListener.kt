package dialogs

import androidx.appcompat.app.AppCompatDialog
import app.recycler.ViewHelperHolder

/**
 * Listener of DialogUtils.showCustomDialog: onBind fills the dialog's own views once it is
 * created; onResult gets the button (0 confirm, 1 cancel, 2 close) and the dialog's items.
 */
interface CustomDialogListener {
    fun onBind(dialog: AppCompatDialog, holder: ViewHelperHolder)

    fun onResult(action: Int, message: Any?)
}

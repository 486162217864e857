package com.ralrazo.aurora.utils

import androidx.appcompat.app.AppCompatDialog
import db.OptListener
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder

class DelegatingDialogCallback(
    private val optListener: OptListener,
    private val list: ArrayList<*>,
) : DialogHelper.DialogListener() {

    override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
        optListener.onCreated(alertDialog, baseViewHolder)
    }

    override fun onButtonClick(
        dialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        // The button index is passed as onItemSelected's first argument, along with the list given
        // at construction.
        optListener.onItemSelected(which, list)
    }
}

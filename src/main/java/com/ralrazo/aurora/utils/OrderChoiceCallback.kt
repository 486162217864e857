package com.ralrazo.aurora.utils

import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder
import com.ralrazo.aurora.database.dateorder.DateItemOrderRepository
import com.ralrazo.aurora.database.taskorder.AllTaskOrderRepository

/**
 * Applies the sort order chosen in the list dialog to either tasks or dates.
 */
class OrderChoiceCallback(
    private val items: ArrayList<ListItem>,
    private val isTaskOrder: Boolean,
    private val onDone: () -> Unit
) : DialogHelper.DialogListener() {

    override fun onButtonClick(
        dialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        if (which == 0) {
            val selectableItem = DialogUtils.findSelectedItem(items)
            // With nothing selected, nothing is saved and onDone is not called.
            if (selectableItem != null) {
                val orderType = selectableItem.itemId
                // Item id 4 is the custom order. Only the custom flag is set, and the stored order
                // and previous type are kept.
                if (orderType == 4) {
                    if (isTaskOrder) {
                        SharedPrefUtils.setManualSortEnabled(true)
                    } else {
                        SharedPrefUtils.setDateOrderCustom(true)
                    }
                } else {
                    if (isTaskOrder) {
                        // A fixed order clears any saved custom ordering before storing the new
                        // type.
                        AllTaskOrderRepository.clear()
                        SharedPrefUtils.setManualSortEnabled(false)
                        SharedPrefUtils.setTaskOrderType(selectableItem.itemId)
                        // Only the task branch raises a changed flag.
                        SharedPrefUtils.setTaskOrderChanged(true)
                    } else {
                        DateItemOrderRepository.clearAll()
                        SharedPrefUtils.setDateOrderCustom(false)
                        SharedPrefUtils.setDateOrderType(selectableItem.itemId)
                    }
                }
                onDone()
            }
        }
    }
}

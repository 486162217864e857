package com.ralrazo.aurora.utils

import android.view.View
import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.RightPaneActivity
import com.ralrazo.aurora.firebase.DataReportUtils

/**
 * Opens the sticker picker and reports whether the choice was confirmed or cancelled.
 */
class StickerSelectCallback(
    private val stickerName: String?,
    private val activity: BaseActivity,
    private val view: View,
    private val titleResIds: List<Int>,
    private val descResIds: List<Int>,
    private val iconResIds: List<Int>,
    private val itemIds: List<Int>,
    private val defaultIndex: Int,
    private val onSelected: () -> Unit
) : DialogHelper.DialogListener() {

    override fun onCreated(
        alertDialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder
    ) {
        super.onCreated(alertDialog, baseViewHolder)
        (activity as? RightPaneActivity)?.trackPaneDialog(alertDialog, view)
        DialogUtils.showStickerPicker(
            alertDialog = alertDialog,
            baseViewHolder = baseViewHolder,
            activity = activity,
            stickerName = stickerName,
            titleResIds = titleResIds,
            descResIds = descResIds,
            iconResIds = iconResIds,
            itemIds = itemIds,
            defaultIndex = defaultIndex,
            onSelected = onSelected
        )
    }

    override fun onButtonClick(
        dialog: AppCompatDialog,
        viewHolder: ViewHelperHolder,
        which: Int
    ) {
        // The click only reports analytics; the selection itself goes through onSelected.
        reportStickerSelection(which, stickerName)
    }

    private fun reportStickerSelection(which: Int, stickerName: String?) {
        // which 0 is confirm. An empty or null name reports nothing, and any other button counts
        // as a cancel.
        if (which == 0) {
            if (!stickerName.isNullOrEmpty()) {
                DataReportUtils.reportEventWithParam("daysticker_select_done", "detail", "sticker_$stickerName")
            }
        } else {
            DataReportUtils.reportEvent("daysticker_select_cancel")
        }
    }
}

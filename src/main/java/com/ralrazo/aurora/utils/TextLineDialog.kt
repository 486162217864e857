package com.ralrazo.aurora.utils

import androidx.appcompat.app.AppCompatDialog
import com.ralrazo.aurora.firebase.DataReportUtils
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder
import java.util.ArrayList

object TextLineDialog {
	fun createListener(dialogItems: ArrayList<ListItem>, onSaved: () -> Unit): DialogHelper.DialogListener {
		return object : DialogHelper.DialogListener() {
			/**
			 * Only switching on items 1 or 2 is reported. Every change, reported or not, is still
			 * passed to super.
			 */
			override fun onSwitchChanged(dialog: AppCompatDialog, item: ListItem?, toChecked: Boolean) {
				if (toChecked && item != null) {
					when (item.itemId) {
						1 -> DataReportUtils.reportEvent("setting_monthview_textline_dl_1_click")
						2 -> DataReportUtils.reportEvent("setting_monthview_textline_dl_2_click")
					}
				}
				super.onSwitchChanged(dialog, item, toChecked)
			}
			
			override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
				if (which == 0) {
					val selected = DialogUtils.findSelectedItem(dialogItems)
					// When nothing is selected, the event falls back to "1line", but nothing is
					// saved and onSaved is not called.
					DataReportUtils.reportEventWithParam("setting_monthview_textline_dl_save", "detail", "setting_monthview_textline_dl_save_${selected?.itemId ?: 1}line")
					if(selected != null) {
						SharedPrefUtils.monthTextLinePref.setValue(selected.itemId)
						onSaved()
					}
				} else {
					DataReportUtils.reportEvent("setting_monthview_textline_dl_cancel")
				}
			}
		}
	}
}

package com.ralrazo.aurora.utils

import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder

object DirectionDialog {
	fun createListener(context: BaseActivity, initialDirection: Int, onChanged: (Int, Boolean) -> Unit): DialogHelper.DialogListener {
		// Direction 0 is top to bottom and 1 is left to right. Taps change only this local value
		// until button 0 confirms.
		var direction = initialDirection
		return object : DialogHelper.DialogListener() {
			override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
				DialogUtils.bindTopToBottomCheck(context, baseViewHolder, direction)
				
				baseViewHolder.setClickListenerAt(R.id.cl_top_to_bottom) {
					if (direction != 0) {
						direction = 0
						DialogUtils.bindTopToBottomCheck(context, baseViewHolder, direction)
					}
				}
				baseViewHolder.setClickListenerAt(R.id.cl_left_to_right) {
					if (direction != 1) {
						direction = 1
						DialogUtils.bindTopToBottomCheck(context, baseViewHolder, direction)
					}
				}
			}
			
			override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
				if (which == 0) {
					// Only button 0 calls onChanged, and always with true. Other buttons and a
					// cancel report nothing.
					onChanged(direction, true)
				}
			}
		}
	}
}

package com.ralrazo.aurora.utils

import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import app.dialog.DialogHelper
import kotlin.jvm.internal.Ref
import app.recycler.ViewHelperHolder

object GuideDirectionDialog {
	/**
	 * Cancel, confirm and button 2 all route through invokeOnce with the shared handled flag.
	 * Confirm sends the chosen direction with true, while cancel and button 2 send 0 with false.
	 */
	fun createListener(context: BaseActivity, initialDirection: Int, handled: Ref.BooleanRef, onChanged: (Int, Boolean) -> Unit): DialogHelper.DialogListener {
		var direction = initialDirection
		return object : DialogHelper.DialogListener() {
			override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
				DialogUtils.bindGuideCheck(context, baseViewHolder, direction)
				baseViewHolder.setClickListenerAt(R.id.guide_cl_top_to_bottom) {
					if (direction != 0) {
						direction = 0
						DialogUtils.bindGuideCheck(context, baseViewHolder, direction)
					}
				}
				baseViewHolder.setClickListenerAt(R.id.guide_cl_left_to_right) {
					if (direction != 1) {
						direction = 1
						DialogUtils.bindGuideCheck(context, baseViewHolder, direction)
					}
				}
				// Touching outside no longer dismisses the dialog. A back-press cancel still
				// reaches the cancel listener below.
				alertDialog.setCanceledOnTouchOutside(false)
				alertDialog.setOnCancelListener {
					DialogUtils.invokeOnce(handled, onChanged, 0, false)
				}
			}

			override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
				when (which) {
					0 -> DialogUtils.invokeOnce(handled, onChanged, direction, true)
					2 -> DialogUtils.invokeOnce(handled, onChanged, 0, false)
				}
			}
		}
	}
}

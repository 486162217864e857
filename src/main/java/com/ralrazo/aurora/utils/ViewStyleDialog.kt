package com.ralrazo.aurora.utils

import androidx.appcompat.app.AppCompatDialog
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.manager.BillingManager
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder

/**
 * Builds the listener for the week view style dialog. Style 0 is standard, 1 is gallery and 2 is
 * grid. The choice lives only in this listener until button 0 saves it.
 */
object ViewStyleDialog {
	fun createListener(context: BaseActivity, initialStyle: Int, onSelected: (String) -> Unit): DialogHelper.DialogListener {
		var style = initialStyle
		return object : DialogHelper.DialogListener() {
			override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
				val primary = SkinHelper.getPrimaryColor100FromContext(context)!!
				val textLight = SkinHelper.getTextColorShade(context, 30)
				
				updateChecks(baseViewHolder, primary, textLight, style)
				
				baseViewHolder.setClickListenerAt(R.id.cl_standard) {
					if (style != 0) {
						style = 0
						updateChecks(baseViewHolder, primary, textLight, style)
					}
				}
				// Gallery and grid styles are only applied once the user is pro
				baseViewHolder.setClickListenerAt(R.id.cl_gallery) {
					if (style != 1) {
						// The result callback checks pro status again after the VIP page returns.
						// If the user is still not pro, the previous style and its check stay as
						// they were.
						context.startVipPage("custom_wkview", onDismiss = {
							if(BillingManager.isProUser) {
								style = 1
								updateChecks(baseViewHolder, primary, textLight, style)
							}
						})
					}
				}
				baseViewHolder.setClickListenerAt(R.id.cl_grid) {
					if (style != 2) {
						context.startVipPage("custom_wkview", onDismiss = {
							if(BillingManager.isProUser) {
								style = 2
								updateChecks(baseViewHolder, primary, textLight, style)
							}
						})
					}
				}
			}
			override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: ViewHelperHolder, which: Int) {
				if (which == 0) {
					// Both the current and the last style get the same value here.
					SharedPrefUtils.setWeekViewStyle(style)
					SharedPrefUtils.setLastWeekViewStyle(style)
					
					// Every style other than 0 and 1 gets the grid label.
					val label = when (style) {
						0 -> context.getString(R.string.setting_standard)
						1 -> context.getString(R.string.pro_benefits_weekly_gallery_view)
						else -> context.getString(R.string.grid_view)
					}
					onSelected(label)
				}
			}
			
			/**
			 * Only the item whose index equals selected gets the checked icon and primary tint. A
			 * value outside 0..2 leaves all three unchecked.
			 */
			fun updateChecks(holder: ViewHelperHolder, checkedColor: Int, uncheckedColor: Int, selected: Int) {
				holder.setImageResourceAt(R.id.iv_standard_check, if (selected == 0) R.drawable.checkbox_round_check else R.drawable.checkbox_round_uncheck)
				holder.setImageResourceAt(R.id.iv_gallery_check, if (selected == 1) R.drawable.checkbox_round_check else R.drawable.checkbox_round_uncheck)
				holder.setImageResourceAt(R.id.iv_grid_check, if (selected == 2) R.drawable.checkbox_round_check else R.drawable.checkbox_round_uncheck)
				
				holder.setImageTintColorAt(R.id.iv_standard_check, if (selected == 0) checkedColor else uncheckedColor)
				holder.setImageTintColorAt(R.id.iv_gallery_check, if (selected == 1) checkedColor else uncheckedColor)
				holder.setImageTintColorAt(R.id.iv_grid_check, if (selected == 2) checkedColor else uncheckedColor)
			}
		}
	}
}

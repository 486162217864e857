package com.ralrazo.aurora.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.utils.DialogUtils

/**
 * The clickable link in the 401 error dialog. It opens the password tip screen and then closes the
 * dialog.
 */
class PassTipSpan(
    val activity: ICloudLoginActivity,
    val dialog: AppCompatDialog
) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.launchClass(IcloudPassTipActivity::class.java)
        DialogUtils.dismissSafely(activity, dialog)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Draws the link in the skin's primary color instead of the default link color.
        ds.color = SkinHelper.getPrimaryColor100FromContext(activity).toInt()
    }
}

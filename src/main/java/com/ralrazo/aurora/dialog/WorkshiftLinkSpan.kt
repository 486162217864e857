package com.ralrazo.aurora.dialog

import android.text.style.ClickableSpan
import android.view.View
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils

/**
 * Clickable text span that logs a feedback-click event and then opens feedback for the activity
 * with the "workshift" tag.
 */
class WorkshiftLinkSpan(private val activity: BaseActivity
) : ClickableSpan() {

    override fun onClick(widget: View) {
        DataReportUtils.reportEvent("sync_feedback_click")
        ShareFeedbackUtils.sendFeedback(activity, "workshift")
    }

}

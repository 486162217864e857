package com.ralrazo.aurora.utils

import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import kotlinx.coroutines.delay

suspend fun launchInAppReviewCheck(
    reviewTracker: DialogUtils.ReviewTimer,
    activity: BaseActivity,
    inAppReviewReportCountry: String?,
    onFailure: () -> Unit
) {
    // Wait briefly, then show the review only if enough view time was tracked
    delay(500)
    // This is read before stopTracking. Tracking is stopped in every case, even if the activity
    // died during the delay.
    val hasEnoughViewTime = reviewTracker.hasEnoughViewTime()

    reviewTracker.stopTracking()
    if (!DialogUtils.isActivityAlive(activity)) return
    if (hasEnoughViewTime) {
        inAppReviewReportCountry?.let {
            DataReportUtils.reportEventWithParam("rateus_iar_qualify_show", "detail","${it}_iarshow")
        }
        DialogUtils.openMainActivityStatic(activity)
    } else {
        onFailure()
    }
}

package com.ralrazo.aurora.utils

import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import com.ralrazo.aurora.activity.BaseActivity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows a loading dialog for loadingDuration ms, then tries the in-app review and falls back to
 * the market page.
 */
class ReviewLoadingDialogListener(
    private val delayJob: Ref.ObjectRef<Job?>,
    private val activity: BaseActivity,
    private val loadingDuration: Long,
    private val reviewInfoTask: Task<ReviewInfo>?,
    private val reviewManager: ReviewManager?,
    private val inAppReviewReportCountry: String
) : DialogHelper.DialogListener() {
    override fun onCreated(dialog: AppCompatDialog, holder: ViewHelperHolder) {
        delayJob.element = activity.lifecycleScope.launch {
            delay(loadingDuration)
            // If the dialog was dismissed or the activity is gone, the job ends without opening
            // anything.
            if (!dialog.isShowing) {
                return@launch
            }
            if (!DialogUtils.isActivityAlive(activity)) {
                return@launch
            }
            // Cleared before dismiss() so the dismiss listener does not cancel this coroutine
            // while it is still running.
            delayJob.element = null
            dialog.dismiss()
            // Only a finished, successful task gives a ReviewInfo; a pending or failed task goes
            // to the market page.
            val reviewInfo = reviewInfoTask?.takeIf { it.isComplete && it.isSuccessful }?.result
            if (reviewManager != null && reviewInfo != null) {
                val launched = DialogUtils.launchInAppReview(
                    activity = activity,
                    reviewManager = reviewManager,
                    reviewInfo = reviewInfo,
                    from = inAppReviewReportCountry,
                    fallbackToMarket = { DialogUtils.openMarketStatic(activity) }
                )
                if (!launched) {
                    DialogUtils.openMarketStatic(activity)
                }
            } else {
                DialogUtils.openMarketStatic(activity)
            }
        }
        // Closing the dialog early stops the pending review launch.
        dialog.setOnDismissListener { delayJob.element?.cancel() }
    }

    override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, position: Int) {

    }
}

/**
 * Starts the in-app review with reviewInfo; when the review flow fails, fallbackToMarket runs.
 * False when the flow could not be started at all. from is the country the caller reports the
 * review under.
 */
fun DialogUtils.launchInAppReview(
    activity: BaseActivity,
    reviewManager: ReviewManager,
    reviewInfo: ReviewInfo,
    from: String,
    fallbackToMarket: () -> Unit
): Boolean = try {
    reviewManager.launchReviewFlow(activity, reviewInfo).addOnFailureListener { fallbackToMarket() }
    true
} catch (e: Exception) {
    false
}

package com.ralrazo.aurora.utils

import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.airbnb.lottie.LottieAnimationView
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import intent.ViewUtils
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Dialog callback for the star rating prompt. type 1, 2 and 3 each get their own analytics events;
 * other values only get the shared ones.
 */
class RateUsDialogCallback(
    private val type: Int,
    private val activity: BaseActivity,
    private val sourceTag: String?,
    private val extraDetail: String?,
    private val useInAppReview: Boolean
) : DialogHelper.DialogListener() {

    /**
     * Zero means no star picked yet; a click sets it to 1..5.
     */
    private var selectedStars = 0

    private var reviewManager: ReviewManager? = null
    private var reviewTask: Task<*>? = null
    private var requestStartTime: Long = 0L

    override fun onCreated(
        alertDialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder
    ) {
        super.onCreated(alertDialog, baseViewHolder)

        // InAppReview 预请求流程
        if (useInAppReview) {
            try {
                // Taken before the calls that can throw, so it stays nonzero even when the catch
                // below clears the manager and task.
                requestStartTime = SystemClock.elapsedRealtime()
                reviewManager = ReviewManagerFactory.create(activity)
                // Requested when the dialog opens, so the flow can load while the user picks
                // stars.
                reviewTask = reviewManager?.requestReviewFlow()
                reviewTask?.addOnCompleteListener {
                    if (it.isSuccessful) {
                        DataReportUtils.reportEvent("rateus_iar_api_call_success")
                    }
                }
            } catch (e: Exception) {
                // Any failure leaves both null and the dialog carries on without the review flow.
                reviewManager = null
                reviewTask = null
            }
        }

        val fiveStarIds = arrayListOf(
            R.id.fivestar_score1,
            R.id.fivestar_score2,
            R.id.fivestar_score3,
            R.id.fivestar_score4,
            R.id.fivestar_score5,
        )
        val fivestarLav = baseViewHolder.findView(R.id.fivestar_lav) as LottieAnimationView
        // The rate button starts unselected until a star is picked.
        baseViewHolder.setSelectedAt(R.id.fivestar_rate_now, false)
        fiveStarIds.forEachIndexed { i, starId ->
            baseViewHolder.setClickListenerAt(starId) { v ->
            if (i + 1 != selectedStars) {
                // Clicking the star that is already selected does nothing.
                updateStarViews(fiveStarIds, i, baseViewHolder, type)

                // The fifth star shows its overlay and hides the animation. Any lower star shows
                // the animation again if it is hidden.
                if (i == 4) {
                    baseViewHolder.setVisibleAt(R.id.fivestar_score5_top, true)
                    if (ViewUtils.isVisible(fivestarLav)) {
                        fivestarLav.visibility = View.GONE
                        fivestarLav.pauseAnimation()
                    }
                } else {
                    baseViewHolder.setVisibleAt(R.id.fivestar_score5_top, false)
                    if (!ViewUtils.isVisible(fivestarLav)) {
                        fivestarLav.visibility = View.VISIBLE
                        fivestarLav.playAnimation()
                    }
                }
            }
        }
        }
    }

    override fun onButtonClick(
        dialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        // which 0 is the rate button; any other button only dismisses.
        if (which == 0) {
            // With no star picked, the dialog stays open and only a hint and the disabled-click
            // events are shown.
            if (selectedStars == 0) {
                ToastUtils.showResourceToast(R.string.phrase_stars_first)
                DataReportUtils.reportEvent("rateus_set_bt_click_disable")
                if (type == 1) {
                    DataReportUtils.reportEvent("rateus_tl1_bt_click_disable")
                } else if (type == 2) {
                    DataReportUtils.reportEvent("rateus_tl2_bt_click_disable")
                } else if (type == 3) {
                    DataReportUtils.reportEvent("rateus_tl3_bt_click_disable")
                }
            } else {
                if (type == 1) {
                    DataReportUtils.reportEventWithParam("rateus_tl1_detail", "detail", ShareFeedbackUtils.getCountryCode().lowercase(
                        Locale.ROOT) + "_click_" + selectedStars)
                }

                // Marked done for any rating from 1 to 5, not only for 5.
                SharedPrefUtils.setRateUsDone(true)

                // Dismissed before the review flow or feedback screen starts.
                DialogUtils.dismissSafely(activity, dialog)

                if (selectedStars == 5) {
                    if (sourceTag != null) {
                        DataReportUtils.reportEventWithParam("rateus_iar_qualify", "detail", "${sourceTag}_rateusrate5")
                    }
                    if (type == 1) {
                        DataReportUtils.reportEvent("rateus_tl1_bt_click_enable_rate5_load")
                    } else if (type == 2) {
                        DataReportUtils.reportEvent("rateus_tl2_bt_click_enable_rate5_load")
                    }
                    // Only type 1 with a pre-request started uses the in-app review. Everything
                    // else shows the loading dialog instead.
                    if (type == 1 && requestStartTime > 0L) {
                        // 使用 InAppReview 预请求流程
                        DialogUtils.requestReviewFlow(activity, reviewManager, reviewTask, requestStartTime, sourceTag)
                    } else {
                        // 否则走兜底方案
                        DialogUtils.showLoadingDialog(activity, type)
                    }
                    DataReportUtils.reportEvent("rateus_set_bt_click_enable_rate5")
                    if (type == 1 || type == 2 || type == 3) {
                        DataReportUtils.reportEventWithParam("rateus_detail", "detail", DialogUtils.getRateUsDetail(false, type, activity))
                    }
                    if (type == 1) {
                        DataReportUtils.reportEventWithDetail("rateus_tl1_bt_click_enable_rate5", "detail", extraDetail ?: "")
                    } else if (type == 2) {
                        DataReportUtils.reportEvent("rateus_tl2_bt_click_enable_rate5")
                    } else if (type == 3) {
                        DataReportUtils.reportEvent("rateus_tl3_bt_click_enable_rate5")
                    }
                } else {
                    ShareFeedbackUtils.sendFeedback(activity, "rateus")
                    DataReportUtils.reportEvent("rateus_set_bt_click_enable_feedback")
                    if (type == 1) {
                        DataReportUtils.reportEvent("rateus_tl1_bt_click_enable_feedback")
                    } else if (type == 2) {
                        DataReportUtils.reportEvent("rateus_tl2_bt_click_enable_feedback")
                    } else if (type == 3) {
                        DataReportUtils.reportEvent("rateus_tl3_bt_click_enable_feedback")
                    }
                }
                DataReportUtils.reportEvent("rateus_set_bt_click_enable")
                if (type == 1) {
                    DataReportUtils.reportEvent("rateus_tl1_bt_click_enable")
                } else if (type == 2) {
                    DataReportUtils.reportEvent("rateus_tl2_bt_click_enable")
                } else if (type == 3) {
                    DataReportUtils.reportEvent("rateus_tl3_bt_click_enable")
                }
            }
            // Total clicks are counted whether or not a star was picked.
            DataReportUtils.reportEvent("rateus_set_bt_click_total")
            if (type == 1) {
                DataReportUtils.reportEventWithDetail("rateus_tl1_bt_click_total", "detail", extraDetail ?: "")
            } else if (type == 2) {
                DataReportUtils.reportEvent("rateus_tl2_bt_click_total")
            } else if (type == 3) {
                DataReportUtils.reportEvent("rateus_tl3_bt_click_total")
            }
        } else {
            DialogUtils.dismissSafely(activity, dialog)
        }
    }


    /**
     * Stores the rating and redraws all five stars for the clicked index. For example, position 2
     * gives stars 0 and 1 checked, star 2 showing score 3, and stars 3 and 4 unchecked.
     */
    private fun updateStarViews(
        fiveStarIds: ArrayList<Int>,
        position: Int,
        baseViewHolder: ViewHelperHolder,
        type: Int
    ) {
        DataReportUtils.reportEvent("rateus_set_star_click_total")
        selectedStars = position + 1
        if (type == 1) {
            DataReportUtils.reportEvent("rateus_tl1_star_click_total")
        } else if (type == 2) {
            DataReportUtils.reportEvent("rateus_tl2_star_click_total")
        } else if (type == 3) {
            DataReportUtils.reportEvent("rateus_tl3_star_click_total")
        }
        if (selectedStars == 5) {
            DataReportUtils.reportEvent("rateus_set_star_click_5")
            if (type == 1) {
                DataReportUtils.reportEvent("rateus_tl1_star_click_5")
            } else if (type == 2) {
                DataReportUtils.reportEvent("rateus_tl2_star_click_5")
            } else if (type == 3) {
                DataReportUtils.reportEvent("rateus_tl3_star_click_5")
            }
        }
        // Always true here, since selectedStars is at least 1 after the line above.
        baseViewHolder.setSelectedAt(R.id.fivestar_rate_now, selectedStars != 0)

        // Stars before the selection are checked, after it unchecked, the selected one shows its score
        var i = fiveStarIds.size - 1
        while (i >= 0) {
            when {
                i < position ->
                    baseViewHolder.setImageResourceAt(fiveStarIds[i], R.drawable.fivestar_check)
                i > position ->
                    baseViewHolder.setImageResourceAt(fiveStarIds[i], R.drawable.fivestar_uncheck)
                else ->
                    baseViewHolder.setImageResourceAt(
                        fiveStarIds[i], when (i) {
                            0 -> R.drawable.fivestar_score1
                            1 -> R.drawable.fivestar_score2
                            2 -> R.drawable.fivestar_score3
                            3 -> R.drawable.fivestar_score4
                            else -> R.drawable.fivestar_score5
                        }
                    )
            }
            i--
        }
    }
}

/**
 * The star rating prompt, its stars and buttons handled by RateUsDialogCallback: type 1 is the
 * first prompt (which also prepares the in-app review), 2 the second. param is the detail
 * reported with the first prompt's clicks; content, when not 0, is the text under the title.
 */
fun DialogUtils.createRateDialog(activity: BaseActivity, title: Int, type: Int, param: String? = null, content: Int = 0): AppCompatDialog? =
    builder(activity)
        .setLayoutId(R.layout.dialog_rate_us)
        .setTitle(title)
        .setMessage(content)
        .setConfirmId(R.id.fivestar_rate_now)
        // The rate button leaves the dialog open until a star is picked; the callback closes it.
        .setDismissOnAction(false)
        .setCancelable(true)
        .setCanceledOnTouchOutside(false)
        .setListener(RateUsDialogCallback(type, activity, null, param, type == 1))
        .show()

/**
 * Shows the in-app review prepared when the rating prompt opened; while that request is not
 * done, or when it failed, the store page opens instead.
 */
fun DialogUtils.requestReviewFlow(
    activity: BaseActivity,
    reviewManager: ReviewManager?,
    reviewTask: Task<*>?,
    requestStartTime: Long,
    sourceTag: String?
) {
    val reviewInfo = reviewTask?.takeIf { it.isComplete && it.isSuccessful }?.result as? ReviewInfo
    if (reviewManager != null && reviewInfo != null) {
        reviewManager.launchReviewFlow(activity, reviewInfo)
    } else {
        openMarketStatic(activity)
    }
}

/**
 * The rating prompts without a prepared in-app review: a loading dialog while the review is
 * requested, then the review or, failing that, the store page (see ReviewLoadingDialogListener).
 */
fun DialogUtils.showLoadingDialog(activity: BaseActivity, type: Int) {
    val reviewManager = try {
        ReviewManagerFactory.create(activity)
    } catch (e: Exception) {
        null
    }
    val reviewInfoTask = try {
        reviewManager?.requestReviewFlow()
    } catch (e: Exception) {
        null
    }
    newProgressBuilder(activity)
        .setListener(
            ReviewLoadingDialogListener(
                Ref.ObjectRef(), activity, 2000L, reviewInfoTask, reviewManager, ShareFeedbackUtils.getCountryCode()
            )
        )
        .show()
}

/**
 * The detail reported with a rating: the prompt type, the active days and whether the in-app
 * review was used, e.g. "tl2_active_5_iar_false".
 */
fun DialogUtils.getRateUsDetail(inAppReview: Boolean, type: Int, activity: BaseActivity): String =
    "tl${type}_active_${SharedPrefUtils.getActiveDays() + 1}_iar_$inAppReview"

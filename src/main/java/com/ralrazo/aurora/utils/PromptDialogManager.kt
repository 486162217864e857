package com.ralrazo.aurora.utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.KeyEvent
import android.widget.EditText

import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView

import calendar.agenda.calendarplanner.agendaplanner.R
import app.adapter.SuggestionAdapter
import app.recycler.ViewHelperHolder

import com.lorberio.resimpl.skin.SkinHelper
import com.lorberio.resimpl.skin.constant.SkinAttrImage
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.AccountSyncActivity
import com.ralrazo.aurora.activity.ActivityNavigator
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.NotificationHelpActivity
import com.ralrazo.aurora.activity.SettingActivityScrollingDirection
import com.ralrazo.aurora.activity.ThemeStoreActivity
import com.ralrazo.aurora.activity.WidgetActivity
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.MessageManager
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.view.RegularUserDiscountSecondDialog as LoyalDialog
import com.ralrazo.aurora.widget.WidgetSettingInfoManager
import caldav.SkinManager
import app.calendar.date.CalendarDates
import app.autostart.DeviceUtils
import intent.ActivityIntents
import intent.ActivityUtils
import intent.AppLogger
import intent.DensityUtils
import intent.StringUtils
import app.promotion.PromotionManager
import reminder.ReminderTimeUtils
import permission.PermissionCallback

object PromptDialogManager {
    private val TAG = PromptDialogManager::class.java.simpleName

    /**
     * 间隔判定弹窗是否可以显示
     */
    private val intervalGuard: IntervalGuard =
        IntervalGuard()

    private var alternateGuideShown = false

    private var secondaryGuideShown = false

    private var mainGuideShown = false

    private var promptShown = false

    var currentDialog: AppCompatDialog? = null
        private set

    private var exitCheckCount = 0

    fun showCreateGuide(activity: BaseActivity, canShowRateUs: Boolean): Boolean {
        return showNotificationPermission(activity, canShowRateUs)
                || tryShowBatterySaveGuide(activity, "sec", canShowRateUs)
    }

    fun tryShowMainGuide(activity: BaseActivity): Boolean {
        if (intervalGuard.isBlocked()) return false

        if (activity is MainActivity && activity.isActivityBusy) {
            val pageIndex = activity.currentPage()
            val currentTimeMillis = SystemClock.elapsedRealtime()
            // Only page 0 of a busy MainActivity, and only when the interval guard allows it for
            // this pro status. The guard is marked only after the dialog was actually built.
            if (pageIndex == 0 && intervalGuard.isInterval(currentTimeMillis, BillingManager.isProUser)) {
                if (tryShowFreeRetention(activity)) {
                    // 记录显示时间
                    intervalGuard.markTriggered()
                    mainGuideShown = true
                    return true
                }
            }
        }

        val eventCount = SharedPrefUtils.getEventCreateCount().toLong()

        // Checked after the free-retention branch, so that dialog can still appear even after
        // another main guide was shown.
        if (mainGuideShown) {
            return false
        }

        // A new non-Japanese user who has already seen the feedback query gets nothing else here,
        // since the later guides assume some activity.
        if (isNewNonJapanUser() && SharedPrefUtils.isFeedbackShown()) return false

        // The || chain stops at the first helper that returns true, so order is priority: the
        // no-create query first, then suggestions, then sync. Each helper writes its own flags
        // only when it shows something.
        return (tryShowNoCreateGuide(activity)
                || tryShowSuggestions(activity, "shb", eventCount)
                || tryShowSyncGuide(activity, "shb", null)).also {
            // Once true, later calls return false early for the rest of the process. The flag is
            // in memory, not stored, so a new process starts over.
            mainGuideShown = it
        }
    }

    fun onNoCreateKey(activity: BaseActivity, dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val etContent = (dialog as? Dialog)?.findViewById<EditText>(R.id.no_create_feedback_input)
            if (etContent != null) {
                val controller = ViewCompat.getRootWindowInsets(etContent)
                // The first back press only closes the visible keyboard. A back press with no
                // keyboard logs the exit, dismisses the dialog and finishes the activity.
                if (controller != null && controller.isVisible(WindowInsetsCompat.Type.ime())) {
                    activity.hideSoftInput(etContent)
                    return true
                }
            }
            DataReportUtils.logEvent("nocreate_query_exit")
            dialog.dismiss()
            activity.finish()
            return true
        }
        return false
    }

    fun showNotificationPermission(
        activity: BaseActivity, canShow: Boolean, checkOnce: Boolean = true,
        onDismiss: () -> Unit = { },
    ): Boolean {
        // With checkOnce, the stored "permissions_all" flag limits this prompt to once. Passing
        // false lets it repeat for as long as notifications stay disabled.
        if (checkOnce && SharedPrefUtils.readBoolean("permissions_all")) {
            return false
        }

        if (!canShow) return false

        if (ActivityUtils.isNotificationEnabled(activity)) {
            return false
        }

        val title = activity.getString(R.string.dialog_permissionss_title_notification)
        DataReportUtils.logEvent(AnalyticsEvents.permitNotiShow)
        // The counter goes up before logging, so the first display reports "permit_noti_1_show".
        SharedPrefUtils.setPermitNotiCount(SharedPrefUtils.getPermitNotiCount() + 1)
        DataReportUtils.logEventWithParam(
            "permit_noti_dl_detail", "detail", "permit_noti_" + SharedPrefUtils.getPermitNotiCount() + "_show"
        )
        currentDialog = DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_permissions_layout)
            .setTitle(title)
            .setMessageRes(R.string.dialog_permissionss_title_notification_desc)
            .setPositiveText(R.string.general_allow)
            .setImageId(R.drawable.permissions_pic_notification)
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            // Allow asks for the permission (denied for good: the app's notification settings); with
            // the permission held and notifications turned off, it opens those settings.
            .setListener(if (ActivityUtils.hasNotificationPermission(activity)) ActivityActionListener(activity) else object : DialogUtils.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonType: Int) {
                    if (buttonType == 0) activity.requestPermissionsWithCallback(arrayOf(Manifest.permission.POST_NOTIFICATIONS), object : PermissionCallback {
                        override fun onDenied() = ActivityIntents.openNotificationSettings(activity)
                    })
                }
            })
            .create()
        return currentDialog
            ?.apply {
                setOnDismissListener { onDismiss.invoke() }
            }
            ?.also {
                // The flag is written only when a dialog was created. A null from create() leaves
                // the prompt eligible next time.
                SharedPrefUtils.putBoolean("permissions_all", true)
            } != null
    }

    fun showNextGuide(
        activity: BaseActivity,
        canShowRateUs: Boolean,
        from: String,
    ): Boolean {
        val eventCount = SharedPrefUtils.getEventCreateCount().toLong()
        // The stored active-day count is taken as zero-based, so the day of first use counts as 1.
        // showShareGuide, tryShowFirstGuide and tryShowSyncGuide do the same.
        val activeDays = SharedPrefUtils.getActiveDays() + 1

        MessageManager.insertMessages(3)
        // 显示其它引导弹窗
        return (showRateUsFirst(activity, "sec", eventCount, activeDays, true) {
            // When a rate dialog is dismissed, the notification prompt is chained on, so it can
            // still follow in the same session.
            onDismissGuide(activity, canShowRateUs, it)
        }
                || showRateUsSecond(activity, "sec", activeDays) {
            onDismissGuide(activity, canShowRateUs, it)
        }
                || showShareApp(activity, "sec", activeDays >= 5)
                || tryShowAlarmGuide(activity, "sec", eventCount, from, null)
                || tryShowBatterySaveGuide(activity, "sec", eventCount >= 2)
                || showShareAppSecond(activity, "sec", activeDays)
                // 显示启用提醒权限的弹窗
                || showNotificationPermission(activity, canShowRateUs)
                ).also {
            secondaryGuideShown = it
        }
    }

    private fun onDismissGuide(activity: BaseActivity, canShowRateUs: Boolean, dialog: DialogInterface) {
        showNotificationPermission(activity, canShowRateUs)
    }

    fun showShareGuide(activity: BaseActivity): Boolean {
        val activeDays = SharedPrefUtils.getActiveDays() + 1

        // promptShown works as a latch: when it is already true the rate and review attempts are
        // skipped, and the chain below returns true at once.
        if (!promptShown) {
            promptShown = (showRateUsSecond(activity, "shr", activeDays, null)
                    || tryShowInAppReview(activity, "shc"))
        }

        if (activeDays >= 3 && MoonPhaseDataManager.getMoonPhaseType() == 0) {
            MessageManager.insertMessages(6)
        }

        val eventCount = SharedPrefUtils.getEventCreateCount().toLong()
        return (promptShown
                || showVipTimelineFirst(activity, "shc", activeDays)
                || showVipTimeline(activity, "shc", eventCount, activeDays)
                || tryShowCalendarPermission(activity, "shc", activeDays)
                || showWidgetThemeOnce(activity, "shc", null)
                || showVerticalMonthGuide(activity, "shc")
                || showWeekPull(activity, "shc", activeDays)
                || showSunlitCorner(activity, "shc", activeDays)
                ).also {
            // Whatever this chain returns is stored, so a true result makes the next
            // tryShowFirstGuide clear both latches and show nothing.
            promptShown = it
        }
    }

    fun neverShow(activity: BaseActivity): Boolean {
        return false
    }

    /* 第一次挽留引导，返回是否显示了
     */
    fun tryShowFirstGuide(activity: BaseActivity): Boolean {
        // Right after a share-guide prompt this call only resets state, so two prompts do not show
        // back to back.
        if (promptShown) {
            promptShown = false
            alternateGuideShown = false
            return false
        }

        val eventCount = SharedPrefUtils.getEventCreateCount().toLong()
        val activeDays = SharedPrefUtils.getActiveDays() + 1

        if (SharedPrefUtils.readBoolean("permissions_all") && !ActivityUtils.isNotificationEnabled(activity)) {
            MessageManager.insertMessages(1)
        }
        if (ActivityUtils.isNotificationEnabled(activity) && SharedPrefUtils.readBoolean("permissions_all")
            && (!Settings.canDrawOverlays(activity) || !NotificationHelpActivity.isHelpShown(activity))
        ) {
            MessageManager.insertMessages(2)
        }

        // 各类挽留弹窗
        alternateGuideShown = (showRateUsFirst(activity, "shr", eventCount, activeDays, false, null)
                || showRateUsSecond(activity, "shr", activeDays, null)
                || tryShowWidgetGuide(activity, "shr", activeDays)
                || showShareApp(activity, "shr", activeDays >= 5 && !firstRunPending)
                || tryShowThemeGuide(activity, "shr", activeDays)
                || tryShowWidgetNewestGuide(activity, "shr", activeDays)
                || (!firstRunPending && showShareAppSecond(activity, "shr", activeDays))
                ).also {
            // Cleared whatever the chain returned, so the share-app dialogs become eligible from
            // the second call on.
            firstRunPending = false
        }
        return alternateGuideShown
    }

    private fun showShareApp(activity: Activity, from: String, canShow: Boolean): Boolean {
        if (SharedPrefUtils.readBoolean("share_app")) {
            return false
        }
        val currentTimeMillis = System.currentTimeMillis()
        // This is checked after the once-only flag, so a blocked scene defers the dialog without
        // using it up.
        if (isSceneBlocked(from)) return false

        if (canShow) {
            // The first share time is stored before the dialog is shown. showShareAppSecond reads
            // it to enforce its 15-day gap.
            SharedPrefUtils.setTime("share_app", currentTimeMillis)
            DialogUtils.showShareDialog(activity, true, true)
            SharedPrefUtils.setTime(from, currentTimeMillis)
            SharedPrefUtils.putBoolean("share_app", true)
            return true
        }
        return false
    }

    private fun showShareAppSecond(activity: BaseActivity, from: String, activeDays: Long): Boolean {
        if (SharedPrefUtils.readBoolean("share_app_second")) {
            return false
        }
        if (SharedPrefUtils.readBoolean("shareAppShow")) {
            return false
        }
        val currentTimeMillis = System.currentTimeMillis()
        if (isSceneBlocked(from)) return false

        // Needs 20 or more active days and 15 days since the first share dialog. If that dialog
        // never showed, getTime probably returns an early default, so only the day count limits
        // it.
        if (activeDays >= 20 && currentTimeMillis - SharedPrefUtils.getTime("share_app") >= ReminderTimeUtils.daysToMillis(15)) {
            DialogUtils.showShareDialog(activity, true, false)
            SharedPrefUtils.setTime(from, currentTimeMillis)
            SharedPrefUtils.putBoolean("share_app_second", true)
            return true
        }
        return false
    }

    /**
     * Starts true each time the process starts, so "first run" here means the first
     * tryShowFirstGuide call of a process, not of the install.
     */
    private var firstRunPending = true

    private fun tryShowInAppReview(activity: BaseActivity, scene: String): Boolean {
        if (activity.isActivityBusy) return false
        if (isSceneBlocked(scene)) return false

        return PromotionManager.canHandleScene(activity, scene)
    }

    fun showRateUsFirst(
        activity: BaseActivity,
        sceneForTime: String,
        eventCount: Long,
        activeDays: Long,
        isCreateEvent: Boolean,
        onDismiss: DialogInterface.OnDismissListener?
    ): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // 评分弹窗
        // Once "rateUsThird" is set, this first rating prompt never appears again.
        if (SharedPrefUtils.readBoolean("rateUsThird")) return false

        // Any creation at all (event, task, memo) or use of the day list makes the user eligible,
        // once only.
        if ((eventCount >= 1 || SharedPrefUtils.getTaskCreateCount() >= 1 || SharedPrefUtils.getMemoCreateCount() >= 1 || SharedPrefUtils.isDayListUsed()) && !SharedPrefUtils.readBoolean("rateUsFirst")) {
            // pad或8.1不弹首次评分，仅记录
            if (DensityUtils.isPad(activity) || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                SharedPrefUtils.putBoolean("rateUsFirst", true)
                SharedPrefUtils.setTime(sceneForTime, currentTimeMillis)
                SharedPrefUtils.setTime("rateUsFirst", currentTimeMillis)
            } else {
                val taskCount = SharedPrefUtils.getTaskCreateCount()
                val memoCount = SharedPrefUtils.getMemoCreateCount()
                val daylistCount = SharedPrefUtils.getDayListQuitCount()
                // Days above 7 are reported as "more", so the param string stays bounded. For
                // example, 3 events, 0 tasks, 1 memo, 2 quits and day 4 give
                // "event_create_3_task_create_0_memo_create_1_daylist_quit_2_active_4_country_..".
                val day = if (activeDays > 7) "more" else activeDays.toString()
                val country = ShareFeedbackUtils.getCountryCode()
                val param = "event_create_" + eventCount + "_task_create_" + taskCount + "_memo_create_" + memoCount + "_daylist_quit_" + daylistCount + "_active_" + day + "_country_" + country
                currentDialog = DialogUtils.createRateDialog(
                    activity,
                    if (isCreateEvent) R.string.rate_us_title_create else R.string.rate_us_title,
                    type = 1,
                    param = param
                )
                currentDialog?.let {
                    if (onDismiss != null) it.setOnDismissListener(onDismiss)
                    SharedPrefUtils.putBoolean("rateUsFirst", true)
                    SharedPrefUtils.setTime(sceneForTime, currentTimeMillis)
                    SharedPrefUtils.setTime("rateUsFirst", currentTimeMillis)
                    return true
                }
            }
        }
        return false
    }

    private fun showRateUsSecond(
        activity: BaseActivity,
        scene: String,
        activeDays: Long,
        onDismiss: DialogInterface.OnDismissListener?
    ): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // 第二次评分弹窗
        // The second prompt is held back for the rest of the calendar day on which the first was
        // shown or recorded.
        if (isInactiveSince(SharedPrefUtils.getTime("rateUsFirst"))) return false

        if (activeDays >= 3
            && !SharedPrefUtils.readBoolean("rateUsSecond")
            && !SharedPrefUtils.isRateUsLimited()
        ) {
            if (DensityUtils.isPad(activity) || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                currentDialog = createFeedbackDialog(activity)?.apply {
                    if (onDismiss != null) setOnDismissListener(onDismiss)
                    SharedPrefUtils.putBoolean("rateUsSecond", true)
                    SharedPrefUtils.setTime(scene, currentTimeMillis)
                }
                // The tablet and API 27 branch returns true even when createFeedbackDialog gives
                // null. In that case no flag is written.
                return true
            } else {
                currentDialog = DialogUtils.createRateDialog(activity, R.string.rate_us_second_title, type = 2, content = R.string.rate_us_second_desc_new)?.apply {
                    if (onDismiss != null) setOnDismissListener(onDismiss)
                    SharedPrefUtils.putBoolean("rateUsSecond", true)
                    SharedPrefUtils.setTime(scene, currentTimeMillis)
                }
                return currentDialog != null
            }
        }
        return false
    }

    private fun showSyncGuide(activity: BaseActivity): AppCompatDialog? {
        DataReportUtils.logEvent("home_syncdrive_dl_show")
        return DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_sync_guide_layout)
            .setTitle(R.string.sync_guide_title)
            .setGravity(Gravity.CENTER)
            .setConfirmId(R.id.dialog_confirm)
            .setPositiveText(R.string.general_sync_now)
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            .setListener(IntentActionDialogListener(activity, Intent(activity, AccountSyncActivity::class.java), null))
            .create()
            .also { currentDialog = it }
    }

    private fun showThemeGuide(activity: BaseActivity): AppCompatDialog? {
        DataReportUtils.logEvent("home_show_themeguide_show")
        return DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_theme_pull_layout)
            .setTitle(R.string.phrase_try_stylish_theme)
            .setGravity(Gravity.CENTER)
            .setConfirmId(R.id.dialog_confirm)
            .setPositiveText(R.string.phrase_check_detail)
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            .setListener(IntentActionDialogListener(activity, Intent(activity, ThemeStoreActivity::class.java), null))
            .create()
            .also { currentDialog = it }
    }

    private fun showSunlitCorner(activity: BaseActivity, from: String, activeDays: Long): Boolean {
        if (activeDays >= 8) {
            val currentTimeMillis = System.currentTimeMillis()
            // Only for users whose last stored version code is below this threshold, and only when
            // the skin's cover image exists locally.
            if (SharedPrefUtils.getLastVersionCode() < 1000291 && !SharedPrefUtils.readBoolean("sunlitcorner")) {
                val skinEntry = SkinManager.getSkin().getSkinEntry("sunlitcorner")
                if (skinEntry?.isSkinImageExists(SkinAttrImage.COVERIMG.attrName) == true) {
                    return showChristmasTheme(activity)?.apply {
                        SharedPrefUtils.putBoolean("sunlitcorner", true)
                        SharedPrefUtils.setTime(from, currentTimeMillis)
                    } != null
                }
            }
        }
        return false
    }

    fun showChristmasTheme(activity: BaseActivity): AppCompatDialog? {
        DataReportUtils.logEvent("home_show_themenew_show")
        return DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_theme_layout)
            .setTitle(R.string.christmas_theme_dialog_title)
            .setConfirmId(R.id.dialog_confirm)
            .setPositiveText(R.string.christmas_theme_dialog_confirm)
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            .setListener(IntentActionDialogListener(activity, Intent(activity, ThemeStoreActivity::class.java), null))
            .create()
            .also { currentDialog = it }
    }

    fun showVerticalMonthGuide(activity: BaseActivity, sceneForTime: String): Boolean {
        if (SharedPrefUtils.getLastVersionCode() < 1000254 && !SharedPrefUtils.readBoolean("verticalMonthPull")) {
            DataReportUtils.logEvent("newfeature_vertical_pop_show")

            return DialogUtils.builder(activity)
                .setLayout(R.layout.dialog_vertical_month_layout)
                .setDimBehind(false)
                .setTitle(R.string.vertical_scrolling_available)
                .setMessageRes(R.string.vertical_scrolling_available_desc)
                .setPositiveText(R.string.phrase_change_settings)
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setListener(IntentActionDialogListener(activity, Intent(activity, SettingActivityScrollingDirection::class.java), null))
                .create()
                ?.also {
                    val currentTimeMillis = System.currentTimeMillis()
                    SharedPrefUtils.putBoolean("verticalMonthPull", true)
                    SharedPrefUtils.setTime(sceneForTime, currentTimeMillis)
                }.let { true }
        }
        return false
    }

    private fun showVipTimeline(activity: BaseActivity, from: String, eventCount: Long, activeDays: Long): Boolean {
        if(activity.isActivityBusy) return false
        if (!PromotionManager.hasPendingNotification()) return false
        if (BillingManager.isProUser) return false
        val currentTimeMillis = System.currentTimeMillis()
        if (isSceneBlocked(from)) return false
        AppLogger.log(TAG, "showVipPageTimeLine", "eventCreateCount = $eventCount")
        AppLogger.log(TAG, "showVipPageTimeLine", "activeCountDays = $activeDays")
        // Needs 15 or more events and 15 or more active days. After two displays, each further one
        // needs a gap of 5 active days. For example, last shown on day 20, next allowed on day 25.
        if (eventCount >= 15 && activeDays >= 15) {
            val sPref = SharedPrefUtils
            val times = sPref.getVipTimelineTimes()
            AppLogger.log(TAG, "showVipPageTimeLine", "times = $times")
            if (times >= 2) {
                // The day and counter are updated before the page opens, so each call that passes
                // this point counts as one display.
                if ((activeDays - sPref.getLastVipTimelineDay()) < 5) return false else {
                    sPref.setLastVipTimelineDay(activeDays)
                    sPref.setVipTimelineTimes(times + 1)
                }
            } else {
                sPref.setLastVipTimelineDay(activeDays)
                sPref.setVipTimelineTimes(times + 1)
            }

            activity.openProPage("timeline")
            // An empty scene stores no time, consistent with isSceneBlocked ignoring empty scenes.
            if (!StringUtils.isEmpty(from)) sPref.setTime(from, currentTimeMillis)
            return true
        }
        return false
    }

    private fun showVipTimelineFirst(activity: BaseActivity, from: String,  activeDays: Long): Boolean {
        if(activity.isActivityBusy) return false
        if (BillingManager.isProUser) return false
        val sPref = SharedPrefUtils
        if (sPref.readBoolean("vip_timeline_first")) return false
        val currentTimeMillis = System.currentTimeMillis()
        if (isSceneBlocked(from)) return false
        // Opens the timeline page once, from the second active day, for non-pro users only.
        return if (activeDays >= 2) {
            activity.openProPage("timeline")
            activity.overridePendingTransition(0, 0)
            sPref.setTime(from, currentTimeMillis)
            sPref.putBoolean("vip_timeline_first", true)
            true
        } else false
    }

    private fun showWeekPull(activity: BaseActivity, from: String, activeDays: Long): Boolean {
        // Unlike the version checks elsewhere, this one requires a last version code greater than
        // the threshold.
        if (SharedPrefUtils.getLastVersionCode() > 1000218 && !SharedPrefUtils.isWeekViewOff() && activeDays >= 12 && !SharedPrefUtils.readBoolean("weekPull")) {
            DataReportUtils.logEvent("home_whatnew_weekview_show")
            DialogUtils.builder(activity)
                .setLayout(R.layout.dialog_week_pull)
                .setDimBehind(false)
                .setCanceledOnTouchOutside(false)
                .setListener(object : DialogUtils.DialogListener() {})
                .create()
                ?.also {
                    val currentTimeMillis = System.currentTimeMillis()
                    SharedPrefUtils.putBoolean("weekPull", true)
                    SharedPrefUtils.setTime(from, currentTimeMillis)
                }
            // Returns true even when the builder yields null. The flags are written only when a
            // dialog was created.
            return true
        }
        return false
    }

    private fun showWidgetGuide(activity: BaseActivity): AppCompatDialog? {
        DataReportUtils.logEvent("widget_guide_show")
        return DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_widget_guide_layout)
            .setTitle(R.string.widget_guide_desc)
            .setConfirmId(R.id.dialog_confirm)
            .setPositiveText(R.string.widget_guide_add_now)
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            .setListener(IntentActionDialogListener(activity, Intent(activity, WidgetActivity::class.java), null))
            .create()
            .also { currentDialog = it }
    }

    private fun showWidgetNewestGuide(activity: BaseActivity): AppCompatDialog? {
        DataReportUtils.logEvent("widget_guide_new_show")
        return DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_widget_newest_layout)
            .setTitle(R.string.dialog_new_widget_day_board_title)
            .setConfirmId(R.id.dialog_confirm)
            .setPositiveText(R.string.general_check)
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            .setListener(IntentActionDialogListener(activity, Intent(activity, WidgetActivity::class.java), null))
            .create()
            .also { currentDialog = it }
    }

    private fun showWidgetThemeOnce(activity: BaseActivity, from: String, onDismiss: DialogInterface.OnDismissListener?): Boolean {
        if (isSceneBlocked(from)) return false
        if (SharedPrefUtils.getLastVersionCode() < 1000171 && !SharedPrefUtils.readBoolean("widgetThemeNew20638")) {
            val currentTimeMillis = System.currentTimeMillis()
            return showWidgetThemeDialog(activity)?.apply {
                if (onDismiss != null) setOnDismissListener(onDismiss)
                SharedPrefUtils.putBoolean("widgetThemeNew20638", true)
                SharedPrefUtils.setTime(from, currentTimeMillis)
            } != null
        }
        return false
    }

    private fun showWidgetThemeDialog(activity: BaseActivity): AppCompatDialog? {
        return DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_widget_theme_layout)
            .setTitle(R.string.widget_new_title)
            .setGravity(Gravity.CENTER)
            .setConfirmId(R.id.dialog_confirm)
            .setPositiveText(R.string.phrase_check_now)
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            .setKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
            .setListener(IntentActionDialogListener(activity, Intent(activity, WidgetActivity::class.java), null))
            .create()
            .also { currentDialog = it }
    }

    private fun showCalendarPermission(activity: BaseActivity) {
        val title = activity.getString(R.string.dialog_calendar_permission_desc)
        val settings = " \"" + activity.getString(R.string.dialog_calendar_permission_always_allow) + "\""
        val spanNormal = ForegroundColorSpan(SkinHelper.getTextColorShade(activity, 60))
        val spanColor = ForegroundColorSpan(SkinHelper.getTextColorShade(activity, 100))
        val span = SpannableString(title + settings)
        span.setSpan(spanNormal, 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The setting text starts with a space, so the colored and bold spans start one character
        // past the title and leave that space unstyled. For example, with a title of length 10 and
        // settings of length 8, the spans cover 11 to 18.
        span.setSpan(spanColor, title.length + 1, title.length + settings.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(StyleSpan(Typeface.BOLD), title.length + 1, title.length + settings.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        currentDialog = DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_calendar_permission)
            .setTitle(R.string.dialog_calendar_permission_title)
            .setNegativeText(R.string.general_cancel)
            .setPositiveText(R.string.dialog_calendar_permission_grant_now)
            .setCanceledOnTouchOutside(false)
            .setCancelable(true)
            .setMessage(span)
            .setListener(object : DialogUtils.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonType: Int) {
                    // Allow now turns on the phone calendars' sync, asking for the calendar permission if needed.
                    if (buttonType == 0) MainApplication.instance?.getEventSync()?.enableSync(activity, true)
                }
            })
            .create()
    }

    fun getIntervalGuard(): IntervalGuard {
        return intervalGuard
    }

    private fun isInactiveSince(eventTime: Long): Boolean {
        val calendarConfig = EventDataCenter.getToday()
        val now = calendarConfig.timeMillis
        // A timestamp at or after now always counts as blocking, so a clock set backwards, or a
        // time written this run, keeps the guard closed. Otherwise it blocks only when eventTime
        // is within the last 24 hours and the zone's date difference to it is zero or less, i.e.
        // the same calendar day. A default 0 from an unset key is far in the past and never
        // blocks.
        return now <= eventTime
                || now - eventTime <= DateUtils.DAY_IN_MILLIS
                && calendarConfig.calendarValues.getDaysInDates(
            CalendarDates.getCalendarValues(eventTime)
        ) <= 0
    }

    // eventTime 是否落在最近 days 天内
    private fun isWithinDays(eventTime: Long, days: Int): Boolean {
        val calendarConfig = EventDataCenter.getToday()
        val now = calendarConfig.timeMillis
        // Same rule as isInactiveSince widened to a window: with days = 3, a time 50 hours ago
        // that lies two calendar dates back still blocks, while one 80 hours ago does not, because
        // it fails the millisecond bound.
        return now <= eventTime
                || now - eventTime <= days * DateUtils.DAY_IN_MILLIS
                && calendarConfig.calendarValues.getDaysInDates(
            CalendarDates.getCalendarValues(eventTime)
        ) <= days - 1
    }

    /**
     * 仅未创建过内容的非日本新用户
     */
    fun isNewNonJapanUser(): Boolean {
        // Every counter must be zero and every Japanese signal absent: country code, system locale
        // and app locale key. Any one of them marks the user as not new.
        return SharedPrefUtils.getEventCreateCount() == 0
                && SharedPrefUtils.getTaskCreateCount() == 0
                && SharedPrefUtils.getMemoCreateCount() == 0
                && SharedPrefUtils.getActiveDays() == 0L
                && !ShareFeedbackUtils.getCountryCode().equals("JP", true)
                && !Resources.getSystem().configuration.locales[0].language.equals("ja", true)
                && !ShareFeedbackUtils.getCurrentLocaleTag().equals("ja", true)
    }

    private fun tryShowNoCreateGuide(activity: BaseActivity): Boolean {
        if (isNewNonJapanUser()) {
            if (!SharedPrefUtils.isFeedbackShown()) {
                DataReportUtils.logEvent("nocreate_query_show")
                // The shown flag is set before the dialog is built, so a null builder still uses
                // up this once-only query.
                SharedPrefUtils.setFeedbackShown(true)
                return DialogUtils.newBottomSheetBuilder(activity, R.id.no_create_bottom)
                    ?.setLayout(R.layout.dialog_no_create_feedback)
                    ?.setTitle(R.string.no_create_query_title)
                    ?.setPositiveText(R.string.no_create_query_send)
                    ?.setDimBehind(false)
                    ?.setCanceledOnTouchOutside(false)
                    ?.setGravity(Gravity.BOTTOM)
                    ?.setKeyListener { dialog, keyCode, event ->
                        onNoCreateKey(activity, dialog, keyCode, event)
                    }
                    ?.setListener(object : DialogUtils.DialogListener() {
                        override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonType: Int) {
                            // Send: what was typed goes out in the feedback mail; the sheet then closes.
                            if (buttonType == 0) ShareFeedbackUtils.sendFeedbackEmail(activity, "nocreate", holder.getTextAt(R.id.no_create_feedback_input))
                        }
                    })
                    ?.create()
                    ?.also { currentDialog = it } != null
            }
        }
        return false
    }

    private fun tryShowAlarmGuide(
        activity: BaseActivity,
        scene: String,
        eventCount: Long,
        guideScene: String,
        onDismiss: DialogInterface.OnDismissListener?,
    ): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        if (BillingManager.isProUser) return false
        if (isSceneBlocked(scene)) return false
        // Only for non-pro users with 4 or more created events. guideScene is passed to the dialog
        // for its own use, while scene controls the daily limit.
        if (eventCount >= 4) {
            if (!SharedPrefUtils.readBoolean("alarmGuide")) {
                return createAlarmGuideDialog(activity, guideScene)?.apply {
                    if (onDismiss != null) setOnDismissListener(onDismiss)
                    SharedPrefUtils.putBoolean("alarmGuide", true)
                    SharedPrefUtils.setTime(scene, currentTimeMillis)
                } != null
            }
        }
        return false
    }

    private fun tryShowLoyalGuide(activity: BaseActivity): Boolean {
        if (!BillingManager.isProUser
            && !BillingManager.isQuarterSubActive
        ) {
            // The stored flag is set even if the activity is not MainActivity, in which case
            // nothing is shown but true is still returned.
            if (!LoyalDialog.isLoyal2Promotion()) return false

            val currentTimeMillis = System.currentTimeMillis()
            val sPref = SharedPrefUtils
            if (!sPref.readBoolean("loyal2")) {
                sPref.setTime("loyal2", currentTimeMillis)
                if (activity is MainActivity) {
                    LoyalDialog.show(activity)
                }

                sPref.putBoolean("loyal2", true)
                return true
            }
        }
        return false
    }

    private fun tryShowSyncGuide(activity: BaseActivity, from: String, onDismiss: DialogInterface.OnDismissListener?): Boolean {
        if (isSceneBlocked(from)) return false

        val activeDays = SharedPrefUtils.getActiveDays() + 1
        val eventCount = SharedPrefUtils.getEventCreateCount() + SharedPrefUtils.getTaskCreateCount()
        val syncedCount = SharedPrefUtils.getSyncedCount()

        if (activeDays >= 8
            && eventCount >= 8
            && syncedCount <= 0
            && !SharedPrefUtils.readBoolean("syncGuide")
        ) {
            return showSyncGuide(activity)?.apply {
                if (onDismiss != null) setOnDismissListener(onDismiss)
                // No scene time is stored here, so this guide does not add to the daily limit for
                // its scene.
                SharedPrefUtils.putBoolean("syncGuide", true)
            } != null
        }
        return false
    }

    private fun tryShowThemeGuide(activity: BaseActivity, from: String, activeDays: Long): Boolean {
        if (activeDays >= 8) {
            if (!SharedPrefUtils.isThemeUsed()
                && !SharedPrefUtils.readBoolean("themePull")
            ) {
                return showThemeGuide(activity)?.apply {
                    SharedPrefUtils.setTime(from, System.currentTimeMillis())
                    SharedPrefUtils.putBoolean("themePull", true)
                } != null
            }
        }
        return false
    }

    fun tryShowBatterySaveGuide(activity: BaseActivity, from: String? = null, canShowRateUs: Boolean, isWidgetBatterySave: Boolean = false): Boolean {
        // After a battery guide, further ones are held back for the next 3 calendar days.
        if (isWithinDays(SharedPrefUtils.getTime("ignoreBattery"), 3)) return false
        // Requires notifications to be enabled already, so the battery guide never comes before
        // the notification prompt.
        if (!ActivityUtils.isNotificationEnabled(activity)) return false

        if (!NotificationHelpActivity.isHelpShown(activity)
            && ActivityIntents.canResolve(activity, NotificationHelpActivity.getBatterySettingIntent(activity))
        ) {
            // Checked after the help and intent checks, so canShowRateUs only matters when the
            // guide could actually be shown.
            if (!canShowRateUs) return false
            val currentTimeMillis = System.currentTimeMillis()
            DataReportUtils.logEvent("permit_batterysave_show_total")
            activity.reportEvent("fo_permit_batterysave_show_total")
            if (isWidgetBatterySave) {
                DataReportUtils.logEvent("permit_batterysave_show_widget")
                activity.reportEvent("fo_permit_batterysave_show_widget")
            } else {
                DataReportUtils.logEvent("permit_batterysave_show_create")
                activity.reportEvent("fo_permit_batterysave_show_create")
            }
            currentDialog = DialogUtils.builder(activity)
                .setLayout(R.layout.dialog_permissions_layout)
                .setPositiveText(R.string.general_allow)
                .setTitle(
                    if (isWidgetBatterySave) R.string.dialog_ignore_battery_title_from_widget
                    else R.string.dialog_ignore_battery_title_from_create
                )
                .setImageId(
                    if (isWidgetBatterySave) R.drawable.permissions_pic_widget_ignore_battery
                    else R.drawable.permissions_pic_reminder
                )
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setListener(IntentActionDialogListener(activity, Intent(activity, NotificationHelpActivity::class.java), null))
                .create()
            if (currentDialog != null) {
                SharedPrefUtils.putBoolean("ignoreBattery", true)
                SharedPrefUtils.setTime("ignoreBattery", currentTimeMillis)
                if (from != null) SharedPrefUtils.setTime(from, currentTimeMillis)
                return true
            }
        }
        return false
    }

    private fun tryShowWidgetGuide(activity: BaseActivity, from: String, activeDays: Long): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        if (isSceneBlocked(from)) return false

        if (activeDays >= 3
            && !SharedPrefUtils.readBoolean("widgetGuide")
        ) {
            // Any placed widget of any listed class cancels the guide. Only when every class has
            // no instances (or null ids) does the guide appear.
            for (widgetInfo in WidgetSettingInfoManager.getInstance().getWidgetInfoList(activity)) {
                val cls = widgetInfo.className
                val cn = ComponentName(activity, cls)
                val appWidgetManager = AppWidgetManager.getInstance(activity)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(cn)
                if (appWidgetIds != null) {
                    if (appWidgetIds.isEmpty()) {
                        // 需要显示小部件引导
                    } else {
                        return false
                    }
                }
            }
            return showWidgetGuide(activity)?.also {
                SharedPrefUtils.putBoolean("widgetGuide", true)
                SharedPrefUtils.setTime(from, currentTimeMillis)
            } != null
        }
        return false
    }

    private fun tryShowWidgetNewestGuide(activity: BaseActivity, from: String, activeDays: Long): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        if (isSceneBlocked(from)) return false

        if (activeDays >= 15) {
            if (!SharedPrefUtils.isWidgetUsed()
                && !SharedPrefUtils.readBoolean("widgetNewest20260615")
            ) {
                return showWidgetNewestGuide(activity)?.apply {
                    SharedPrefUtils.putBoolean("widgetNewest20260615", true)
                    SharedPrefUtils.setTime(from, currentTimeMillis)
                } != null
            }
        }
        return false
    }

    private fun isSceneBlocked(scene: String): Boolean {
        // 指定场景已显示过
        return !StringUtils.isEmpty(scene)
                && isInactiveSince(SharedPrefUtils.getTime(scene))
    }

    private fun createAlarmGuideDialog(activity: BaseActivity, guideScene: String): AppCompatDialog? {
        // Any exception while building the dialog gives null, so the caller writes no flags and
        // the guide stays eligible.
        return try {
            DataReportUtils.logEvent(AnalyticsEvents.alarmGuideDlShow)

            DialogUtils.builder(activity)
                .setLayout(R.layout.dialog_alarm_guide_layout)
                .setTitle(R.string.event_open_alarm_desc)
                .setConfirmId(R.id.dialog_confirm)
                .setPositiveText(R.string.event_open_alarm_confirm)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setListener(object : DialogUtils.DialogListener() {})
                .create()
                .also { currentDialog = it }
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * 弹日历权限弹窗
     */
    private fun tryShowCalendarPermission(activity: BaseActivity, from: String, activeDays: Long): Boolean {
        if (DeviceUtils.isCalendarSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 禁止后不显示入口
            if (SharedPrefUtils.isCalendarAccessDenied()) return false

            if (activeDays >= 2 && !SharedPrefUtils.readBoolean("calendar_permission")) {
                val currentTimeMillis = System.currentTimeMillis()
                if (isSceneBlocked(from)) return false

                // 已获取权限
                return if (EventManagerLocal.hasCalendarPermission()) {
                    showCalendarPermission(activity)
                    SharedPrefUtils.putBoolean("calendar_permission", true)
                    SharedPrefUtils.setTime(from, currentTimeMillis)
                    SharedPrefUtils.setTime("calendar_permission", currentTimeMillis)
                    true
                } else false
            }
        }
        return false
    }

    private fun tryShowSuggestions(activity: BaseActivity, from: String, eventCount: Long): Boolean {
        if (isSceneBlocked(from)) return false
        if (eventCount > 0) return false

        if (!SharedPrefUtils.readBoolean("createSuggestions")) {
            DataReportUtils.logEvent("newu_exit_eventrec_show")
            // Set before the builder runs, and true is returned even if bottomBuilder gives null.
            SharedPrefUtils.putBoolean("createSuggestions", true)
            DialogUtils.newBottomSheetBuilder(activity, R.id.rv_suggestion)
                ?.setLayout(R.layout.dialog_create_suggestions)
                ?.setDimBehind(true)
                ?.setCanceledOnTouchOutside(false)
                ?.setGravity(Gravity.BOTTOM)
                ?.setTitle(R.string.pin_reminder_desc)
                ?.setListener(object : DialogUtils.DialogListener() {
                    override fun onCreated(dialog: AppCompatDialog, holder: ViewHelperHolder) {
                        // Common event titles; a tap opens the editor on a new event with that title.
                        (holder.findView(R.id.rv_suggestion) as RecyclerView).adapter = SuggestionAdapter().apply {
                            setItems(listOf(R.string.deck_example_event_title1, R.string.deck_example_event_title4, R.string.deck_example_event_title5, R.string.deck_example_event_title8))
                            setItemClickListener { item, _ ->
                                dialog.dismiss()
                                ActivityNavigator.showOutlookRepeatDialog(activity) { it.calendarTitle = activity.getString(item as Int) }
                            }
                        }
                    }
                })
                ?.create()
            return true
        }
        return false
    }

    private fun createFeedbackDialog(activity: Activity): AppCompatDialog? {
        return DialogUtils.centerBuilder(activity)
            .setTitle(R.string.dialog_feedback_title)
            .setMessageRes(R.string.dialog_feedback_desc)
            .setPositiveText(R.string.setting_feedback)
            .setNegativeText(R.string.general_cancel)
            .setCancelable(true)
            .setListener(object : DialogUtils.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonType: Int) {
                    if (buttonType == 0) ShareFeedbackUtils.sendFeedback(activity, "rateus")
                }
            })
            .create()
            .also { currentDialog = it }
    }

    fun tryLoyaltyDialog(activity: BaseActivity): Boolean {
        // Counts every call. The first call never shows the loyal dialog, and neither does any
        // call after a share or secondary guide in this process.
        ++exitCheckCount

        // 从第二次调用开始才尝试显示
        return (!promptShown
                && !secondaryGuideShown
                && exitCheckCount > 1
                && tryShowLoyalGuide(activity))
    }

    private fun tryShowFreeRetention(activity: BaseActivity): Boolean {
        DataReportUtils.logEvent("fo_home_show_exit_freepop_show")
        currentDialog = DialogUtils.newBottomSheetBuilder(activity, R.id.free_retention_bottom)
            ?.setLayout(R.layout.dialog_home_free_retention)
            ?.setDimBehind(false)
            ?.setCanceledOnTouchOutside(false)
            ?.setGravity(Gravity.BOTTOM)
            ?.setKeyListener { dialog, keyCode, event ->
                onFreeRetentionKey(activity, dialog, keyCode, event)
            }
            ?.setListener(object : DialogUtils.DialogListener() {})
            ?.create()
        // Unlike the other guides, this one writes no stored flag. It is limited only by the
        // interval guard its caller marks.
        return currentDialog != null
    }

    private fun onFreeRetentionKey(activity: BaseActivity, dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DataReportUtils.logEvent("fo_home_show_exit_freepop_exit")
            dialog.dismiss()
            activity.finish()
            return true
        }
        return false
    }

    fun getPromptShown(): Boolean {
        return promptShown
    }
}

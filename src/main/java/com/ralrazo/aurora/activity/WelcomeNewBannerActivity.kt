package com.ralrazo.aurora.activity

import app.adapter.IntroBannerAdapter
import app.calendar.model.FunctionIntro
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.view.View
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.CalendarGroupDialogs
import com.ralrazo.aurora.helper.ModeChecker
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import app.autostart.DeviceUtils
import permission.PermissionCallback

/**
 * Welcome screen showing the feature intro banner.
 * On some devices the calendar permission is asked first, then the notification permission,
 * after which the banner starts looping.
 */
class WelcomeNewBannerActivity : FunctionIntroBaseActivity() {

    private var banner: Banner<FunctionIntro, IntroBannerAdapter>? = null
    private var currentPage = 0
    private var shouldReportSlide = true
    private var scrolledBack = false // whether user has scrolled back to previous slide
    // Counts how often the banner has arrived at the first page
    private var reportPage = 1
    private var lastItemIndex = -1

    fun requestCalendarPermission() {
        logEvent("fo_calendarpermit_mi10")
        viewHolder?.setVisibleAt(R.id.view_stub_permission, true)
        logEvent("fo_calendarpermit_show")
        if (isFirstSession()) {
            DataReportUtils.reportEvent("fo_calendarpermit_show", true)
        }
        // Both denial and any result lead to the notification request, so auto scroll is never
        // left unstarted by this chain.
        requestPermissionsWithCallback(PermissionsActivity.CALENDAR_PERMISSIONS, object : PermissionCallback {
            override fun onDenied(): Boolean {
                logEvent("fo_calendarpermit_deny")
                if (isFirstSession()) {
                    DataReportUtils.reportEvent("fo_calendarpermit_deny")
                }
                logEvent("fo_calendarpermit_mi10_deny")
                // Hides the permission view only when it is showing.
                if (viewHolder != null && viewHolder!!.isShownAt(R.id.view_stub_permission)) {
                    if (viewHolder != null) {
                        viewHolder!!.setVisibleAt(R.id.view_stub_permission, false)
                    }
                }
                // Returning true from onDenied; the notification request still follows so the
                // banner starts.
                requestStartNotificationPermission()
                return true
            }

            override fun onResult(result: Map<String?, Boolean?>, granted: Boolean, allGranted: Boolean) {
                if (viewHolder != null && viewHolder!!.isShownAt(R.id.view_stub_permission)) {
                    if (viewHolder != null) {
                        viewHolder!!.setVisibleAt(R.id.view_stub_permission, false)
                    }
                }
                if (granted) {
                    val type = SharedPrefUtils.getOnboardingType()
                    // Calendar sync is switched on for every onboarding type except two.
                    if (ModeChecker.isNotTypeTwo(type)) {
                        BaseSettingsActivity.setSettingEnabled("calendar_sync_enable", true)
                    }
                    // Local events are force-refreshed only when the type check and the current
                    // sync setting allow it.
                    if (ModeChecker.isNotTypeTwoOrFlag(type, CalendarGroupDialogs.isCalendarSyncEnabled(this@WelcomeNewBannerActivity))) {
                        EventManagerLocal.refreshEvents(application, force = true, callback = null)
                    }
                    logEvent("fo_calendarpermit_allow")
                    if (isFirstSession()) {
                        DataReportUtils.reportEvent("fo_calendarpermit_allow", true)
                    }
                    if (SharedPrefUtils.isCalendarAllowAll()) {
                        logEvent("fo_calendarpermit_mi10_allowall")
                    } else {
                        logEvent("fo_calendarpermit_mi10_whileuse")
                    }
                } else {
                    logEvent("fo_calendarpermit_deny")
                    if (isFirstSession()) {
                        DataReportUtils.reportEvent("fo_calendarpermit_deny")
                    }
                    logEvent("fo_calendarpermit_mi10_deny")
                }
                requestStartNotificationPermission()
            }

            fun onRequestShow() {
            }
        })
    }

    /** Init banner: indicator, page change (slide report), adapter. */
    private fun initBanner() {
        banner = viewHolder?.findView(R.id.fun_intro_banner) as Banner<FunctionIntro, IntroBannerAdapter>?
        if (banner != null) {
            banner!!.setIndicator(CircleIndicator(banner!!.context))
            banner!!.addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Page callbacks can arrive while the activity is finishing; none of the
                    // counters are updated then.
                    if (isDestroyed || isFinishing) {
                        return
                    }
                    val selectedIndex = if (banner != null) banner!!.currentItem else -1
                    // Marks a backward swipe once the banner settles on a lower index than the one
                    // recorded when dragging began; the flag stays true once set.
                    if (!scrolledBack && lastItemIndex >= 0 && selectedIndex >= 0 && selectedIndex < lastItemIndex) {
                        scrolledBack = true
                    }
                    // Counts selections of position 0, starting at 1, so the first arrival at the
                    // first page reports 2; it is the first half of the "fo_welcome_start" detail.
                    if (position == 0) {
                        reportPage++
                    }
                    currentPage = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                    when (state) {
                        // State 0 is idle: clearing the index means only a drag started afterwards
                        // can count as a backward swipe.
                        0 -> lastItemIndex = -1
                        1 -> {
                            // State 1 is dragging: the page at drag start becomes the reference
                            // for the backward-swipe check.
                            lastItemIndex = if (banner != null) banner!!.currentItem else -1
                            // Only the first manual drag on this screen logs "fo_welcome_slide";
                            // automatic looping never enters state 1.
                            if (shouldReportSlide) {
                                shouldReportSlide = false
                                logEvent("fo_welcome_slide")
                            }
                        }
                        else -> {
                        }
                    }
                }
            })
            // Indicator and listener are attached before the adapter is set.
            banner!!.setAdapter(IntroBannerAdapter(getIntroItems()), true)
        }
    }

    /** Asks for the notification permission on Android 13+, then starts the banner auto scroll. */
    private fun requestStartNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that the banner
        // starts at once.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissionsWithCallback(arrayOf("android.permission.POST_NOTIFICATIONS"), object : PermissionCallback {
                override fun onDenied(): Boolean {
                    startBannerAutoScroll()
                    return true
                }

                override fun onResult(result: Map<String?, Boolean?>, granted: Boolean, allGranted: Boolean) {
                    if (granted) {
                        logEvent("fo_home_notif13_permit_allow")
                        if (isFirstSession()) {
                            DataReportUtils.reportEvent("fo_home_notif13_permit_allow", true)
                        }
                    }
                    startBannerAutoScroll()
                }

                fun onRequestShow() {
                    logEvent("fo_home_notif13_permit_show")
                    if (isFirstSession()) {
                        DataReportUtils.reportEvent("fo_home_notif13_permit_show", true)
                    }
                }
            })
        } else {
            startBannerAutoScroll()
        }
    }

    private fun startBannerAutoScroll() {
        if (banner != null) {
            banner!!.isAutoLoop(true)
        }
        if (banner != null) {
            // Auto loop advances every 3000 ms.
            banner!!.setLoopTime(3000L)
        }
        if (banner != null) {
            banner!!.start()
        }
    }

    // QuickSetupActivity for type 2, otherwise the purchase page or MainActivity depending on the region code
    private fun goNext() {
        if (SharedPrefUtils.getOnboardingType() == 2) {
            launchActivity(QuickSetupActivity::class.java) { it.putBoolean("from_fo", true) }
            // The welcome-finished flag is set on every path before leaving.
            SharedPrefUtils.setWelcomeFinished(true)
            return
        }
        // Region codes "in" and "ru" skip the purchase page and go to MainActivity; the comparison
        // ignores case.
        if (!ShareFeedbackUtils.getCountryCode().equals("in", ignoreCase = true) && !ShareFeedbackUtils.getCountryCode().equals("ru", ignoreCase = true)) {
            openVipPage("fo")
        } else {
            launchActivity(MainActivity::class.java) { it.putBoolean("from_fo", true) }
        }
        SharedPrefUtils.setWelcomeFinished(true)
    }

    // Pro users go straight to MainActivity, everyone else through goNext(); then finish
    private fun onContinueClick(v: View) {
        SharedPrefUtils.setWelcomeFinished(true)
        // Type two goes to quick setup even for pro users, so it is checked before the pro status.
        if (SharedPrefUtils.getOnboardingType() == 2) {
            goNext()
        } else if (BillingManager.isProUser) {
            launchActivity(MainActivity::class.java) { it.putBoolean("from_fo", true) }
        } else {
            goNext()
        }
        // Detail is "<reportPage>_<currentPage>", e.g. "3_1" after two returns to the first page
        // and a press while on page 1.
        val detail = reportPage.toString() + "_" + currentPage
        DataReportUtils.logEventWithParam("fo_welcome_start", "detail", detail)
        DataReportUtils.reportEventWithValue("fo_welcome_start", SharedPrefUtils.getWelcomeVariant(), detail)
        // finish() always runs, so the welcome screen is dropped from the back stack.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_new_banner)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (intent.getBooleanExtra("open_way", false)) {
            DataReportUtils.trackEvent("fo_welcome_show_from_notinwidget")
        }
        initBanner()
        SharedPrefUtils.setOnboardingStage(1)
        val continueView = viewHolder?.findView(R.id.fun_intro_continue) as TextView?
        continueView?.setOnClickListener { v -> onContinueClick(v) }
        logEvent("fo_welcome_show")
        if (isFirstSession()) {
            DataReportUtils.reportEvent("fo_welcome_show", true)
        }
        DataReportUtils.reportEventWithValue("fo_welcome_show", SharedPrefUtils.getWelcomeVariant())
        // On MIUI with Android 10+ the calendar permission is asked first, and auto scroll begins
        // only after the permission chain ends; everywhere else it starts right away.
        if (DeviceUtils.isMiui() && Build.VERSION.SDK_INT >= 29) {
            requestCalendarPermission()
        } else {
            startBannerAutoScroll()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (banner != null) {
            banner!!.destroy()
        }
    }

    /**
     * Resumes looping after onStop stopped it; onStart is not used, so the first start stays with
     * the permission chain.
     */
    override fun onRestart() {
        super.onRestart()
        if (banner != null) {
            banner!!.start()
        }
    }

    override fun onStop() {
        super.onStop()
        if (banner != null) {
            banner!!.stop()
        }
    }

    override fun isNavigationEnabled(): Boolean = true

    override fun isTransparentStatusBar(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_welcome_new_banner

    override fun handleBackPress() {
        super.handleBackPress()
        logEvent("fo_welcome_back")
        // Back also counts as completing the welcome flow and moves on rather than just closing.
        goNext()
    }
}

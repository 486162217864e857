package com.ralrazo.aurora.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.MediaRemoteConfig
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.yahoo.YahooManager
import app.drivesync.SyncManager
import app.promotion.PromotionManager
import intent.ActivityIntents
import intent.StringUtils
import mediation.ad.adapter.BaseAdAdapter
import mediation.ad.adapter.BannerAdLoader
import java.lang.ref.WeakReference

/**
 * 记录各 Activity 的实例，并在生命周期回调中处理开屏广告与账户同步。
 */
object ActivityTracker {
    /**
     * Keyed by simple class name, so two live instances of the same Activity class share one slot
     * and the later resume wins. Created lazily on the first resume.
     */
    private var activityMap: MutableMap<String, Activity?>? = null
    private var currentActivityRef: WeakReference<Activity>? = null

    private var splashDisplayed = false

    /**
     * Starts true so the first resumed Activity gets one open-ad check. It is reset only through
     * setPendingAdCheck.
     */
    private var pendingAdCheck = true

    fun findActivity(simpleName: String): Activity? = activityMap?.get(simpleName)
    fun getPendingAdCheck() = pendingAdCheck
    fun getSplashDisplayed() = splashDisplayed

    fun register(mainApplication: MainApplication) {
        mainApplication.registerActivityLifecycleCallbacks(
            ActivityLifecycleListener()
        )
    }

    fun isEventOrTaskActivity(activity: Activity): Boolean =
        activity is EventDayViewActivity || activity is EventEditActivity ||
                activity is EventDetailActivity || activity is TaskEditActivity ||
                activity is TaskDetailActivity

    class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
        /**
         * All account managers are asked to auto-sync on every Activity creation. Only the splash
         * flag differs, so each manager decides how to treat a launch from SplashActivity.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (isEventOrTaskActivity(activity)) {
                MainApplication.instance?.loadAdForSlot(activity, "exit_inter")
            }
            if (activity is MainActivity) {
                // The callback is set before the initial state is pushed, so the new MainActivity
                // immediately shows whether a sync is running that is not foreground-active.
                MainApplication.instance?.getSharedState()?.apply {
                    registerSyncCallback()
                    callback = activity
                    callback?.onSyncStateChanged(
                        hasActiveSync() && !foregroundActive
                    )
                }
            }
            activity.applicationContext.let { appContext ->
                OutlookManager.autoSync(appContext, false)
            }
            val isSplash = activity is SplashActivity
            GoogleManager.autoSync(isSplash)
            GoogleTaskManager.autoSync(isSplash)
            ICloudManager.autoSync(isSplash)
            CaldavManager.autoSync(isSplash)
            YahooManager.autoSync(isSplash)
            EventManagerIcs.autoSync()
            SyncManager.autoSync(isSplash)
            // A weak reference so the tracker does not keep a finished Activity alive.
            currentActivityRef = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            // The entry is stored on resume and cleared on stop, so a non-null entry means the
            // Activity is between resume and stop.
            putActivity(activity.javaClass.simpleName, activity)

            if (pendingAdCheck) {
                // Cleared before showing, so a resume caused by the ad itself does not trigger a
                // second check.
                pendingAdCheck = false
                showOpenAdIfNeeded(activity)
            }
            PromotionManager.onActivityCreated(activity)
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            val activityName = activity.javaClass.simpleName
            if (activityMap?.get(activityName) === activity) putActivity(activityName, null)
            if (activity is MainActivity) {
                MainApplication.instance?.getSharedState()?.apply {
                    // The callback is cleared only if it still points at this instance. Otherwise
                    // a newer MainActivity that has already registered would lose its callback.
                    if (activity == callback) {
                        activity.onSyncStateChanged(false)
                        callback = null
                    }
                }
            }
            PromotionManager.onActivityDestroyed(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity,
                                                 outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Returns true if any tracked Activity other than NotificationClickReceiverActivity is
     * currently between resume and stop. Returns false when nothing has been tracked yet.
     */
    fun hasNonNotificationActivity(): Boolean {
        val map = activityMap ?: return false
        for (key in map.keys) {
            val act = map[key]
            if (act != null && act !is NotificationClickReceiverActivity) return true
        }
        return false
    }

    fun containsActivity(simpleName: String): Boolean =
        activityMap?.get(simpleName) != null

    private fun putActivity(simpleName: String, activity: Activity?) {
        // Empty names are skipped. The simple name is empty for anonymous classes, and those would
        // otherwise collide in the map.
        if (StringUtils.isEmpty(simpleName)) return
        val map = activityMap ?: mutableMapOf<String, Activity?>().also { activityMap = it }
        map[simpleName] = activity
    }

    fun setCurrentActivityRef(ref: WeakReference<Activity>) {
        currentActivityRef = ref
    }

    fun setPendingAdCheck(pending: Boolean) {
        pendingAdCheck = pending
    }

    /**
     * SplashActivity only reports an already loaded open ad and lets the splash screen show it.
     * Other Activities show the ad directly, except MainActivity, which never gets one here.
     */
    fun showOpenAdIfNeeded(activity: Activity) {
        if (!ActivityIntents.isActivityAlive(activity)) return
        if (activity is SplashActivity) {
            splashDisplayed = true
            try {
                val adInstance = BannerAdLoader.getLoader(
                    "open_ads",
                    activity
                )
                if (adInstance != null && adInstance.isAdLoaded()) {
                    activity.onOpenAdLoaded()
                }
            } catch (ignored: Exception) {
            }
            return
        }
        splashDisplayed = activity is MainActivity
        if (!splashDisplayed &&
            MediaRemoteConfig.canShowAd("open_ads", false)) {
            val adInstance = BannerAdLoader.getLoader(
                "open_ads", activity
            )
            val adapter = adInstance?.getAdapter()
            if (adapter != null) {
                adapter.show(activity, "open_ads")
                BaseAdAdapter
                    .reportAdShow("open_ads", adapter)
            }
        }
    }

    fun showSplashOpenAd(activity: Activity, disable: Boolean) {
        if (MediaRemoteConfig.canShowAd("splash_open_ads", localHasClosed = disable)) {
            val adInstance = BannerAdLoader.getLoader(
                "open_ads", activity
            )
            val adapter = adInstance?.getAdapter()
            if (adapter != null) {
                adapter.show(activity, "splash_open_ads")
                BaseAdAdapter
                    .reportAdShow("splash_open_ads", adapter)
            }
        }
        // Reset after the splash ad attempt, whether or not an ad was shown.
        splashDisplayed = false
    }
}

package com.ralrazo.aurora

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewTreeObserver
import com.lorberio.libserverres.ResourceManager
import com.ralrazo.aurora.activity.ActivityTracker
import com.ralrazo.aurora.activity.BaseSettingsActivity
import com.ralrazo.aurora.activity.CalendarLinkRouter
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.SplashActivity
import com.ralrazo.aurora.baselib.bean.EventDeleteInfo
import com.ralrazo.aurora.baselib.bean.EventOpenInfo
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.TaskDataCenter
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.sync.CalendarSyncManager
import com.ralrazo.aurora.database.event.sync.ContactSyncManager
import com.ralrazo.aurora.database.event.sync.SyncStateManager
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.database.yahoo.YahooManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.ModeChecker
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.BillingManagerApp
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.manager.StickerManager
import com.ralrazo.aurora.model.SpecialUser
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import com.ralrazo.aurora.utils.AppStartTaskScheduler
import com.ralrazo.aurora.utils.FunctionAccessManager
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager as ThreadPoolUtils
import com.ralrazo.aurora.utils.WidgetDataProvider
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import intent.AppInfoUtils
import intent.AppLogger
import intent.PendingIntentFlags
import intent.StringUtils
import app.calendar.date.CalendarPool
import app.drive.GoogleSignInHelper
import app.notification.PinReminderNotifier
import app.promotion.PromotionManager
import app.playservices.PlayServicesChecker
import caldav.SkinManager
import java.io.File
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withTimeoutOrNull
import mediation.ad.AdCacheInfo
import mediation.ad.AdConfig
import mediation.ad.AdLogger
import mediation.ad.adapter.AdAdapterListener
import mediation.ad.adapter.BannerAdLoader
import mediation.ad.adapter.IAdMediationAdapter
import net.time4j.android.ApplicationStarter
import net.time4j.tz.Timezone
import app.AppContext

class MainApplication : Application() {
    /**
     * Both managers stay null outside the main process, so callers must handle null.
     */
    private var eventSync: CalendarSyncManager? = null
    private var syncManager: ContactSyncManager? = null

    private var locale: Locale? = null

    /** The system locale captured in attachBaseContext, before the saved app language is applied. */
    fun getAppLocale(): Locale? = locale
    private var regionCode: String? = null
    private val sharedState = SyncStateManager()

    private var lastTimeZoneId: String? = null
    /**
     * Completed once by awaitFirstActivityDraw. Startup tasks and refreshWearSync read it to wait
     * for the first frame.
     */
    private val firstDrawDeferred = CompletableDeferred<Unit>()

    @Volatile
    private var adInitStarted = false

    /**
     * 广告模块是否初始化完成
     */
    @Volatile
    var adInitReady = false
        private set

    private val dataChangedListener =
        DataClient.OnDataChangedListener { dataEvents ->
            this.onDataChanged(
                dataEvents
            )
        }
    private val messageListener =
        MessageClient.OnMessageReceivedListener {
            this.onMessageReceived(
                this,
                it
            )
        }
    private val capabilityListener =
        CapabilityClient.OnCapabilityChangedListener {
            this.onCapabilityChanged(
                it
            )
        }

    /**
     * The singletons are assigned before super so that code running during attach can already
     * reach them. systemZoneId is a lateinit that updateTimeZone reads, so it must be set before
     * that call. The locale is captured here, before onCreate applies the saved language. Passing
     * false applies the saved zone without refreshing event or task data.
     */
    public override fun attachBaseContext(base: Context) {
        AppContext.init(this)
        instance = this
        appContext = this
        locale = AppInfoUtils.getSystemLocale()
        systemZoneId = ZoneId.systemDefault().id
        super.attachBaseContext(base)
        updateTimeZone(false)
    }

    override fun onCreate() {
        super.onCreate()
        // BillingManagerApp keeps the purchases and prices the pro pages read; it hears them
        // through the billing helper's handler, set before the helper connects.
        BillingManagerApp.initBilling()
        BillingManager.initBilling()
        ApplicationStarter.prepareAssets(this, null)
        AppLogger.setDebugEnabled(false)
        // Only the main process builds sync managers, wear listeners, the receiver and startup
        // tasks. The event log and first-run block below run in every process.
        if (isMainProcess(this)) {
            eventSync = CalendarSyncManager(this)
            syncManager = ContactSyncManager(this)
            registerWearListeners(this)
            ResourceManager.init(SkinManager.getInstance())
            ActivityTracker.register(this)
            NetworkMonitor.registerNetworkCallback(this)
            MediaRemoteConfig.initRemoteConfig()
            ThreadPoolUtils.getCachePool().execute { warmUpManagers() }
            ThreadPoolUtils.getCachePool().execute { reloadLocalEvents() }
            startInitializationTasks()
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_TIME_CHANGED)
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
            PendingIntentFlags.registerReceiverCompat(this, object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Updated before updateTimeZone, which compares the saved zone against this
                    // value.
                    systemZoneId = ZoneId.systemDefault().id
                    when (intent?.action) {
                        Intent.ACTION_TIMEZONE_CHANGED -> {
                            updateTimeZone(true)
                        }

                        Intent.ACTION_TIME_CHANGED -> {
                            WidgetDataProvider.notifyWidgetUpdate()
                            PinReminderNotifier.showPinReminder(context)
                            AlarmReminderManager.scheduleRefresh(context ?: this@MainApplication)
                        }
                    }
                }
            }, filter)
        }
        DataReportUtils.logEvent("app_active")

        // Runs once per install. The flag is set at the start so later launches skip the block.
        if (!SharedPrefUtils.isFirstRunDone()) {
            isFirstLaunch = true
            SharedPrefUtils.setFirstRunDone(true)
            val now = System.currentTimeMillis()
            SharedPrefUtils.setDailyOpenCount(0)
            if (ModeChecker.isNotTypeTwo(SharedPrefUtils.getCalendarMode())) {
                BaseSettingsActivity.saveBoolean("calendar_sync_enable", true)
            }
            SharedPrefUtils.setFirstLaunchTime(now)
            SharedPrefUtils.setInitialized(true)
            SharedPrefUtils.setVersionCode(ShareFeedbackUtils.getVersionCode(this))
            SharedPrefUtils.setFontScale(resources.configuration.fontScale)
            FunctionAccessManager.initVersionWidget()
            SharedPrefUtils.setDefaultsApplied(true)
            // The range is inclusive, so the stored index is 0 or 1.
            SharedPrefUtils.setRandomIndex((0..1).random(Random.Default))
            SharedPrefUtils.setNewUser(false)
        }
        reportDailyOpen()
        // Counted only in the main process and only when the last stored version code is at least
        // 1000277.
        if (isMainProcess(this) && SharedPrefUtils.getLastVersionCode() >= 1000277L) {
            SharedPrefUtils.setLaunchCount(SharedPrefUtils.getLaunchCount() + 1)
        }
        // A start on another local day than the last start is one more day of use; the first day
        // is day 0 (the count's readers add 1).
        val today = LocalDate.now().toEpochDay()
        if (SharedPrefUtils.getLong("last_active_day", today) != today) SharedPrefUtils.activeClickCount++
        SharedPrefUtils.putLong("last_active_day", today)
        // One-time flag for installs whose last version code is below 1000254. The check for 0
        // keeps it from being set again.
        if (SharedPrefUtils.getLastVersionCode() < 1000254L &&
            SharedPrefUtils.getUpgradeFlag() == 0
        ) {
            SharedPrefUtils.setUpgradeFlag(1)
        }
        SharedPrefUtils.setPreviousConfig(SharedPrefUtils.getCurrentConfig())
        updateSpecialUserStatus()
        // Language errors are dropped so startup continues. The commit sits inside the try, so it
        // is skipped when applying the locale throws.
        try {
            val lang: String? = ShareFeedbackUtils.getSavedLanguage()
            val languageLocale = ShareFeedbackUtils.getLocaleFor(lang)
            if (languageLocale != null) {
                ShareFeedbackUtils.applyLocale(
                    this,
                    languageLocale
                )
            }
            SharedPrefUtils.commit()
        } catch (ignored: java.lang.Exception) {
        }
        // Computed only for the main package and null otherwise.
        regionCode = if (isMainPackage) ShareFeedbackUtils.getSignatureSha1(this) else null
        // The migrated flag limits this rewrite of the legacy option to a single run.
        if (SharedPrefUtils.getLastVersionCode() < 1000267L &&
            SharedPrefUtils.getLegacyOption() == 1 &&
            !SharedPrefUtils.isLegacyOptionMigrated()
        ) {
            SharedPrefUtils.setLegacyOption(-1)
            SharedPrefUtils.setLegacyOptionMigrated(true)
        }
        // Each start sets the promotions' notification alarms anew (none for a pro user).
        if (isMainProcess(this)) {
            PromotionManager.refreshAll()
        }
    }

    /** Called only where the process is emulated (tests): the ended app is nobody's instance any more. */
    override fun onTerminate() {
        super.onTerminate()
        if (instance === this) instance = null
    }

    /**
     * A blank process name or any failure counts as the main process, so a failed lookup never
     * skips main-process setup.
     */
    fun isMainProcess(application: Application): Boolean {
        try {
            val processName: String =
                findProcessName(application, Process.myPid())
            if (StringUtils.isBlank(processName)) return true
            return application.packageName.equals(
                processName,
                ignoreCase = true
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return true
        }
    }

    /**
     * 是否为主应用渠道包
     */
    val isMainPackage: Boolean
        get() = "calendar.agenda.calendarplanner.agendaplanner" == this.packageName

    /**
     * From Android P the platform reports the name directly. Earlier versions scan running
     * processes, and an empty string is returned when the pid is not listed.
     */
    fun findProcessName(context: Context, pid: Int): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()!!
        }

        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (procInfo in am.runningAppProcesses) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }

        return ""
    }

    /**
     * 获取事件同步管理器
     */
    fun getEventSync(): CalendarSyncManager? {
        return this.eventSync
    }

    /**
     * 获取同步管理器
     */
    fun getSyncManager(): ContactSyncManager? {
        return this.syncManager
    }

    val localeStr: Locale?
        get() = locale

    /**
     * appContext is replaced by updateConfiguration, so strings follow that configuration. If it
     * is null or throws, this application's own resources are used.
     */
    val localizedResources: Resources
        get() = if (appContext != this) {
            try {
                (appContext?.getResources() ?: super.getResources())
            } catch (e: Exception) {
                super.getResources()
            }
        } else super.getResources()

    fun getRegionCode(): String? {
        return regionCode
    }

    fun getSharedState(): SyncStateManager {
        return sharedState
    }

    /** Each start to the foreground re-applies a time zone changed while the app was away. */
    fun onForegroundStart() {
        checkTimeZoneChange()
    }

    /** A return from the background counts as an open for the D0 report. */
    fun onReturnFromBackground() {
        reportDailyOpen()
    }

    /** True when a Google account is signed in on this device. */
    fun isGoogleLogin(): Boolean {
        return GoogleSignInHelper.getSignedInAccount(this) != null
    }

    /** Counts the pro page shows. */
    fun onProPageShow() {
        SharedPrefUtils.setVipShowCount(SharedPrefUtils.getVipShowCount() + 1)
    }

    fun startInitializationTasks() {
        // SupervisorJob keeps one failing task from cancelling the others. Failures are passed to
        // reportTaskError.
        val scheduler =
            AppStartTaskScheduler(
                CoroutineScope(
                    SupervisorJob() + Dispatchers.Main.immediate,
                ),
                ThreadPoolUtils.getCachePool().asCoroutineDispatcher(),
                ::onTaskStarted,
                ::reportTaskError,
            )

        // Both account-sync groups and the sticker task list this as a dependency, so events are
        // loaded before any of them run.
        val sharedLoadTask =
            scheduler.submit(
                name = "Startup.load.shared",
            ) {
                CalendarPool.borrow().use { it.calendar.timeZone }
                EventDataCenter.loadAll()
            }

        scheduler.submit(
            name = "Startup.load.googleCaldavYahoo",
            dependencies = listOf(sharedLoadTask),
        ) {
            GoogleManager.syncAll()
            GoogleTaskManager.triggerUploadNow()
            CaldavManager.init()
            YahooManager.ensureInitialized()
        }

        scheduler.submit(
            name = "Startup.load.outlookIcloudIcs",
            dependencies = listOf(sharedLoadTask),
        ) {
            OutlookManager.sync()
            ICloudManager.sync()
            EventManagerIcs.loadAll()
        }

        // Runs on the main thread because it registers lifecycle callbacks and view listeners.
        // Tasks that depend on it start after the first draw or the 5-second cap, whichever comes
        // first.
        val deferredGateTask =
            scheduler.submit(
                name = "Startup.deferred.gate",
                dispatcher = Dispatchers.Main.immediate,
            ) {
                awaitFirstActivityDraw()
            }
        scheduler.submit(
            name = "Startup.deferred.time4j",
        ) {
            // Awaits the deferred itself rather than depending on the gate. This waits for a real
            // first draw and is not released by the gate timeout.
            firstDrawDeferred.await()
            ApplicationStarter.initialize(this@MainApplication, false)
        }
        scheduler.submit(
            name = "Startup.deferred.skinCovers",
            dispatcher = Dispatchers.Main.immediate,
        ) {
            // Same wait as the time4j task. It also makes the isCompleted check in refreshWearSync
            // pass.
            firstDrawDeferred.await()
            if (ActivityTracker.hasNonNotificationActivity()) {
                refreshWearSync()
            }
        }
        val stickerTask =
            scheduler.submit(
                name = "Startup.deferred.stickers",
                dependencies =
                    listOf(
                        sharedLoadTask,
                        deferredGateTask,
                    ),
            ) {
                StickerManager.loadStickers()
                WidgetDataProvider.notifyWidgetUpdate(false)
            }

        // 最后一个参数列表中的任务需先于本任务执行
        val moonPhaseTask =
            scheduler.submit(
                "Startup.deferred.moonPhaseRequest",
                listOf(
                    sharedLoadTask,
                    deferredGateTask,
                ),
                Dispatchers.Main.immediate,
                listOf(stickerTask),
            ) {
                MoonPhaseDataManager.initData()
            }

        // Runs on the log pool and is ordered after the moon phase request.
        scheduler.submit(
            "Startup.deferred.logCleanup",
            listOf(deferredGateTask),
            ThreadPoolUtils.getLogPool().asCoroutineDispatcher(),
            listOf(moonPhaseTask),
        ) {
            val reportZipDir = File(filesDir, "reportZip")
            if (reportZipDir.exists()) {
                IoUtils.deleteFile(reportZipDir)
            }
        }

    }

    fun isAdActivity(activity: Activity?): Boolean {
        return activity is SplashActivity || activity is MainActivity
    }

    /**
     * @return 1=使用上次保存的选择，2=强制特殊效果，0=无
     */
    fun isSpecialUserDevice(): Int {
        if (!isMainPackage) return 1
        try {
            val account: GoogleSignInAccount? = GoogleSignInHelper.getSignedInAccount(this)
            if (account != null) {
                val email = account.email
                if (!StringUtils.isBlank(email)) {
                    val configText = MediaRemoteConfig.getConfigText("special_user_info")
                    val specialUserList = Gson().fromJson<List<SpecialUser>>(
                        configText,
                        object : TypeToken<List<SpecialUser>>() {}.getType()
                    )
                    if (specialUserList != null) {
                        for (user in specialUserList) {
                            if ((email == user.email) && user.isTimeValidate()) {
                                return if (user.useSwitch) 1 else 2
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * The flag is set before configuring, so later calls return early for the rest of the process.
     * It starts only in the main package and only from SplashActivity or MainActivity. Missing
     * manifest metadata throws, which is caught, and the placement id is then left unset.
     */
    fun startInitAdSdk(activity: Activity) {
        AdLogger.logErrorDefaultTag("initAd = " + adInitStarted + " " + activity.javaClass.getSimpleName())
        if (!adInitStarted && isMainPackage && isAdActivity(activity)) {
            if (!adInitStarted) {
                adInitStarted = true
                AdLogger.logErrorDefaultTag("initAd = " + adInitStarted)
                val configBuilder = AdConfig.AdConfigBuilder()
                try {
                    val ai =
                        getPackageManager().getApplicationInfo(
                            getPackageName(),
                            PackageManager.GET_META_DATA
                        )
                    val admobAppId = ai.metaData.getString("com.google.android.gms.ads.APPLICATION_ID")
                    configBuilder.setPlacementId(admobAppId)
                    AdLogger.logErrorDefaultTag("Admob APPLICATION_ID = " + admobAppId)
                } catch (e: java.lang.Exception) {
                    AdLogger.logErrorDefaultTag("admobAppId = ")
                }
                configBuilder.setGroup("calendar")
                BannerAdLoader.setDebugMode(false)
                BannerAdLoader.setAdAdapterListener(object : AdAdapterListener {
                    override fun onError(message: String?) {
                    }

                    override fun onAdClicked(adAdapter: IAdMediationAdapter?) {
                    }

                    override fun onAdClosed(adAdapter: IAdMediationAdapter?) {
                    }

                    override fun onAdShown(adAdapter: IAdMediationAdapter?) {
                        val placement = adAdapter?.getPlacementId()
                        if (placement != null) {
                            SharedPrefUtils.saveAdPlacement(placement)
                        }
                    }

                    override fun onAdLoaded(adAdapter: IAdMediationAdapter?) {
                    }

                    override fun onAdImpression(adAdapter: IAdMediationAdapter?) {
                    }
                })
                BannerAdLoader.init(
                    object : BannerAdLoader.SlotPolicy {
                        override fun isPreloadDisabled(): Boolean {
                            return false
                        }

                        override fun isAllowedSlot(slot: String): Boolean {
                            // Only these three slots are accepted. Premium status ignores the
                            // slot.
                            return slot == "exit_inter" || slot == "open_ads" || slot == "splash_open_ads"
                        }

                        override fun onReset() {
                        }

                        override fun isPremium(slot: String): Boolean {
                            return isPremiumUser
                        }

                        override fun getAdConfigs(slot: String): List<AdCacheInfo>? {
                            return MediaRemoteConfig.getAdConfigs(slot)
                        }

                        override fun getCloseInterval(slot: String): Long {
                            return MediaRemoteConfig.getCloseInterval(slot)
                        }

                        override fun isDebugSlot(slot: String): Boolean {
                            return false
                        }
                    }, activity,
                    configBuilder.build(),
                    BannerAdLoader.OnInitCompleteListener { adSource, success ->
                        onAdInitComplete(
                            this,
                            activity,
                            adSource,
                            success
                        )
                    }
                )
            }
        }
    }

    /** 是否为付费订阅用户 */
    val isPremiumUser: Boolean
        get() = BillingManager.isProUser || BillingManager.isQuarterSubActive

    /** Ads may show: the ad SDK has been started and is ready, and the user has no subscription. */
    fun shouldShowAd(): Boolean = adInitStarted && adInitReady && !isPremiumUser

    /**
     * Either remote rule admits the slot. Showing also requires that init has started and
     * completed and that a network is available. All errors are dropped.
     */
    fun loadAdForSlot(context: Context, slot: String?) {
        try {
            if ((MediaRemoteConfig.checkFrequencyRule(slot)
                        || MediaRemoteConfig.isTimeLimited(slot))
            ) {
                if (adInitStarted && adInitReady && NetworkMonitor.isNetworkAvailable()) {
                    val loader = BannerAdLoader.obtain(
                        slot,
                        context
                    )
                    loader?.show(context)
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Compares calendar dates in the local zone, not elapsed hours. A first launch at 23:30 and a
     * reopen at 00:10 the next day are one day apart, so nothing is logged. The D0 flag limits
     * this to one report.
     */
    fun reportDailyOpen() {
        val firstLaunchTime = SharedPrefUtils.getFirstLaunchTime()
        if (firstLaunchTime > 0) {
            // Use local timezone for date comparison to ensure accurate day boundaries
            val zoneId = TimeZone.getDefault().toZoneId()
            val firstDate = Instant.ofEpochMilli(firstLaunchTime).atZone(zoneId)
                .toLocalDate()
            val todayDate = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(zoneId)
                .toLocalDate()
            if (ChronoUnit.DAYS.between(firstDate, todayDate) == 0L && !SharedPrefUtils.isD0Reported()) {
                DataReportUtils.logEvent("d0_open")
                if (SharedPrefUtils.getOpenCount() >= 0) {
                    DataReportUtils.logEvent("d0_open_" + SharedPrefUtils.getOpenCount())
                }
                SharedPrefUtils.setD0Reported(true)
            }
        }
    }

    /**
     * Status 1 defers to the stored switch, 2 forces true and 0 gives false.
     */
    fun updateSpecialUserStatus() {
        val status = isSpecialUserDevice()
        isSpecialUser =
            if (status == 1) SharedPrefUtils.getSpecialSwitch() else (status == 2)
    }

    /**
     * 根据用户设置更新应用默认时区，时区变化或未设置时按 broadcast 刷新事件与任务
     */
    fun updateTimeZone(broadcast: Boolean) {
        val useTimeZone = SharedPrefUtils.getSavedTimeZoneId()
        var tz = TimeZone.getDefault()
        val oldTimezone = tz.id
        var send = broadcast
        if (!useTimeZone.isNullOrBlank()) {
            if (SharedPrefUtils.isUseDeviceTimeZone()) {
                if (systemZoneId != useTimeZone) {
                    tz = TimeZone.getTimeZone(systemZoneId)
                    TimeZone.setDefault(tz)
                    SharedPrefUtils.setSavedTimeZoneId(systemZoneId)
                } else {
                    send = false
                }
            } else if (useTimeZone != oldTimezone) {
                // 用户设置的时区 和系统时区不等
                tz = TimeZone.getTimeZone(useTimeZone)
                TimeZone.setDefault(tz)
            } else {
                send = false
            }
        }
        currentTimeZone = tz
        // Records the default after any change above, so checkTimeZoneChange can detect a default
        // changed elsewhere.
        lastTimeZoneId = TimeZone.getDefault().id
        if (send) {
            // The day and time values cached per instant belong to the zone that made them.
            EventDateTime.clearCache()
            EventDataCenter.refreshEvents()
            TaskDataCenter.notifyAllTaskChange()
        }
    }

    /**
     * Refreshes the Time4J cache and moon data only when the default zone id differs from the one
     * last applied.
     */
    fun checkTimeZoneChange() {
        val currentId = TimeZone.getDefault().id
        if (lastTimeZoneId != currentId) {
            updateTimeZone(true)
            // 刷新 Time4J 时区缓存
            Timezone.Cache.refresh()
            MoonPhaseDataManager.refreshData(true)
        }
    }

    /**
     * The memory flag and the stored preference are updated together. The private setters force
     * callers through these methods.
     */
    fun setDebugAnnual(debug: Boolean) {
        isDebugAnnual = debug
        SharedPrefUtils.putBoolean("debug_annual", debug)
    }

    fun setDebugMonthly(debug: Boolean) {
        isDebugMonthly = debug
        SharedPrefUtils.putBoolean("debug_monthly", debug)
    }

    fun setDebugPermanent(debug: Boolean) {
        isDebugPermanent = debug
        SharedPrefUtils.putBoolean("debug_permanent", debug)
    }

    fun updateConfiguration(config: Configuration) {
        appContext = createConfigurationContext(config)
    }

    /**
     * Without Play services no listeners are attached. The listeners are fields, so the same
     * instances can be passed to removeListener.
     */
    fun registerWearListeners(context: Context) {
        if (!PlayServicesChecker.isPlayServicesAvailable(context)) return

        Wearable.getDataClient(context).addListener(dataChangedListener)
        Wearable.getMessageClient(context).addListener(messageListener)
        // Only capability changes for reachable nodes under the wear scheme are delivered.
        Wearable.getCapabilityClient(context)
            .addListener(capabilityListener, Uri.parse("wear://"), CapabilityClient.FILTER_REACHABLE)
    }

    private fun onDataChanged(dataEvents: DataEventBuffer) {
        for (event in dataEvents) {
            val item = event.dataItem
            EventDataCenter.handleDataItem(
                item
            )
        }
    }

    /**
     * "request_data" resends all events to the watch. "event_delete" removes a non-repeating event
     * outright. For a repeating event it removes the instance given by initRepeatStartTime in the
     * event's own source, except Outlook, where the whole event is deleted. "event_open" routes to
     * the event detail screen. Malformed payloads and missing source objects throw inside the try
     * and are dropped.
     */
    private fun onMessageReceived(context: Context, messageEvent: MessageEvent) {
        if ("request_data" == messageEvent.path) {
            EventDataCenter.resendAllEvents()
            EventDataCenter.sendEventsToWear()
        } else if ("event_delete" == messageEvent.path) {
            try {
                val json = String(messageEvent.data, StandardCharsets.UTF_8)
                val deleteInfo = Gson().fromJson(
                    json,
                    EventDeleteInfo::class.java
                )
                if (deleteInfo != null) {
                    val eventDb = EventReminderHelper.findEventBySyncId(deleteInfo.syncId)
                    if (eventDb != null) {
                        if (!eventDb.repeatValid) {
                            // 非重复
                            EventReminderHelper.deleteEvent(instance!!, eventDb)
                        } else {
                            // 重复事件
                            if (eventDb.isApp) {
                                eventDb.enhance.setInitRepeatStartTime(deleteInfo.initRepeatStartTime)
                                EventManagerApp.updateEvent(eventDb)
                            } else if (eventDb.isGoogle) {
                                val eventGoogle = eventDb.eventGoogle!!
                                GoogleManager.deleteRepeatInstance(
                                    eventGoogle,
                                    eventDb, deleteInfo.initRepeatStartTime, true
                                )
                            } else if (eventDb.isLocal) {
                                eventDb.enhance.setInitRepeatStartTime(deleteInfo.initRepeatStartTime)
                                val app = instance!!
                                val eventLocal = eventDb.eventLocal!!
                                EventManagerLocal.updateEvent(
                                    app, eventDb,
                                    eventLocal.eventGroupLocal
                                )
                            } else if (eventDb.isOutlook) {
                                EventReminderHelper.deleteEvent(instance!!, eventDb)
                            } else if (eventDb.isCaldav) {
                                val eventCaldav = eventDb.eventCaldav!!
                                CaldavManager.deleteRepeatInstance(
                                    eventCaldav,
                                    deleteInfo.initRepeatStartTime,
                                    eventDb.eventCaldavVEventData
                                )
                            } else if (eventDb.isICloud) {
                                val eventICloud = eventDb.eventICloud!!
                                ICloudManager.deleteRepeatInstance(
                                    eventICloud,
                                    deleteInfo.initRepeatStartTime,
                                    eventDb.eventICloudVEventData
                                )
                            } else if (eventDb.isYahoo) {
                                val eventYahoo = eventDb.eventYahoo!!
                                YahooManager.deleteRepeatInstance(
                                    eventYahoo,
                                    deleteInfo.initRepeatStartTime,
                                    eventDb.eventCaldavVEventData
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        } else if ("event_open" == messageEvent.path) {
            try {
                val json = String(messageEvent.data, StandardCharsets.UTF_8)
                val openInfo = Gson().fromJson(
                    json,
                    EventOpenInfo::class.java
                )
                CalendarLinkRouter.openViewIntent(
                    context,
                    CalendarLinkRouter.buildEventUri(
                        "event_detail",
                        openInfo.syncId,
                        openInfo.groupSyncId,
                        openInfo.time
                    )
                )
            } catch (e: Exception) {
            }
        }
    }

    private fun onCapabilityChanged(info: CapabilityInfo) {
    }

    private fun warmUpManagers() {
        EventManagerApp.preloadEvents()
        TaskManagerApp.preloadTasks()
        MemoManager.preloadMemos()
    }

    private fun reloadLocalEvents() {
        EventManagerLocal.reloadEvents()
    }

    private fun onTaskStarted(task: AppStartTaskScheduler.Task) {
    }

    private fun reportTaskError(throwable: Throwable) {
        DataReportUtils.reportException(throwable)
    }

    /**
     * Completes firstDrawDeferred after the first frame of the first resumed activity. The call
     * returns after at most 5 seconds. On timeout the deferred stays pending and the callbacks
     * stay registered, so a later draw still completes it.
     */
    suspend fun awaitFirstActivityDraw() {
        val firstDraw = firstDrawDeferred
        var decorView: View? = null
        var drawListener: ViewTreeObserver.OnDrawListener? = null
        var handled = false
        lateinit var lifecycleCallbacks: Application.ActivityLifecycleCallbacks

        fun releaseOnDrawListener() {
            val observer = decorView?.viewTreeObserver
            val listener = drawListener
            if (listener != null && observer != null && observer.isAlive) {
                observer.removeOnDrawListener(listener)
            }
            decorView = null
            drawListener = null
        }

        fun complete() {
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            releaseOnDrawListener()
            firstDraw.complete(Unit)
        }

        fun runOnce() {
            if (handled) return
            handled = true
            // Completion is posted rather than run inside the draw callback, because
            // ViewTreeObserver does not allow removing an OnDrawListener while it is dispatching
            // onDraw. The handled flag drops further draws that arrive before the posted
            // completion runs.
            Handler(Looper.getMainLooper()).post { complete() }
        }

        lifecycleCallbacks =
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                // If another activity resumes before the first has drawn, the listener moves to
                // the new decor view, so at most one draw listener is attached at a time.
                override fun onActivityResumed(activity: Activity) {
                    if (handled || firstDraw.isCompleted) {
                        return
                    }
                    releaseOnDrawListener()
                    val view = activity.window.decorView
                    decorView = view
                    val listener = ViewTreeObserver.OnDrawListener { runOnce() }
                    drawListener = listener
                    view.viewTreeObserver.addOnDrawListener(listener)
                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(
                    activity: Activity,
                    outState: Bundle
                ) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                    // Identity check, so destroying an unrelated activity leaves the current
                    // listener in place.
                    if (decorView === activity.window.decorView) {
                        releaseOnDrawListener()
                    }
                }
            }

        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        withTimeoutOrNull(5_000L) {
            firstDraw.await()
            true
        }
    }

    /**
     * Does nothing until the first draw has completed.
     */
    fun refreshWearSync() {
        if (!firstDrawDeferred.isCompleted) return
        SkinManager.getSkin().prefetchCoverImages()
    }

    private fun onAdInitComplete(
        app: MainApplication,
        activity: Activity,
        adSource: IAdMediationAdapter.AdSource,
        success: Boolean
    ) {
        // Slots are preloaded only while ActivityTracker reports a non-notification activity.
        app.adInitReady = success
        if (!app.adInitReady) {
            app.adInitStarted = false
        } else if (ActivityTracker.hasNonNotificationActivity()) {
            instance?.loadAdForSlot(activity, "exit_inter")
            instance?.loadAdForSlot(activity, "open_ads")
            instance?.loadAdForSlot(activity, "home_bottom_banner")
        }
        AdLogger.logErrorDefaultTag("onInitComplete initAdReady = " + app.adInitReady)
    }

    companion object {
        @get:JvmName("instanceValue")
        var instance: MainApplication? = null
            private set

        fun getInstance(): MainApplication? = instance

        fun getTimeZone(): TimeZone = currentTimeZone

        var appContext: Context? = null
            private set

        @JvmStatic
        var currentTimeZone: TimeZone = TimeZone.getDefault()
            private set

        var isFirstLaunch: Boolean = false
            private set

        /**
         * 是否为特殊用户设备
         */
        var isSpecialUser: Boolean = false

        // 保存系统的时区
        lateinit var systemZoneId: String

        var isDebugMonthly: Boolean = false
            private set
        var isDebugAnnual: Boolean = false
            private set
        var isDebugPermanent: Boolean = false
            private set

        /**
         * instance is set in attachBaseContext, so calling this earlier throws.
         */
        fun getLocalizedString(resId: Int): String {
            val resources = instance!!.localizedResources
            return resources.getString(resId)
        }

        fun getLocalizedFormat(resId: Int, arg: Int): String {
            val resources = instance!!.localizedResources
            return resources.getString(resId, arg)
        }

        /**
         * Does nothing when instance or its event sync manager is null, as in non-main processes.
         */
        fun syncData() {
            val app = instance
            app?.getEventSync()?.startSync()
        }
    }
}

package app.drivesync

import android.content.Context
import android.os.Build
import android.os.Environment
import app.calendar.model.BaseResult
import app.drive.DriveHolder
import app.drive.GoogleSignInHelper
import reminder.ReminderTimeUtils
import com.lorberio.libsync.ErrorCode
import com.lorberio.libsync.SyncErrorInfo
import com.lorberio.libsync.SyncResult
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.drivesync.SyncStep
import com.ralrazo.aurora.drivesync.job.DriveSyncManager
import com.ralrazo.aurora.drivesync.job.JobName
import com.ralrazo.aurora.drivesync.serviceapi.DriveServiceGoogle
import com.ralrazo.aurora.drivesync.serviceapi.LocalDriveService
import com.ralrazo.aurora.firebase.FirebaseLogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.SharedPrefUtils
import db.SyncCallback
import java.util.HashSet
import kotlin.math.abs

/**
 * 同步入口：启动同步，并向监听者分发同步进度和结果
 */
object SyncManager {
    /**
     * Receives start and result events tagged with SOURCE_APP_SYNC; may be null.
     */
    var syncLogger: SyncCallback? = null
    /**
     * Guarded by lock; true from runSync claiming the run until takeListeners on finish.
     */
    private var syncing = false
    private val listeners = HashSet<SyncListener>()
    private val lock = Any()

    /**
     * Fans events out to registered listeners; every iteration uses a snapshot so listeners may
     * remove themselves during a callback.
     */
    val syncListener = object : SyncListener {
        override fun onSyncStart() {
            copyListeners().forEach { it.onSyncStart() }
            syncLogger?.onSyncStart(SOURCE_APP_SYNC)
        }

        override fun onSyncFinish(syncResponse: SyncResponse) {
            // takeListeners clears the syncing flag and the listener set, so each listener hears
            // at most one finish and must re-register for the next sync.
            takeListeners().forEach { it.onSyncFinish(syncResponse) }

            syncLogger?.onSyncResult(BaseResult(syncResponse.failedResult == null), SOURCE_APP_SYNC)
        }

        override fun onSyncProgress(syncStep: SyncStep, process: Int, itemCount: Int, fullCount: Int) {
            copyListeners().forEach { it.onSyncProgress(syncStep, process, itemCount, fullCount) }
        }
    }

    /**
     * Totals only event, memo and task item counts for the final response; other jobs affect
     * progress only.
     */
    private class SyncJobTracker : ProgressListener {
        private var itemCount = 0
        private var stepCount = 0

        override fun onFinish(baseResult: SyncResult<*>?, rateLimitWaitMs: Long) {
            val syncResponse = SyncResponse(baseResult, itemCount, stepCount)
            syncListener.onSyncFinish(syncResponse)
        }

        /**
         * Accumulates across jobs; a tracker is created per run so counts start at zero.
         */
        override fun onJobCount(jobName: JobName, process: Int, itemCount: Int) {
            if (jobName == JobName.EVENT_SYNC || jobName == JobName.MEMO_SYNC
                || jobName == JobName.TASK_SYNC
            ) {
                this.itemCount += itemCount
                this.stepCount += process
            }
        }

        override fun onProgress(jobName: JobName, progress: Float, total: Int, acceleratedProcess: Int) {
            // Fractional progress is truncated, e.g. 42.9 reports 42.
            syncListener.onSyncProgress(jobName.toSyncStep(), progress.toInt(), total, acceleratedProcess)
        }

        override fun onStart() {
        }
    }

    @JvmStatic
    fun autoSync(afterSync: Boolean = true) {
        val app = MainApplication.getInstance()
        // A null application counts as not logged in, which makes the sync local-only.
        val isGoogleLogin = app != null && app.isGoogleLogin()
        if (!SharedPrefUtils.isAutoSyncEnabled()) return
        // Runs when local-only, or when logged in and Drive is signed in.
        if (!isGoogleLogin || GoogleSignInHelper.isDriveSignedIn(app)) {
            // On Android 11+ local sync needs all-files access; without it auto sync silently
            // skips.
            if (isLocalOnly && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !Environment.isExternalStorageManager()
            ) {
                return
            }
            val currentTime = System.currentTimeMillis()
            val lastSyncTime = SharedPrefUtils.getLastSyncTime()
            if (afterSync) {
                // abs tolerates a clock set back behind the last sync time; with afterSync the gap
                // must be at least one hour, otherwise two minutes.
                if (abs(currentTime - lastSyncTime) >= ReminderTimeUtils.hoursToMillis(1)) {
                    startSync(app, null)
                }
            } else {
                if (abs(currentTime - lastSyncTime) >= ReminderTimeUtils.minutesToMillis(2)) {
                    startSync(app, null)
                }
            }
        }
    }

    /**
     * True when an application exists and the user is not logged in to Google.
     */
    val isLocalOnly: Boolean
        get() {
            val app = MainApplication.getInstance()
            return !(app == null || app.isGoogleLogin())
        }

    fun startSync(context: Context?, listener: SyncListener?): Boolean {
        // If a sync is already running, the listener joins it and the call reports success without
        // a second start.
        if (tryAddListener(listener)) return true
        FirebaseLogUtils.reportSyncStart(true)
        if (!isLocalOnly) {
            // Each early false return here leaves syncing untouched and the listener unregistered.
            val account = GoogleSignInHelper.getSignedInAccount(context) ?: run {
                FirebaseLogUtils.reportSyncNoAccount()
                return false
            }
            if (!GoogleSignInHelper.hasDriveScope(account)) {
                FirebaseLogUtils.reportSyncNoPermission()
                return false
            }
            FirebaseLogUtils.reportSyncPermissionOk()
            FirebaseLogUtils.reportSyncCheckNetwork()
            if (!NetworkMonitor.isNetworkAvailable()) {
                FirebaseLogUtils.reportSyncNoNetwork()
                return false
            }
            FirebaseLogUtils.reportSyncNetworkOk()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && !Environment.isExternalStorageManager()
        ) {
            return false
        }
        runSync(true, listener)
        return true
    }

    fun runSync(isUserSync: Boolean, listener: SyncListener?) {
        // Registration and claiming the run happen under one lock so a listener cannot miss the
        // finish of a sync that just started.
        val shouldStart = synchronized(lock) {
            listener?.let { observe(it) }
            if (syncing) {
                false
            } else {
                syncing = true
                true
            }
        }
        // Another caller won the race; this listener was still added and will get that run's
        // result.
        if (!shouldStart) return

        // Must follow claiming syncing, since every exit below ends through onSyncFinish, which
        // resets it.
        syncListener.onSyncStart()
        val jobLog = SyncJobTracker()
        if (isLocalOnly) {
            DriveSyncManager(isUserSync).start(LocalDriveService(), jobLog)
            return
        }

        val signInAccount = GoogleSignInHelper.getSignedInAccount(MainApplication.getInstance())
        if (signInAccount == null) {
            FirebaseLogUtils.reportSyncNoAccount()
            // Reported as a permission error so the dialog offers sign-in; finishing here also
            // clears syncing.
            reportConfigError(
                SyncErrorInfo(
                    errorCode = ErrorCode.DRIVE_GOOGLE_PERMISSION,
                    message = "Google Drive sync failed: account is not signed in"
                )
            )
            return
        }

        // Drive service may be unavailable even with an account; that is reported as UNKNOWN,
        // giving retry and report.
        val holder = DriveHolder.getInstance(signInAccount)
        val driveService = holder.getDriveService()
        if (driveService == null) {
            reportConfigError(
                SyncErrorInfo(
                    errorCode = ErrorCode.UNKNOWN,
                    message = "Google Drive sync failed: drive service unavailable"
                )
            )
            return
        }

        DriveSyncManager(isUserSync).start(DriveServiceGoogle(driveService), jobLog)
    }

    /**
     * Returns true only when a sync is in progress; a null listener still gets true.
     */
    private fun tryAddListener(listener: SyncListener?): Boolean {
        synchronized(lock) {
            if (syncing) {
                listener?.let { observe(it) }
                return true
            }
        }
        return false
    }

    /**
     * Finishes the run as a failed QUERY_CONFIG job with 1 item and 0 steps, so listeners and
     * syncing are released.
     */
    private fun reportConfigError(syncError: SyncErrorInfo) {
        syncListener.onSyncFinish(
            SyncResponse(
                SyncResult(
                    JobName.QUERY_CONFIG,
                    syncError
                ),
                1,
                0
            )
        )
    }

    /**
     * Caller must hold lock.
     */
    private fun observe(listener: SyncListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: SyncListener) {
        synchronized(lock) {
            listeners.remove(listener)
        }
    }

    private fun takeListeners(): List<SyncListener> {
        synchronized(lock) {
            syncing = false
            val snapshot = listeners.toList()
            listeners.clear()
            return snapshot
        }
    }

    private fun copyListeners(): List<SyncListener> =
        synchronized(lock) { listeners.toList() }

    /**
     * Several jobs share a step, e.g. QUERY_CONFIG and READ_CONFIG both show as STEP_CONNECT.
     */
    private fun JobName.toSyncStep(): SyncStep = when (this) {
        JobName.QUERY_CONFIG -> SyncStep.STEP_CONNECT
        JobName.READ_CONFIG -> SyncStep.STEP_CONNECT
        JobName.EVENT_SYNC -> SyncStep.STEP_EVENT_SYNC
        JobName.DATA_SYNC -> SyncStep.STEP_EVENT_SYNC
        JobName.TASK_SYNC -> SyncStep.STEP_TASK_SYNC
        JobName.MEMO_SYNC -> SyncStep.STEP_MEMO_SYNC
        JobName.UPDATE_CONFIG -> SyncStep.STEP_UPDATE
    }

    private const val SOURCE_APP_SYNC = "app_sync"
}

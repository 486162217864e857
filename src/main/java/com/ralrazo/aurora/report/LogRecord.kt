package com.ralrazo.aurora.report

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.model.DerivedEventTime
import app.calendar.model.EventInfo
import app.calendar.model.EventTimeModel
import app.calendar.model.Pair2
import app.calendar.model.Triple2
import app.eventedit.ItemSpec
import app.AppContext
import caldav.FileUtils
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.NotificationHelpActivity
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.fragment.CalendarFragment
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager
import intent.AppLogger
import intent.DensityUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lightweight helper that flushes log messages asynchronously to local files for on-device debugging.
 */
object LogRecord {
    private data class PendingLog(
        val timestampMillis: Long,
        val threadId: Long,
        val logLevel: String?,
        val tag: String?,
        val msg: String?,
        val error: Exception?
    ) {
        fun estimateSize(): Long {
            // Rough size in characters, not bytes: a fixed 64 per entry, or 1024 when an exception
            // is attached to account for the stack trace, plus the lengths of the text fields.
            var size = if (error != null) 1024L else 64L
            size += tag?.length?.toLong() ?: 0L
            size += logLevel?.length?.toLong() ?: 0L
            size += msg?.length?.toLong() ?: 0L
            size += error?.message?.length?.toLong() ?: 0L
            return size
        }
    }

    interface OnCompleteListener {
        fun onComplete()
    }

    private fun createDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.ENGLISH)
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private val dateFormats = ThreadLocal.withInitial(::createDateFormat)
    private val pid = Process.myPid().toLong()
    private val pendingLogs = ConcurrentLinkedQueue<PendingLog>()
    private val writeScheduled = AtomicBoolean(false)
    /**
     * limitedParallelism(1) serializes every flush on one IO thread, so appends and trimming of
     * the log file never run concurrently. SupervisorJob keeps one failed flush from cancelling
     * the scope.
     */
    private val serialDispatcher = Dispatchers.IO.limitedParallelism(1)
    private val scope = CoroutineScope(SupervisorJob() + serialDispatcher)
    private val pendingBytes = AtomicLong(0)
    private const val LOG_SIZE_LIMIT = 200 * 1024L
    private const val BATCH_BYTE_THRESHOLD = 1024L
    private const val BATCH_COUNT_LIMIT = 100

    /**
     * Writes the device info on a background executor.
     */
    fun writeDeviceInfoAsync(activity: Activity) {
        val executor = ThreadPoolManager.getLogPool()
        executor.execute {
            writeDeviceInfo(activity)
        }
    }

    /**
     * Collects and writes detailed device and app information to a log file.
     */
    private fun writeDeviceInfo(activity: Activity) {
        val dir = FileUtils.getFilesSubdir("report/log/")
        val file = File(dir, "app_device.txt")
        try {
            // The device info file is rewritten from scratch each time, unlike app_log.txt, which
            // is appended to.
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            val bw = BufferedWriter(FileWriter(file, true))
            bw.write("Device Info:\n")

            val windowManager = AppContext.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val realMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getRealMetrics(realMetrics)

            val displayMetrics = activity.resources.displayMetrics
            val fontScale = activity.resources.configuration.fontScale
            val screenScale = displayMetrics.density
            val type = if (DensityUtils.isTablet(activity)) "Tablet" else "Phone"

            val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
            val currentMills = System.currentTimeMillis()
            val installMills = SharedPrefUtils.getInstallTime()
            val installDate = dateFormat.format(installMills)
            val currentDate = dateFormat.format(currentMills)
            // Counts the install day as day 1, e.g. 36 hours after install gives 36h / 24h = 1,
            // plus 1 = day 2.
            val installDay = ((currentMills - installMills) / 86400000L) + 1
            val lastSyncMills = SharedPrefUtils.getLastSyncTime()
            var lastSync: String? = null
            // Zero stands for "never synced", which leaves lastSync null in the output.
            if (0L != lastSyncMills) {
                lastSync = dateFormat.format(lastSyncMills)
            }
            var vip: String? = null
            // Checked in this order, so a one-time purchase takes precedence over an active
            // subscription. A pro user matching none of the three stays null.
            if (BillingManager.isProUser) {
                if (BillingManager.isOtpPurchased) {
                    vip = "onetime"
                } else if (BillingManager.isAnnualSubActive) {
                    vip = "year"
                } else if (BillingManager.isMonthSubActive) {
                    vip = "month"
                }
            }

            val telephonyManager = AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countryCode = telephonyManager.networkCountryIso
            // Before Android 13 the notification permission is granted at install, so it is
            // reported as on.
            val notificationStatus = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionsActivity.hasPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS))
            } else true
            val drawOverlay = Settings.canDrawOverlays(activity)
            val ignoreBattery = NotificationHelpActivity.isIgnoringBatteryOptimizations(activity)
            val ncPermission = "cp_notification_${if (notificationStatus) "on" else "off"};cp_floatingwindow_${if (drawOverlay) "on" else "off"};cp_batterysave_${if (ignoreBattery) "on" else "off"}"

            // Check which account types are present
            val eventGroups = EventReminderHelper.getEventGroups()
            var localCount = false
            var outlookCount = false
            var googleCount = false
            var icloudCount = false
            var caldavCount = false
            // Maps group kinds to account flags: 2 local, 3 outlook, 4 icloud, 5 google, 6 caldav.
            // Any other kind is ignored.
            for (eventGroup in eventGroups) {
                when (eventGroup.kind) {
                    2 -> localCount = true
                    5 -> googleCount = true
                    3 -> outlookCount = true
                    4 -> icloudCount = true
                    6 -> caldavCount = true
                }
            }

            val local = if (localCount) "true" else "false"
            val google = if (googleCount) "true" else "false"
            val outlook = if (outlookCount) "true" else "false"
            val icloud = if (icloudCount) "true" else "false"
            val caldav = if (caldavCount) "true" else "false"
            val ncCalendars = "cp_local_$local;cp_google_$google;cp_outlook_$outlook;cp_icloud_$icloud;cp_caldav_$caldav"

            val stringBuilder = StringBuilder()
            val eventCountMap = mutableMapOf<String?, Pair2<Int, Int>>()
            val groupInterfaces = mutableListOf<GroupInterface>()
            val itemSpecs = mutableListOf<ItemSpec>()
            for (eventGroup in eventGroups) {
                if (eventGroup.isValid) {
                    itemSpecs.add(eventGroup)
                }
            }
            val groupVisibleMap = mutableMapOf<String?, Boolean>()
            for (itemSpec in itemSpecs) {
                val groupKind = itemSpec.kind
                val label = itemSpec.label
                // Only kind 2 groups with a label use the stored per-account visibility; every
                // other group is reported visible.
                val isVisible = if (groupKind == 2 && label != null) {
                    SharedPrefUtils.isAccountVisible(label)
                } else true
                for (iter in itemSpec.items) {
                    groupVisibleMap[iter.groupUniqueId] = isVisible
                    groupInterfaces.add(iter)
                }
                // ICS groups are added once for each item spec whose columns equals 1, so more
                // than one such spec lists them more than once.
                if (itemSpec.columns == 1) {
                    for (icsGroup in EventManagerIcs.getIcsGroups(false)) {
                        groupInterfaces.add(icsGroup)
                    }
                }
            }
            for (event in EventDataCenter.getEvents(true, false, true)) {
                // Groups events by groupSyncId. Each pair holds the total count and the count of
                // deleted events. The lookup at 229 uses groupUniqueId against these keys.
                var countPair = eventCountMap[event.groupSyncId]
                if (countPair == null) {
                    countPair = Pair2(1, if (event.delete) 1 else 0)
                } else {
                    countPair.first = countPair.first + 1
                    if (event.delete) {
                        countPair.second = countPair.second + 1
                    }
                }
                eventCountMap[event.groupSyncId] = countPair
            }
            for (groupData in groupInterfaces) {
                stringBuilder.append("groupId:${groupData.groupUniqueId}")
                stringBuilder.append(",type:${EventReminderHelper.getGroupTypeSuffix(groupData)} ")
                stringBuilder.append(",groupName:${groupData.groupName} ")
                stringBuilder.append(",delete:${groupData.isGroupDelete} ")
                stringBuilder.append(",visible:${groupVisibleMap[groupData.groupUniqueId] ?: true} ")
                stringBuilder.append(",check:${groupData.isGroupVisible} ")
                stringBuilder.append(",eventCount:${eventCountMap[groupData.groupUniqueId]?.first ?: 0} ")
                stringBuilder.append("${eventCountMap[groupData.groupUniqueId]?.second ?: 0}\n")
            }

            // Count items shown in the calendar view
            var currentCounts = Triple2("", 0, 0)
            var monthCounts = Triple2("", 0, 0)
            // Calendar view counts are collected only when the first page of MainActivity is a
            // CalendarFragment; otherwise both stay as empty labels with zero counts.
            if (activity is MainActivity && activity.pageFragments.isNotEmpty() && activity.pageFragments[0] is CalendarFragment) {
                val calendarFragment = activity.pageFragments[0] as CalendarFragment
                calendarFragment.calendarHolder.let {
                    val calendarLayout = it.calendarView
                    if (calendarLayout != null) {
                        try {
                            // Type 3 always collects month counts, and the current view type is
                            // collected as well, so month is reported even when another view is
                            // shown.
                            monthCounts = collectEventCounts(3, calendarLayout)
                            currentCounts = collectEventCounts(calendarLayout.typeView, calendarLayout)
                        } catch (e: Exception) {
                            // A failure while counting is logged and the device info is still
                            // written, with whatever counts were filled before the error.
                            errorWithException("LogRecord", "Error logging event count", e)
                        }
                    }
                }
            }

            val deviceModel = Build.MODEL
            val androidVersion = Build.VERSION.SDK_INT
            val xp: Int = displayMetrics.widthPixels
            val yp: Int = displayMetrics.heightPixels
            val rx = realMetrics.widthPixels
            val ry = realMetrics.heightPixels
            // SignMatch is true when ShareFeedbackUtils does not report an official build.
            val singMatch = !ShareFeedbackUtils.isUnofficialBuild()
            val syncSign = "cp_sync_" + if (SharedPrefUtils.getFirstSyncTime() > 0) "true" else "false"
            val itemSum = SharedPrefUtils.getItemSum()
            val itemMax = SharedPrefUtils.getItemMax()

            val messageInfo = "Phone Model: $deviceModel" +
                    "\nCountryCode: " + countryCode +
                    "\nAndroid Version: $androidVersion" +
                    "\nApp Version: 2.07.42.1124.1" +
                    "\nDevice Type: $type" +
                    "\nDevice FontScale: $fontScale" +
                    "\nDevice ScreenScale: $screenScale" +
                    "\nDevice DisplayMetrics: $xp*$yp" +
                    "\nDevice DisplayRealMetrics: $rx*$ry" +
                    "\nVIP: $vip" +
                    "\nSignMatch: $singMatch" +
                    "\nCurrent Mills: $currentMills" +
                    "\nCurrent Date: $currentDate" +
                    "\nInstall Date: $installDate" +
                    "\nInstall Day: $installDay" +
                    "\nLast Sync: $lastSync" +
                    "\nPermission: " + ncPermission +
                    "\nCalendar: $ncCalendars" +
                    "\nSync: ${syncSign}" +
                    "\nItems: ${itemSum}_${itemMax}" +
                    "\nEvent Group:" + stringBuilder +
                    "Calendar View:current_${currentCounts.first}, eventCount_${currentCounts.second}, taskCount_${currentCounts.third}" +
                    "\nCalendar View:month_${monthCounts.first}, eventCount_${monthCounts.second}, taskCount_${monthCounts.third}" + "\n"
            AppLogger.log("LogRecord", "messageInfo:" + messageInfo)
            bw.write(messageInfo)
            bw.flush()
            bw.close()
        } catch (e: Exception) {
            errorWithException("LogRecord", "Failed to write log", e)
        }
    }

    /**
     * Queues an error message to be written to the log file.
     */
    fun error(tag: String?, msg: String?) {
        writeLog("e", tag, msg, null)
    }

    fun errorWithException(tag: String?, msg: String?, e: Exception?) {
        writeLog("e", tag, msg, e)
    }

    /**
     * Drains the whole queue, pausing 50 ms between batches, then calls the listener on the main
     * thread. An empty queue calls the listener right away. The listener is also called when
     * writes fail, because flushLogsToFile catches its own errors.
     */
    fun flush(listener: OnCompleteListener?) {
        scope.launch {
            while (pendingLogs.isNotEmpty()) {
                flushLogsToFile()
                delay(50)
            }
            withContext(Dispatchers.Main) {
                listener?.onComplete()
            }
        }
    }

    // region Internal helpers
    private fun writeLog(
        logLevel: String,
        tag: String?,
        msg: String?,
        error: Exception?
    ) {
        val pendingLog = PendingLog(
            timestampMillis = System.currentTimeMillis(),
            threadId = Thread.currentThread().id,
            logLevel = logLevel,
            tag = tag,
            msg = msg,
            error = error
        )
        pendingLogs.offer(pendingLog)
        // The running byte estimate decides when a flush starts. Small messages accumulate until
        // roughly 1 KiB is queued, e.g. about 12 plain entries of 20 characters each (64 + ~21 per
        // entry); one entry with an exception counts at least 1024 and triggers a flush by itself.
        val total = pendingBytes.addAndGet(pendingLog.estimateSize())
        if (total >= BATCH_BYTE_THRESHOLD) {
            // Only one scheduled flush may be in flight. The flag is cleared in finally so a
            // failed flush does not block later ones; entries queued while a flush runs wait for
            // the next threshold crossing or an explicit flush call.
            if (writeScheduled.compareAndSet(false, true)) {
                scope.launch {
                    try {
                        flushLogsToFile()
                    } finally {
                        writeScheduled.set(false)
                    }
                }
            }
        }
    }

    /**
     * Runs on the serialized scope; the inner withContext keeps the same single-parallelism dispatcher.
     * Errors go only to Logcat rather than back through writeLog, which would queue more entries
     * from inside a flush.
     */
    private suspend fun flushLogsToFile(): Unit = withContext(serialDispatcher) {
        val dir = FileUtils.getFilesSubdir("report/log/")
        val file = File(dir, "app_log.txt")
        try {
            if (!dir.exists()) {
                dir.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            val batch = ArrayList<PendingLog>()
            // At most BATCH_COUNT_LIMIT (100) entries are written per call, so a single triggered
            // flush can leave entries queued; flush() loops until the queue is empty.
            while (batch.size < BATCH_COUNT_LIMIT) {
                val item = pendingLogs.poll() ?: break
                batch.add(item)
            }
            if (batch.isEmpty()) {
                return@withContext
            }
            val bw = BufferedWriter(FileWriter(file, true))
            bw.use { writer ->
                for (entry in batch) {
                    writer.write(formatLog(entry))
                    writer.write("\n")
                }
            }
            // Subtracts the same estimates that were added when each entry was queued, so
            // pendingBytes returns toward zero once the queue drains. If the write throws, this
            // line is skipped and the polled batch is lost while its bytes stay counted.
            pendingBytes.addAndGet(-batch.sumOf { it.estimateSize() })
            trimLogFile(file)
        } catch (e: Exception) {
            Log.e("LogRecord", "Failed to write log", e)
        }
    }

    private fun formatLog(entry: PendingLog): String = buildString {
        // Millisecond timestamp in a fixed English locale, so lines from different devices sort
        // and parse alike.
        append(dateFormats.get()?.format(entry.timestampMillis).orEmpty())
        append(" ")
        append(pid)
        append("-")
        append(entry.threadId)
        append(" ")
        append(entry.tag)
        append(" ")
        append(entry.logLevel)
        append(" ")
        entry.msg?.let {
            append(it)
            append(" ")
        }
        entry.error?.let { err ->
            append(err.message)
            append("\n")
            err.stackTrace.forEach { stackTraceElement ->
                append(stackTraceElement.toString())
                append("\n")
            }
        }
    }

    private fun trimLogFile(file: File) {
        RandomAccessFile(file, "rw").use { raf ->
            if (raf.length() > LOG_SIZE_LIMIT) {
                raf.seek(raf.length() - LOG_SIZE_LIMIT)
                // Copies the newest LOG_SIZE_LIMIT bytes (200 KiB) to the front and truncates, so
                // the file keeps only its tail. The cut point is a byte offset, so the first
                // retained line may start mid-line or mid-character.
                val tail = ByteArray(LOG_SIZE_LIMIT.toInt())
                val read = raf.read(tail)
                raf.seek(0)
                raf.write(tail, 0, read)
                raf.setLength(LOG_SIZE_LIMIT)
            }
        }
    }

    private fun collectEventCounts(type: Int, calendarLayout: CalendarView): Triple2<String, Int, Int> {
        val targetCounts = Triple2("", 0, 0)

        // Types 0 to 4 are agenda, day, week, month and year. Year records only its label, and any
        // other value leaves the label empty; both have zero counts.
        when (type) {
            0 -> {
                targetCounts.first = "agenda"
                val data = calendarLayout.mAdapter.dataList
                data.forEach {
                    // Agenda rows that are neither kind of event model, such as headers, are
                    // skipped.
                    if (it is DerivedEventTime || it is EventTimeModel) {
                        val eventInfo = it.eventInfo
                        when (eventInfo.eventData) {
                            is EventBean -> targetCounts.second++
                            is TaskBean -> targetCounts.third++
                        }
                    }
                }
            }
            1 -> {
                targetCounts.first = "day"
                calendarLayout.mDayViewPager.pageCenter?.calendar?.events?.let { events ->
                    countEvents(events, targetCounts)
                }
            }
            2 -> {
                targetCounts.first = "week"
                calendarLayout.mThreeDayViewPager.pageCenter?.columnDrawers?.forEach { view ->
                    countEvents(view.calendar.events, targetCounts)
                }
            }
            3 -> {
                targetCounts.first = "month"
                calendarLayout.mWeekBarViewPager.pageCenter?.days?.forEach { calendar ->
                    countEvents(calendar.events, targetCounts)
                }
            }
            4 -> {
                targetCounts.first = "year"
            }
        }
        return targetCounts
    }

    private fun countEvents(events: ArrayList<EventInfo>, targetCounts: Triple2<String, Int, Int>) {
        events.forEach { event ->
            when (event.eventData) {
                is EventBean -> targetCounts.second++
                is TaskBean -> targetCounts.third++
            }
        }
    }
    // endregion

}

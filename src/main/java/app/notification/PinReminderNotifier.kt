package app.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.CalendarLinkRouter
import com.ralrazo.aurora.activity.NotificationClickReceiverActivity
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.setFullScreenIntent

import app.calendar.model.PinReminderModel
import app.calendar.date.CalendarDates

import app.autostart.DeviceUtils

import intent.AppLogger
import intent.PendingIntentFlags

object PinReminderNotifier {

    private class EventStartTimeComparator : Comparator<EventData> {
        override fun compare(o1: EventData, o2: EventData): Int {
            // Orders events by initial start time, earliest first.
            return compareValues(o1.initStartTime, o2.initStartTime)
        }
    }

    fun createPinIntent(pkg: String?): Intent {
        val intent = Intent(MainApplication.appContext, NotificationClickReceiverActivity::class.java)
        intent.putExtra("notification_type", "type_pin")
        intent.putExtra("noti_url", pkg)
        return intent
    }

    /**
     * Title counts today's non-memo events. The description names the next unfinished, timed task
     * after time, else the first all-day event, else a generic hint.
     */
    fun buildPinReminderData(time: Long, context: Context): PinReminderModel {
        val eventLists =
            EventReminderHelper.getDayEvents(CalendarDates.getDateCode(time), true)
        var eventList = eventLists.filterIsInstance<EventData>()
        // Memos are dropped so they count neither in the title nor in the description.
        eventList = eventList.filter { it !is MemoEntity }
        val title = if (eventList.isEmpty()) context.getString(R.string.today_no_event)
        else {
            if (eventList.size == 1) context.getString(
                R.string.notificaiton_pin_title_item,
                eventList.size
            ) else context.getString(
                R.string.notificaiton_pin_title_items,
                eventList.size
            )
        }

        var smartTime: Long? = null
        val desc = if (eventList.isEmpty()) context.getString(R.string.pin_reminder_desc)
        else {
            // Only unfinished, timed TaskBean items after time are kept, so a plain event never
            // sets the description here.
            val futureEvents =
                eventList.filter { !it.isAllDayType && it.initStartTime > time && it is TaskBean && !it.isEventDone() }
                    .sortedWith(EventStartTimeComparator())
            if (!futureEvents.isEmpty()) {
                val value = futureEvents[0].initStartTime
                // smartTime is the gap from the earliest task to the next one that starts later.
                // Tasks at 10:00, 10:00 and 10:30 give 30 minutes. If all share one start time it
                // stays null.
                for (event in futureEvents) {
                    if (value < event.initStartTime) {
                        smartTime = event.initStartTime - value
                        break
                    }
                }

                // Always false here, because all-day items were filtered out above.
                if (futureEvents[0].isAllDayType) {
                    context.getString(R.string.event_all_day) + ", " + futureEvents[0].eventTitle
                } else {
                    DateFormatUtils.formatTimeHHmm(value) + ", " + futureEvents[0].eventTitle
                }
            } else {
                val allDayEvents = eventList.filter { it.isAllDayType }
                if (!allDayEvents.isEmpty()) {
                    // Always true here, because the list holds only all-day items.
                    if (allDayEvents[0].isAllDayType) {
                        context.getString(R.string.event_all_day) + ", " + allDayEvents[0].eventTitle
                    } else {
                        CalendarDates.formatDateWithPattern(
                            allDayEvents[0].initStartTime,
                            "hh:mm"
                        ) + ", " + allDayEvents[0].eventTitle
                    }
                } else {
                    context.getString(R.string.notificaiton_pin_desc_for_details)
                }
            }
        }
        return PinReminderModel(time, title, desc, smartTime)
    }

    @SuppressLint("NewApi")
    fun showPinReminder(
        context: Context?,
        pinReminderModel: PinReminderModel? = null
    ) {
        AppLogger.log(
            "NotificationBar", "context = $context"
        )
        // With no context or no notification manager nothing can be shown, so the call returns
        // quietly.
        context ?: return
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        AppLogger.log(
            "NotificationBar", "notificationManager = $notificationManager"
        )
        notificationManager ?: return
        val enablePinNoti = SharedPrefUtils.isPinReminderEnabled()
        if (!enablePinNoti) {
            AppLogger.log("NotificationBar", "enable = false")
            // 102 is the notification id used at the end of this method, so disabling the setting
            // removes a pin already showing.
            notificationManager.cancel(102)
            return
        }

        val curVersion = Build.VERSION.SDK_INT
        if (curVersion >= Build.VERSION_CODES.O) {
            val channelId = "pin_reminder"
            val channelName = "PinReminder"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Creating a channel again with the same id is harmless, so this runs on every call.
            // The channel is silent, with no vibration, badge or lights, to suit a persistent
            // notification.
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = channelName
            channel.enableVibration(false)
            channel.setSound(null, null)
            channel.setShowBadge(false)
            channel.enableLights(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel)
        }
        // A supplied model fixes the reference time; otherwise the current time is used for both
        // data and day-of-month.
        val time = pinReminderModel?.tillMillis ?: System.currentTimeMillis()

        val useHighVersion = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                // Custom ROMs below UPSIDE_DOWN_CAKE fall back to the classic layout even on S and
                // later.
                if (DeviceUtils.isCustomRom() && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    false
                } else {
                    true
                }
            }

            else -> {
                false
            }
        }

        val remoteViews = if (useHighVersion) {
            RemoteViews(
                context.packageName,
                R.layout.layout_notfication_pin_reminder_high_version
            )
        } else {
            RemoteViews(
                context.packageName,
                R.layout.layout_notfication_pin_reminder
            )
        }

        val data = pinReminderModel ?: buildPinReminderData(time, context)

        // The day and description fields exist only in the classic layout, so they are set only
        // there.
        if (!useHighVersion) {
            remoteViews.setTextViewText(
                R.id.pr_tv_day,
                CalendarDates.getDayOfMonth(time).toString()
            )
            remoteViews.setTextViewText(
                R.id.pr_desc,
                data.desc
            )
        }

        remoteViews.setTextViewText(
            R.id.pr_title,
            data.title
        )
        remoteViews.setTextViewText(
            R.id.pr_tv_event,
            context.getString(R.string.general_events)
        )
        remoteViews.setTextViewText(
            R.id.pr_tv_task,
            context.getString(R.string.general_tasks)
        )
        remoteViews.setTextViewText(
            R.id.pr_tv_memo,
            context.getString(R.string.general_notes)
        )
        val createEventIntent: Intent =
            createPinIntent(
                CalendarLinkRouter.buildEventUri(
                    "event_create",
                    eventDateClick = System.currentTimeMillis()
                )
            )
        createEventIntent.putExtra("button", "pin_reminder_event")
        // Each button gets its own request code (97001 to 97004, 97006). Identical codes would
        // make these PendingIntents collide, since the intents differ only in extras and data.
        val eventEditPi = PendingIntent.getActivity(
            context,
            97001,
            createEventIntent,
            PendingIntentFlags.defaultFlags()
        )


        val createTaskIntent: Intent =
            createPinIntent(
                CalendarLinkRouter.buildEventUri(
                    "task_create"
                )
            )
        createTaskIntent.putExtra("button", "pin_reminder_task")
        val taskEditPi = PendingIntent.getActivity(
            context,
            97006,
            createTaskIntent,
            PendingIntentFlags.defaultFlags()
        )

        val createMemoIntent: Intent =
            createPinIntent(
                CalendarLinkRouter.buildEventUri(
                    "memo_create"
                )
            )
        createMemoIntent.putExtra("button", "pin_reminder_memo")
        val memoPi = PendingIntent.getActivity(
            context,
            97002,
            createMemoIntent,
            PendingIntentFlags.defaultFlags()
        )

        val closeIntent: Intent =
            createPinIntent("calendarpage://splash")
        closeIntent.putExtra("button", "pin_reminder_close")
        val closePi = PendingIntent.getActivity(
            context,
            97003,
            closeIntent,
            PendingIntentFlags.defaultFlags()
        )

        val settingIntent: Intent =
            createPinIntent(
                CalendarLinkRouter.buildEventUri(
                    "day_list",
                    eventDateClick = System.currentTimeMillis()
                )
            )
        settingIntent.putExtra("button", "pin_reminder_daylist")
        val settingPi = PendingIntent.getActivity(
            context,
            97004,
            settingIntent,
            PendingIntentFlags.defaultFlags()
        )
        remoteViews.setOnClickPendingIntent(R.id.ll_create_task, taskEditPi)
        remoteViews.setOnClickPendingIntent(R.id.ll_create_event, eventEditPi)
        remoteViews.setOnClickPendingIntent(R.id.ll_create_memo, memoPi)
        remoteViews.setOnClickPendingIntent(R.id.pr_icon_close, closePi)

        // Ongoing and not auto-cancelled, so the user can dismiss it only through the close
        // button. Sound is null and the vibration pattern is a single zero.
        val builder = NotificationCompat.Builder(context, "pin_reminder")
            .setSmallIcon(R.drawable.logo_noti_small)  //设置通知小ICON
            .setOngoing(true) //设置通知是否不可以被取消（true 不可以被取消，false可以被取消 这是默认值）
            .setContentIntent(settingPi) //设置通知的intent
            .setCustomContentView(remoteViews)   //该方法是设置一个自定义的通知布局给这个通知。
            .setCustomBigContentView(remoteViews)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)  //设置通知的优先级
            .setSound(null)  //这里设置就是激活的时候不用声音提示
            .setVibrate(longArrayOf(0))
            .setOnlyAlertOnce(true)
            .setAutoCancel(false)//不可以清除
        AppLogger.log("NotificationBar", "notify = 102")
        // The full-screen intent is attached before the build, so it is part of the notification
        // posted below.
        builder.setFullScreenIntent(context, notificationManager)
        // Failures in reporting or posting are logged and reported, never thrown to the caller.
        try {
            DataReportUtils.reportEvent(AnalyticsEvents.notifResidentShow)
            // Same id 102 as the cancel above; posting again replaces the existing pin rather than
            // adding another.
            notificationManager.notify(102, builder.build())
        } catch (e: Exception) {
            AppLogger.log("NotificationBar", "error = " + e.message)
            DataReportUtils.reportError(e)
        }

    }
}

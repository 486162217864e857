package com.ralrazo.aurora.utils

import android.app.Activity
import app.reminder.EventMessage
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.TaskDataCenter
import org.greenrobot.eventbus.EventBus

/**
 * Tells the open screens that an account sync or an import changed the events (and, when asked,
 * the tasks), so they reload what they show.
 */
object AppStateUtils {
    fun notifyDataChanged(activity: Activity?, events: Boolean, tasks: Boolean) {
        if (events) {
            EventDataCenter.refreshEvents(true)
            EventBus.getDefault().post(EventMessage(10004))
        }
        if (tasks) {
            TaskDataCenter.notifyAllTaskChange()
        }
    }
}

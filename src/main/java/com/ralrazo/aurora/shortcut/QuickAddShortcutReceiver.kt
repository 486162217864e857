package com.ralrazo.aurora.shortcut

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.toast.ToastUtils
import calendar.agenda.calendarplanner.agendaplanner.R

class QuickAddShortcutReceiver : BroadcastReceiver() {

    /**
     * Shows only a confirmation toast; the intent's contents are never read.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        ToastUtils.showResourceToast(context, R.string.quick_add_added)
    }
}

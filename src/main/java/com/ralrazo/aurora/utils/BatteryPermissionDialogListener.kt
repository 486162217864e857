package com.ralrazo.aurora.utils

import androidx.appcompat.app.AppCompatDialog
import app.autostart.DeviceUtils
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.activity.NotificationHelpActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import intent.ActivityIntents
import kotlin.jvm.internal.Ref

/**
 * Flags are read once, in onCreated, to decide which permission rows the dialog shows.
 */
class BatteryPermissionDialogListener(
    private val showBackground: Ref.BooleanRef,
    private val showLock: Ref.BooleanRef,
    private val showBattery: Ref.BooleanRef,
    private val showDrawOver: Ref.BooleanRef,
    private val activity: BaseActivity
) : DialogHelper.DialogListener() {
    override fun onCreated(dialog: AppCompatDialog, holder: ViewHelperHolder) {
        super.onCreated(dialog, holder)
        DataReportUtils.reportEvent("pemit_alarm_battdraw_com_show")
        holder.setVisibleAt(R.id.cl_background, showBackground.element)
        holder.setVisibleAt(R.id.cl_lock, showLock.element)
        // Each divider follows its row's flag, so a hidden row leaves no stray line.
        holder.setVisibleAt(R.id.view_line3, showBackground.element)
        holder.setVisibleAt(R.id.view_line2, showLock.element)
        DialogUtils.bindPermissionRows(holder, showBattery.element, showDrawOver.element, showLock.element, showBackground.element)
        holder.setClickListenerAt(R.id.ignore_battle_btn, onIgnoreBatteryClick@ { view ->
            DataReportUtils.reportEvent("pemit_alarm_battdraw_com_batt_click")
            NotificationHelpActivity.start(activity)
            // Only EventEditActivity is told that a settings page was opened; other hosts just
            // navigate.
            if (activity is EventEditActivity) {
                activity.onPermissionSettingOpened()
            }
        })
        holder.setClickListenerAt(R.id.draw_over_btn, onDrawOverClick@ { view ->
            DataReportUtils.reportEvent("pemit_alarm_battdraw_com_draw_click")
            // Every settings row logs the shared total event alongside its own row-specific event.
            DataReportUtils.reportEvent("permit_alarm_mivo_set_total")
            DataReportUtils.reportEvent("permit_alarm_mivo_set_drawover")
            ActivityIntents.openOverlaySettings(activity)
            if (activity is EventEditActivity) {
                activity.onPermissionSettingOpened()
            }
        })
        holder.setClickListenerAt(R.id.show_lock_btn, onShowLockClick@ { view ->
            DataReportUtils.reportEvent("permit_alarm_mivo_set_total")
            DataReportUtils.reportEvent("permit_alarm_mivo_set_lockscreen")
            if (activity is EventEditActivity) {
                activity.onPermissionSettingOpened()
            }
            // On devices that are neither Xiaomi nor Vivo, this click only logs and notifies.
            if (DeviceUtils.isXiaomi()) {
                DeviceUtils.openMiuiPermissionEditor(activity)
            } else if (DeviceUtils.isVivo()) {
                DeviceUtils.openVivoPermissionPage(activity)
            }
        })
        holder.setClickListenerAt(R.id.display_background_btn, onDisplayBackgroundClick@ { view ->
            DataReportUtils.reportEvent("permit_alarm_mivo_set_total")
            DataReportUtils.reportEvent("permit_alarm_mivo_set_background")
            if (activity is EventEditActivity) {
                activity.onPermissionSettingOpened()
            }
            if (DeviceUtils.isXiaomi()) {
                DeviceUtils.openMiuiPermissionEditor(activity)
            } else if (DeviceUtils.isVivo()) {
                DeviceUtils.openVivoPermissionPage(activity)
            }
        })
    }

    /**
     * Dialog buttons do nothing here; all actions come from the row click listeners.
     */
    override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, position: Int) {

    }
}

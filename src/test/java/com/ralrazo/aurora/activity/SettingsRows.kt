package com.ralrazo.aurora.activity

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.calendar.model.SkinItem
import calendar.agenda.calendarplanner.agendaplanner.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** Taps on the rows of a settings page (BaseSettingsActivity) and of the list dialogs they open. */
object SettingsRows {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The settings page as the Mine tab opens it, set up and resumed. */
    fun settings(): ActivityController<SettingMainActivity> {
        // A device has shared storage; Robolectric starts without any (SyncManager.autoSync asks).
        ShadowEnvironment.addExternalDir("sdcard")
        return Robolectric.buildActivity(SettingMainActivity::class.java).setup().also { idle() }
    }

    /** The row of the page with this key, scrolled into view. */
    fun row(page: Activity, key: String): View {
        val list = page.findViewById<RecyclerView>(R.id.settings_list)
        val index = (0 until list.adapter!!.itemCount).first {
            ((list.adapter as app.adapter.SettingsAdapter).getItem(it) as SkinItem).key == key
        }
        list.scrollToPosition(index)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Taps the row with this key. */
    fun tap(page: Activity, key: String) {
        row(page, key).performClick()
        idle()
    }

    /** Turns the switch of the row with this key as a finger does (the adapter takes only pressed switches). */
    fun flip(page: Activity, key: String) {
        val switch = row(page, key).findViewById<SwitchCompat>(R.id.settings_item_switch)
        switch.isPressed = true
        switch.performClick()
        switch.isPressed = false
        idle()
    }

    /** Taps the row with this key and opens the page it starts, as the system does. */
    fun <T : Activity> open(page: Activity, key: String, cls: Class<T>): T {
        tap(page, key)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intent = generateSequence { app.nextStartedActivity }.first { it.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** In the list dialog now showing, checks the item with this title (in titleId) and confirms. */
    fun chooseInDialog(title: String, titleId: Int = R.id.dialog_item_title) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.dialog_recyclerview)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val item = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(titleId)?.text?.toString() == title }
        item.findViewById<View>(R.id.dialog_item_check).performClick()
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        idle()
    }
}

package com.ralrazo.aurora.utils

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.dialog.MultiSelectAdapter
import app.dialog.SelectableAdapter
import app.dialog.SingleSelectAdapter
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * The app's dialogs: builders over DialogHelper.DialogBuilder with the app's layouts (a message
 * dialog, an input dialog, a progress dialog, choice lists, bottom sheets), and the helpers that
 * show, dismiss and read them.
 */
object DialogUtils {

    /** Listener of the dialogs built here; buttonType 0 confirm, 1 cancel, 2 close, 3 picture. */
    abstract class DialogListener : DialogHelper.DialogListener()

    // ---- message dialogs: title, message, confirm and cancel ----

    @JvmStatic
    fun builder(activity: Activity): DialogHelper.DialogBuilder =
        DialogHelper.builder(activity).setLayoutId(R.layout.dialog_general)

    @JvmStatic
    fun centerBuilder(activity: Activity): DialogHelper.DialogBuilder = builder(activity).setGravity2(Gravity.CENTER)

    // ---- input dialog ----

    @JvmStatic
    fun createEditBuilder(activity: Activity): DialogHelper.DialogBuilder =
        DialogHelper.builder(activity).setLayoutId(R.layout.dialog_edit)

    // ---- progress dialog ----

    @JvmStatic
    fun newProgressBuilder(activity: Activity): DialogHelper.DialogBuilder =
        DialogHelper.builder(activity).setLayoutId(R.layout.dialog_progress)
            .setProgressEnabled(true)
            .setCancelable(false)
            .setCancelableOnTouchOutside(false)

    // ---- choice lists ----

    private fun listBuilder(activity: Activity, adapter: SelectableAdapter): DialogHelper.DialogBuilder =
        DialogHelper.builder(activity).setLayoutId(R.layout.dialog_list)
            .setItemLayoutId(R.layout.dialog_list_item)
            .setAdapter(adapter)

    /** A list where one item is checked at a time. */
    @JvmStatic
    fun createListBuilder(activity: Activity): DialogHelper.DialogBuilder = listBuilder(activity, SingleSelectAdapter())

    @JvmStatic
    fun newSingleChoiceBuilder(activity: Activity, adapter: SelectableAdapter): DialogHelper.DialogBuilder =
        listBuilder(activity, adapter)

    /** A list where any number of items can be checked. */
    @JvmStatic
    fun multiChoiceBuilder(activity: Activity): DialogHelper.DialogBuilder =
        listBuilder(activity, MultiSelectAdapter()).setCheckable(true)

    @JvmStatic
    fun findSelectedItem(items: List<*>?): ListItem? =
        items?.firstOrNull { it is ListItem && it.isChecked() } as ListItem?

    /** Index of the first checked item, or -1. */
    @JvmStatic
    fun getCheckedIndex(items: List<*>?): Int =
        items?.indexOfFirst { it is ListItem && it.isChecked() } ?: -1

    // ---- bottom sheets ----

    /**
     * A bottom sheet; rootId is the root view of the layout the caller sets, which the sheet
     * shows fully expanded.
     */
    @JvmStatic
    fun newBottomSheetBuilder(activity: Activity, rootId: Int): DialogHelper.DialogBuilder =
        DialogHelper.builder(activity).setGravity2(Gravity.BOTTOM).setFactory(object : DialogHelper.DialogFactory() {
            override fun createDialog(activity: Activity, view: View, gravity: Int): AppCompatDialog {
                val sheet = BottomSheetDialog(activity)
                sheet.setContentView(view)
                sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                sheet.behavior.skipCollapsed = view.findViewById<View>(rootId) != null
                return sheet
            }
        })

    // ---- showing and dismissing ----

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun dismissSafely(activity: Activity?, dialog: Dialog?) {
        DialogHelper.dismissSafely(activity, dialog)
    }

    /** Shows the dialog unless it is showing already or its activity is going away. */
    @JvmStatic
    fun showDialog(dialog: Dialog?) {
        if (dialog == null || dialog.isShowing) return
        val owner = dialog.ownerActivity
        if (owner != null && !isActivityAlive(owner)) return
        try {
            dialog.show()
        } catch (ignored: Exception) {
        }
    }

    /** Gives the dialog window the app's look: no window background and no forced nav contrast. */
    @JvmStatic
    fun setupDialog(dialog: Dialog?) {
        val window = dialog?.window ?: return
        window.setBackgroundDrawableResource(android.R.color.transparent)
        DialogHelper.applyNavBarContrast(window)
    }

    /** Sets the text of a view of the dialog, hiding the view for empty text. */
    @JvmStatic
    fun setTextOrHide(dialog: Dialog?, viewId: Int, text: CharSequence?) {
        val view = dialog?.findViewById<View>(viewId) as? TextView ?: return
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    // ---- outside pages ----

    /** Opens the app's page in the store app, or in the browser without one. */
    @JvmStatic
    fun openMarketStatic(activity: Activity) {
        val pkg = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
                )
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Explains with messageRes why a permission is needed; the confirm button opens the app's
     * system settings. listener also gets every button click.
     */
    @JvmStatic
    fun openAppSettings(activity: Activity, messageRes: Int, listener: DialogHelper.DialogListener?): AppCompatDialog? =
        builder(activity)
            .setMessage(messageRes)
            .setConfirm(R.string.general_grant)
            .setCancel(R.string.general_cancel)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonType: Int) {
                    if (buttonType == 0) {
                        try {
                            activity.startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
                            )
                        } catch (ignored: ActivityNotFoundException) {
                        }
                    }
                    listener?.onButtonClick(dialog, holder, buttonType)
                }
            })
            .show()

    /**
     * Lets the user pick how tasks are ordered: by date, or in the manual order set by dragging.
     * isAllMode picks the all-tasks list's setting, else the date view's; onChanged runs after a
     * confirmed change.
     */
    @JvmStatic
    fun showTaskSortDialog(activity: Activity, isAllMode: Boolean, onChanged: () -> Unit): AppCompatDialog? {
        val manual = if (isAllMode) SharedPrefUtils.isAllTasksManualSort() else SharedPrefUtils.isManualSortEnabled()
        val items = listOf(
            ListItem(0, activity.getString(R.string.task_sort_by_date)).setChecked(!manual),
            ListItem(1, activity.getString(R.string.task_sort_manual)).setChecked(manual),
        )
        return createListBuilder(activity)
            .setTitle(R.string.task_sort_title)
            .setConfirm(R.string.general_confirm)
            .setCancel(R.string.general_cancel)
            .setItems(items)
            .setCheckId(R.id.dialog_item_check)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonType: Int) {
                    val checked = findSelectedItem(items) ?: return
                    if (buttonType != 0 || (checked.itemId == 1) == manual) return
                    if (isAllMode) SharedPrefUtils.setAllTasksManualSort(checked.itemId == 1)
                    else SharedPrefUtils.setManualSortEnabled(checked.itemId == 1)
                    onChanged()
                }
            })
            .show()
    }
}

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
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.adapter.StickerAdapter
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.dialog.MultiSelectAdapter
import app.dialog.SelectableAdapter
import app.dialog.SingleSelectAdapter
import app.recycler.ViewHelperHolder
import app.reminder.EventMessage
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.manager.StickerManager
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus

/**
 * The app's dialogs: builders over DialogHelper.DialogBuilder with the app's layouts (a message
 * dialog, an input dialog, a progress dialog, choice lists, bottom sheets), and the helpers that
 * show, dismiss and read them.
 */
object DialogUtils {

    /** Listener of the dialogs built here; buttonType 0 confirm, 1 cancel, 2 close, 3 picture. */
    abstract class DialogListener : DialogHelper.DialogListener()

    // ---- message dialogs: title, message, confirm and cancel ----

    /**
     * Callers hand it their choices with setItems (which occurrences of a repeat, a setting's
     * values...), so the list shows them with one checked; with no items the list stays empty.
     */
    @JvmStatic
    fun builder(activity: Activity): DialogHelper.DialogBuilder =
        DialogHelper.builder(activity).setLayoutId(R.layout.dialog_general)
            .setItemLayoutId(R.layout.dialog_list_item)
            .setAdapter(SingleSelectAdapter())
            .setItems(ArrayList<ListItem>())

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

    /**
     * The alternate calendar choice: one row per calendar type with the current type checked. The
     * listener binds the dialog's views and gets the pressed button with the items.
     */
    @JvmStatic
    fun showCustomDialog(activity: Activity, listener: dialogs.CustomDialogListener): AppCompatDialog {
        val current = app.astro.AlternateCalendarFormatter.getCalendarType()
        val items = listOf(
            0 to R.string.general_none, 1 to R.string.calendar_chinese_lunar,
            11 to R.string.calendar_chinese_lunar_trad, 10 to R.string.calendar_hebrew_lunar,
            13 to R.string.calendar_hijri_civil, 3 to R.string.calendar_hijri_saudi,
            12 to R.string.calendar_hijri_kuwaiti, 4 to R.string.calendar_indian,
            5 to R.string.calendar_japanese, 14 to R.string.calendar_japanese_rokuyo,
            6 to R.string.calendar_korean, 7 to R.string.calendar_persian,
            8 to R.string.calendar_thai, 9 to R.string.calendar_vietnamese
        ).map { (type, title) ->
            ListItem(type, activity.getString(title)).setCheckable(true).setChecked(type == current)
        }.toMutableList()
        return createListBuilder(activity).setItems(items)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(dialog: AppCompatDialog, holder: ViewHelperHolder) {
                    listener.onBind(dialog, holder)
                }

                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, buttonType: Int) {
                    listener.onResult(buttonType, items)
                }
            }).show()
    }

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

    /** The direction dialog: the chosen row (0 top to bottom, 1 left to right) is shown selected. */
    @JvmStatic
    fun bindTopToBottomCheck(activity: Activity, holder: ViewHelperHolder, direction: Int) {
        holder.findView(R.id.cl_top_to_bottom)?.isSelected = direction == 0
        holder.findView(R.id.cl_left_to_right)?.isSelected = direction == 1
    }

    /** The first-run direction guide: the chosen row is shown selected. */
    @JvmStatic
    fun bindGuideCheck(activity: Activity, holder: ViewHelperHolder, direction: Int) {
        holder.findView(R.id.guide_cl_top_to_bottom)?.isSelected = direction == 0
        holder.findView(R.id.guide_cl_left_to_right)?.isSelected = direction == 1
    }

    /** Reports a dialog's outcome once: the first of confirm, cancel or dismiss wins. */
    @JvmStatic
    fun invokeOnce(handled: Ref.BooleanRef, onChanged: (Int, Boolean) -> Unit, direction: Int, confirmed: Boolean) {
        if (handled.element) return
        handled.element = true
        onChanged(direction, confirmed)
    }

    /** The alarm permission dialog: each setting's button shows while that setting is still needed. */
    @JvmStatic
    fun bindPermissionRows(holder: ViewHelperHolder, showBattery: Boolean, showDrawOver: Boolean, showLock: Boolean, showBackground: Boolean) {
        holder.setVisibleAt(R.id.ignore_battle_btn, showBattery)
        holder.setVisibleAt(R.id.draw_over_btn, showDrawOver)
        holder.setVisibleAt(R.id.show_lock_btn, showLock)
        holder.setVisibleAt(R.id.display_background_btn, showBackground)
    }

    /**
     * The memo category choice: "none" (item -2) when includeDefault, every undeleted group (its
     * MemoGroup under the extra "memoGroup") and "create" (item -1); groupSyncId's row is checked.
     */
    @JvmStatic
    fun buildMemoGroupItems(activity: Activity, includeDefault: Boolean, groupSyncId: String?): MutableList<ListItem> {
        val items = mutableListOf<ListItem>()
        if (includeDefault) {
            items += ListItem(-2, activity.getString(R.string.general_none)).setChecked(groupSyncId == null)
        }
        MemoManager.getMemoGroups(false).filter { !it.delete }.forEach { group ->
            items += ListItem(0, group.title).putExtra("memoGroup", group)
                .setChecked(group.groupSyncId == groupSyncId)
        }
        items += ListItem(-1, activity.getString(R.string.general_create))
        return items
    }

    /**
     * The day sticker picker (layout dialog_sticker, StickerSelectCallback): titleResIds and
     * descResIds are the lines of its title and description, iconResIds the stickers it offers,
     * itemIds the date codes of the days the sticker goes on, defaultIndex the offered sticker
     * shown as chosen and stickerName the days' sticker now, which the "none" entry takes off.
     * A tap puts the sticker on the days at once and calls onSelected; the last row asks for more.
     */
    @JvmStatic
    fun showStickerPicker(
        alertDialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        activity: BaseActivity,
        stickerName: String?,
        titleResIds: List<Int>,
        descResIds: List<Int>,
        iconResIds: List<Int>,
        itemIds: List<Int>,
        defaultIndex: Int,
        onSelected: () -> Unit
    ) {
        baseViewHolder.setTextOrGoneAt(R.id.dialog_title, titleResIds.joinToString("\n") { activity.getString(it) })
        baseViewHolder.setTextOrGoneAt(R.id.dialog_desc, descResIds.joinToString("\n") { activity.getString(it) })
        val adapter = StickerAdapter(false, activity)
        val clear = if (stickerName != null) listOf(-1 to false) else emptyList()
        adapter.setItems(clear + iconResIds.map { it to false } + (0 to false))
        adapter.selectedPosition = if (defaultIndex >= 0) defaultIndex + clear.size else -1
        adapter.setItemClickListener { item, position ->
            val resId = (item as Pair<*, *>).first as Int
            val name = if (resId == -1) null else activity.resources.getResourceEntryName(resId)
            itemIds.forEach { StickerManager.setSticker(it, name) }
            adapter.setSelectedPosition(position)
            // Day pages read their sticker again.
            EventBus.getDefault().post(EventMessage(10006))
            onSelected()
        }
        val list = baseViewHolder.findView(R.id.dialog_rv_sticker) as RecyclerView
        list.layoutManager = GridLayoutManager(activity, 5).apply { spanSizeLookup = LastRowSpanSizeLookup(adapter) }
        list.adapter = adapter
    }

    /** The new memo category name dialog; onCreated gets the saved group's sync id. */
    @JvmStatic
    fun showMemoGroupNameDialog(activity: FragmentActivity, onCreated: (String) -> Unit): AppCompatDialog =
        DialogHelper.builder(activity)
            .setLayout(R.layout.dialog_edit)
            .setTitle(R.string.general_create)
            .setConfirm(R.string.general_save)
            .setCancel(R.string.general_cancel)
            .setDismissOnAction(false)
            .setDialogListener(MemoGroupNameCallback(activity, null, true) { it?.let(onCreated) })
            .show()
}

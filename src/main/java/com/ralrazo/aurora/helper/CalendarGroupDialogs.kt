package com.ralrazo.aurora.helper

import app.dialog.DialogHelper
import app.dialog.ListItem
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.BaseSettingsActivity
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.activity.SettingMainActivity
import com.ralrazo.aurora.compose.showEditorColorPicker
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.eventedit.EventEditComposeHost
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.view.ColorAutoFitLayout
import com.ralrazo.aurora.view.ColorExtraView
import db.CalendarSyncListener
import db.ContactColorListener
import db.EventColorListener
import db.GroupPickListener
import db.SyncCallback
import listener.GroupSaveCallback as SyncStateListener
import intent.ActivityIntents
import intent.ColorUtils
import intent.StringUtils
import app.calendar.model.BaseResult
import org.greenrobot.eventbus.EventBus
import app.reminder.EventMessage
import app.adapter.EventGroupAdapter
import app.recycler.ViewHelperHolder as BaseViewHolder
import permission.PermissionCallback

/**
 * Shared state for the dialogs in this object. selectedColor, colorFromApp and saveColorToPrefs
 * hold the choice made in the group edit dialog until its confirm button is pressed. Because they
 * live on the object, only one such dialog can keep its choice at a time.
 */
object CalendarGroupDialogs {
    private var selectedColor: Int? = null
    private var colorFromApp = false
    private var saveColorToPrefs = false

    fun showEventColorDialog(activity: BaseActivity, eventBean: EventBean, groupInterface: GroupInterface, listener: EventColorListener) {
        val composeHost = (activity as? EventEditActivity)?.composeHost()
        // The Compose picker is used only inside the event editor when its host exists and the
        // configuration allows it. Every other case falls through to the classic dialog.
        if (activity is EventEditActivity && composeHost != null && EventEditComposeHost.shouldUseCompose(activity.resources.configuration)) {
            activity.showEditorColorPicker(eventBean, groupInterface, listener)
            return
        }
        var colorPickerView: ColorPicker? = null
        var recentColorPickerView: ColorPicker? = null
        var selectedLayoutColor = false
        DialogUtils.builder(activity)
            .setLayoutId(R.layout.dialog_group_color_edit)
            .setTitleColor(R.string.calendars_edit_event_color_title)
            .setConfirmColor(R.string.apply)
            .setCancelColor(R.string.general_cancel)
            .setDismissOnAction(false)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(dialog: AppCompatDialog, viewHolder: BaseViewHolder) {
                    super.onCreated(dialog, viewHolder)
                    val layoutRecentColor = viewHolder.findViewById<ConstraintLayout>(R.id.layout_recent_color)
                    val recentColorPickerViewForEvent = layoutRecentColor.findViewById<ColorAutoFitLayout>(R.id.color_auto_fit_layout)

                    viewHolder.setTextResAt(R.id.origin_color_name, R.string.calendars_color)
                    viewHolder.setTextResAt(R.id.dialog_desc, R.string.phrase_standard_color)
                    val paletteImageView = viewHolder.findViewById<ColorAutoFitLayout>(R.id.colorPickerView)
                    paletteImageView.palette = false
                    paletteImageView.setTypeEventColor(true)
                    paletteImageView.resetToDefaultColors()

                    val initialColor: Int = EventRepository.getGroupColor(groupInterface)
                    colorPickerView =
                        ColorPicker(
                            activity,
                            initialColor,
                            eventBean.colorIgnoreColorMode,
                            eventBean.eventColorFromApp,
                            paletteImageView,
                            viewHolder.findViewById(R.id.color_extra_rv),
                            viewHolder.findViewById(R.id.origin_color_circleview),
                            groupInterface.getGroupUniqueId()
                        ) {
                            // A palette pick clears the recent-color flag and mirrors the choice
                            // in the recent row. A recent pick does the reverse, so both rows
                            // always show the same selection.
                            selectedLayoutColor = false
                            recentColorPickerViewForEvent?.setSelectColor(it)
                        }

                    val emptyRecent = SharedPrefUtils.getRecentColors().isEmpty()
                    viewHolder.setVisibleAt(R.id.layout_recent_color, !emptyRecent)
                    if (!emptyRecent) {
                        DataReportUtils.logEvent("event_qcreate_eventcolor_click_recshow")
                        recentColorPickerViewForEvent?.palette = false
                        recentColorPickerViewForEvent?.setTypeEventColor(true)
                        // The recent row is hidden even when prefs hold colors if none of them
                        // load into the layout.
                        if (recentColorPickerViewForEvent?.loadRecentColors() == true) {
                            recentColorPickerView =
                                ColorPicker(
                                    activity,
                                    initialColor,
                                    eventBean.colorIgnoreColorMode,
                                    eventBean.eventColorFromApp,
                                    recentColorPickerViewForEvent,
                                    null,
                                    null,
                                    null
                                ) {
                                    selectedLayoutColor = true
                                    colorPickerView?.updateSelectColor(it)
                                    paletteImageView.setSelectColor(it)
                                }
                        } else {
                            viewHolder.setVisibleAt(R.id.layout_recent_color, false)
                        }
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder, index: Int) {
                    // While the extra color list is showing, any button only closes that list and
                    // the dialog stays open. This applies to the two color dialogs below as well.
                    if (baseViewHolder.isShownAt(R.id.color_extra_rv)) {
                        baseViewHolder.setVisibleAt(R.id.color_extra_rv, false)
                    } else {
                        DialogUtils.dismissSafely(activity, dialog)
                        if (index == 0) {
                            if (selectedLayoutColor) {
                                DataReportUtils.logEvent("event_qcreate_eventcolor_apply_rec")
                            }
                            // When no picker exists, the color string is null and isPicked
                            // defaults to true.
                            listener.onEventColorSelected(colorPickerView?.getColorString(), colorPickerView?.isPicked ?: true)
                        }
                    }
                }
            }).create()
    }

    fun showCalendarColorDialog(activity: BaseActivity, groupInterface: GroupInterface) {
        var colorPickerView: ColorPicker? = null
        DialogUtils.builder(activity)
            .setLayoutId(R.layout.dialog_group_color_edit)
            .setTitleColor(R.string.calendars_edit_color_title)
            .setConfirmColor(R.string.apply)
            .setCancelColor(R.string.general_cancel)
            .setDismissOnAction(false)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder) {
                    super.onCreated(dialog, baseViewHolder)
                    val originColor: Int = EventRepository.getGroupColorInt(groupInterface, false)
                    var storedColor: Int? = null
                    var isColorFromApp = true
                    // If the stored color lookup fails, the picker opens with no stored color and
                    // treats the color as app-provided.
                    try {
                        val entry = CalendarColorManager.findGroupColor(groupInterface)
                        if (entry != null) {
                            isColorFromApp = entry.colorFromApp
                            storedColor = CalendarColorManager.toColorInt(entry.colorHex)
                        }
                    } catch (_: Exception) {
                    }

                    colorPickerView =
                        ColorPicker(
                            activity,
                            originColor,
                            storedColor,
                            isColorFromApp,
                            baseViewHolder.findViewById(R.id.colorPickerView),
                            baseViewHolder.findViewById(R.id.color_extra_rv),
                            baseViewHolder.findViewById(R.id.origin_color_circleview),
                            groupInterface.getGroupUniqueId()
                        )
                }

                override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder, index: Int) {
                    if (baseViewHolder.isShownAt(R.id.color_extra_rv)) {
                        baseViewHolder.setVisibleAt(R.id.color_extra_rv, false)
                    } else {
                        DialogUtils.dismissSafely(activity, dialog)
                        if (index == 0) {
                            CalendarColorManager.saveGroupColor(
                                groupInterface,
                                colorPickerView?.getColorString(),
                                colorPickerView?.isPicked ?: true
                            )
                        }
                    }
                }
            }).create()
    }

    fun showGroupEditDialog(
        mode: Int,
        activity: BaseActivity,
        group: EventGroup?,
        listener: SyncStateListener?,
        dialogTitleId: Int = R.string.calendars_create_title
    ) {
        val reported = arrayOf(false, false, false)
        if (mode == 0) {
            DataReportUtils.logEvent("calendar_addnew_show")
        }
        val title = when (mode) {
            0 -> R.layout.dialog_group_app_create
            1 -> R.layout.dialog_group_app_edit_name
            2 -> R.layout.dialog_group_app_edit_color
            else -> R.layout.dialog_group_app_create
        }

        var titleColor: Int = dialogTitleId
        if (mode != 0) {
            titleColor =
                when (mode) {
                    1 -> R.string.general_rename
                    2 -> R.string.calendars_edit_color_title
                    else -> R.string.calendars_edit_title
                }
        }

        val confirm = if (mode == 0) R.string.general_create else R.string.general_save
        // This is reset before the dialog is built. Otherwise a palette pick left over from an
        // earlier dialog would make the new group's color be written to prefs on save.
        saveColorToPrefs = false
        DialogUtils.builder(activity)
            .setLayoutId(title)
            .setTitleColor(titleColor)
            .setEditHint(group?.title ?: "")
            .setInputColor(R.string.calendars_input_hint)
            .setLimitColor(R.string.dialog_input_limit)
            .setConfirmColor(confirm)
            .setCancelColor(R.string.general_cancel)
            .setEditLimitLive(true)
            .setMaxLength(if (mode == 2) -1 else 50)
            .setCounterFormat("%1\$d/%2\$02d")
            .setDismissOnAction(false)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder) {
                    super.onCreated(dialog, baseViewHolder)

                    // This is cleared again on create so that a null seen on confirm means no
                    // color was set for this dialog. A value from a previous dialog must not
                    // count.
                    selectedColor = null
                    dialog.window?.setWindowAnimations(R.style.NullAnimationDialog)
                    val colorPicker = baseViewHolder.findViewById<ColorAutoFitLayout>(R.id.colorPickerView)
                    if (colorPicker != null) {
                        val colorExtraView = baseViewHolder.findViewById<ColorExtraView>(R.id.color_extra_rv)
                        // An existing group keeps its own color. A new group starts from the
                        // layout's current selection.
                        var groupColor: Int? = if (group != null) group.getColorInt() else colorPicker.selectColor
                        // Only create mode falls back to the first default color. This means a new
                        // group always has a color, so the confirm path does not return false for
                        // a null color.
                        if (mode == 0 && groupColor == null) {
                            groupColor = colorPicker.defaultColors[0]
                        }
                        colorPicker.setSelectColor(groupColor)
                        selectedColor = groupColor
                        // With no group, the color counts as app-provided until a custom palette
                        // color is chosen below.
                        colorFromApp = group?.colorFromApp ?: true
                        colorPicker.setColorSelectListener { newColor, isPalette ->
                            if (colorPicker.palette && isPalette) {
                                if (!BillingManager.isProUser) {
                                    activity.openProPage(
                                        "calendars_color",
                                        onDismiss = {
                                            if (BillingManager.isProUser) {
                                                // The picker is redrawn only if the purchase
                                                // finished while the pro page was open, so the
                                                // palette shows as unlocked.
                                                colorPicker.invalidate()
                                            }
                                        })
                                } else {
                                    colorExtraView.visibility = View.VISIBLE
                                }
                                return@setColorSelectListener false
                            }
                            selectedColor = newColor
                            colorFromApp = true
                            // Each slot of reported makes its analytics event fire at most once
                            // per dialog. Slot 0 is the color edit, 1 is the rename and 2 is the
                            // words-limit hint.
                            if (mode == 1 && !reported[0]) {
                                reported[0] = true
                                DataReportUtils.logEvent("setting_calendars_edit_color")
                            }
                            true
                        }

                        // A palette already enabled by the layout stays on. Otherwise only create
                        // mode turns it on.
                        if (!colorPicker.palette) {
                            colorPicker.palette = mode == 0
                        }

                        colorPicker.updatePaletteColor(SharedPrefUtils.getGroupColorInt(if (group != null) group.getGroupUniqueId() else null))
                        colorExtraView.setOnColorSelectListener { newColor ->
                            if (group != null) {
                                SharedPrefUtils.putGroupColor(group.getGroupUniqueId(), newColor!!)
                            } else {
                                saveColorToPrefs = true
                            }
                            colorExtraView.visibility = View.GONE
                            colorPicker.setSelectColor(newColor)
                            selectedColor = newColor
                            colorFromApp = false
                            colorPicker.updatePaletteColor(newColor!!)
                            true
                        }
                    }

                    val editView = baseViewHolder.findViewById<EditText>(R.id.dialog_edit)
                    if (editView != null) {
                        // Returning true for Enter consumes the key, so the name field stays on a
                        // single line.
                        editView.setOnKeyListener { _, keyCode, _ ->
                            keyCode == KeyEvent.KEYCODE_ENTER
                        }
                        editView.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                            override fun afterTextChanged(s: Editable?) {
                                if (mode == 1) {
                                    if (!reported[1]) {
                                        reported[1] = true
                                        DataReportUtils.logEvent("setting_calendars_edit_name")
                                    }
                                } else if (mode == 0) {
                                    // This is posted so the check runs after the dialog has
                                    // updated the limit hint for the new text. Otherwise isShownAt
                                    // would read the state from before the change.
                                    editView.post {
                                        if (!reported[2]) {
                                            reported[2] = true
                                            if (baseViewHolder.isShownAt(R.id.dialog_edit_limit)) {
                                                DataReportUtils.logEvent("calendar_addnew_wordslimits")
                                            }
                                        }
                                    }
                                }
                            }
                        })
                    }
                }

                override fun onButtonClick(dialog: AppCompatDialog, viewHolder: BaseViewHolder, index: Int) {
                    activity.hideSoftInput(viewHolder.findView(R.id.dialog_edit))
                    if (index == 0) {
                        if (mode == 0) {
                            DataReportUtils.logEvent("calendar_addnew_create")
                        }
                        // For a new group, a null selectedColor makes the result false, so the
                        // dialog stays open. validateAndSaveGroup returns false on an empty or
                        // duplicate name, which also keeps the dialog open with the hint shown.
                        val validSaved = if (group == null) {
                            val color = selectedColor
                            if (color != null) {
                                val name = viewHolder.getText(R.id.dialog_edit)
                                validateAndSaveGroup(viewHolder, group, object : SyncStateListener {
                                    override fun onSaved(newEventGroup: EventGroup) {
                                        listener?.onSaved(newEventGroup)
                                        if (saveColorToPrefs) {
                                            SharedPrefUtils.putGroupColor(newEventGroup.getGroupUniqueId(), newEventGroup.getColorInt())
                                        }
                                    }
                                }, name, color, colorFromApp)
                            } else {
                                false
                            }
                        } else {
                            // In color-only mode the name field is not used, so the group keeps
                            // its current name.
                            val name = if (mode == 2) group.getGroupName() else viewHolder.getText(R.id.dialog_edit)
                            val color = selectedColor ?: group.getColorInt()
                            validateAndSaveGroup(viewHolder, group, listener, name!!, color, colorFromApp)
                        }

                        if (validSaved) {
                            DialogUtils.dismissSafely(activity, dialog)
                        }
                    } else {
                        if (mode == 0) {
                            DataReportUtils.logEvent("calendar_addnew_cancel")
                        }
                        DialogUtils.dismissSafely(activity, dialog)
                    }
                }
            }).create()
    }

    fun showContactColorDialog(activity: BaseActivity, listener: ContactColorListener) {
        var colorPickerView: ColorPicker? = null
        DialogUtils.builder(activity)
            .setLayoutId(R.layout.dialog_group_color_edit)
            .setTitleColor(R.string.birthday_set_contact_color)
            .setConfirmColor(R.string.apply)
            .setCancelColor(R.string.general_cancel)
            .setDismissOnAction(false)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onCreated(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder) {
                    super.onCreated(dialog, baseViewHolder)
                    val colorString = ContactData.getContactGroupColor()
                    val originColor = Color.parseColor(colorString)
                    // Contact dialogs pass this fixed color as the origin and the stored default
                    // as the second color. The same literal is the fallback below when no picker
                    // exists.
                    val defaultColor = Color.parseColor("#FF6259")

                    colorPickerView =
                        ColorPicker(
                            activity,
                            defaultColor,
                            originColor,
                            colorFromApp,
                            baseViewHolder.findViewById(R.id.colorPickerView),
                            baseViewHolder.findViewById(R.id.color_extra_rv),
                            baseViewHolder.findViewById(R.id.origin_color_circleview),
                            null
                        )
                }

                override fun onButtonClick(dialog: AppCompatDialog, viewHolder: BaseViewHolder, index: Int) {
                    if (viewHolder.isShownAt(R.id.color_extra_rv)) {
                        viewHolder.setVisibleAt(R.id.color_extra_rv, false)
                    } else {
                        DialogUtils.dismissSafely(activity, dialog)
                        if (index == 0) {
                            val colorValue = colorPickerView?.getColorString() ?: "#FF6259"
                            SharedPrefUtils.saveContactColor(colorValue)
                            ContactData.setContactGroupColor(colorValue)
                            EventDataCenter.refresh()
                            // After the contact color is stored, cached event data is refreshed
                            // and other screens are notified through the bus.
                            EventBus.getDefault().post(EventMessage(10004))
                            listener.onColorChanged(colorValue)
                        }
                    }
                }
            }).create()
    }

    /**
     * 启动日历同步
     */
    fun startCalendarSync(activity: BaseActivity, dialog: AppCompatDialog?, listener: CalendarSyncListener) {
        EventManagerLocal.syncCalendars(
            activity.applicationContext,
            800,
            false,
            object : SyncCallback {
                override fun onSyncResult(result: BaseResult, name: String) {
                    val success = result.success
                    listener.onSyncDone(success)
                    showImportResult(activity, success, listener)
                    // The progress dialog is dismissed only after the result dialog has been
                    // requested. A failed sync still reports through onSyncResult, and onSyncError
                    // does nothing.
                    DialogUtils.dismissSafely(activity, dialog)
                }

                override fun onSyncStart(name: String) {}
            }
        )
    }

    /**
     * 构建分组选择列表项
     */
    fun buildGroupListItems(
        mode: Int,
        selectGroup: GroupInterface,
        columnOne: Boolean,
        activity: BaseActivity
    ): List<ListItem> {
        val listItems = ArrayList<ListItem>()
        val items = ArrayList<ListItem>()
        val groups = EventRepository.getEventGroups(mode)
        for (group in groups) {
            // Kind-2 groups whose calendars are hidden in prefs are left out of the picker.
            if (group.kind == 2 && group.label != null && !SharedPrefUtils.isCalendarEnabled(group.label!!)) {
                continue
            }
            var typeItem: ListItem? = null
            if (group.name.isNotBlank()) {
                typeItem = ListItem().apply {
                    iconResId = group.offset
                    title = group.name
                    desc = when (group.kind) {
                        3 -> "(${activity.getString(R.string.general_outlook)})"
                        4 -> "(${activity.getString(R.string.general_icloud)})"
                        5 -> "(${activity.getString(R.string.general_google)})"
                        else -> ""
                    }
                }
            }

            // items is reused for each group, so it must be cleared first. addAll copies the
            // entries before the next pass.
            items.clear()
            group.items.forEach { groupInterface ->
                if (groupInterface.canGroupEdit()) {
                    items.add(ListItem().apply {
                        title = groupInterface.getGroupName()
                        isChecked = selectGroup == groupInterface
                        isEnabled = true
                        putExtra("eventGroup", groupInterface)
                    })
                }
            }

            // A group header is added only when the group has a name and at least one editable
            // calendar. Empty groups never show a bare header.
            if (typeItem != null && items.isNotEmpty()) {
                listItems.add(typeItem)
                listItems.addAll(items)
                if (columnOne && group.columns == 1) {
                    // In single-column layout, a one-column group gets an item with id -1.
                    // onSwitchChanged treats that item as the "create calendar" entry.
                    listItems.add(ListItem(-1, ""))
                }
            }
        }
        return listItems
    }

    /**
     * 显示分组选择器对话框
     */
    fun showGroupPicker(
        activity: BaseActivity,
        mode: Int,
        selectGroup: GroupInterface,
        columnOne: Boolean,
        listener: GroupPickListener
    ) {
        val listItems = buildGroupListItems(mode, selectGroup, columnOne, activity)
        if (listItems.isNotEmpty()) {
            val groupChooseAdapter = EventGroupAdapter()
            DialogUtils.createListBuilder(activity)
                .setLayoutId(R.layout.dialog_event_group)
                .setTitleColor(R.string.event_choose_group_title)
                .setConfirmColor(R.string.general_confirm)
                .setCancelColor(R.string.general_cancel)
                .setItems(listItems)
                .setAdapter(groupChooseAdapter)
                .setListener(object : DialogHelper.DialogListener() {
                    override fun onShow(dialog: AppCompatDialog, viewHolder: BaseViewHolder) {
                        listener.onCancel()
                    }

                    override fun onSwitchChanged(dialog: AppCompatDialog, listItem: ListItem?, isChecked: Boolean) {
                        if (listItem?.itemId == -1) {
                            showGroupEditDialog(0, activity, null, object : SyncStateListener {
                                override fun onSaved(newEventGroup: EventGroup) {
                                    // The list is rebuilt with the new group checked. An empty
                                    // rebuild leaves the old list in place.
                                    val items = buildGroupListItems(mode, newEventGroup, columnOne, activity)
                                    if (items.isNotEmpty()) {
                                        groupChooseAdapter.items = items
                                        groupChooseAdapter.notifyDataSetChanged()
                                    }
                                }
                            })
                        }
                    }

                    override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder, index: Int) {
                        if (index == 0) {
                            // The first checked item wins. If nothing is checked, onPicked is not
                            // called.
                            val choice = groupChooseAdapter.dataList.filterIsInstance<ListItem>().firstOrNull { it.isChecked }
                            val resultGroup = choice?.getExtra("eventGroup") as GroupInterface?
                            if (resultGroup != null) {
                                listener.onPicked(resultGroup)
                            }
                        }
                    }
                }).create()
        }
    }

    /**
     * 检测日历同步是否已启用
     */
    fun isCalendarSyncEnabled(context: Context?): Boolean {
        return EventManagerLocal.hasSyncPermission(context) &&
            BaseSettingsActivity.getBoolean("calendar_sync_enable")
    }

    /**
     * 请求日历权限并触发同步
     */
    fun requestCalendarPermission(activity: BaseActivity, listener: CalendarSyncListener) {
        activity.requestPermission(PermissionsActivity.CALENDAR_PERMISSIONS,
            object : PermissionCallback {
                override fun onDenied(): Boolean {
                    DialogUtils.builder(activity)
                        .setTitleColor(R.string.calendar_grant_title)
                        .setDescColor(R.string.calendar_grant_desc)
                        .setConfirmColor(R.string.general_grant)
                        .setListener(object : DialogHelper.DialogListener() {
                            override fun onButtonClick(dialog: AppCompatDialog, viewHolder: BaseViewHolder, index: Int) {
                                if (index == 0) {
                                    ActivityIntents.openAppSettings(activity, R.string.calendar_grant_desc)
                                    // Grant here opens system settings and reports granted
                                    // straight away, without waiting for the user's choice.
                                    // Returning true tells the caller the rationale dialog has
                                    // been shown.
                                    listener.onPermissionGranted()
                                }
                            }
                        }).create()
                    return true
                }

                override fun onResult(
                    permissionResults: MutableMap<String, Boolean>,
                    isGranted: Boolean,
                    shouldShowRationale: Boolean
                ) {
                    if (isGranted) {
                        val dialog = DialogUtils.builder(activity).create()
                        // Sync is marked enabled before it starts, so isCalendarSyncEnabled also
                        // depends on whether the system permission is granted.
                        BaseSettingsActivity.putBoolean("calendar_sync_enable", true)
                        startCalendarSync(activity, dialog, listener)
                    }
                }

                override fun onCancel() {}
            }
        )
    }

    fun showImportResult(activity: BaseActivity, success: Boolean, listener: CalendarSyncListener) {
        val content =
            if (activity is SettingMainActivity) R.string.calendar_import_success_in_settings else R.string.calendar_import_success_new
        DialogUtils.builder(activity)
            .setTitleColor(if (!success) R.string.calendar_import_fail else content)
            .setCancelColor(if (success) 0 else R.string.general_report)
            .setConfirmColor(if (success) R.string.general_got_it else R.string.general_retry)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onShow(alertDialog: AppCompatDialog, baseViewHolder: BaseViewHolder) {
                    super.onShow(alertDialog, baseViewHolder)
                    listener.onDismissed()
                }

                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: BaseViewHolder,
                    index: Int
                ) {
                    // On failure, confirm retries from the permission request and the other button
                    // sends feedback. On success there is nothing to do except re-register the
                    // observers.
                    if (!success) {
                        if (index == 0) {
                            requestCalendarPermission(activity, listener)
                        } else {
                            ShareFeedbackUtils.sendFeedback(activity, "importfail")
                        }
                    }
                    MainApplication.getInstance()?.getEventSync()?.registerObservers()
                }
            }).create()
    }

    private fun validateAndSaveGroup(
        baseViewHolder: BaseViewHolder,
        group: EventGroup?,
        listener: SyncStateListener?,
        title: String,
        color: Int,
        isColorFromApp: Boolean
    ): Boolean {
        if (StringUtils.isEmpty(title)) {
            baseViewHolder.setTextResAt(R.id.dialog_edit_limit, R.string.calendars_name_empty)
        } else {
            // Names must be unique among groups that are not deleted. The group being edited is
            // left out, so it can keep its own name.
            val exist = EventManagerApp.getGroups(true).firstOrNull {
                it != group && it.title == title && !it.delete
            }
            if (exist != null) {
                baseViewHolder.setTextResAt(R.id.dialog_edit_limit, R.string.calendars_name_exist)
            } else {
                val hexColor = ColorUtils.colorHex(color)
                if (group != null) {
                    // If neither color nor name changed, nothing is saved and onSaved is not
                    // called, but true is still returned so the dialog closes. The colorFromApp
                    // flag is not compared here.
                    if (group.colorHex != hexColor || group.title != title) {
                        group.colorHex = hexColor
                        group.title = title
                        group.delete = false
                        EventManagerApp.saveGroup(group)
                        listener?.onSaved(group)
                    }
                } else {
                    // The id of a new group comes from the current time in millis. For example, a
                    // time of 1000 gives the id "group_1000" with timestamp 1000.
                    val timeStamp = System.currentTimeMillis()
                    EventGroup(
                        "group_$timeStamp",
                        timeStamp,
                        title,
                        hexColor!!,
                        isColorFromApp
                    ).apply {
                        delete = false
                        EventManagerApp.saveGroup(this)
                        listener?.onSaved(this)
                    }
                }
                return true
            }
        }
        return false
    }
}

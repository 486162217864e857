package com.ralrazo.aurora.helper

import app.calendar.model.BaseResult
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import common.ColorHexUtils
import common.DimenUtils
import intent.StringUtils
import app.toast.ToastUtils as ToastHelper
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.BaseSettingsActivity
import com.ralrazo.aurora.activity.SettingMainActivity
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.CalendarCollectionUtils
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManagerApp
import com.ralrazo.aurora.model.StorageMapEntry
import com.ralrazo.aurora.model.SyncResult
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.ReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.CircleView
import com.ralrazo.aurora.view.ColorAutoFitLayout
import com.ralrazo.aurora.view.ColorExtraView
import app.adapter.EventGroupAdapter
import message.MessageEvent
import org.greenrobot.eventbus.EventBus
import listener.GroupSaveCallback
import listener.GroupSelectListener
import listener.ImportListener
import db.SyncCallback
import app.recycler.ViewHelperHolder as BaseViewHolder
import permission.PermissionCallback
import app.dialog.ListItem as ChooserItem
import app.dialog.DialogHelper.DialogBuilder

/**
 * Holds the colour overrides and the dialog state for the group helpers. The three colour fields
 * are shared by every dialog this object opens, so only one colour dialog should be open at a
 * time.
 */
object CalendarsHelper {
    // 群组颜色覆盖映射：groupUniqueId -> 颜色 hex
    private val groupColorMapEntry by lazy { StorageMapEntry<String, String>("group_color_map") }
    private var selectedColor : Int? = null
    /**
     * Colour waiting to be applied by showColorEditDialog. It is written by the picker, the extra
     * palette and the default circle, and read only when the positive button is pressed.
     */
    private var pendingColor : Int? = null

    /**
     * Set when a new group gets a colour from the extra palette. Once that group exists and has a
     * unique id, the colour is also written to SharedPrefUtils. It is reset each time
     * showGroupEditDialog opens.
     */
    private var colorChanged = false

    fun isCalendarSyncEnabled(context: Context): Boolean {
        return EventManagerLocal.isCalendarPermissionGranted(context)
                && BaseSettingsActivity.getBooleanSetting("calendar_sync_enable")
    }

    fun requestCalendarPermission(activity: BaseActivity, listener: ImportListener) {
        activity.requestPermission(PermissionsActivity.CALENDAR_PERMISSIONS, object : PermissionCallback {
            override fun onDenied(): Boolean {
                DialogUtils.builder(activity)
                    .setTitle(R.string.calendar_grant_title)
                    .setMessage(R.string.calendar_grant_desc)
                    .setPositive(R.string.general_grant)
                    .setCallback(object : DialogBuilder.ButtonCallback() {
                        override fun onButtonClick(
                            dialog: AlertDialog,
                            viewHolder: BaseViewHolder,
                            which: Int
                        ) {
                            // Button 0 is the grant button. The listener is told a grant was
                            // requested, so it can react when the user comes back.
                            if (which == 0) {
                                ToastHelper.show(activity, R.string.calendar_grant_desc)
                                listener.onGrantRequested()
                            }
                        }
                    })
                    .show()

                // Returning true means this dialog is the rationale shown to the user.
                return true
            }

            override fun onResult(
                permissions: Map<String, Boolean>,
                allGranted: Boolean,
                shouldRetryAgain: Boolean
            ) {
                // Sync is switched on and started only when every calendar permission was granted.
                if (allGranted) {
                    val loadingDialog = DialogUtils.newProgressBuilder(activity).show()
                    BaseSettingsActivity.setBooleanSetting("calendar_sync_enable", true)

                    startCalendarSync(activity, loadingDialog, listener)
                }
            }

            override fun onCancel() {
            }
        })
    }

    fun startCalendarSync(
        activity: BaseActivity,
        loadingDialog: AlertDialog?,
        listener: ImportListener
    ) {
        EventManagerLocal.syncAll(
            activity.applicationContext,
            800,
            object : SyncCallback {
                // The loading dialog is closed before the result is passed on, so the result
                // dialog does not sit under it.
                override fun onSyncResult(result: BaseResult, name: String) {
                    val syncResult = result as SyncResult
                    DialogUtils.dismissSafely(activity, loadingDialog)
                    listener.onImportResult(syncResult.isSuccess)

                    showImportResult(activity, syncResult.isSuccess, listener)
                }

                override fun onSyncStart(name: String) {
                }
            });
    }

    fun showImportResult(
        activity: BaseActivity,
        isSuccess: Boolean,
        listener: ImportListener
    ) {
        // The success text differs when the import was started from the settings screen.
        val importSuccess = if (activity is SettingMainActivity) {
            R.string.calendar_import_success_in_settings
        } else {
            R.string.calendar_import_success
        }
        DialogUtils.builder(activity)
            .setTitle(
                if (isSuccess) importSuccess else R.string.calendar_import_fail
            )
            .setNegative(if (isSuccess) 0 else R.string.general_report)
            .setPositive(if (isSuccess) R.string.general_got_it else R.string.general_retry)
            .setCallback(object : DialogBuilder.ButtonCallback() {
                override fun onDismiss(dialog: AlertDialog, viewHolder: BaseViewHolder) {
                    super.onDismiss(dialog, viewHolder)
                    // onImportDone fires on every dismiss, whatever button closed the dialog.
                    listener.onImportDone()
                }

                override fun onButtonClick(
                    dialog: AlertDialog,
                    viewHolder: BaseViewHolder,
                    which: Int
                ) {
                    // On failure, button 0 retries by asking for permission again and any other
                    // button logs "importfail". On success a click does nothing here.
                    if (!isSuccess) {
                        if (which == 0) {
                            requestCalendarPermission(activity, listener)
                        } else {
                            ReportUtils.logEvent(activity, "importfail")
                        }
                    }
                    // The sync observer is refreshed after any button click, whether the import
                    // succeeded or not.
                    MainApplication.getInstanceOrNull()?.calendarSyncObserver?.refresh()
                }

            })
            .show()
    }

    fun buildGroupList(
        calendarType: Int,
        selectGroup: GroupInterface,
        isShowCreate: Boolean,
        activity: BaseActivity
    ): List<ChooserItem> {
        val groups = ArrayList<ChooserItem>()
        val childList = ArrayList<ChooserItem>()

        val calendars = CalendarCollectionUtils.getCalendars(calendarType)
        for (calendar in calendars) {
            // Source 2 calendars whose account is switched off in SharedPrefUtils are left out
            // completely. A null accountKey never counts as switched off.
            if (calendar.source == 2
                && calendar.accountKey != null
                && SharedPrefUtils.isCalendarEnabled(calendar.accountKey!!) == false
            ) {
                continue
            }
            var calendarItem: ChooserItem? = null
            // A calendar with a blank display name gets no header. The check at the end of the
            // loop then drops its groups too.
            if (!calendar.displayName.isNullOrBlank()) {
                calendarItem = ChooserItem().apply {
                    setItemId(calendar.id)
                    setTitle(calendar.displayName)
                    setDesc(when (calendar.source) {
                        4 -> "(${activity.getString(R.string.general_icloud)})"
                        3 -> "(${activity.getString(R.string.general_outlook)})"
                        else -> ""
                    })
                }
            }

            // childList is cleared and reused for each calendar. addAll copies its items into
            // groups before the next clear.
            childList.clear()
            for (eventGroup in calendar.groups) {
                // Only groups that canGroupEdit are offered. A calendar with none of them adds
                // nothing.
                if (!eventGroup.canGroupEdit()) {
                    continue
                }
                val groupItem = ChooserItem().apply {
                    setTitle(eventGroup.groupName)
                    setChecked(selectGroup == eventGroup)
                    setEnabled(true)
                    putExtra("eventGroup", eventGroup)
                }

                childList.add(groupItem)
            }

            if (calendarItem != null && childList.isNotEmpty()) {
                groups.add(calendarItem)
                groups.addAll(childList)

                // The create entry has id -1, which showGroupChooser treats as "make a new group".
                // It goes after the groups of priority 1 calendars only.
                if (isShowCreate && calendar.priority == 1) {
                    groups.add(ChooserItem(-1, ""))
                }
            }
        }
        return groups
    }

    private fun saveEventGroup(
        viewHolder: BaseViewHolder,
        eventGroup: EventGroup?,
        callback: GroupSaveCallback?,
        name: String,
        colorInt: Int
    ): Boolean {
        var groupTitle: String? = name
        // An empty name is rejected before the duplicate check. The error shows in the limit view
        // and the dialog stays open.
        if (StringUtils.isEmptyText(groupTitle)) {
            viewHolder.showError(R.id.dialog_edit_limit, R.string.calendars_name_empty)
            return false
        }

        // Another group with the same title blocks the save. The group being edited is skipped, so
        // keeping its own name is allowed.
        for (group in EventManagerApp.getEventGroups(true)) {
            if (group != eventGroup && group.title == groupTitle) {
                groupTitle = null
                break
            }
        }

        if (groupTitle == null) {
            viewHolder.showError(R.id.dialog_edit_limit, R.string.calendars_name_exist)
            return false
        }

        val colorHex = ColorHexUtils.toHex(colorInt)
        if (eventGroup == null) {
            // A new group takes its id from the current time in milliseconds. Its unique id is
            // that number with a "group_" prefix, for example "group_1700000000000".
            val id = System.currentTimeMillis()
            val uniqueId = "group_$id"
            val newGroup = EventGroup(uniqueId, id, groupTitle, colorHex)
            EventManagerApp.saveGroup(newGroup)
            callback?.onSaved(newGroup)
        } else if (eventGroup.colorHex != colorHex || (eventGroup.title != groupTitle)) {
            eventGroup.colorHex = colorHex
            eventGroup.title = groupTitle
            EventManagerApp.saveGroup(eventGroup)
            callback?.onSaved(eventGroup)
        }
        return true
    }

    fun showGroupChooser(
        activity: BaseActivity,
        calendarType: Int,
        selectGroup: GroupInterface,
        isShowCreate: Boolean,
        listener: GroupSelectListener
    ) {
        val groups = buildGroupList(calendarType, selectGroup, isShowCreate, activity)
        // If no calendar has an editable group, no chooser opens.
        if (groups.size <= 0) {
            return
        }

        val adapter = EventGroupAdapter()
        DialogUtils.createListBuilder(activity)
            .setLayout(R.layout.dialog_event_group)
            .setTitle(R.string.event_choose_group_title)
            .setPositive(R.string.general_confirm)
            .setNegative(R.string.general_cancel)
            .setItems(groups)
            .setAdapter(adapter)
            .setCallback(object : DialogBuilder.ButtonCallback() {
                override fun onItemChecked(dialog: AlertDialog, item: ChooserItem?, checked: Boolean) {
                    // Picking the create entry opens a new-group dialog. When that saves, the list
                    // is rebuilt with the new group checked.
                    if (item?.itemId == -1) {
                        showGroupEditDialog(0, activity, null, object : GroupSaveCallback {
                            override fun onSaved(eventGroup: EventGroup) {
                                val groups = buildGroupList(calendarType, eventGroup, isShowCreate, activity)
                                if (groups.size > 0) {
                                    adapter.setDataList(groups)
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        })
                    }
                }

                override fun onButtonClick(
                    dialog: AlertDialog,
                    viewHolder: BaseViewHolder,
                    which: Int
                ) {
                    when (which) {
                        0 -> {
                            var checkedItem: ChooserItem? = null
                            // The first checked item wins. Header and create items hold no
                            // "eventGroup" extra, so they give null and nothing is selected.
                            for (it in adapter.dataList) {
                                if (it.isChecked) {
                                    checkedItem = it
                                    break
                                }
                            }
                            val eventGroup = checkedItem?.getExtra("eventGroup") as GroupInterface?
                            if (eventGroup != null) {
                                listener.onSelected(eventGroup)
                            }
                        }
                    }
                }
            }).show()
    }

    fun showGroupEditDialog(
        type: Int,
        activity: BaseActivity,
        eventGroup: EventGroup?,
        callback: GroupSaveCallback?
    ) {
        // Once-per-dialog flags: 0 is the colour edit, 1 is the name edit, 2 is the word-limit
        // report.
        val reported = arrayOf(false, false, false)
        if (type == 0) {
            DataReportUtils.logEvent("calendar_addnew_show")
        }
        // Type 0 creates a group, 1 renames it, and 2 edits only its colour.
        val layoutId = when (type) {
            1 -> R.layout.dialog_group_app_edit_name
            2 -> R.layout.dialog_group_app_edit_color
            else -> R.layout.dialog_group_app_create
        }
        val title = when (type) {
            0 -> R.string.calendars_create_title
            1 -> R.string.general_rename
            2 -> R.string.calendars_edit_color_title
            else -> R.string.calendars_edit_title
        }

        val commitButton = if (type == 0) R.string.general_create else R.string.general_save

        colorChanged = false
        selectedColor = null
        val name = eventGroup?.title ?: ""
        DialogUtils.builder(activity)
            .setLayout(layoutId)
            .setTitle(title)
            .setInputText(name)
            .setInputHint(R.string.calendars_input_hint)
            .setInputLimitHint(R.string.dialog_input_limit)
            .setPositive(commitButton)
            .setNegative(R.string.general_cancel)
            .setInputEnabled(true)
            .setInputMaxLength(if (type == 2) -1 else 50)
            .setCounterFormat("%1\$d/%2\$02d")
            .setCancelable(false)
            .setCallback(object : DialogBuilder.ButtonCallback() {
                override fun onViewCreated(mDialog: AlertDialog, viewHolder: BaseViewHolder) {
                    super.onViewCreated(mDialog, viewHolder)

                    val dialogWindow = mDialog.window
                    dialogWindow?.setWindowAnimations(R.style.NullAnimationDialog)

                    val colorPickerView = viewHolder.findViewById<ColorAutoFitLayout>(R.id.colorPickerView)

                    if (colorPickerView != null) {
                        val colorExtraView = viewHolder.findViewById<ColorExtraView>(R.id.color_extra_rv)

                        // If there is no group, the first default colour is preselected. That also
                        // seeds selectedColor, so the create path has a colour.
                        val defaultColorInt = eventGroup?.colorInt
                            ?: colorPickerView.defaultColors[0]
                        colorPickerView.setSelectColor(defaultColorInt)
                        selectedColor = defaultColorInt

                        colorPickerView.setColorSelectListener(object : ColorAutoFitLayout.OnColorSelectListener {
                            override fun onColorSelect(selectedColor: Int?): Boolean {
                                // With the palette shown, the first default slot opens the custom
                                // palette instead of choosing a colour. Non-premium users are sent
                                // to billing first. Returning false keeps the slot from being
                                // selected.
                                if (colorPickerView.getPalette()) {
                                    val firstColor = colorPickerView.defaultColors.first()
                                    if (selectedColor != null && firstColor == selectedColor) {
                                        if (!BillingManagerApp.isPremium()) {
                                            activity.toVipPage("editColor") {
                                                if (BillingManagerApp.isPremium()) {
                                                    colorPickerView.invalidate()
                                                }
                                            }
                                        } else {
                                            colorExtraView.visibility = View.VISIBLE
                                        }
                                        return false
                                    }
                                }

                                // This writes the object field, not the lambda parameter that has
                                // the same name.
                                this@CalendarsHelper.selectedColor = selectedColor
                                if (!reported[0]) {
                                    reported[0] = true
                                    DataReportUtils.logEvent("setting_calendars_edit_color")
                                }
                                return true
                            }
                        })

                        colorPickerView.setCustomColor(SharedPrefUtils.getGroupColorInt(eventGroup?.groupUniqueId))
                        colorExtraView.setOnColorSelectListener { color ->
                            onColorPicked(eventGroup, colorExtraView, colorPickerView, color)
                        }
                    }

                    viewHolder.findViewById<EditText>(R.id.dialog_edit)?.apply {
                        addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            }

                            override fun afterTextChanged(s: Editable) {
                                when (type) {
                                    1 -> {
                                        if (!reported[1]) {
                                            reported[1] = true
                                            DataReportUtils.logEvent("setting_calendars_edit_name")
                                        }
                                    }

                                    0 -> {
                                        // This is posted so the check runs after the limit view
                                        // updates for the new text.
                                        this@apply.post {
                                            reportWordLimit(reported, viewHolder)
                                        }
                                    }
                                }
                            }

                        })
                    }
                }

                override fun onButtonClick(
                    dialog: AlertDialog,
                    viewHolder: BaseViewHolder,
                    which: Int
                ) {
                    when (which) {
                        0 -> {
                            if (type == 0) {
                                DataReportUtils.logEvent("calendar_addnew_create")
                            }

                            val commitEvent = if (eventGroup == null) {
                                // With no selected colour, the click returns early and the dialog
                                // stays open.
                                val color = selectedColor ?: return
                                val listener = object : GroupSaveCallback {
                                    override fun onSaved(group: EventGroup) {
                                        callback?.onSaved(group)
                                        // The extra-palette colour of a new group can only be
                                        // stored once the group exists and has its unique id.
                                        if (colorChanged) {
                                            SharedPrefUtils.putGroupColor(
                                                group.groupUniqueId,
                                                group.colorInt
                                            )
                                        }
                                    }
                                }
                                saveEventGroup(
                                    viewHolder,
                                    eventGroup,
                                    listener,
                                    viewHolder.getText(R.id.dialog_edit),
                                    color
                                )
                            } else {
                                val name = if (type == 2) {
                                    eventGroup.groupName
                                } else {
                                    viewHolder.getText(R.id.dialog_edit)
                                }
                                saveEventGroup(
                                    viewHolder, eventGroup, callback,
                                    name,
                                    selectedColor
                                        ?: eventGroup.colorInt
                                )
                            }
                            // The dialog closes only when the save passed validation.
                            if (commitEvent) {
                                DialogUtils.dismissSafely(activity, dialog)
                            }
                        }

                        else -> {
                            if (type == 0) {
                                DataReportUtils.logEvent("calendar_addnew_cancel")
                            }
                            DialogUtils.dismissSafely(activity, dialog)
                        }
                    }
                }
            })
            .show()
    }

    private fun onExtraColorPicked(
        eventGroup: GroupInterface,
        colorExtraView: ColorExtraView,
        colorPickerView: ColorAutoFitLayout,
        color: Int
    ): Boolean {
        // The custom colour is saved at once, keyed by the group's unique id, before the dialog is
        // confirmed.
        SharedPrefUtils.putGroupColor(eventGroup.groupUniqueId, color)
        colorExtraView.visibility = View.GONE
        colorPickerView.setSelectColor(color)

        pendingColor = color
        colorPickerView.setCustomColor(color)
        return true
    }

    private fun onColorPicked(
        eventGroup: EventGroup?,
        colorExtraView: ColorExtraView,
        colorPickerView: ColorAutoFitLayout,
        color: Int
    ): Boolean {
        // An existing group stores the custom colour now. A new group only marks it, and the save
        // callback stores it later.
        if (eventGroup != null) {
            SharedPrefUtils.putGroupColor(eventGroup.groupUniqueId, color)
        } else {
            colorChanged = true
        }
        colorExtraView.visibility = View.GONE
        colorPickerView.setSelectColor(color)

        selectedColor = color
        colorPickerView.setCustomColor(color)
        return true
    }

    fun getColorMap(): StorageMapEntry<String, String> = groupColorMapEntry

    fun getGroupColor(groupId: String?): String? {
        // A null or blank id never looks up the map.
        if (groupId.isNullOrBlank()) return null
        return getColorMap()[groupId]
    }

    fun showColorEditDialog(
        activity: BaseActivity,
        groupInterface: GroupInterface
    ) {
        val reported = arrayOf(false)

        DialogUtils.builder(activity)
            .setLayout(R.layout.dialog_group_color_edit)
            .setTitle(R.string.calendars_edit_color_title)
            .setPositive(R.string.apply)
            .setNegative(R.string.general_cancel)
            .setCancelable(false)
            .setCallback(object : DialogBuilder.ButtonCallback() {
                override fun onViewCreated(mDialog: AlertDialog, viewHolder: BaseViewHolder) {
                    super.onViewCreated(mDialog, viewHolder)
                    val colorPickerView = viewHolder.findViewById<ColorAutoFitLayout>(R.id.colorPickerView)
                    val colorExtraView =
                        viewHolder.findViewById<ColorExtraView>(R.id.color_extra_rv)
                    val defDefaultColor =  CalendarCollectionUtils.getDefaultColor(groupInterface, false)

                    // A stored hex that is blank or cannot be parsed counts as no custom colour.
                    // It then falls back to the default colour.
                    val customColorInt =
                        getGroupColor(groupInterface.groupUniqueId)?.takeIf { it.isNotBlank() }
                            ?.let {
                                try {
                                    android.graphics.Color.parseColor(it)
                                } catch (_: Exception) {
                                    null
                                }
                            }

                    colorPickerView.setCustomColor(SharedPrefUtils.getGroupColorInt(groupInterface.groupUniqueId))
                    colorPickerView.setSelectColor(customColorInt)
                    // Nothing is preselected in the picker when there is no custom colour. The
                    // pending colour is then the default, which marks the circle as picked.
                    pendingColor = customColorInt ?: defDefaultColor

                    colorPickerView.setColorSelectListener(object : ColorAutoFitLayout.OnColorSelectListener {
                        override fun onColorSelect(selectedColor: Int?): Boolean {
                            // 判断是否选中了自定义色块
                            if (colorPickerView.getPalette()) {
                                val firstColor = colorPickerView.defaultColors.first()
                                if (selectedColor != null && firstColor == selectedColor) {
                                    if (!BillingManagerApp.isPremium()) {
                                        activity.toVipPage("editColor") {
                                            // 购买成功后刷新色块显示
                                            if (BillingManagerApp.isPremium()) {
                                                colorPickerView.invalidate()
                                            }
                                        }
                                    } else {
                                        // 打开自定义色盘
                                        colorExtraView.visibility = View.VISIBLE
                                    }
                                    return false
                                }
                            }

                            pendingColor = selectedColor
                            val circleView = viewHolder.findViewById<CircleView>(R.id.dialog_circleView)
                            // The default circle shows as picked only when the chosen colour
                            // equals the default.
                            circleView?.setPicked(pendingColor == defDefaultColor)
                            if (!reported[0]) {
                                reported[0] = true
                            }
                            return true
                        }
                    })

                    // 选择自定义颜色
                    colorExtraView.setOnColorSelectListener { color ->
                        onExtraColorPicked(groupInterface, colorExtraView, colorPickerView, color)
                    }

                    // 单圆（使用默认颜色）
                    viewHolder.findViewById<CircleView>(R.id.dialog_circleView)?.let { circle ->
                        circle.drawCircle = true
                        circle.useDone = true
                        circle.viewPadding = DimenUtils.dp(4)
                        circle.selectGap = DimenUtils.dp(6)
                        circle.color = defDefaultColor
                        circle.setPicked(pendingColor == defDefaultColor)
                    }

                    viewHolder.setOnClickListener(R.id.dialog_circleView) {
                        onCircleClicked(colorPickerView, defDefaultColor, viewHolder.findViewById<CircleView>(R.id.dialog_circleView), it)
                    }
                }

                override fun onButtonClick(dialog: AlertDialog, holder: BaseViewHolder, which: Int) {
                    // While the extra palette is open, either button only hides it and the dialog
                    // stays open.
                    if (holder.isVisible(R.id.color_extra_rv)) {
                        holder.setVisible(R.id.color_extra_rv, false)
                        return
                    }

                    DialogUtils.dismissSafely(activity, dialog)
                    if (which == 0) {
                        // A null pending colour becomes a null hex. saveGroupColor then removes
                        // the override.
                        val hex = pendingColor?.let { ColorHexUtils.toHex(it) }
                        saveGroupColor(groupInterface, hex)
                    }
                }
            })
            .show()
    }

    private fun onCircleClicked(
        colorPickerView: ColorAutoFitLayout,
        defDefaultColor: Int,
        circleView: CircleView?,
        it: View?
    ) {
        // Clearing the picker selection leaves the default circle as the only marked choice.
        colorPickerView.setSelectColor(null)
        pendingColor = defDefaultColor
        circleView?.setPicked(true)
    }

    fun saveGroupColor(groupInterface: GroupInterface, hex: String?) {
        val id = groupInterface.groupUniqueId
        // A null or blank hex removes the override and always counts as a change. A new hex counts
        // only if it differs from the stored one.
        val changed = if (hex.isNullOrBlank()) {
            getColorMap().remove(id)
            true
        } else {
            val old = getColorMap()[id]
            getColorMap().put(id, hex)
            old != hex
        }

        // Storage is committed and listeners are notified only on a change. MessageEvent 10004 is
        // posted after the group update.
        if (changed) {
            EventDataCenter.updateGroup(groupInterface)
            getColorMap().commit()
            EventBus.getDefault().post(MessageEvent(10004))
        }
    }

    private fun reportWordLimit(reported: Array<Boolean>, viewHolder: BaseViewHolder) {
        // This is reported at most once per dialog, and only if the limit hint is visible at that
        // moment.
        if (!reported[2]) {
            reported[2] = true
            if (viewHolder.isVisible(R.id.dialog_edit_limit)) {
                DataReportUtils.logEvent("calendar_addnew_wordslimits")
            }
        }
    }
}

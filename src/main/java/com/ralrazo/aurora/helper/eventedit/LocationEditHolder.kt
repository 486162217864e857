package com.ralrazo.aurora.helper.eventedit

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatDialog
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MediaRemoteConfig
import com.ralrazo.aurora.activity.SelectLocationActivity
import com.ralrazo.aurora.activity.SelectLocationOwnActivity
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.NetworkMonitor
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import intent.StringUtils
import location.LocationEntity

/**
 * Edits an event's location through an input dialog, filled in either by typing or by a map or
 * location picker whose result is written back to the event.
 */
class LocationEditHolder(helper: EventEditHelper) : BaseEventHolder(helper) {
    override fun initLocationArea() {
        activity().viewHolder?.setClickListenerAt(R.id.event_edit_location_area) { _ ->
            DataReportUtils.reportEvent("event_fcreate_location_click")
            // A new dialog is built on every click, and only the latest one is kept in
            // locationDialog.
            locationDialog = DialogUtils.builder(activity())
                .setLayout(R.layout.dialog_edit_location)
                .setTitle(R.string.event_location)
                // DialogHelper writes editHint into the input and inputText as its hint.
                .setEditHint(eventBean().location)
                .setCancelable(false)
                .setInputText(activity().getString(R.string.event_location_hint))
                .setLimitText(activity().getString(R.string.dialog_input_limit))
                .setMaxLength(2000)
                .setCounterFormat("%1\$d/%2\$02d")
                .setDialogListener(object : DialogHelper.DialogListener() {
                    override fun onCreated(dialog: AppCompatDialog, viewHolder: ViewHelperHolder) {
                        super.onCreated(dialog, viewHolder)
                        // Keeps the dialog's view holder so it can be reached after the dialog is
                        // created.
                        dialogHolder = viewHolder
                        viewHolder.setClickListenerAt(R.id.dialog_location) { _ ->
                            val address = viewHolder.getTextAt(R.id.dialog_edit)!!
                            passAddressToMap(address, dialog)
                        }
                    }

                    override fun onButtonClick(
                        dialog: AppCompatDialog,
                        viewHolder: ViewHelperHolder,
                        which: Int
                    ) {
                        // Only button 0 saves the typed text; any other button closes without
                        // changing the event.
                        if (which == 0) {
                            val input = viewHolder.getTextAt(R.id.dialog_edit)
                            eventBean().location = input
                            updateLocationView()
                        }
                    }
                })
                .show()
        }
    }

    /**
     * The content line is hidden when the location is empty, and the action label then reads "add"
     * instead of "edit".
     */
    override fun updateLocationView() {
        editHelper().refreshTimeViews()
        activity().viewHolder?.let { viewHelper ->
            val empty = StringUtils.isEmpty(eventBean().location)
            viewHelper.setTextOrGoneAt(R.id.event_edit_location_content, eventBean().location)
            viewHelper.setVisibleAt(R.id.event_edit_location_content, !empty)
            viewHelper.setTextResAt(
                R.id.event_edit_location_value,
                if (!empty) R.string.general_edit else R.string.general_add
            )
        }
    }

    private fun passAddressToMap(address: String, dialog: AppCompatDialog) {
        DataReportUtils.reportEvent("event_fcreate_location_map_click")
        // Official builds always get an empty key, so they always use the in-app picker.
        val apiKey = if (!ShareFeedbackUtils.isUnofficialBuild()) {
            ""
        } else {
            val appInfo = activity().packageManager.getApplicationInfo(
                activity().packageName,
                PackageManager.GET_META_DATA
            )
            // A missing meta-data entry gives an empty key, which also selects the in-app picker.
            appInfo.metaData.getString("com.google.android.geo.API_KEY") ?: ""
        }
        // The map picker needs a Maps key and a network connection; otherwise the app's own picker is used
        if (MediaRemoteConfig.useGoogleMap() && apiKey.isNotEmpty() && NetworkMonitor.isNetworkAvailable()) {
            DataReportUtils.reportEvent("event_fcreate_location_map_click_gg")
            activity().startForResult(SelectLocationActivity::class.java, {
                onMapResult(it, dialog)
            }) { map ->
                map.putExtra("address", address)
                map.putExtra("api_key", apiKey)
            }
        } else {
            DataReportUtils.reportEvent("event_fcreate_location_map_click_own")
            activity().startForResult(SelectLocationOwnActivity::class.java, {
                onLocationResult(it, dialog)
            }) { map ->
                map.putExtra("address", address)
            }
        }
    }

    private var locationDialog: AppCompatDialog? = null
    private var dialogHolder: ViewHelperHolder? = null

    /**
     * On RESULT_OK, saves the picked place as a history row marked last, closes the input dialog
     * and puts the place into the event. Any other result code leaves everything unchanged.
     */
    private  fun onMapResult(it: ActivityResult, dialog: AppCompatDialog) {
        if (it.resultCode == Activity.RESULT_OK) {
            DataReportUtils.reportEvent("event_fcreate_location_map_resulttap")
            val bundle = it.data?.extras
            // A missing result Intent or "location" extra gives an empty string, which is still
            // saved and set on the event.
            val location = bundle?.getString("location", "") ?: ""
            val entity = LocationEntity(
                result = location,
                createTime = System.currentTimeMillis(),
                last = true
            )
            AppDatabase.getInstance().locationDao().insert(entity)
            // The dialog is closed before the event is updated, so the typed text is dropped in
            // favour of the picked place.
            DialogUtils.dismissSafely(activity(), dialog)
            eventBean().location = location
            updateLocationView()
        }
    }
    /**
     * Does the same as onMapResult for the in-app picker, but reports no result event.
     */
    private fun onLocationResult(it: ActivityResult, dialog: AppCompatDialog) {
        if (it.resultCode == Activity.RESULT_OK) {
            val bundle = it.data?.extras
            val location = bundle?.getString("location", "") ?: ""
            val entity = LocationEntity(createTime = System.currentTimeMillis(), result = location, last = true)
            AppDatabase.getInstance().locationDao().insert(entity)
            DialogUtils.dismissSafely(activity(), dialog)
            eventBean().location = location
            updateLocationView()
        }
    }
}

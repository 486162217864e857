package com.ralrazo.aurora.database.event.sync

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.ContactsContract
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.BirthdayListActivity
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import db.SyncCallback
import app.dialog.DialogHelper
import intent.ActivityIntents
import permission.PermissionCallback
import app.recycler.ViewHelperHolder
import app.calendar.model.BaseResult

class ContactSyncManager(private val application: Application) :
    DefaultLifecycleObserver {

    private val changeObserver = ContactChangeObserver(this, null)

    private var started = false

    private var observersRegistered = false

    /**
     * Starts true so contacts are synced on the first onStart.
     */
    private var contactSyncPending = true

    private fun registerObservers() {
        if (!observersRegistered) {
            // Requires both the system permission and the user's sync setting; otherwise nothing
            // is registered and a later resume retries.
            if (hasContactPermission(MainApplication.instance!!)) {
                // Sync immediately if permission is granted
                ContactManager.readContactDb(application, 0L, null)
                try {
                    val uriList = listOf(
                        ContactsContract.Contacts.CONTENT_URI,
                    )
                    uriList.forEach { uri ->
                        application.contentResolver.registerContentObserver(
                            uri,
                            true,
                            changeObserver
                        )
                    }
                } catch (e: Exception) {
                    DataReportUtils.reportError(e)
                }
                // Set even if registration threw, so it is not retried on every resume.
                observersRegistered = true
            }
        }
    }

    private var contactSyncEnabled: Boolean = SharedPrefUtils.isContactSyncEnabled()

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun hasContactPermission(context: Context): Boolean {
        // Despite the name, this is false whenever the user has turned contact sync off, even with
        // the permission granted.
        return ContactManager.hasContactPermission(context) && contactSyncEnabled
    }

    fun enableSync(
        activity: BaseActivity,
        enable: Boolean,
        callback: SyncCallback
    ): Boolean {
        // Turning off needs no permission and takes effect at once.
        if (!enable) {
            setContactSyncEnabled(enable, callback)
            return enable
        }

        if (ContactManager.hasContactPermission(activity)) {
            // Permission already granted
            setContactSyncEnabled(enable, callback)
            return enable
        }
        DataReportUtils.logEvent("contact_permit_show")
        // Request permission now, update state once user responds
        activity.requestAppPermissions(
            ContactManager.permissions,
            object : PermissionCallback {
                override fun onDenied(): Boolean {
                    // The same deny event is logged when the grant dialog is shown, so one denial
                    // can be counted twice.
                    DataReportUtils.logEvent("contact_permit_deny")
                    DialogUtils.builder(activity)
                        .setTitle(R.string.contact_grant_title)
                        .setMessage(R.string.contact_grant_desc)
                        .setPositiveButton(R.string.general_grant)
                        .setDialogListener(object : DialogHelper.DialogListener() {
                            override fun onButtonClick(
                                dialog: AppCompatDialog,
                                viewHolder: ViewHelperHolder,
                                buttonId: Int
                            ) {
                                if (buttonId == 0) {
                                    ActivityIntents.openPermissionSettings(
                                        activity, R.string.contact_grant_desc)
                                    // Lets the birthday screen know settings were opened so it can
                                    // react when the user comes back.
                                    if (activity is BirthdayListActivity) {
                                        activity.onPermissionSettingOpened()
                                    }
                                }
                            }
                        })
                        .show()

                    return true
                }

                override fun onResult(
                    result: MutableMap<String, Boolean>,
                    allow: Boolean,
                    never: Boolean
                ) {
                    if (allow) {
                        // enable is always true here because the false case returned early.
                        setContactSyncEnabled(enable, callback)
                        SharedPrefUtils.setContactGranted(true)
                        DataReportUtils.logEvent("contact_permit_allow")
                    } else {
                        DataReportUtils.logEvent("contact_permit_deny")
                    }
                }

                override fun onCancel() {
                }
            })

        return false
    }

    fun setContactSyncEnabled(enabled: Boolean, callback: SyncCallback) {
        SharedPrefUtils.setContactSyncEnabled(enabled)
        contactSyncEnabled = enabled
        if (!enabled) {
            // Disabling clears stored contacts and reports success at once, with no sync.
            ContactManager.clearContacts()
            callback.onSyncResult(BaseResult(true))
        } else {
            // Registers observers first so that changes during the sync below are still seen.
            registerObservers()
            ContactManager.readContactDb(application, 0L, callback)
        }
    }

    private fun unregisterObservers() {
        if (observersRegistered) {
            try {
                application.contentResolver.unregisterContentObserver(
                    changeObserver
                )
            } catch (e: Exception) {
                DataReportUtils.reportError(e)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unregisterObservers()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        started = true
        if (contactSyncPending) {
            contactSyncPending = false
            ContactManager.readContactDb(application, 0L, null)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)

        started = false
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        registerObservers()
    }

    class ContactChangeObserver(val owner: ContactSyncManager, handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)

            // While the app is stopped the change is only recorded, and onStart runs a single sync
            // for it.
            if (!owner.started) {
                owner.contactSyncPending = true
                return
            }
            ContactManager.readContactDb(owner.application, 0L, null)
        }
    }
}

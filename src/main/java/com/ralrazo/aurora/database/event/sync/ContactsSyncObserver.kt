package com.ralrazo.aurora.database.event.sync

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.ContactsContract
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import calendar.agenda.calendarplanner.agendaplanner.R
import permission.PermissionCallback
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.SyncResult
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils
import listener.ResultListener

class ContactsSyncObserver(private val application: Application) :
    DefaultLifecycleObserver {
    private val syncObserver = ContactsChangeObserver(this, null)
    private var observerRegistered = false
    /**
     * Initialised from preferences at construction; changed only through setContactsSyncEnabled.
     */
    private var contactsSyncEnabled = SharedPrefUtils.isContactsSyncEnabled()
    private var started = false
    private var needsRefresh = true

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerObserver()
    }

    fun canSyncContacts(context: Context): Boolean {
        // Both the permission and the user setting are required; either alone is not enough.
        return ContactManager.hasContactPermission(context) && contactsSyncEnabled
    }

    fun registerObserver() {
        // Registering twice would deliver each contacts change twice.
        if (observerRegistered) return
        val context = MainApplication.getInstance()!!
        if (canSyncContacts(context)) {
            // Loads contacts once at registration so birthdays are available before any change
            // notification.
            ContactManager.readContactDb(application, 0L, null)
            try {
                listOf(
                    ContactsContract.Contacts.CONTENT_URI,
                ).forEach {
                    application.contentResolver.registerContentObserver(it, true, syncObserver)
                }
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
            // Set even if registration threw, so a failed registration is not retried.
            observerRegistered = true
        }
    }

    /**
     * Returns false while permission is pending; success is applied later through onResult, which
     * calls setContactsSyncEnabled and so the listener.
     */
    fun requestContactsSync(activity: BaseActivity, enabled: Boolean, listener: ResultListener<SyncResult>): Boolean {
        if (!enabled) {
            setContactsSyncEnabled(enabled, listener)
        } else if (ContactManager.hasContactPermission(activity)) {
            setContactsSyncEnabled(enabled, listener)
        } else {
            DataReportUtils.reportEvent("contact_permit_show")
            activity.requestPermission(
                ContactManager.permissions,
                object : PermissionCallback {
                    override fun onResult(
                        result: Map<String, Boolean>,
                        allGranted: Boolean,
                        granted: Boolean
                    ) {
                        if (allGranted) {
                            // The listener is only called after a full grant; on denial it is
                            // never called.
                            setContactsSyncEnabled(enabled, listener)
                            SharedPrefUtils.setContactPermissionGranted(true)
                            DataReportUtils.reportEvent("contact_permit_allow")
                        } else {
                            DataReportUtils.reportEvent("contact_permit_deny")
                        }
                    }

                    // Returning true marks the permanent denial as handled by showing the grant
                    // dialog.
                    override fun onDenied(): Boolean {
                        DataReportUtils.reportEvent("contact_permit_deny")
                        DialogUtils.builder(activity)
                            .setTitle(R.string.contact_grant_title)
                            .setMessage(R.string.contact_grant_desc)
                            .setPositiveText(R.string.general_grant)
                            .setDialogListener(ContactGrantDialogListener(activity))
                            .show()
                        return true
                    }

                    override fun onCancel() {}
                }
            )
            return false
        }
        return enabled
    }

    fun setContactsSyncEnabled(enabled: Boolean, listener: ResultListener<SyncResult>) {
        SharedPrefUtils.setContactsSyncEnabled(enabled)
        contactsSyncEnabled = enabled
        if (!enabled) {
            // Disabling clears loaded contacts and reports success at once without touching the
            // observer.
            ContactManager.clearContacts()
            listener.onResult(SyncResult(true))
        } else {
            // Registers if this is the first enable; registerObserver also loads contacts, so
            // enabling may load twice.
            registerObserver()
            ContactManager.readContactDb(application, 0L, object : db.SyncCallback {
                override fun onSyncResult(syncResult: app.calendar.model.BaseResult, name: String) {
                    listener.onResult(syncResult as SyncResult)
                }
            })
        }
    }

    fun unregisterObserver() {
        // observerRegistered is not reset, so the observer will not be registered again later.
        if (observerRegistered) {
            try {
                application.contentResolver.unregisterContentObserver(syncObserver)
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unregisterObserver()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        started = true
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        started = false
    }

    class ContactsChangeObserver(
        val observer: ContactsSyncObserver,
        handler: Handler?
    ) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Changes are reloaded whether the app is in the foreground or the background
            if (!observer.started) observer.needsRefresh = true
            // Widgets are refreshed before contacts finish loading, so they may briefly show old
            // data.
            WidgetUtils.updateAllWidgets()
            ContactManager.readContactDb(observer.application, 0L, null)
        }
    }
}

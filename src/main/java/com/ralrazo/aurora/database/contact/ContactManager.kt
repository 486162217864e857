package com.ralrazo.aurora.database.contact

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.CaldavDbHelper
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.contact.data.ContactExtra
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.event.sync.EventSyncConverter.getLongColumn
import com.ralrazo.aurora.database.event.sync.EventSyncConverter.getStringColumn
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager as ThreadPoolUtils
import db.SyncCallback
import db.SyncLock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.calendar.model.BaseResult
import app.calendar.model.KeyedList
import reminder.ReminderTimeUtils

class ContactManager {

    /**
     * Lock that keeps contact reads from overlapping.
     */
    private val readQueue = SyncLock("contact_read")

    /**
     * Extras are keyed by contactDateDbId and data by syncId.
     */
    private val extraCache = ContactExtraKeyer()
    private val dataCache = ContactDataKeyer()

    private var initialized = false

    private class ContactExtraKeyer : KeyedList<ContactExtra>() {
        override fun getKey(item: ContactExtra): String {
            return item.contactDateDbId
        }
    }

    private class ContactDataKeyer : KeyedList<ContactData>() {
        override fun getKey(item: ContactData): String {
            return item.syncId
        }
    }

    init {
        val contactExtraList = AppDatabase.getInstance().contactExtraDao.allExtras
        // One-time migration: add the default reminder to every stored contact extra
        if (SharedPrefUtils.firstInstallVersion < 1000193L && !SharedPrefUtils.reminderMigrated) {
            // The flag is set before the insert, so this block runs at most once even if the write
            // throws.
            SharedPrefUtils.reminderMigrated = true
            // Offset is 7 hours minus 9 days: 25,200,000 - 777,600,000 = -752,400,000 ms. This is
            // the same value as timeValue2 in readContactDb, so the contains check keeps migrated
            // and newly built extras free of duplicates.
            val timeValue = ReminderTimeUtils.hourMillis(7) - ReminderTimeUtils.dayMillis(9)
            for (englishExtra in contactExtraList) {
                if (!englishExtra.eventReminders.reminderTimes.contains(timeValue)) {
                    englishExtra.eventReminders.addData(timeValue)
                }
            }
            CaldavDbHelper.insertEntriesAndAssignIds(AppDatabase.getInstance().contactExtraDao, contactExtraList)
        }
        // The cache is filled after the migration so it holds the updated reminder lists.
        extraCache.replaceAll(contactExtraList)
    }

    private fun saveContact(context: Context, contactData: ContactData) {
        try {
            // The provider row is deleted first. If that throws, the caches and the extra are left
            // untouched and the exception is reported.
            deleteContactEvent(context, contactData)
            dataCache.remove(contactData)
            // Marked deleted so the data centre drops the birthday from the views.
            contactData.convertEventBean().delete = true
            EventDataCenter.onContactDataChanged(contactData)
            contactData.contactExtra?.let {
                extraCache.remove(it)
                AppDatabase.getInstance().contactExtraDao.updateEntry(it)
            }
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
        }
    }

    private fun deleteContactEvent(context: Context, contactData: ContactData) {
        val uri: Uri = ContactsContract.Data.CONTENT_URI
        val selection =
            ContactsContract.Data.MIMETYPE + " = ? " + "and " + ContactsContract.Data._ID + " = ? "
        val selectionArgs: Array<String?> = arrayOf(
            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
            contactData._ID
        )
        context.contentResolver.delete(uri, selection, selectionArgs)
    }

    @SuppressLint("Range")
    private fun queryContacts(context: Context): ArrayList<ContactData> {
        val contactDataList = arrayListOf<ContactData>()
        val uri: Uri = ContactsContract.Data.CONTENT_URI
        val selection = ContactsContract.Data.MIMETYPE + "= ? "
        val selectionArgs = arrayOf(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
        val cursor = context.contentResolver.query(
            uri, arrayOf(
                ContactsContract.Data._ID,
                ContactsContract.CommonDataKinds.Event.START_DATE,
                ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                ContactsContract.CommonDataKinds.Event.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Event.PHOTO_THUMBNAIL_URI,
                ContactsContract.CommonDataKinds.Event.TYPE,
                ContactsContract.CommonDataKinds.Event.LABEL,
                ContactsContract.CommonDataKinds.Event.CONTACT_LAST_UPDATED_TIMESTAMP,
                ContactsContract.CommonDataKinds.Event.ACCOUNT_TYPE_AND_DATA_SET
            ),
            selection,
            selectionArgs,
            null
        )
        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // Rows without an _ID are skipped.
                        cursor.getLongColumn(ContactsContract.CommonDataKinds.Event._ID)?.let { dbId ->
                            var yearMonthDay: CalendarValues? = null
                            var monthDay: CalendarValues? = null
                            val dateString =
                                cursor.getStringColumn(ContactsContract.CommonDataKinds.Event.START_DATE)
                            dateString?.let {
                                val dates = arrayListOf<Int>()
                                // Parts that are not numbers are skipped. For example, "--05-12"
                                // splits into ["", "", "05", "12"] and yields [5, 12].
                                it.split("-").forEach {
                                    try {
                                        dates.add(it.toInt())
                                    } catch (e: Exception) {
                                    }
                                }
                                // 解决 华为手机 联系人中的生日 下 日期出现错乱的情况
                                if ("com.android.huawei.phone" == cursor.getStringColumn(
                                        ContactsContract.CommonDataKinds.Event.ACCOUNT_TYPE_AND_DATA_SET
                                    ) &&
                                    dates.size > 0
                                ) {
                                    // For this account type, a leading 1904 is dropped so the date
                                    // falls into the no-year branch. For example, "1904-05-12"
                                    // becomes [5, 12].
                                    if (dates[0] == 1904) {
                                        dates.removeAt(0)
                                    }
                                }
                                val calendarValues =
                                    EventDataCenter.getCalendarState().currentValues
                                if (dates.size == 3) { // 完整的日期
                                    // The month in the string is 1-based and is stored 0-based.
                                    // For example, "1990-05-12" gives year 1990, month 4, day 12.
                                    yearMonthDay = CalendarValues(
                                        calendarValues,
                                        dates[0],
                                        dates[1] - 1,
                                        dates[2],
                                        false
                                    )
                                } else if (dates.size == 2) { // 没有年份的日期
                                    // A date with no year is placed in the current calendar year.
                                    monthDay = CalendarValues(
                                        calendarValues,
                                        calendarValues.year,
                                        dates[0] - 1,
                                        dates[1],
                                        false
                                    )
                                }
                            }

                            // Rows with no readable date, or with only 1 or more than 3 parts,
                            // produce no ContactData.
                            if (yearMonthDay != null || monthDay != null) {
                                contactDataList.add(
                                    ContactData(
                                        dbId.toString(),
                                        cursor.getLongColumn(ContactsContract.CommonDataKinds.Event.CONTACT_ID)!!,
                                        cursor.getStringColumn(ContactsContract.CommonDataKinds.Event.LOOKUP_KEY) ?: "",
                                        cursor.getStringColumn(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME) ?: "",
                                        cursor.getStringColumn(ContactsContract.CommonDataKinds.Event.PHOTO_THUMBNAIL_URI),
                                        cursor.getStringColumn(ContactsContract.CommonDataKinds.Event.TYPE)?.toIntOrNull()
                                            ?: -1,
                                        cursor.getStringColumn(ContactsContract.CommonDataKinds.Event.LABEL) ?: "",
                                        yearMonthDay,
                                        monthDay,
                                        cursor.getLongColumn(ContactsContract.CommonDataKinds.Event.CONTACT_LAST_UPDATED_TIMESTAMP)
                                            ?: System.currentTimeMillis()
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // A failing row, including a null CONTACT_ID hitting !!, is reported and
                        // skipped so the rest of the cursor is still read.
                        DataReportUtils.reportException(e)
                    }
                } while (cursor.moveToNext())
            }
        }
        return contactDataList
    }

    private fun readContactDb(context: Context, delayTime: Long, listener: SyncCallback?) {
        // The listener is added before the busy check, so it is kept even when this call returns
        // early.
        readQueue.addListener(listener)
        if (readQueue.isRunning()) {
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // Checked again on the main thread, since another read may have acquired the lock
            // after this coroutine was posted.
            if (readQueue.isRunning()) {
                return@launch
            }
            if (!isCalendarSyncEnabled(context)) {
                // Marked initialized even when sync is disabled and nothing was read.
                initialized = true
                return@launch
            }
            readQueue.start()
            val curTime = System.currentTimeMillis()
            // The provider query runs on the contact sync pool. Merging into the caches happens
            // back on the main dispatcher.
            val contactList = withContext(ThreadPoolUtils.getContactSyncPool().asCoroutineDispatcher()) {
                try {
                    queryContacts(context)
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                    arrayListOf<ContactData>()
                } finally {
                    // cutTime is delayTime minus elapsed time. For example, with delayTime 500 and
                    // a 200 ms query, cutTime is 300 and the delay runs. A query of 500 ms or more
                    // skips the delay.
                    val cutTime = curTime - System.currentTimeMillis() + delayTime
                    if (cutTime > 0) {
                        delay(delayTime)
                    }
                }
            }

            if (contactList.isNotEmpty()) {
                // -9 days is -777,600,000 ms, and with 7 hours added it is -752,400,000 ms.
                val timeValue1 = ReminderTimeUtils.dayMillis(-9)
                val timeValue2 = ReminderTimeUtils.hourMillis(7) + ReminderTimeUtils.dayMillis(-9)
                for (data in contactList) {
                    // This lookup relies on an extra's contactDateDbId equalling the data's
                    // syncId.
                    var extra = extraCache.itemsByKey[data.syncId]
                    if (extra == null) {
                        // A missing extra is built in memory only. It is neither added to
                        // extraCache nor stored here.
                        extra = ContactExtra(data.syncId)
                        extra.eventReminders.reminderTimes.add(timeValue1)
                        extra.eventReminders.reminderTimes.add(timeValue2)
                    }
                    data.contactExtra = extra
                }
                // Extras are attached before merging, so merged or updated entries carry their
                // reminders.
                for (data in contactList) {
                    mergeContact(data)
                }
                // The data centre lists the birthdays with the other events (calendar views, the
                // Mine tab's recent birthdays).
                EventDataCenter.updateEvents(contactList.map { (dataCache.itemsByKey[it.syncId] ?: it).convertEventBean() }, false)

                EventDataCenter.notifyDataChanged(7)
            }

            readQueue.finish(BaseResult(true))
            initialized = true
        }
    }

    /**
     * An existing entry is updated in place, so references already handed out keep pointing at the
     * cached object.
     */
    fun mergeContact(data: ContactData) {
        val ref = dataCache.itemsByKey[data.syncId]
        if (ref == null) {
            dataCache.add(data)
        } else {
            ref.updateData(data)
        }
    }

    private fun cacheExtra(contactDataExtra: ContactExtra) {
        extraCache.itemsByKey[contactDataExtra.contactDateDbId] = contactDataExtra
    }

    companion object {

        @Volatile
        private var instance: ContactManager? = null

        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            createInstance()
        }

        private var instanceTask: Deferred<ContactManager>? = null

        val permissions = arrayOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
        )

        fun getInstance() = instanceLazy.value

        /**
         * instance is set inside the lazy block, so instanceForRead's fast path sees it once the
         * lazy value exists.
         */
        private fun createInstance() = ContactManager().also { instance = it }

        fun hasContactPermission(context: Context?): Boolean {
            return context != null && PermissionsActivity.checkAllPermissions(
                context,
                permissions
            )
        }

        /**
         * Concurrent callers await the same instanceTask while the instance is being built. The
         * constructor reads the database, so it runs on the contact sync pool.
         */
        suspend fun instanceForRead(): ContactManager {
            return instance ?: (instanceTask
                ?: scope.async(
                    start = CoroutineStart.LAZY
                ) {
                    try {
                        withContext(ThreadPoolUtils.getContactSyncPool().asCoroutineDispatcher()) {
                            getInstance()
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown without being reported.
                        throw e
                    } catch (e: Exception) {
                        DataReportUtils.reportException(e)
                        throw e
                    } finally {
                        // Clearing the task lets a later call retry after a failed creation.
                        instanceTask = null
                    }
                }.also {
                    instanceTask = it
                }).await()
        }

        fun isCalendarSyncEnabled(context: Context): Boolean {
            val syncManager = MainApplication.getInstance()?.getSyncManager()
            // False when there is no application instance or sync manager.
            return syncManager?.hasContactPermission(context) == true
        }

        fun readContactDb(context: Context, delayTime: Long, listener: SyncCallback?) {
            // The coroutine can outlive the caller, so only the application context is kept.
            val appContext = context.applicationContext
            scope.launch {
                // Checked before instanceForRead. Only a call that creates the manager gets an
                // immediate failure when sync is disabled.
                val isNewInstance = instance == null
                val contactManager = try {
                    instanceForRead()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    listener?.onSyncResult(BaseResult(false), "contact_read")
                    return@launch
                }
                if (isNewInstance && !isCalendarSyncEnabled(appContext)) {
                    listener?.onSyncResult(
                        BaseResult(false),
                        "contact_read"
                    )
                    return@launch
                }
                contactManager.readContactDb(appContext, delayTime, listener)
            }
        }

        fun clearContacts() {
            // Only contact data is cleared; cached extras stay.
            getInstance().dataCache.replaceAll(arrayListOf())
            EventDataCenter.notifyDataChanged(7)
        }

        fun saveContact(context: Context, contactData: ContactData) {
            getInstance().saveContact(context, contactData)
        }

        fun getContactData(syncId: String?): ContactData? {
            return syncId?.let { getInstance().dataCache.itemsByKey[syncId] }
        }

        fun getContactList(): List<ContactData> {
            // A copy is returned, so callers cannot change the cache list.
            return ArrayList<ContactData>(getInstance().dataCache.items)
        }

        fun updateContactExtra(contactData: ContactData, contactExtraEdit: ContactExtra) {
            contactData.contactExtra = contactExtraEdit
            getInstance().cacheExtra(contactExtraEdit)
            CaldavDbHelper.insertEntryAndAssignId(AppDatabase.getInstance().contactExtraDao, contactExtraEdit)
            // Cleared before convertEventBean so the saved bean reflects contactExtraEdit.
            contactData.eventBeanConvert = null
            EventDataCenter.saveEventBean(contactData.convertEventBean(), true)
        }

        fun requestContactPermission(
            activity: BaseActivity,
            init: Boolean,
            listener: SyncCallback
        ): Boolean {
            return MainApplication.getInstance()?.getSyncManager()
                ?.enableSync(activity, init, listener) == true
        }

    }
}

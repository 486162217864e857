package wear.sync

import android.content.Context
import androidx.core.net.toUri
import app.playservices.PlayServicesChecker
import com.ralrazo.aurora.baselib.bean.ShareEventData
import com.ralrazo.aurora.baselib.bean.ShareGroupData
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * Phone -> Watch (Wear Data Layer)
 */
object WearSyncManager {

    private fun ignoreIntegerResult(@Suppress("UNUSED_PARAMETER") integer: Int?) {
    }

    private fun ignoreDataItemResult(@Suppress("UNUSED_PARAMETER") item: DataItem) {
    }

    private fun ignoreIntegerDeleteResult(@Suppress("UNUSED_PARAMETER") integer: Int?) {
    }

    /**
     * Counts one finished delete; once successes plus failures equal the list size, every delete
     * in the batch has reported back.
     */
    private fun onEventDeleteSuccess(
        deleteCount: Ref.IntRef,
        deleteFailCount: Ref.IntRef,
        eventSyncIds: List<String>,
        @Suppress("UNUSED_PARAMETER") integer: Int?
    ) {
        deleteCount.element++
        if (deleteCount.element + deleteFailCount.element == eventSyncIds.size) {

        }
    }

    /**
     * Counts one failed delete toward the same completion total as the success callback, so the
     * batch still finishes when some deletes fail.
     */
    private fun onEventDeleteFailure(
        deleteCount: Ref.IntRef,
        deleteFailCount: Ref.IntRef,
        eventSyncIds: List<String>,
        @Suppress("UNUSED_PARAMETER") e: Exception
    ) {
        deleteFailCount.element++
        if (deleteCount.element + deleteFailCount.element == eventSyncIds.size) {

        }
    }

    /**
     * Each event or group is stored under its own path with the sync id as a query parameter, so
     * the same id always overwrites or deletes the same DataItem.
     */
    private const val ITEM_PATH_EVENT = "/event"
    private const val ITEM_PATH_GROUP = "/group"
    private const val ITEM_PATH_SETTINGS = "/settings"

    private const val KEY_EVENT_JSON = "event_json"
    private const val KEY_GROUP_JSON = "group_json"

    // Settings keys
    private const val KEY_DATE_FORMAT = "date_format"
    private const val KEY_TIME_FORMAT = "time_format"
    private const val KEY_WEEK_START = "week_start"
    private const val KEY_SNOOZE_INTERVAL = "snooze_interval"

    /**
     * Sync app settings to Wear OS under a fixed DataItem path.
     */
    fun syncSettings(context: Context?, dateFormat: Int, timeFormat: Int, weekStart: Int, snoozeInterval: Long) {
        // The context is only dereferenced after this check passes, so a null context must make
        // the availability check return false.
        if (!PlayServicesChecker.isPlayServicesAvailable(context)) return

        val req = PutDataMapRequest.create(ITEM_PATH_SETTINGS).apply {
            dataMap.putInt(KEY_DATE_FORMAT, dateFormat)
            dataMap.putInt(KEY_TIME_FORMAT, timeFormat)
            dataMap.putInt(KEY_WEEK_START, weekStart)
            dataMap.putLong(KEY_SNOOZE_INTERVAL, snoozeInterval)
        }.asPutDataRequest().setUrgent()

        // Unlike the other sync methods this call has no try/catch, so an exception from the Data
        // Layer reaches the caller.
        Wearable.getDataClient(context!!).putDataItem(req)
    }

    /**
     * Sync one event to Wear OS as a DataItem.
     * A null data is written as an empty string.
     */
    fun syncEventData(context: Context?, eventSyncId: String, data: ShareEventData?) {
        try {
            if (!PlayServicesChecker.isPlayServicesAvailable(context)) return

            val req = PutDataMapRequest.create("$ITEM_PATH_EVENT?eventSyncId=$eventSyncId").apply {
                // An empty string stands for a null event, so the watch side must treat an empty
                // value as having no data.
                dataMap.putString(KEY_EVENT_JSON, if (data == null) "" else Gson().toJson(data))
            }.asPutDataRequest().setUrgent()

            Wearable.getDataClient(context!!).putDataItem(req)
                .addOnSuccessListener { ignoreDataItemResult(it) }
                .addOnFailureListener { handlePutFailure(it) }
        } catch (_: Exception) {

        }
    }

    private fun handlePutFailure(@Suppress("UNUSED_PARAMETER") e: Exception) {

    }

    /**
     * Sync one group to Wear OS as a DataItem.
     * A null data is written as an empty string.
     */
    fun syncGroupData(context: Context?, groupSyncId: String, data: ShareGroupData?) {
        try {
            if (!PlayServicesChecker.isPlayServicesAvailable(context)) return

            val req = PutDataMapRequest.create("$ITEM_PATH_GROUP?groupSyncId=$groupSyncId").apply {
                // An empty string stands for a null group, mirroring the event case.
                dataMap.putString(KEY_GROUP_JSON, if (data == null) "" else Gson().toJson(data))
            }.asPutDataRequest().setUrgent()

            Wearable.getDataClient(context!!).putDataItem(req)
        } catch (_: Exception) {

        }

    }

    fun deleteEventData(context: Context?, eventSyncId: String) {
        try {
            if (!PlayServicesChecker.isPlayServicesAvailable(context)) return

            val uri = "$ITEM_PATH_EVENT?eventSyncId=$eventSyncId".toUri()
            Wearable.getDataClient(context!!).deleteDataItems(uri)
                .addOnSuccessListener { ignoreIntegerDeleteResult(it) }
                .addOnFailureListener { handleDeleteFailureEvent(it) }
        } catch (_: Exception) {

        }
    }

    private fun handleDeleteFailureEvent(@Suppress("UNUSED_PARAMETER") e: Exception) {

    }

    /**
     * Deletes every event item in the list, one request per id; the shared counters let each
     * callback tell when the last request has finished.
     */
    fun deleteEventDataBatch(context: Context?, eventSyncIds: List<String>) {
        try {
            // An empty list returns at once, so the completion check in the callbacks never runs
            // against a size of zero.
            if (eventSyncIds.isEmpty() || !PlayServicesChecker.isPlayServicesAvailable(context)) return

            val dataClient = Wearable.getDataClient(context!!)
            // Ref.IntRef lets the asynchronous listeners share and update the same counters.
            var deleteCount = Ref.IntRef()
            var deleteFailCount = Ref.IntRef()

            eventSyncIds.forEach { eventSyncId ->
                val uri = "$ITEM_PATH_EVENT?eventSyncId=$eventSyncId".toUri()
                dataClient.deleteDataItems(uri)
                    .addOnSuccessListener { onEventDeleteSuccess(deleteCount, deleteFailCount, eventSyncIds, it) }
                    .addOnFailureListener { onEventDeleteFailure(deleteCount, deleteFailCount, eventSyncIds, it) }
            }

        } catch (_: Exception) {

        }
    }


    fun deleteGroupData(context: Context?, groupSyncId: String) {
        try {
            if (!PlayServicesChecker.isPlayServicesAvailable(context)) return

            val uri = "$ITEM_PATH_GROUP?groupSyncId=$groupSyncId".toUri()
            Wearable.getDataClient(context!!).deleteDataItems(uri)
        } catch (_: Exception) {

        }
    }

    /**
     * Deletes every group item in the list, one request per id; results and failures are dropped.
     */
    fun deleteGroupDataBatch(context: Context?, groupSyncIds: List<String>) {
        try {
            if (groupSyncIds.isEmpty() || !PlayServicesChecker.isPlayServicesAvailable(context)) return

            val dataClient = Wearable.getDataClient(context!!)
            groupSyncIds.forEach { groupSyncId ->
                val uri = "$ITEM_PATH_GROUP?groupSyncId=$groupSyncId".toUri()
                dataClient.deleteDataItems(uri)
                    .addOnSuccessListener { ignoreIntegerResult(it) }
                    .addOnFailureListener { handleDeleteFailure(it) }
            }
        } catch (_: Exception) {

        }
    }

    private fun handleDeleteFailure(@Suppress("UNUSED_PARAMETER") e: Exception) {

    }
}

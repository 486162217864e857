/*
 * Robolectric swaps the static client getters of Wearable and the Play services check for the
 * shadows at the end, but only in tests that list those shadows in their config. Every client the
 * app obtains is a fresh Local instance, yet all of them write into the three lists held on this
 * object. Those lists outlive a single test, so a test must clear them itself, as
 * WearRequestDataTest does after each test. Members that these tests do not exercise throw at once
 * instead of answering with a made-up value.
 */
package com.ralrazo.aurora.wear

import android.content.Context
import android.net.Uri
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataItemAsset
import com.google.android.gms.wearable.DataItemBuffer
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Collections

/**
 * Stands in for Play services and its Wear data layer, which a test device lacks: Play services
 * answer available, the message client keeps the listeners the app adds (a test sends the watch's
 * messages through them), and the data client keeps the items the app puts and the uris it deletes.
 */
object LocalWearable {
    /**
     * Holds each listener added through any LocalMessageClient until removed or cleared, so a test
     * can deliver a watch message by calling every entry.
     */
    val messageListeners: MutableList<MessageClient.OnMessageReceivedListener> = Collections.synchronizedList(ArrayList())
    /**
     * Requests are appended in call order and never merged, so one item put twice appears twice.
     */
    val putItems: MutableList<PutDataRequest> = Collections.synchronizedList(ArrayList())
    val deletedUris: MutableList<Uri> = Collections.synchronizedList(ArrayList())

    /**
     * Returning Nothing lets it serve as the body of any override whatever its return type; the
     * exception is thrown synchronously, not wrapped in a failed task.
     */
    private fun unsupported(): Nothing = throw UnsupportedOperationException()

    /**
     * Built with default settings; a new instance is made per getDataClient call, but all
     * instances record into the shared lists.
     */
    class LocalDataClient(context: Context) : DataClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        // The request is recorded and the returned task fails, so any caller that waits on the
        // stored item gets an error instead of a DataItem.
        override fun putDataItem(request: PutDataRequest): Task<DataItem> {
            putItems.add(request)
            return Tasks.forException(UnsupportedOperationException("kept, not stored"))
        }

        // Records the uri and reports one item deleted, whether or not anything was ever put under
        // it.
        override fun deleteDataItems(uri: Uri): Task<Int> {
            deletedUris.add(uri)
            return Tasks.forResult(1)
        }

        // The filter is ignored and the uri is recorded as in the one-argument form.
        override fun deleteDataItems(uri: Uri, filter: Int): Task<Int> = deleteDataItems(uri)
        // Data listeners are accepted and dropped, so no data-changed callback ever reaches the
        // app.
        override fun addListener(listener: OnDataChangedListener): Task<Void> = Tasks.forResult(null)
        override fun addListener(listener: OnDataChangedListener, uri: Uri, filter: Int): Task<Void> = Tasks.forResult(null)
        override fun removeListener(listener: OnDataChangedListener): Task<Boolean> = Tasks.forResult(true)
        override fun getDataItem(uri: Uri): Task<DataItem> = unsupported()
        override fun getDataItems(): Task<DataItemBuffer> = unsupported()
        override fun getDataItems(uri: Uri): Task<DataItemBuffer> = unsupported()
        override fun getDataItems(uri: Uri, filter: Int): Task<DataItemBuffer> = unsupported()
        override fun getFdForAsset(asset: Asset): Task<GetFdForAssetResponse> = unsupported()
        override fun getFdForAsset(asset: DataItemAsset): Task<GetFdForAssetResponse> = unsupported()
    }

    class LocalMessageClient(context: Context) : MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        /**
         * Unlike data listeners, message listeners are kept; ArrayList allows duplicates, so
         * adding one listener twice makes it receive each message twice.
         */
        override fun addListener(listener: OnMessageReceivedListener): Task<Void> {
            messageListeners.add(listener)
            return Tasks.forResult(null)
        }

        /**
         * The uri and filter are not kept, so a listener registered for one path receives every
         * message a test sends.
         */
        override fun addListener(listener: OnMessageReceivedListener, uri: Uri, filter: Int): Task<Void> = addListener(listener)
        /**
         * Removes a single occurrence and reports whether the listener was present.
         */
        override fun removeListener(listener: OnMessageReceivedListener): Task<Boolean> = Tasks.forResult(messageListeners.remove(listener))
        override fun addRpcService(service: RpcService, path: String): Task<Void> = unsupported()
        override fun addRpcService(service: RpcService, path: String, pathPrefix: String): Task<Void> = unsupported()
        override fun removeRpcService(service: RpcService): Task<Boolean> = unsupported()
        /**
         * Any attempt to send to a node throws UnsupportedOperationException straight away rather
         * than returning a failed task.
         */
        override fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> = unsupported()
        override fun sendRequest(nodeId: String, path: String, data: ByteArray?): Task<ByteArray> = unsupported()
    }

    class LocalCapabilityClient(context: Context) : CapabilityClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        /**
         * Capability listeners are accepted and never called back.
         */
        override fun addListener(listener: OnCapabilityChangedListener, capability: String): Task<Void> = Tasks.forResult(null)
        override fun addListener(listener: OnCapabilityChangedListener, uri: Uri, filter: Int): Task<Void> = Tasks.forResult(null)
        override fun removeListener(listener: OnCapabilityChangedListener): Task<Boolean> = Tasks.forResult(true)
        override fun removeListener(listener: OnCapabilityChangedListener, capability: String): Task<Boolean> = Tasks.forResult(true)
        override fun addLocalCapability(capability: String): Task<Void> = unsupported()
        override fun removeLocalCapability(capability: String): Task<Void> = unsupported()
        override fun getAllCapabilities(nodeFilter: Int): Task<Map<String, CapabilityInfo>> = unsupported()
        override fun getCapability(capability: String, nodeFilter: Int): Task<CapabilityInfo> = unsupported()
    }

    /**
     * isInAndroidSdk = false marks Wearable as a library class rather than a framework one.
     */
    @Implements(value = Wearable::class, isInAndroidSdk = false)
    class ShadowWearable {
        companion object {
            /**
             * JvmStatic makes these real static methods, matching the static getters they replace.
             */
            @JvmStatic
            @Implementation
            fun getDataClient(context: Context): DataClient = LocalDataClient(context)

            @JvmStatic
            @Implementation
            fun getMessageClient(context: Context): MessageClient = LocalMessageClient(context)

            @JvmStatic
            @Implementation
            fun getCapabilityClient(context: Context): CapabilityClient = LocalCapabilityClient(context)
        }
    }

    @Implements(value = GoogleApiAvailability::class, isInAndroidSdk = false)
    class ShadowGoogleApiAvailability {
        /**
         * Answering SUCCESS lets code that checks for Play services go on to fetch the Wear
         * clients.
         */
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }
}

package com.ralrazo.aurora.drivesync.prefitem

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import app.prefs.SyncPrefItem

/**
 * One synced string preference, with its key and last update time; itemType defaults to 3 for this
 * kind.
 */
@Parcelize
class SyncPrefItemString() : SyncPrefItem, Parcelable {

    var type: Int = 3
    var key: String? = null
    var value: String? = null
    var utime: Long = 0L

    constructor(key: String?, value: String?, utime: Long) : this() {
        this.key = key
        this.value = value
        this.utime = utime
    }

    override fun updateData(item: Any): Any? {
        // An item of another class is ignored and this one is returned unchanged, so only
        // same-type items can overwrite key, value and time.
        if(item is SyncPrefItemString) {
            key = item.key
            value = item.value
            utime = item.utime
        }
        return this
    }

    /**
     * Throws if key is still null, so an item built with the no-argument constructor needs a key
     * before it gets a sync id.
     */
    override fun getSyncId() = key!!

    override fun getPrefKey(): String? {
        return key
    }

    fun getPrefValue(): Any? {
        return value
    }

    fun setPrefKey(s: String?) {
        key = s
    }

    override fun setPrefValue(o: Any?) {
        // Null is accepted and stored; any other non-String value throws.
        value = o as String?
    }

    override fun getSyncUpdateTime(): Long {
        return utime
    }

    fun getUpdateTime(): Long {
        return utime
    }

    override fun setUpdateTime(updateTime: Long) {
        utime = updateTime
    }

    override fun getItemType(): Int = type
}

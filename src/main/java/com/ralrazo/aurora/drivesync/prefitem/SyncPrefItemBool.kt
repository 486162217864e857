package com.ralrazo.aurora.drivesync.prefitem

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import app.prefs.SyncPrefItem

/**
 * One synced boolean preference, with its key and last update time; itemType defaults to 5 for
 * this kind.
 */
@Parcelize
class SyncPrefItemBool() : SyncPrefItem, Parcelable {

    var type: Int = 5
    var key: String? = null
    var value: Boolean = false
    var utime: Long = 0L

    constructor(key: String?, value: Boolean, utime: Long) : this() {
        this.key = key
        this.value = value
        this.utime = utime
    }

    override fun updateData(item: Any): Any? {
        // An item of another class is ignored and this one is returned unchanged, so only
        // same-type items can overwrite key, value and time.
        if(item is SyncPrefItemBool) {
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
        // Throws on null or on a value that is not a Boolean; no conversion is tried.
        value = o as Boolean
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

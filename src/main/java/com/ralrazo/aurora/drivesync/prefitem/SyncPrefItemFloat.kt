package com.ralrazo.aurora.drivesync.prefitem

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import app.prefs.SyncPrefItem

/**
 * One synced float preference, with its key and last update time; itemType defaults to 4 for this
 * kind.
 */
@Parcelize
class SyncPrefItemFloat() : SyncPrefItem, Parcelable {

    var type: Int = 4
    var key: String? = null
    var value: Float = 0f
    var utime: Long = 0L

    constructor(key: String?, value: Float, utime: Long) : this() {
        this.key = key
        this.value = value
        this.utime = utime
    }

    override fun updateData(item: Any): Any? {
        // An item of another class is ignored and this one is returned unchanged, so only
        // same-type items can overwrite key, value and time.
        if(item is SyncPrefItemFloat) {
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
        // Throws on null or on any non-Float, including a Double or Int holding the same number.
        value = o as Float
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

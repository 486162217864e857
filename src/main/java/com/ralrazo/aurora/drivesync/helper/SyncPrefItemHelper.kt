package com.ralrazo.aurora.drivesync.helper

import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.drivesync.prefitem.SyncPrefItemBool
import com.ralrazo.aurora.drivesync.prefitem.SyncPrefItemFloat
import com.ralrazo.aurora.drivesync.prefitem.SyncPrefItemInt
import com.ralrazo.aurora.drivesync.prefitem.SyncPrefItemLong
import com.ralrazo.aurora.drivesync.prefitem.SyncPrefItemString
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import intent.StringUtils
import syncpref.SyncPrefDefault
import app.prefs.SyncPrefItem
import java.util.concurrent.ConcurrentHashMap

object SyncPrefItemHelper {

    private val itemCache = ConcurrentHashMap<String, SyncPrefItem>()
    /**
     * Type codes are 1 Int, 2 Long, 3 String, 4 Float and 5 Boolean. Each default value must match
     * its code, because createItemFromDefault casts the value by that code.
     */
    private val defaultItems = ConcurrentHashMap<String, SyncPrefDefault>().apply {
        clear()
        arrayListOf(
            SyncPrefDefault(5, "firstOpen", false),
            SyncPrefDefault(2, "firstTime", System.currentTimeMillis()),
            SyncPrefDefault(2, "firstVersionCode", ShareFeedbackUtils.getVersionCode(MainApplication.getInstance())),
            SyncPrefDefault(2, "snooze_interval", 5L),
            SyncPrefDefault(1, "event_reminder_time", 15),
            SyncPrefDefault(1, "task_reminder_time", 15),
            SyncPrefDefault(1, "all_day_reminder_rule", 100),
            SyncPrefDefault(3, "all_day_reminder_time", "9,0"),
            SyncPrefDefault(1, "all_day_task_reminder_rule", 100),
            SyncPrefDefault(3, "all_day_task_reminder_time", "9,0"),
            SyncPrefDefault(3, "daily_reminder_time", ""),
            SyncPrefDefault(5, "SYNC_LOCAL_ENABLE", false),
            SyncPrefDefault(1, "eventDuration", 60),
            SyncPrefDefault(1, "weekStart", 1),
            SyncPrefDefault(1, "time_format", 0),
            SyncPrefDefault(1, "defaultCalendarView", 3),
            SyncPrefDefault(4, "homeEventTextScale", 1.0F),
            SyncPrefDefault(5, "homeEventTextBold", false),
            SyncPrefDefault(3, "week_num_show_list", "0,0,1,0,0,0"),
            SyncPrefDefault(3, "attendees_recent_emails", ""),
        ).forEach {
            this[it.prefKey] = it
        }
    }

    fun mergeItems(
        localInfo: SyncPrefItem,
        other: SyncPrefItem?,
    ): SyncPrefItem? {
        // Merge rules for synced values. "firstOpen" is ORed, so once either side is true it stays
        // true. "firstTime" and "firstVersionCode" keep the smaller positive value, for example
        // local 1700 and other 1500 give 1500. A value of 0 or less on either side counts as
        // unset, and no merge happens. Any other key, or mismatched item types, returns null.
        if (localInfo.prefKey == "firstOpen") {
            if (localInfo is SyncPrefItemBool && other is SyncPrefItemBool) {
                localInfo.setPrefValue(localInfo.value || other.value)
                return localInfo
            }
        } else if (localInfo.prefKey == "firstTime" || localInfo.prefKey == "firstVersionCode") {
            if (localInfo is SyncPrefItemLong && other is SyncPrefItemLong) {
                if (localInfo.value > 0 && other.value > 0) {
                    localInfo.setPrefValue(minOf(localInfo.value, other.value))
                    return localInfo
                }
            }
        }
        return null
    }

    fun createGson(): Gson {
        // serializeSpecialFloatingPointValues lets a NaN or infinite float be written rather than
        // making Gson throw.
        return GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .registerTypeAdapter(
                object : TypeToken<SyncPrefItem?>() {}.type,
                JsonDeserializer<SyncPrefItem?> { json, _, context ->
                    deserializeSyncPrefItem(json, context)
                }
            )
            .registerTypeAdapter(
                object : TypeToken<SyncPrefItem?>() {}.type,
                JsonSerializer<SyncPrefItem> { src, _, context ->
                    serializeSyncPrefItem(src, context)
                }
            )
            .create()
    }

    private fun deserializeSyncPrefItem(
        json: JsonElement,
        context: JsonDeserializationContext
    ): SyncPrefItem? {
        if (json.isJsonNull) {
            return null
        }
        // A JSON element that is not an object throws here rather than returning null.
        val jsonObject = json.asJsonObject ?: return null
        // The stored "type" field selects the concrete subclass. A missing field throws, and an
        // unknown code gives a null class.
        val type = jsonObject.get("type").asInt
        return context.deserialize<SyncPrefItem?>(jsonObject, getItemClass(type))
    }

    private fun serializeSyncPrefItem(
        src: SyncPrefItem,
        context: JsonSerializationContext
    ): JsonElement {
        // Serializing through the concrete class writes the subclass's fields instead of passing
        // the value back into this SyncPrefItem serializer.
        return context.serialize(src, getItemClass(src.itemType))
    }

    private fun Boolean.toFlag() = if (this) "1" else "0"

    fun saveItem(syncPrefItem: SyncPrefItem) {
        // The cache is updated even when the JSON is then skipped, so later reads in this process
        // still see the item.
        itemCache[syncPrefItem.prefKey!!] = syncPrefItem

        val gsonString = createGson().toJson(syncPrefItem, SyncPrefItem::class.java)
        // An empty result or "{}" is never persisted, so the stored value keeps its previous
        // content.
        if (!StringUtils.isEmpty(gsonString) && gsonString != "{}") {
            SharedPrefUtils.putString(syncPrefItem.prefKey!!, gsonString)
        }
    }

    private fun createItem(
        type: Int,
        prefKey: String,
        prefValue: Any?
    ): SyncPrefItem? {
        if (1 == type) {
            // Items start with updateTime 0. putItem stamps the current time afterwards.
            return SyncPrefItemInt(prefKey, prefValue as Int, 0L)
        } else if (2 == type) {
            return SyncPrefItemLong(prefKey, prefValue as Long, 0L)
        } else if (3 == type) {
            return SyncPrefItemString(prefKey, prefValue as String, 0L)
        } else if (4 == type) {
            return SyncPrefItemFloat(prefKey, prefValue as Float, 0L)
        } else if (5 == type) {
            return SyncPrefItemBool(prefKey, prefValue as Boolean, 0L)
        } else {
            return null
        }
    }

    fun getItem(name: String): SyncPrefItem? {
        // The cache and SharedPrefUtils use the prefixed key, for example "weekStart" becomes
        // "sfi_weekStart". defaultItems and the older plain preferences are looked up by the bare
        // name.
        var item = itemCache[toPrefKey(name)]

        if (item == null) { // load from sp
            val localJson = SharedPrefUtils.getString(toPrefKey(name))
            if (!StringUtils.isEmpty(localJson) && localJson != "{}") {
                item = createGson().fromJson(localJson, SyncPrefItem::class.java)
                itemCache[toPrefKey(name)] = item
            }
        }

        // Fallback for a key that has no stored item: build one from the older unprefixed
        // preference. Most branches return null when the older value equals the default, so the
        // typed getters then return the caller's own default.
        if (item == null) { // load from default
            val defaultItem = defaultItems[name]
            if (defaultItem != null) {
                // The migrated email list is saved at once, so later reads come from the cache or
                // the prefixed preference instead of the old key.
                if (name == "attendees_recent_emails") {
                    val localString = SharedPrefUtils.getString(name)
                    if (!localString.isNullOrBlank()) {
                        item = SyncPrefItemString(toPrefKey(name), localString, 0)
                        saveItem(item)
                    }
                } else if (name == "week_num_show_list") {
                    // one "1"/"0" flag per view, only the week view defaults to shown
                    val prefList = arrayOf(
                        "agendaWeekNumShow",
                        "dayWeekNumShow",
                        "weekWeekNumShow",
                        "monthWeekNumShow",
                        "eventsWeekNumShow",
                    )
                    // Five flags are read in prefList order, and each is written as "1" or "0" and
                    // joined with commas.
                    val boolList = arrayListOf<Boolean>()
                    (0..4).forEach { i ->
                        val key = prefList[i]
                        // A missing flag defaults to true only for "weekWeekNumShow", the week
                        // view.
                        boolList += SharedPrefUtils.getBoolean(key, key == prefList[2])
                    }
                    val string = boolList.joinToString(",") { it.toFlag() }
                    // updateTime is now only when the flags differ from the matching flags of the
                    // default string, so an untouched setting carries time 0.
                    val defaultFlags = (defaultItem.value as String).split(",").take(prefList.size).joinToString(",")
                    item = SyncPrefItemString(toPrefKey(name), string, if (string != defaultFlags) System.currentTimeMillis() else 0L)
                } else {
                    item = createItemFromDefault(defaultItem, name)
                }
            }
        }
        return item
    }

    fun getAllItems(): List<SyncPrefItem> {
        // Only keys listed in defaultItems are returned. Keys still equal to their default produce
        // no item and are left out.
        return defaultItems.keys.mapNotNull { getItem(it) }
    }

    fun getBoolean(prefName: String, def: Boolean): Boolean {
        // The cast throws if the stored item has a different type than the one requested. A null
        // item falls back to def.
        return (getItem(prefName) as SyncPrefItemBool?)?.value ?: def
    }

    private fun getItemClass(type: Int): Class<out SyncPrefItem>? {
        return when (type) {
            1 -> SyncPrefItemInt::class.java
            2 -> SyncPrefItemLong::class.java
            3 -> SyncPrefItemString::class.java
            4 -> SyncPrefItemFloat::class.java
            5 -> SyncPrefItemBool::class.java
            else -> null
        }
    }

    fun getFloat(
        prefName: String,
        defValue: Float
    ): Float {
        return (getItem(prefName) as SyncPrefItemFloat?)?.value ?: defValue
    }

    fun getInt(
        prefName: String,
        defValue: Int
    ): Int {
        return (getItem(prefName) as SyncPrefItemInt?)?.value ?: defValue
    }

    fun getLong(
        prefName: String,
        defValue: Long
    ): Long {
        return (getItem(prefName) as SyncPrefItemLong?)?.value ?: defValue
    }

    fun toPrefKey(name: String) = "sfi_$name"

    fun getString(prefName: String): String? {
        return getStringOrDefault(prefName, null)
    }

    fun getStringOrDefault(
        prefName: String,
        defValue: String?
    ): String? {
        return (getItem(prefName) as SyncPrefItemString?)?.value ?: defValue
    }

    private fun createItemFromDefault(
        defaultItem: SyncPrefDefault,
        prefName: String
    ): SyncPrefItem? {
        when (defaultItem.type) {
            5 -> {
                (defaultItem.value as Boolean?)?.let { def ->
                    val localBoolean = SharedPrefUtils.getBoolean(prefName, def)
                    // An item is created only when the local value differs from the default, and
                    // it is stamped with the current time.
                    if (def != localBoolean) {
                        return SyncPrefItemBool(toPrefKey(prefName), localBoolean, System.currentTimeMillis())
                    }
                }
            }

            4 -> {
                (defaultItem.value as Float?)?.let { def ->
                    val localFloat = SharedPrefUtils.getFloat(prefName, def)
                    if (def != localFloat) {
                        return SyncPrefItemFloat(toPrefKey(prefName), localFloat, System.currentTimeMillis())
                    }
                }
            }

            3 -> {
                (defaultItem.value as String?)?.let { def ->
                    val localString = SharedPrefUtils.getStringOrDefault(prefName, def)
                    // StringUtils.isEqual is used so a null local string is compared without
                    // throwing.
                    if (!StringUtils.equalsNullable(def, localString)) {
                        return SyncPrefItemString(toPrefKey(prefName), localString, System.currentTimeMillis())
                    }
                }
            }

            2 -> {
                (defaultItem.value as Long?)?.let { def ->
                    val localLong = SharedPrefUtils.getLong(prefName, def)
                    if (def != localLong) {
                        return SyncPrefItemLong(toPrefKey(prefName), localLong, System.currentTimeMillis())
                    }
                }
            }

            1 -> {
                (defaultItem.value as Int?)?.let { def ->
                    val localInt = SharedPrefUtils.getInt(prefName, def)
                    if (def != localInt) {
                        return SyncPrefItemInt(toPrefKey(prefName), localInt, System.currentTimeMillis())
                    }
                }
            }

            else -> {}
        }
        return null
    }

    fun putFloat(
        prefName: String,
        prefValue: Float
    ) {
        putItem(4, prefName, prefValue)
    }

    fun putInt(
        prefName: String,
        prefValue: Int
    ) {
        putItem(1, prefName, prefValue)
    }

    fun putLong(
        prefName: String,
        prefValue: Long
    ) {
        putItem(2, prefName, prefValue)
    }

    fun putString(
        prefName: String,
        value: String
    ) {
        putItem(3, prefName, value)
    }

    fun putBoolean(
        prefName: String,
        prefValue: Boolean
    ) {
        putItem(5, prefName, prefValue)
    }

    private fun putItem(
        type: Int,
        prefKey: String,
        prefValue: Any?
    ) {
        // An existing item is changed in place, and that same object is held in itemCache. A new
        // item is built only when no stored, cached or differing default value exists.
        var oldItem = getItem(prefKey)
        if (oldItem == null) {
            // The type code must match the value's runtime class, or the cast in createItem
            // throws. createItem returns null only for a code outside 1 to 5, which would fail the
            // !! below.
            oldItem = createItem(type, toPrefKey(prefKey), prefValue)
            oldItem?.let {
                it.setUpdateTime(System.currentTimeMillis())
            }
        } else {
            oldItem.setPrefValue(prefValue)
            oldItem.setUpdateTime(System.currentTimeMillis())
        }
        saveItem(oldItem!!)
    }
}

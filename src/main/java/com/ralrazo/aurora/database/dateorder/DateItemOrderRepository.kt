package com.ralrazo.aurora.database.dateorder

import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.exception.CustomException
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.dateorder.DateItemOrder
import app.dateorder.StoredDateItemOrder

/**
 * Stores the item order of each day, with an in-memory cache of the days already read.
 */
object DateItemOrderRepository {
    private val gson = Gson()
    private val listType = object : TypeToken<List<String>>() {}.type
    private val dayCache = LinkedHashMap<Int, StoredDateItemOrder?>()
    private var version: Long = 0

    @Synchronized
    fun getVersion(): Long {
        return version
    }

    @Synchronized
    fun getDayOrder(dateInt: Int): StoredDateItemOrder? {
        // A missed or failed read is cached as null too. That day is not read from the database
        // again until clearAll.
        if (dayCache.containsKey(dateInt)) return dayCache[dateInt]
        var stored: StoredDateItemOrder? = null
        try {
            val entity = AppDatabase.getInstance().dateItemOrderDao().get(dateInt)
            if (entity != null) {
                // Orders saved under an older epoch are stale.
                val order = entity.takeIf { it.orderEpoch == SharedPrefUtils.getDateItemOrderEpoch() }
                stored = order?.let { fromEntity(it) }
            }
        } catch (e: Exception) {
            reportError("read day=$dateInt", e)
        }
        dayCache[dateInt] = stored
        return stored
    }

    @Synchronized
    fun saveDayOrder(
        dateInt: Int,
        itemKeys: List<String>,
        expectedVersion: Long,
        updateTime: Long = System.currentTimeMillis(),
    ): Boolean {
        // The version changed while the order was computed - the snapshot is stale,
        // drop it.
        if (expectedVersion != version) return false
        // An empty order is never stored, so it cannot replace an existing one.
        if (itemKeys.isEmpty()) return false
        val stored = StoredDateItemOrder(
            dayDateInt = dateInt,
            baseSortType = SharedPrefUtils.getDateItemBaseSortType(),
            orderEpoch = SharedPrefUtils.getDateItemOrderEpoch(),
            itemKeys = itemKeys.toList(),
            updateTime = updateTime,
        )
        return try {
            // The cache is updated only after the insert succeeds. A failed write leaves the
            // previous cached value in place.
            AppDatabase.getInstance().dateItemOrderDao().insert(toEntity(stored))
            dayCache[dateInt] = stored
            true
        } catch (e: Exception) {
            reportError("save day=$dateInt", e)
            false
        }
    }

    @Synchronized
    fun clearAll(): Boolean {
        // Raising version makes saveDayOrder reject any snapshot taken before this clear.
        version++
        dayCache.clear()
        // Bump the epoch so any order saved before this clear is ignored on read.
        SharedPrefUtils.setDateItemOrderEpoch(SharedPrefUtils.getDateItemOrderEpoch() + 1L)
        return try {
            AppDatabase.getInstance().dateItemOrderDao().deleteAll()
            true
        } catch (e: Exception) {
            reportError("clear all", e)
            false
        }
    }

    fun toEntity(storedDateItemOrder: StoredDateItemOrder): DateItemOrder {
        return DateItemOrder(
            dayDateInt = storedDateItemOrder.dayDateInt,
            baseSortType = storedDateItemOrder.baseSortType,
            orderEpoch = storedDateItemOrder.orderEpoch,
            itemKeysJson = gson.toJson(storedDateItemOrder.itemKeys, listType),
            updateTime = storedDateItemOrder.updateTime,
        )
    }

    fun fromEntity(entity: DateItemOrder): StoredDateItemOrder? {
        return try {
            // Gson may return null here, for example for a JSON "null" value, and then the result
            // is null. Null entries inside the list are dropped.
            val keys: List<String>? = gson.fromJson(entity.itemKeysJson, listType)
            keys?.filterNotNull()?.toList()?.let {
                StoredDateItemOrder(
                    dayDateInt = entity.dayDateInt,
                    baseSortType = entity.baseSortType,
                    orderEpoch = entity.orderEpoch,
                    itemKeys = it,
                    updateTime = entity.updateTime,
                )
            }
        } catch (e: Exception) {
            // Parse failures are reported and treated as "no stored order".
            reportError("parse day=${entity.dayDateInt}", e)
            null
        }
    }

    fun reportError(operation: String, e: Exception) {
        DataReportUtils.reportException(
            CustomException(
                "Date item order $operation: $e",
                e,
            )
        )
    }
}

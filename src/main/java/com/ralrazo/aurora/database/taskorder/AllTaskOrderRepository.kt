package com.ralrazo.aurora.database.taskorder

import com.ralrazo.aurora.utils.SharedPrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Version works as a token: a caller reads getVersion(), builds its order, then saves with that
 * value so a clear() in between can reject the save.
 */
object AllTaskOrderRepository {
    private val gson = Gson()
    private val listType = object : TypeToken<List<String>>() {}.type
    private var version = 0L

    @Synchronized
    fun getVersion(): Long = version

    @Synchronized
    fun clear() {
        // Bumping the version makes any save prepared before this clear fail, so a cleared order
        // is never written back.
        version += 1L
        SharedPrefUtils.setAllTaskOrderJson("")
    }

    @Synchronized
    fun getKeys(): List<String> {
        return try {
            gson.fromJson<List<String>>(SharedPrefUtils.getAllTaskOrderJson(), listType)
                ?.filterNotNull()
                ?.distinct()
                ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    @Synchronized
    fun saveKeys(keys: List<String>, expectedVersion: Long): Boolean {
        // An empty list is never stored, so the order is emptied only through clear().
        if (expectedVersion != version || keys.isEmpty()) {
            return false
        }
        SharedPrefUtils.setAllTaskOrderJson(gson.toJson(keys.distinct(), listType))
        return true
    }
}

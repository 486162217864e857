package com.ralrazo.aurora.database.taskorder

import com.ralrazo.aurora.utils.SharedPrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Centralized store for task completion timestamps.
 * Keyed by "taskKey|spanStart" and stored in SharedPreferences.
 */
object TaskCompletionTimeStore {
    private val gson = Gson()
    private val mapType = object : TypeToken<Map<String, Long>>() {}.type

    fun buildKey(taskKey: String, spanStart: Long?): String {
        // A null span start maps to Long.MIN_VALUE, e.g. buildKey("a", null) gives
        // "a|-9223372036854775808".
        val start = spanStart ?: Long.MIN_VALUE
        return "$taskKey|$start"
    }

    /**
     * Missing, empty or unreadable JSON yields an empty map, so the next put starts a fresh store.
     */
    private fun loadMap(): Map<String, Long> {
        return try {
            gson.fromJson<Map<String, Long>>(SharedPrefUtils.getTaskCompletionTimeJson(), mapType) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun saveMap(map: Map<String, Long>) {
        SharedPrefUtils.setTaskCompletionTimeJson(gson.toJson(map, mapType))
    }

    /**
     * Reads from a map taken from getAllTimes(), so many lookups share one parse of the stored
     * JSON.
     */
    fun getCompletionTime(snapshot: Map<String, Long>, taskKey: String, spanStart: Long?): Long? {
        return snapshot[buildKey(taskKey, spanStart)]
    }

    @Synchronized
    fun getAllTimes(): Map<String, Long> {
        return loadMap()
    }

    @Synchronized
    fun putCompletionTime(taskKey: String, spanStart: Long?, completedAt: Long) {
        val map = loadMap().toMutableMap()
        map[buildKey(taskKey, spanStart)] = completedAt
        // Keep at most 2000 entries, dropping the ones with the oldest completion times
        if (map.size > 2000) {
            // Sorted by completion time ascending, so take() picks the oldest; with 2001 entries
            // exactly one is dropped.
            val excess = map.entries.sortedWith(ValueComparator()).take(map.size - 2000)
            for (e in excess) map.remove(e.key)
        }
        saveMap(map)
    }

    @Synchronized
    fun removeCompletionTime(taskKey: String, spanStart: Long?) {
        val map = loadMap().toMutableMap()
        // Storage is rewritten only when the key was actually present.
        if (map.remove(buildKey(taskKey, spanStart)) != null) {
            saveMap(map)
        }
    }
}

package com.ralrazo.aurora.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * A small map kept in the app preferences under [name] as JSON. It is read on first use; each put
 * or remove is written back at once, and [commit] writes the current content again.
 */
class StorageMapEntry<K, V>(private val name: String) {

    private val map: MutableMap<K, V> by lazy { load() }

    operator fun get(key: K): V? = map[key]

    fun put(key: K, value: V) {
        map[key] = value
        commit()
    }

    fun remove(key: K): V? = map.remove(key).also { commit() }

    fun commit() {
        SharedPrefUtils.putString(name, Gson().toJson(map))
    }

    private fun load(): MutableMap<K, V> {
        val json = SharedPrefUtils.getString(name, null)
        if (json.isNullOrEmpty()) return LinkedHashMap()
        return try {
            Gson().fromJson<LinkedHashMap<K, V>>(json, object : TypeToken<LinkedHashMap<K, V>>() {}.type) ?: LinkedHashMap()
        } catch (_: Exception) {
            LinkedHashMap()
        }
    }
}

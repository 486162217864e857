package com.ralrazo.aurora.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralrazo.aurora.firebase.DataReportUtils
import app.calendar.model.EventInfo

class DaySelectionViewModel : ViewModel() {

    companion object {
        /**
         * Key combines class name, unique id and initial start time, so repeated occurrences of
         * one event stay distinct, e.g. "Foo:42:1700000000".
         */
        fun keyOf(item: EventInfo): String {
            val baseData = item.eventData
            return "${baseData.javaClass.simpleName}:${baseData.uniqueId}:${baseData.initStartTime}"
        }
    }

    private val isSelecting = MutableLiveData(false)
    private val isPanelVisible = MutableLiveData(false)
    private val isSelectAll = MutableLiveData(false)
    private val selectedKeys = MutableLiveData<Set<String>>(emptySet())

    private val selectedKeysData: LiveData<Set<String>> = selectedKeys

    private val pendingItems = MutableLiveData<Boolean>()

    fun getIsSelecting(): MutableLiveData<Boolean> = isSelecting

    fun getIsPanelVisible(): MutableLiveData<Boolean> = isPanelVisible

    fun getSelectedKeysData(): LiveData<Set<String>> = selectedKeysData

    fun getIsSelectAll(): MutableLiveData<Boolean> = isSelectAll

    fun getPendingItems(): MutableLiveData<Boolean> = pendingItems

    fun isSelected(item: EventInfo): Boolean {
        return selectedKeys.value?.contains(keyOf(item)) == true
    }

    fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle leaves the current state untouched.
        savedInstanceState ?: return
        isSelecting.value = savedInstanceState.getBoolean("day_selecting")
        // Panel and select-all flags are not saved or restored, so they come back at their
        // defaults.
        selectedKeys.value =
            savedInstanceState.getStringArrayList("day_selected_items")?.toSet() ?: emptySet()
    }

    fun startSelecting() {
        // Each new selection session starts empty and with the panel hidden.
        selectedKeys.value = emptySet()
        isPanelVisible.value = false
        isSelecting.value = true
        DataReportUtils.reportEvent("daylist_share_select_show")
    }

    fun toggleItem(item: EventInfo) {
        // Ignored unless selection mode is on, so taps outside it change nothing.
        if (isSelecting.value != true) {
            return
        }

        val key = keyOf(item)
        val current = selectedKeys.value ?: emptySet()
        selectedKeys.value = if (key in current) {
            // Sets are replaced rather than changed in place so observers see a new value.
            current - key
        } else {
            current + key
        }
    }

    fun stopSelecting() {
        isSelecting.value = false
        isPanelVisible.value = false
        selectedKeys.value = emptySet()
    }

    fun selectItems(items: List<EventInfo>, selected: Boolean) {
        if (isSelecting.value != true) {
            return
        }

        // Replaces the whole selection rather than merging; deselecting clears every key,
        // including ones not in items.
        val currentKeys = if (selected) {
            items.map { keyOf(it) }
                .toSet()
        } else {
            emptySet()
        }
        selectedKeys.value = currentKeys
    }

    fun saveState(outState: Bundle) {
        outState.putBoolean("day_selecting", isSelecting.value == true)
        // Stored as a list because Bundle holds string lists, not sets; restoreState turns it back
        // into a set.
        outState.putStringArrayList(
            "day_selected_items", ArrayList(selectedKeys.value ?: emptySet())
        )
    }
}

package com.ralrazo.aurora.viewmodel

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegionalViewModel(
    private val appContext: Context
) : ViewModel() {

    // 搜索框状态
    private val isSearchExpanded = mutableStateOf(false)
    private val isSearchActive = mutableStateOf(false)
    private val hasSearchQuery = mutableStateOf(false)
    private val searchText = mutableStateOf("")
    /**
     * Mixed list: String entries are section headers, GoogleHolidayItem entries are rows.
     */
    private val holidays = mutableStateOf<List<Any>>(ArrayList())

    init {
        loadData()
    }

    fun isSearchExpandedState(): Boolean = isSearchExpanded.value

    fun getIsSearchActive(): Boolean = isSearchActive.value

    fun getFilteredHolidays(): List<Any> {
        // A blank query returns the full list including headers.
        if (searchText.value.isBlank()) {
            return getHolidays()
        }
        val searchLower = searchText.value.lowercase()
        val list = ArrayList<Any>()
        // Only holiday items matching title, localized title or a tag are kept
        holidays.value.distinct().filterTo(list) { item ->
            when (item) {
                is GoogleHolidayItem -> {
                    item.title.lowercase().contains(searchLower)
                            || appContext.getString(item.titleResId)
                        .lowercase().contains(searchLower)
                            || (item.tags?.any { tag ->
                        tag.lowercase().contains(searchLower)
                    } ?: false)
                }

                is String -> false
                else -> false
            }
        }

        return list
    }

    fun getHasSearchQuery(): Boolean = hasSearchQuery.value

    fun getHolidays(): List<Any> = holidays.value

    fun getSearchText(): String = searchText.value

    fun setSearchExpanded(value: Boolean) {
        isSearchExpanded.value = value
    }

    fun setSearchActive(value: Boolean) {
        isSearchActive.value = value
    }

    fun setHasSearchQuery(value: Boolean) {
        hasSearchQuery.value = value
    }

    fun setHolidays(value: List<Any>) {
        holidays.value = value
    }

    fun setSearchText(value: String) {
        searchText.value = value
    }

    fun openSearch() {
        setSearchActive(true)
        setSearchExpanded(true)
        // Reopening with leftover text marks the query as present without waiting for new input.
        setHasSearchQuery(searchText.value.isNotBlank())
    }

    fun closeSearch() {
        // Only the active flag is cleared; expansion and the current text are left as they are.
        setSearchActive(false)
    }

    fun updateSearchText(newSearchText: String) {
        setSearchText(newSearchText)
    }

    fun loadData() {
        viewModelScope.launch {
            // Skips reloading when data is already present, so a second call keeps the existing
            // list and its item statuses.
            if (holidays.value.isNotEmpty()) {
                return@launch
            }
            // Parsing runs on the IO dispatcher; the rest of this coroutine stays on the main
            // scope so state writes happen on the main thread.
            val localList: ArrayList<GoogleHolidayItem> = loadDataFromLocalFile()
            val downloaded = HashSet<String>()
            val list = EventManagerIcs.getIcsGroups(false)
            list.forEach {
                if (!it.delete) {
                    downloaded.add(it.downloadId)
                }
            }
            // Layout when the device country matches: suggested header, that country's item, "all"
            // header, then the full list. The matched item appears twice, which is why filtering
            // calls distinct().
            val merged = ArrayList<Any>()
            val country = localList.firstOrNull {
                it.country.equals(
                    ShareFeedbackUtils.getCountryCode(), true
                )
            }
            if (country != null) {
                merged.add(appContext.getString(R.string.general_suggested))
                merged.add(country)
                merged.add(appContext.getString(R.string.general_all))
            }
            merged.addAll(localList)
            merged.forEach {
                if (it is GoogleHolidayItem) {
                    // Status is set only for items whose download ids belong to groups not marked
                    // deleted.
                    it.initStatus(appContext, downloaded)
                }
            }
            setHolidays(merged)
        }
    }

    private suspend fun loadDataFromLocalFile(): ArrayList<GoogleHolidayItem> {
        return withContext(Dispatchers.IO) {
            val content = IoUtils.readFileText("holidays.json", false)
            val type = object : TypeToken<ArrayList<GoogleHolidayItem>>() {}.type
            val dataList = Gson().fromJson<ArrayList<GoogleHolidayItem>>(content, type)
            dataList.sort()
            dataList
        }
    }
}

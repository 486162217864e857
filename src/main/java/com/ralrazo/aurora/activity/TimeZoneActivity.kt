package com.ralrazo.aurora.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calendar.model.TimeZoneModel
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.utils.SharedPrefUtils
import adapter.TimeZoneAdapter
import java.util.TimeZone

class TimeZoneActivity : BaseActivity() {

    private lateinit var rvTimeZone: RecyclerView
    private val zoneAdapter by lazy { TimeZoneAdapter() }
    private val timeZoneItems = mutableListOf<TimeZoneModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_zone)
        val availableTimeZones = TimeZone.getAvailableIDs()
        // With no stored choice, the current default zone is shown as selected.
        var selectedTimeZoneId = SharedPrefUtils.getSavedTimeZoneId()?.ifEmpty { null }
        if (selectedTimeZoneId == null) {
            selectedTimeZoneId = TimeZone.getDefault().id
        }

        timeZoneItems.addAll(availableTimeZones.map {
            val timeZone = TimeZone.getTimeZone(it)
            val zoneId = timeZone.id
            // Only the displayed id is altered; the unmodified id is passed separately so lookups
            // and persistence still work.
            val formattedId = zoneId.replace("/", "，")
            val shortName = timeZone.getDisplayName(false, TimeZone.SHORT)
            // rawOffset ignores daylight saving, and integer division truncates toward zero. For
            // example, 19800000 ms (+5:30) gives 5, and -12600000 ms (-3:30) gives -3.
            val offset = timeZone.rawOffset / (1000 * 60 * 60)
            val isSelected = it == selectedTimeZoneId
            TimeZoneModel(formattedId, shortName, offset, it, isSelected)
        })
        // timeZoneItems stays the full source list; search results are always filtered from it,
        // never from the adapter's current list.
        zoneAdapter.submitList(timeZoneItems)

        rvTimeZone = viewHolder!!.findViewById(R.id.timezone_list)
        rvTimeZone.adapter = zoneAdapter
        zoneAdapter.setOnItemClickListener(object : TimeZoneAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val selectZoneItem = zoneAdapter.currentList[position]
                // This changes the default zone for the whole process, not just this screen.
                TimeZone.setDefault(TimeZone.getTimeZone(selectZoneItem.id))
                // Deselect the previous zone and mark/persist the clicked one
                zoneAdapter.currentList.forEachIndexed { index, timeZoneItem ->
                    if (timeZoneItem.check && timeZoneItem.id != selectZoneItem.id) {
                        timeZoneItem.check = false
                        zoneAdapter.notifyItemChanged(index)
                    }

                    // An item that is already selected is skipped, so clicking the current zone
                    // does not rewrite the preference.
                    if (!timeZoneItem.check && timeZoneItem.id == selectZoneItem.id) {
                        SharedPrefUtils.setSavedTimeZoneId(timeZoneItem.id)
                        timeZoneItem.check = true
                        zoneAdapter.notifyItemChanged(index)
                    }
                }
            }

        })

        val searchEditText = viewHolder!!.findViewById<EditText>(R.id.timezone_search)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                 // Until the zone list has been built, typing has no effect.
                 if (timeZoneItems.isNotEmpty()) {
                     val searchTimeZoneResultList = ArrayList<TimeZoneModel>()
                     val editContent = s.toString()
                     if (editContent.isEmpty()) {
                         searchTimeZoneResultList.addAll(timeZoneItems)
                         zoneAdapter.submitList(searchTimeZoneResultList)
                         // The cast requires the layout to give this RecyclerView a
                         // LinearLayoutManager.
                         val layoutManager = rvTimeZone.layoutManager as LinearLayoutManager
                         layoutManager.scrollToPositionWithOffset(0, 0)
                         layoutManager.stackFromEnd = false
                     } else {
                         timeZoneItems.forEach {
                             val matchZoneText = "${it.title}${it.zone}"
                             val isContainEditContent = matchesPattern(matchZoneText, editContent)
                             if (isContainEditContent) {
                                 searchTimeZoneResultList.add(it)
                             }
                         }
                         zoneAdapter.submitList(searchTimeZoneResultList)
                     }
                 }
            }
        })
    }

    // Case-insensitive "contains" check of the search text within the zone text
    private fun matchesPattern(text: String, pattern: String): Boolean {
        // Regex.escape makes characters such as "+" in the query match literally, and the inline
        // (?i) makes the rest of the pattern case-insensitive. With .* on both sides, a full match
        // amounts to a "contains" test.
        val regex = ".*(?i)${Regex.escape(pattern)}.*".toRegex()
        return regex.matches(text)
    }
}

/*
 * Builds the list to search once in onCreate, then filters it in a Compose screen each time the
 * query changes. Each result row hands its item to open, which reports the click and then opens
 * the event or task through ActivityNavigator. Events and tasks added while the screen is open are
 * not searched until the activity is created again.
 */
package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * Searches the titles of events and tasks; the extra "view_type" 1 (from the events/tasks tab)
 * searches the events only while that tab shows them. A result opens its event or task.
 */
class EventSearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0, so the default search covers events and tasks; tasks alone
        // are searched only for view_type 1 while events are hidden.
        val tasksOnly = intent.getIntExtra("view_type", 0) == 1 && !SharedPrefUtils.isShowEvents()
        // Events come before tasks here, and filter keeps that order in the results.
        val source: List<EventData> =
            if (tasksOnly) EventRepository.getTasks() else EventRepository.getEvents() + EventRepository.getTasks()
        setContent {
            var query by remember { mutableStateOf("") }
            // Keyed on query, so the list is filtered again only when the text changes. A blank
            // query gives no results, and matching uses the trimmed text without case: " lunch "
            // finds "Team Lunch".
            val results = remember(query) {
                if (query.isBlank()) emptyList() else source.filter { it.eventTitle.contains(query.trim(), ignoreCase = true) }
            }
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                // onValueChange keeps only the first 50 characters, so longer pasted text is cut.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it.take(50) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.search_hint)) },
                    singleLine = true,
                )
                // Stays empty until something is typed; one result has its own singular string
                // instead of the count form.
                Text(
                    text = when {
                        query.isBlank() -> ""
                        results.isEmpty() -> stringResource(R.string.search_event_empty)
                        results.size == 1 -> stringResource(R.string.search_single_event_num, 1)
                        else -> stringResource(R.string.search_event_num, results.size)
                    },
                    modifier = Modifier.padding(vertical = 8.dp),
                )
                LazyColumn(Modifier.fillMaxSize()) {
                    items(results) { data ->
                        Column(
                            Modifier.fillMaxWidth().clickable { open(data) }.padding(vertical = 12.dp)
                        ) {
                            Text(data.eventTitle)
                            // Shows the item's initStartTime as a date and time.
                            Text(DateFormatUtils.formatDateTime(data.initStartTime))
                        }
                    }
                }
            }
        }
    }

    /**
     * The click is reported before opening. A task opens by its sync id and due time, and any
     * other EventData type opens nothing after the report.
     */
    private fun open(data: EventData) {
        DataReportUtils.reportEvent("search_result_click")
        with(ActivityNavigator) {
            when (data) {
                is EventBean -> openEvent(data)
                is TaskBean -> openTaskDetail(data.taskSyncId, data.dueDateTime)
                else -> Unit
            }
        }
    }
}

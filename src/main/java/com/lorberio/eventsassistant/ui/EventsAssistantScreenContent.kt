package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import model.LogEntry

/**
 * The search text and the selected entry are held by the caller, so this screen only reads and
 * writes them.
 */
class EventsAssistantScreenContent(
    private val entries: List<LogEntry>,
    private val searchText: MutableState<String>,
    private val showDetailDialog: MutableState<LogEntry?>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
        ) {
            // The field's value and the clear button share one state, so clearing it also empties
            // the field.
            TextField(
                value = searchText.value,
                onValueChange = { onQueryChanged(searchText, it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                placeholder = { Text("搜索") },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                    )
                },
                trailingIcon = { ClearButtonContent(searchText)() },
                singleLine = true,
            )
            // The divider sits outside the LazyColumn, so it stays fixed while the list scrolls
            // beneath it.
            HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outlineVariant)
            // weight(1f) lets the list take the height left below the search field and divider,
            // not the whole column.
            LazyColumn(
                modifier = Modifier.weight(1f),
                content = { buildLazyList(entries, showDetailDialog, this) },
            )
        }
    }

    companion object {
        fun onQueryChanged(searchText: MutableState<String>, query: String) {
            searchText.value = query
        }

        /**
         * Each row gets its own dismiss action, remembered per entry, so it is rebuilt only when
         * that entry changes.
         */
        fun buildLazyList(
            list: List<LogEntry>,
            showDetailDialog: MutableState<LogEntry?>,
            scope: LazyListScope,
        ) {
            scope.items(list, key = null) { entry ->
                val onDismiss: () -> Unit =
                    remember(entry) { DismissDialogAction(entry, showDetailDialog) }
                EventsListItem(entry = entry, onClick = onDismiss)
                // The half-alpha divider follows each row, including the last, and is fainter than
                // the divider under the search field.
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                )
            }
        }

        // No key can be derived from an entry; every call fails.
        private fun failWith(entry: LogEntry): Nothing = throw NullPointerException()
    }
}

package com.lorberio.eventsassistant.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ClearButtonContent(
    private val searchText: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // The clear button appears only while the query is non-empty, so an empty field shows no
        // trailing icon.
        if (searchText.value.isNotEmpty()) {
            // The click lambda is remembered once and writes through the shared state, so it never
            // needs rebuilding when the text changes.
            val onClick: () -> Unit = remember { { clearInput(searchText) } }
            IconButton(onClick = onClick) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "清除",
                )
            }
        }
    }

    /**
     * Clearing sets an empty string rather than null, because the state holds a non-null String.
     */
    private fun clearInput(searchText: MutableState<String>) {
        searchText.value = ""
    }
}

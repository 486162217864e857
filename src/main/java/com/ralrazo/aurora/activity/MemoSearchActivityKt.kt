package com.ralrazo.aurora.activity

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.MemoAdapter2

import calendar.agenda.calendarplanner.agendaplanner.R

import app.theme.LocalSkinColors as LocalAppColors

import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.firebase.DataReportUtils

@Composable
private fun MemoResults(resultsData: List<MemoEntity>, isLinear: Boolean, onItemClick: (MemoEntity) -> Unit) {
    val context: Context = LocalContext.current
    // factory runs once per composition of this view, so the layout manager and isLinear chosen
    // here stay fixed even if isLinear later changes; only update reruns on recomposition.
    AndroidView(
        factory = { _ ->
            RecyclerView(context).apply {
                // Grid mode shows two columns; the adapter is told the same mode so its item
                // layout matches the layout manager.
                val layoutManager = if (isLinear) LinearLayoutManager(context) else GridLayoutManager(context, 2)
                setLayoutManager(layoutManager)

                val memoAdapter = MemoAdapter2()
                memoAdapter.setListMode(isLinear)
                memoAdapter.setClickListener(object : MemoAdapter2.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // The position comes from the adapter's own data, so it indexes the list
                        // last pushed in update, not the resultsData captured when the view was
                        // built.
                        onItemClick(memoAdapter.getItems()[position] as MemoEntity)
                    }
                })
                setAdapter(memoAdapter)
            }
        },
        modifier = Modifier.fillMaxSize(),
        update = { recyclerView ->
            val memoAdapter = recyclerView.adapter as? MemoAdapter2
            memoAdapter?.setItems(resultsData.toMutableList())
            memoAdapter?.notifyDataSetChanged()
        }
    )
}

@Composable
fun MemoSearchContent(
    list: List<MemoEntity>,
    isLinear: Boolean,
    onBack: () -> Unit,
    onItemClick: (MemoEntity) -> Unit
) {
    var query by remember { mutableStateOf("") }
    // True means the next non-blank query still owes an input report; it starts true so the first
    // typed character is reported.
    var inputEventReported by remember { mutableStateOf(true) }
    // Filtering reruns only when the query or the source list changes. A blank query gives no
    // results instead of the whole list; a null title never matches, and matching ignores case.
    val resultsData = remember(query, list) {
        if (query.isBlank()) {
            emptyList()
        } else {
            list.filter { memo ->
                (memo.title?.contains(query, ignoreCase = true) == true) ||
                        (memo.contentTxt.contains(query, ignoreCase = true))
            }
        }
    }
    // Title order matters: blank query first, so an empty result list only reads as "no results"
    // once something was typed. One result uses its own singular string.
    val title = if (query.isBlank()) {
        stringResource(R.string.search_notes_desc)
    } else if (resultsData.isEmpty()) {
        stringResource(R.string.search_event_empty)
    } else if (resultsData.size == 1) {
        stringResource(R.string.search_single_event_num, 1)
    } else {
        stringResource(R.string.search_event_num, resultsData.size)
    }
    // Report the first input of each search session; cleared again when the query becomes blank
    if (query.isNotBlank() && inputEventReported) {
        // Cleared before reporting so this block fires once per session even though the body
        // recomposes on every keystroke.
        inputEventReported = false
        DataReportUtils.reportEvent("memo_search_input")
        // The result-show event reflects only the results of that first non-blank query, not later
        // ones.
        if (resultsData.isNotEmpty()) {
            DataReportUtils.reportEvent("memo_search_input_result_show")
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier,
                content = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back"
                    )
                }
            )
            TextField(
                value = query,
                onValueChange = { newValue ->
                    query = newValue
                    if (newValue.isBlank()) {
                        // Emptying the field by typing reopens the session, the same as the clear
                        // button does.
                        inputEventReported = true
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 12.dp),
                placeholder = {
                    Text(text = stringResource(R.string.search_notes_desc))
                },
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        IconButton(
                            onClick = {
                                query = ""
                                inputEventReported = true
                            },
                            modifier = Modifier
                        ) {
                            Icon(
                                Icons.Default.Close,
                                contentDescription = "Clear Search"
                            )
                        }
                    }
                },
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = LocalAppColors.current.textLinkColor,
                    unfocusedIndicatorColor = LocalAppColors.current.textMain.copy(alpha = 0.2f)
                )
            )
        }
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            text = title,
            color = LocalAppColors.current.textMain.copy(alpha = 0.6f),
            fontSize = 14.sp
        )
        // Results fill the remaining space under the title row.
        MemoResults(
            resultsData = resultsData,
            isLinear = isLinear,
            onItemClick = onItemClick
        )
    }
}

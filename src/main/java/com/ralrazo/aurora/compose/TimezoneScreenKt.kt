package com.ralrazo.aurora.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.bodyLarge
import app.theme.AppTypography.bodyMedium

import app.ui.topbar.CommonTopBar

import com.ralrazo.aurora.activity.SettingTimezoneActivity

import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * One 56dp row: title over a smaller, fainter subtitle, each cut to one line, with a tinted
 * checkmark when selected.
 */
@Composable
private fun TimezoneRow(
    item: TimeZoneUiItem,
    selected: Boolean,
    onClick: () -> Unit
) {
    val colors = LocalAppColors.current
    val textColor = colors.text
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = item.model.title,
                style = bodyMedium.copy(
                    color = textColor.copy(alpha = 0.87f)
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = item.model.zone,
                modifier = Modifier.padding(top = 4.dp),
                style = bodyLarge.copy(
                    color = textColor.copy(alpha = 0.5f),
                    fontSize = 10.sp
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // No space is reserved when unselected; the text column takes the full width.
        if (selected) {
            Image(
                painter = painterResource(id = R.drawable.setting_ic_timezone_select),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(colors.primary)
            )
        }
    }
}

@Composable
fun TimezoneScreen(
    items: List<TimeZoneUiItem>,
    initialSelectionKey: String,
    onSelectionChange: (TimeZoneUiItem) -> Unit,
    onBack: () -> Unit
) {
    var query by rememberSaveable { mutableStateOf("") }
    // initialSelectionKey is read only the first time; later values passed by the caller are
    // ignored while the saved state survives.
    var selectedKey by rememberSaveable { mutableStateOf(initialSelectionKey) }
    val listState = rememberLazyListState()
    // Recomputed only when query or items change. A blank or whitespace-only query returns the
    // full list unfiltered.
    val filteredItems = remember(query, items) {
        derivedStateOf {
            if (query.isBlank()) {
                items
            } else {
                items.filter { item ->
                    val combined = "${item.model.title}${item.model.zone}"
                    SettingTimezoneActivity.matchesQuery(combined, query)
                }
            }
        }
    }

    // Also runs on first composition, when query is empty. Jumps back to the top only when the
    // search is cleared; typing a non-blank query leaves the scroll position alone.
    LaunchedEffect(query) {
        if (query.isBlank()) {
            listState.scrollToItem(0)
        }
    }

    Scaffold(
        topBar = {
            CommonTopBar(
                titleRes = R.string.setting_timezone,
                onNavClick = onBack
            )
        },
        containerColor = LocalAppColors.current.bg
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            TimezoneSearchBox(
                query = query,
                onQueryChange = { updated ->
                    query = updated.take(50)
                }
            )
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(top = 16.dp, bottom = 24.dp)
            ) {
                val entries = filteredItems.value
                // The automatic device time zone entry uses a fixed key instead of a zone id
                items(
                    entries,
                    key = { item ->
                        if (item.isAuto) "auto-device-zone" else item.model.id
                    }
                ) { item ->
                    val key = if (item.isAuto) "auto-device-zone" else item.model.id
                    // The key here must match the item key below and the format of
                    // initialSelectionKey: "auto-device-zone" for the automatic entry, otherwise
                    // the zone id. Lazy list keys must be unique, so two entries with the same
                    // zone id would fail.
                    val selected = selectedKey == key
                    TimezoneRow(
                        item = item,
                        selected = selected,
                        onClick = {
                            selectedKey = key
                            onSelectionChange(item)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Stateless search field; the caller owns the text and any limits on it.
 */
@Composable
private fun TimezoneSearchBox(
    query: String,
    onQueryChange: (String) -> Unit
) {
    val colors = LocalAppColors.current
    val textColor = colors.text
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(48.dp)
            .background(colors.editBg, RoundedCornerShape(8.dp))
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.svg_drawer_icon_search),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(textColor.copy(alpha = 0.3f))
            )
            Box(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .fillMaxWidth()
                    .fillMaxHeight(),
                contentAlignment = Alignment.CenterStart
            ) {
                // The hint disappears for whitespace-only text, even though the filter treats that
                // as blank and shows every item.
                if (query.isEmpty()) {
                    Text(
                        text = stringResource(id = R.string.setting_timezone_hint),
                        style = bodyMedium.copy(
                            color = textColor.copy(alpha = 0.3f)
                        )
                    )
                }
                BasicTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = bodyMedium.copy(
                        color = textColor.copy(alpha = 0.87f)
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    singleLine = true,
                    cursorBrush = SolidColor(textColor)
                )
            }
        }
    }
}

package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorberio.eventsassistant.core.EventsAssistantManager
import kotlinx.coroutines.launch
import model.LogEntry
import util.ShareHelper

@Composable
fun BottomBarButton(
    icon: ImageVector,
    text: String,
    onClick: () -> Unit
) {
    // The minimum width keeps short labels from shrinking the touch target; the single label line
    // uses visible overflow, so longer text is not cut with an ellipsis.
    Column(
        modifier = Modifier
            .clickable { onClick() }
            .padding(horizontal = 8.dp, vertical = 8.dp)
            .widthIn(min = 64.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = icon,
            contentDescription = text,
            modifier = Modifier.size(24.dp)
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = text,
            fontSize = 12.sp,
            overflow = TextOverflow.Visible,
            maxLines = 1
        )
    }
}

/**
 * 事件助手主页面。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventsAssistantScreen() {
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    val allEvents by EventsAssistantManager.allEventsFlow.collectAsState()
    val currentFilterName by EventsAssistantManager.filterStateFlow.collectAsState()
    val eventNames by EventsAssistantManager.distinctEventNames.collectAsState()
    var searchQuery by remember { mutableStateOf("") }
    var selectedEntry by remember { mutableStateOf<LogEntry?>(null) }
    var showFilterDialog by remember { mutableStateOf(false) }
    var showExportDialog by remember { mutableStateOf(false) }
    var showSettingsDialog by remember { mutableStateOf(false) }
    // Recomputed only when the event list, the search text or the name filter changes. The name
    // filter is an exact match, while the search is a case-insensitive substring test over name,
    // params and payload; a blank query matches every event.
    val filteredEvents = remember(allEvents, searchQuery, currentFilterName) {
        allEvents
            .filter { event -> currentFilterName == null || event.eventName == currentFilterName }
            .filter { event ->
                searchQuery.isBlank() ||
                        event.eventName.contains(searchQuery, ignoreCase = true) ||
                        event.paramsJson.contains(searchQuery, ignoreCase = true)
            }
    }

    // Settings replace this whole screen rather than opening a dialog; the early return skips the
    // Scaffold and all dialogs below, and they come back when the back callback clears the flag.
    if (showSettingsDialog) {
        SettingsScreen(onBackPressed = { showSettingsDialog = false })
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("事件助手") },
                actions = {
                    currentFilterName?.let { filterName ->
                        FilterChipRow(
                            filterName = filterName,
                            onClear = { EventsAssistantManager.setFilter(null) }
                        )
                    }
                }
            )
        },
        bottomBar = {
            BottomAppBar {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    BottomBarButton(icon = Icons.Default.Share, text = "导出", onClick = { showExportDialog = true })
                    BottomBarButton(icon = Icons.Default.Search, text = "筛选", onClick = { showFilterDialog = true })
                    BottomBarButton(icon = Icons.Default.Settings, text = "设置", onClick = { showSettingsDialog = true })
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            TextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier.fillMaxWidth()
            )
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(filteredEvents) { entry ->
                    EventsListItem(entry = entry, onClick = { selectedEntry = entry })
                }
            }
        }
    }

    if (showExportDialog) {
        ExportOptionsDialog(
            onDismiss = { showExportDialog = false },
            onExport = { format, action ->
                showExportDialog = false
                val fileName = EventsAssistantManager.exportFileBaseName() + "_埋点"
                val content: String
                val extension: String
                val mimeType: String
                when (format) {
                    ExportFormat.JSON -> {
                        content = EventsAssistantManager.exportJson()
                        extension = "json"
                        mimeType = "application/json"
                    }
                    ExportFormat.CSV -> {
                        content = EventsAssistantManager.exportCsv()
                        extension = "csv"
                        mimeType = "text/csv"
                    }
                }
                // 没有数据（JSON 为空数组）时只提示，不导出
                if (content.isEmpty() || (format == ExportFormat.JSON && content == "[]")) {
                    coroutineScope.launch { snackbarHostState.showSnackbar("暂无可导出的数据") }
                } else {
                    when (action) {
                        ExportAction.SAVE -> {
                            // Saving runs in the screen's coroutine scope, so it is tied to this
                            // composition, while sharing is started directly.
                            coroutineScope.launch {
                                ShareHelper.saveFile(context, content, fileName, extension, mimeType)
                            }
                        }
                        // The share title includes the enum name, for example "埋点导出 (CSV)".
                        ExportAction.SHARE -> ShareHelper.shareText(context, content, "埋点导出 ($format)")
                    }
                }
            }
        )
    }

    // The detail view stays shown while an entry is selected; dismissing it clears the selection.
    selectedEntry?.let {
        DetailSheetContent(
            entry = it,
            onDismiss = { selectedEntry = null }
        )
    }

    if (showFilterDialog) {
        // Choosing a filter stores it in the manager and closes the dialog; the list updates when
        // filterStateFlow emits the new value.
        FilterDialog(
            eventNames = eventNames,
            currentFilter = currentFilterName,
            onDismiss = { showFilterDialog = false },
            onSelectFilter = { filterName ->
                EventsAssistantManager.setFilter(filterName)
                showFilterDialog = false
            }
        )
    }
}

@Composable
fun EventsListItem(
    entry: LogEntry,
    onClick: () -> Unit
) {
    val secondaryTextColor = MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The fixed 80 dp column keeps event names aligned across rows whatever the time string's
        // width.
        Column(
            modifier = Modifier.width(80.dp)
        ) {
            Text(
                text = entry.getTimeString(),
                fontSize = 10.sp,
                color = secondaryTextColor,
                fontFamily = FontFamily.Monospace
            )
        }

        // Inside this Row a height spacer adds no horizontal gap, so the name sits directly after
        // the time column.
        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = entry.eventName,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = entry.eventType.name,
            fontSize = 9.sp,
            color = secondaryTextColor,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .border(1.dp, secondaryTextColor, androidx.compose.foundation.shape.RoundedCornerShape(4.dp))
                .padding(horizontal = 4.dp, vertical = 1.dp)
        )
    }
}

@Composable
fun FilterChipRow(
    filterName: String,
    onClear: () -> Unit
) {
    // The background is drawn before the clip and clickable, so the ripple is clipped to the same
    // small shape the background uses.
    Row(
        modifier = Modifier
            .padding(end = 8.dp)
            .background(MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.shapes.small)
            .clip(MaterialTheme.shapes.small)
            .clickable { onClear() }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = filterName,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontSize = 12.sp
        )
        Spacer(modifier = Modifier.width(4.dp))
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "清除筛选",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSecondaryContainer.copy(alpha = 0.7f)
        )
    }
}

@Composable
fun ExportOptionsDialog(
    onDismiss: () -> Unit,
    onExport: (ExportFormat, ExportAction) -> Unit
) {
    // Only CSV buttons are offered here, so the JSON branch in the screen's export handler is not
    // reached from this dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        icon = { Icon(Icons.Default.Share, contentDescription = null) },
        title = { Text("导出事件") },
        text = {
            Column {
                Text("选择导出格式和操作:")
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    Button(
                        onClick = { onExport(ExportFormat.CSV, ExportAction.SAVE) }
                    ) {
                        Text("保存 CSV")
                    }

                    Spacer(modifier = Modifier.width(8.dp))

                    Button(
                        onClick = { onExport(ExportFormat.CSV, ExportAction.SHARE) }
                    ) {
                        Text("分享 CSV")
                    }
                }
            }
        }
    )
}

@Composable
fun FilterDialog(
    eventNames: List<String>,
    currentFilter: String?,
    onDismiss: () -> Unit,
    onSelectFilter: (String?) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("关闭")
            }
        },
        icon = { Icon(Icons.Default.Search, contentDescription = null) },
        title = { Text("事件筛选") },
        text = {
            Column {
                // The "all events" row passes null, which the screen treats as no name filter.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelectFilter(null) }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(
                        selected = currentFilter == null,
                        onClick = { onSelectFilter(null) }
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("所有事件")
                }

                Divider(color = MaterialTheme.colorScheme.outlineVariant)

                // With no names, only the "all events" choice stays available.
                if (eventNames.isEmpty()) {
                    Text(
                        text = "暂无可选事件",
                        modifier = Modifier
                            .padding(vertical = 16.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                } else {
                    // Height is capped so a long name list scrolls inside the dialog instead of
                    // growing it without limit.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 300.dp)
                    ) {
                        items(eventNames) { eventName ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onSelectFilter(eventName) }
                                    .padding(vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                RadioButton(
                                    selected = currentFilter == eventName,
                                    onClick = { onSelectFilter(eventName) }
                                )
                                Text(
                                    text = eventName,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * 设置页面。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBackPressed: () -> Unit) {
    val context = LocalContext.current
    val currentSettings by EventsAssistantManager.settingsFlow.collectAsState()
    // These text states are seeded once from the settings at first composition; later emissions of
    // settingsFlow do not overwrite what the user is typing.
    var autoClearDelayText by remember { mutableStateOf((currentSettings.autoClearDelay / 1000).toString()) }
    var isFloatingWindowEnabled by remember { mutableStateOf(EventsAssistantManager.isAssistantEnabled) }
    var delayText by remember { mutableStateOf(currentSettings.displayDuration.toString()) }
    // The three error flags start true so no error text shows before the first save attempt;
    // editing a field resets its flag to true.
    var delayEnabled by remember { mutableStateOf(true) }
    var maxVisibleCountText by remember { mutableStateOf(currentSettings.maxDisplayCount.toString()) }
    var maxCountEnabled by remember { mutableStateOf(true) }
    var maxDelayEnabled by remember { mutableStateOf(true) }
    var showEventList by remember { mutableStateOf(currentSettings.enableHover) }
    // Remembered with only context as key; the lambda reads the text fields and switch states
    // through their delegated state objects, so each call sees the latest input rather than values
    // captured at first composition.
    val saveSettings: () -> Boolean = remember(context) {
        {
            try {
                // Any of the three parses can throw; the catch below then re-parses each field on
                // its own so only the unparseable ones are flagged, since the first failure skips
                // the rest of this block.
                val newDelayMillis = delayText.toLong()
                val newMaxVisibleCount = maxVisibleCountText.toInt()
                // The field holds seconds while the settings store milliseconds, so "30" becomes
                // 30000. Loading does the reverse with integer division at line 430, so a stored
                // 1500 ms shows as "1".
                val maxEventAgeMillis = 1000 * autoClearDelayText.toLong()
                // All three values must be strictly positive before anything is saved; zero or a
                // negative number in any field rejects the whole save and keeps the screen open.
                val hasValidValue = newDelayMillis > 0L && newMaxVisibleCount > 0 && maxEventAgeMillis > 0L
                // Each flag is set per field so only the offending inputs show an error, while
                // valid ones clear a stale error.
                delayEnabled = newDelayMillis > 0L
                maxCountEnabled = newMaxVisibleCount > 0
                maxDelayEnabled = maxEventAgeMillis > 0L
                if (hasValidValue) {
                    // The overlay state is applied before the settings are stored; it runs only on
                    // a fully valid save, so a rejected form never changes the floating window.
                    EventsAssistantManager.applyOverlayState(context = context, appNameRes = 0, enabled = isFloatingWindowEnabled)
                    // The update builds a new config from the current one via a function, so
                    // fields not edited here are kept.
                    EventsAssistantManager.updateSettings { currentConfig ->
                        currentConfig.copy(maxDisplayCount = newMaxVisibleCount, displayDuration = newDelayMillis, autoClearDelay = maxEventAgeMillis, enableHover = showEventList)
                    }
                    true
                } else {
                    false
                }
            } catch (e: NumberFormatException) {
                // 逐项重新解析，标记无法解析的输入
                try {
                    delayText.toLong()
                } catch (invalid: NumberFormatException) {
                    delayEnabled = false
                }
                try {
                    maxVisibleCountText.toInt()
                } catch (invalid: NumberFormatException) {
                    maxCountEnabled = false
                }
                try {
                    autoClearDelayText.toLong()
                } catch (invalid: NumberFormatException) {
                    maxDelayEnabled = false
                }
                // Returns false so the Save button does not leave the screen while any field is
                // invalid.
                false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("设置") },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    Button(
                        onClick = {
                            if (saveSettings()) {
                                onBackPressed()
                            }
                        }
                    ) {
                        Text("保存")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { isFloatingWindowEnabled = !isFloatingWindowEnabled }
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 16.dp)
                ) {
                    Text(
                        text = "开启悬浮窗",
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = "关闭后将不会显示悬浮窗，需要通过应用内打开日志查看",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Switch(
                    checked = isFloatingWindowEnabled,
                    onCheckedChange = { isFloatingWindowEnabled = it },
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
            Divider(
                modifier = Modifier.padding(vertical = 16.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showEventList = !showEventList }
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 16.dp)
                ) {
                    Text(
                        text = "在悬浮窗下显示事件列表",
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = "关闭后悬浮窗将只显示悬浮球，不显示下方的事件列表。",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Switch(
                    checked = showEventList,
                    onCheckedChange = { showEventList = it },
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
            Divider(
                modifier = Modifier.padding(vertical = 16.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )

            Text(
                text = "延迟时间 (毫秒)",
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(4.dp))
            TextField(
                value = delayText,
                onValueChange = {
                    delayText = it
                    delayEnabled = true
                },
                modifier = Modifier.fillMaxWidth(),
                supportingText = if (!delayEnabled) {
                    { Text("请输入大于 0 的数字") }
                } else {
                    null
                },
                isError = !delayEnabled
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "单个事件第一位置的展示时长",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "最大通知显示数量",
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(4.dp))
            TextField(
                value = maxVisibleCountText,
                onValueChange = {
                    maxVisibleCountText = it
                    maxCountEnabled = true
                },
                modifier = Modifier.fillMaxWidth(),
                supportingText = if (!maxCountEnabled) {
                    { Text("请输入大于 0 的数字") }
                } else {
                    null
                },
                isError = !maxCountEnabled
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "同时显示的最大事件数量，超过此数量将只显示最新的事件。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "自动清理延迟 (秒)",
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(4.dp))
            TextField(
                value = autoClearDelayText,
                onValueChange = {
                    autoClearDelayText = it
                    maxDelayEnabled = true
                },
                modifier = Modifier.fillMaxWidth(),
                supportingText = if (!maxDelayEnabled) {
                    { Text("请输入大于 0 的数字") }
                } else {
                    null
                },
                isError = !maxDelayEnabled
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "无新事件时，等待多少秒后自动清空显示的事件列表。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

package com.lorberio.eventsassistant.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import model.LogEntry
import org.json.JSONObject

/**
 * The detail of one logged event: its name as title, then time, type, error flag and its
 * parameters (indented JSON when they parse, the raw text otherwise). Closing calls [onDismiss].
 */
@Composable
fun DetailSheetContent(entry: LogEntry, onDismiss: () -> Unit) {
    val params = runCatching { JSONObject(entry.paramsJson).toString(2) }.getOrDefault(entry.paramsJson)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(entry.eventName) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text("时间: ${entry.getTimeString()}", fontSize = 12.sp)
                Text("类型: ${entry.eventType.name}", fontSize = 12.sp)
                if (entry.hasError) {
                    Text("错误", fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(params, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("关闭") }
        }
    )
}

package com.lorberio.eventsassistant.ui

import androidx.compose.material3.SnackbarHostState

/**
 * This suspends until the snackbar is dismissed or times out, so a caller waiting on it is held
 * until then.
 */
suspend fun showNoLogsSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("没有可导出的日志")
}

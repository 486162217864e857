package com.lorberio.eventsassistant.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.lorberio.eventsassistant.service.EventsAssistantService

import util.OverlayPermissionHelper

/**
 * Refreshes the floating control's permission and service running state.
 */
internal fun updateFloatingControlState(
    context: Context,
    hasPermission: MutableState<Boolean>,
    isServiceRunning: MutableState<Boolean>
) {
    // Both flags are re-read on every call; permission can change outside the app, so neither
    // value is cached.
    hasPermission.value = OverlayPermissionHelper.hasPermission(context)
    isServiceRunning.value = EventsAssistantService.isRunning()
}

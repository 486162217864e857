/*
 * Holds two composables for the message screens, both drawn with AppTypography and the skin's text
 * colour from LocalAppColors at different alphas. The permission page stacks its texts in a
 * column, and the settings button hands its click to the caller's onOpenSystemSettings.
 */
package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

/**
 * The notification permission message page: title and description of the missing permission, and
 * a button to system settings while the permission is off.
 */
@Composable
fun MessageNotificationPermissionContent(
    isPermissionGranted: Boolean,
    onOpenSystemSettings: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so its settings apply before the full size
    // and the 16dp side padding.
    Column(modifier = modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text(
            text = stringResource(R.string.message_miss_notify_permission_title),
            modifier = Modifier.padding(top = 12.dp),
            style = AppTypography.titleLarge,
            color = LocalAppColors.current.text().copy(alpha = 0.9f)
        )
        Text(
            text = stringResource(R.string.message_miss_notify_permission_desc),
            modifier = Modifier.padding(top = 24.dp),
            style = AppTypography.bodyMedium,
            color = LocalAppColors.current.text().copy(alpha = 0.87f)
        )
        // Only the button depends on the permission; the title and description stay after it is
        // granted.
        if (!isPermissionGranted) {
            Button(onClick = onOpenSystemSettings, modifier = Modifier.padding(top = 24.dp)) {
                Text(text = stringResource(R.string.dialog_xm_permission_guide_go_to_settings))
            }
        }
    }
}

/** The empty state of the message list: one centred line of text. */
@Composable
fun emptyMessageContentWrapper(textRes: Int, modifier: Modifier = Modifier) {
    // Placement comes entirely from the caller's modifier, and the 0.54 alpha dims this text more
    // than the 0.9 and 0.87 of the permission page.
    Text(
        text = stringResource(textRes),
        modifier = modifier,
        style = AppTypography.bodyMedium,
        color = LocalAppColors.current.text().copy(alpha = 0.54f)
    )
}

package com.ralrazo.aurora.activity

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.bodyTextStyle

internal object NotifyMessageComposables {
    val deleteButtonContent: @Composable () -> Unit = {
        val deleteText = stringResource(R.string.general_delete)
        Text(
            text = deleteText,
            color = LocalAppColors.current.textColor.copy(alpha = 0.87f),
            style = bodyTextStyle
        )
    }

    val noMessagesContent: @Composable BoxWithConstraintsScope.() -> Unit = {
        // 顶部留白为可用高度的 34% 减去 72dp，且不小于 24dp
        val topOffset = (maxHeight * 0.34f - 72.dp).coerceAtLeast(24.dp)
        emptyMessageContentWrapper(
            R.string.no_messages,
            Modifier.padding(top = topOffset)
        )
    }
}

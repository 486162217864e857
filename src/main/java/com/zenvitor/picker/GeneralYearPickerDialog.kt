package com.zenvitor.picker

import calendar.agenda.calendarplanner.agendaplanner.R
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.text.NumberFormat
import java.time.Year
import java.util.Locale

/**
 * 单列年份滑轮对话框。
 *
 * 年份候选按 `minYear..maxYear` 生成；重新打开时草稿重置为限制在范围内的初始年份。
 */
@Composable
fun GeneralYearPickerDialog(
    visible: Boolean,
    initialYear: Year,
    onConfirm: (Year) -> Unit,
    onDismissRequest: () -> Unit,
    title: String? = null,
    cancelText: String? = null,
    confirmText: String? = null,
    minYear: Year = Year.of(1900),
    maxYear: Year = Year.of(2100),
    locale: Locale = Locale.getDefault(),
    theme: PickerTheme = PickerTheme.SYSTEM,
    style: PickerStyle = PickerDefaults.style(theme = theme),
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    onDateChanged: ((Year) -> Unit)? = null,
) {
    // The initial year is clamped into minYear..maxYear, so a year of 1850 with defaults opens at
    // 1900; the wheel has no item outside that range.
    val initialClampedYear = initialYear.clampYear(minYear, maxYear)
    var draftYear by remember { mutableStateOf(initialClampedYear) }
    var wasVisible by remember { mutableStateOf(false) }
    // Clamped again on every recomposition because minYear or maxYear may narrow after the draft
    // was chosen; the wheel and confirm then never see an out-of-range year.
    val confirmedDraftYear = draftYear.clampYear(minYear, maxYear)

    // Only the first opening resets to the initial year; while visible, key changes keep the
    // user's draft, clamped to the new range.
    LaunchedEffect(visible, initialYear, minYear, maxYear) {
        if (visible) {
            draftYear = if (wasVisible) confirmedDraftYear else initialClampedYear
        }
        // Updated after the check so that the branch above still sees the previous visibility.
        wasVisible = visible
    }

    val texts = PickerDialogText(
        title = title ?: stringResource(R.string.module_picker_year_title),
        dismissLabel = cancelText ?: stringResource(R.string.module_picker_action_cancel),
        confirmLabel = confirmText ?: stringResource(R.string.module_picker_action_confirm),
    )

    PickerDialogContainer(
        visible = visible,
        text = texts,
        style = style,
        dismissOnBackPress = dismissOnBackPress,
        dismissOnClickOutside = dismissOnClickOutside,
        onConfirm = {
            onConfirm(draftYear.clampYear(minYear, maxYear))
        },
        onDismissRequest = onDismissRequest,
        content = {
            // 使用容器提供的样式计算滑轮高度
            val currentStyle = LocalPickerStyle.current
            val years = remember(minYear, maxYear) {
                (minYear.value..maxYear.value).map { Year.of(it) }
            }
            val nf = remember(locale) {
                // Grouping is off so a year shows as 2024, not 2,024, in locales with separators.
                NumberFormat.getIntegerInstance(locale).apply { isGroupingUsed = false }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((currentStyle.dimensions.wheelItemHeight.value * currentStyle.dimensions.wheelViewportItems).dp),
            ) {
                // The wheel does not loop, so scrolling stops at minYear and maxYear.
                SnapWheel(
                    items = years,
                    selectedItem = confirmedDraftYear,
                    looping = false,
                    itemLabel = { y -> nf.format(y.value) },
                    onItemSelected = {
                        draftYear = it
                    },
                    modifier = Modifier.testTag("year_picker_wheel"),
                )
            }
        },
    )
}

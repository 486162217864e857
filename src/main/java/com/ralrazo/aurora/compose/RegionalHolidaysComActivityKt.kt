package com.ralrazo.aurora.compose

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.viewmodel.RegionalViewModel
import com.ralrazo.aurora.viewmodel.RegionalViewModelFactory
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

@Composable
fun HolidayItemCountry(
    item: GoogleHolidayItem,
    showTitle: Boolean = true,
    showDivider: Boolean,
    clickItem: (GoogleHolidayItem) -> Unit,
) {
    val appColors = LocalAppColors.current
    Column(modifier = Modifier.wrapContentHeight()) {
        Row(modifier = Modifier
            .height(48.dp)
            .fillMaxWidth()
            .clickable { clickItem(item) }, verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier
                    .weight(1f)
            ) {
                Text(
                    text = stringResource(if (showTitle) item.titleResId else item.countryResId),
                    textAlign = TextAlign.Start,
                    style = AppTypography.bodyMedium.copy(color = appColors.text.copy(alpha = 0.87f)),
                )
            }
            // The check mark appears only for items with showDone set.
            if (item.showDone) {
                Image(
                    painter = painterResource(R.drawable.setting_ic_timezone_select),
                    contentDescription = null,
                )
            }
        }
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = appColors.text.copy(alpha = 0.05f)
            )
        }
    }
}

@Composable
fun HolidayItemString(item: String) {

    val appColors = LocalAppColors.current

    Column(
        modifier = Modifier
            .height(40.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = item,
            style = AppTypography.bodyMedium.copy(color = appColors.text.copy(alpha = 0.3f)),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
fun RegionalList(
    viewModel: RegionalViewModel = viewModel(
        factory = RegionalViewModelFactory(
            context = LocalContext.current
        )
    ),
    clickItem: (GoogleHolidayItem) -> Unit,
) {
    val appColors = LocalAppColors.current

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(appColors.editBg, RoundedCornerShape(30.dp)),
        ) {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    modifier = Modifier,
                    contentDescription = null,
                    painter = painterResource(R.drawable.svg_drawer_icon_search),
                    tint = appColors.text.copy(alpha = 0.3f)
                )

                Box(modifier = Modifier, contentAlignment = Alignment.CenterStart) {
                    // The hint uses isBlank while the clear button uses isNotEmpty. With
                    // whitespace-only text, both the hint and the clear button show.
                    if (viewModel.getSearchText().isBlank()) {
                        Text(
                            text = stringResource(R.string.calendars_holiday_hint),
                            style = AppTypography.bodyMedium.copy(color = appColors.text.copy(alpha = 0.3f)),
                        )
                    }
                    BasicTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .onFocusChanged {
                                if (it.hasFocus) {
                                    // Reported every time the field gains focus, not once per
                                    // screen visit.
                                    DataReportUtils.reportEvent("setting_calendars_addholiday_search")
                                }
                            },
                        value = viewModel.getSearchText(),
                        onValueChange = { viewModel.updateSearchText(it) },
                        textStyle = AppTypography.bodyMedium.copy(color = appColors.text.copy(alpha = 0.87f)),
                        cursorBrush = SolidColor(appColors.text),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        maxLines = 1,
                        decorationBox = { innerTextField ->
                            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                                innerTextField()
                                if (viewModel.getSearchText().isNotEmpty()) {
                                    Row(modifier = Modifier.align(Alignment.CenterEnd)) {
                                        Image(
                                            painter = painterResource(R.drawable.ic_stay_close),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .size(32.dp)
                                                .clickable { viewModel.updateSearchText("") }
                                                .padding(4.dp),
                                            colorFilter = ColorFilter.tint(appColors.text.copy(alpha = 0.5f))
                                        )
                                        // This 12dp end gap matches the 12dp start padding of the
                                        // search row.
                                        Spacer(modifier = Modifier.width(12.dp))
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }

        // weight(1f) gives the list the height left below the 48dp search box, so it scrolls
        // inside that space.
        LazyColumn(modifier = Modifier
            .weight(1f)
            .fillMaxWidth()) {
            val listData = viewModel.getFilteredHolidays()
            // The list mixes String section headers with GoogleHolidayItem rows. An entry of any
            // other type renders nothing.
            items(listData) { item ->
                when (item) {
                    is String -> {
                        HolidayItemString(item)
                    }

                    is GoogleHolidayItem -> {
                        HolidayItemCountry(
                            item,
                            showDivider = viewModel.getFilteredHolidays().last() != item,
                            clickItem = clickItem
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SetSystemNavigationBarColor(isDark: Boolean) {
    val context = LocalContext.current
    val appColors = LocalAppColors.current
    val colorBg = appColors.bg
    // If the context is not an Activity, window is null and both the bar colour and the icon
    // appearance are left unchanged.
    val window = (context as? Activity)?.window
    val windowInsetsController = window?.let { WindowInsetsControllerCompat(it, it.decorView) }

    // Keyed on isDark only. If the skin's bg colour changes while isDark stays the same, the new
    // colorBg is not applied until isDark flips.
    LaunchedEffect(isDark) {
        window?.let {
            it.navigationBarColor = colorBg.toArgb()
            // Dark icons are used on a light theme and light icons on a dark theme. This applies
            // to both the status bar and the navigation bar.
            WindowCompat.getInsetsController(it, it.decorView).isAppearanceLightStatusBars = !isDark
        }
        windowInsetsController?.isAppearanceLightNavigationBars = !isDark
    }
}

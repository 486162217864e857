package com.ralrazo.aurora.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.helper.eventedit.EventEditDialogHelper
import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.appFontFamily
import app.theme.AppTypography.bodyTextStyle
import app.theme.AppTypography.headlineTextStyle
import intent.ColorUtils

@Composable
fun ShareContent(
    options: ShareOptions,
    date: String,
    rows: List<SharePreviewRow>,
    text: String,
    fileName: String,
    showIcsFormat: Boolean,
    showFileTip: Boolean,
    onFormat: (Int) -> Unit,
    onHideTitle: (Boolean) -> Unit,
    onLocationDescription: (Boolean) -> Unit,
    onWatermark: (Boolean) -> Unit,
    onFileOnlyTitle: (Boolean) -> Unit,
    onShare: () -> Unit,
) {
    // Phones get a separate layout and the function returns right away. Everything below is the
    // large-screen layout only. Both layouts take the same options and callbacks, so a new option
    // must be added to both.
    if (!EventEditDialogHelper.isLargeScreen(LocalConfiguration.current)) {
        PhoneShareContent(
            options = options,
            date = date,
            rows = rows,
            text = text,
            fileName = fileName,
            showIcsFormat = showIcsFormat,
            showFileTip = showFileTip,
            onFormat = onFormat,
            onHideTitle = onHideTitle,
            onLocationDescription = onLocationDescription,
            onWatermark = onWatermark,
            onFileOnlyTitle = onFileOnlyTitle,
            onShare = onShare,
        )
        return
    }
    val appColors = LocalAppColors.current
    Column(modifier = Modifier.fillMaxSize().background(appColors.background)) {
        // Only the preview and the options scroll. The share button stays outside this weighted
        // column, so it stays pinned at the bottom.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(appColors.previewBackground)
                    .padding(16.dp),
            ) {
                // Format 0 is image, 1 is text, 2 is an ics file
                if (options.format != 2) {
                    // The preview has a fixed height of 280dp, so long lists scroll inside it
                    // rather than pushing the options down.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(280.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White),
                    ) {
                        // The image preview uses a lazy list of rows with the date header as the
                        // first item. The text preview shows the prepared text in one scrollable
                        // block.
                        if (options.format == 0) {
                            LazyColumn(modifier = Modifier.fillMaxSize()) {
                                item {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                                    ) {
                                        Text(
                                            text = date,
                                            modifier = Modifier.weight(1f).padding(top = 12.dp),
                                            color = Color.Black,
                                            style = headlineTextStyle.copy(fontSize = 16.sp),
                                        )
                                        // The QR image is part of the watermark, so removing the
                                        // watermark also removes it from the preview.
                                        if (!options.removeWatermark) {
                                            Image(
                                                painter = painterResource(R.drawable.qr_code_with_logo),
                                                contentDescription = null,
                                                modifier = Modifier.size(48.dp),
                                            )
                                        }
                                    }
                                }
                                items(rows) { row ->
                                    ShareRow(row, options)
                                }
                            }
                        } else {
                            Text(
                                text = text,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .verticalScroll(rememberScrollState())
                                    .padding(16.dp),
                                color = Color.Black.copy(alpha = 0.87f),
                                style = bodyTextStyle.copy(fontSize = PhoneTextMetrics.phoneTextSize(14.sp)),
                            )
                        }
                    }
                } else {
                    // The file format shows no content preview, only an icon, the file name and an
                    // optional tip.
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.icon_ics),
                            contentDescription = null,
                            modifier = Modifier.size(72.dp),
                        )
                        Text(
                            text = fileName,
                            modifier = Modifier.padding(top = 16.dp),
                            color = appColors.onBackground,
                            style = bodyTextStyle.copy(fontSize = PhoneTextMetrics.phoneTextSize(14.sp)),
                        )
                        if (showFileTip) {
                            Text(
                                text = stringResource(R.string.file_share_tip),
                                modifier = Modifier.padding(top = 16.dp),
                                color = appColors.onBackground.copy(alpha = 0.6f),
                                style = bodyTextStyle.copy(fontSize = PhoneTextMetrics.phoneTextSize(14.sp)),
                            )
                        }
                    }
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            ) {
                Text(
                    text = stringResource(R.string.general_format),
                    modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
                    color = appColors.onBackground,
                    style = headlineTextStyle.copy(fontSize = 16.sp),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    listOf(
                        R.string.general_image,
                        R.string.general_text,
                        R.string.general_file_ics,
                    ).forEachIndexed { index, labelRes ->
                        if (index != 2 || showIcsFormat) {
                            FilterChip(
                                selected = options.format == index,
                                onClick = { onFormat(index) },
                                label = {
                                    Text(
                                        text = stringResource(labelRes),
                                        style = bodyTextStyle.copy(fontSize = PhoneTextMetrics.phoneTextSize(14.sp)),
                                    )
                                },
                                colors = FilterChipDefaults.filterChipColors(
                                    containerColor = appColors.chipBackground,
                                    labelColor = appColors.onBackground.copy(alpha = 0.3f),
                                    selectedContainerColor = appColors.primary,
                                    selectedLabelColor = Color.White,
                                ),
                                border = null,
                            )
                        }
                    }
                }
                // The file format has only the "titles only" option. Image and text have
                // hide-titles and location/description instead. The watermark switch is shown for
                // every format.
                if (options.format == 2) {
                    ShareOption(R.string.mutable_share_file_only_titles, options.fileOnlyTitle, onFileOnlyTitle)
                } else {
                    ShareOption(R.string.mutable_share_hide_titles, options.hideTitle, onHideTitle)
                    ShareOption(R.string.mutable_share_location_desc, options.locationDescription, onLocationDescription)
                }
                // The watermark switch is the only one marked with the pro badge.
                ShareOption(R.string.mutable_share_remove_watermark, options.removeWatermark, onWatermark, true)
            }
        }
        Button(
            onClick = onShare,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .heightIn(min = 48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = appColors.primary,
                contentColor = Color.White.copy(alpha = 0.9f),
            ),
        ) {
            Text(text = stringResource(R.string.general_share))
        }
    }
}

@Composable
fun PhoneShareContent(
    options: ShareOptions,
    date: String,
    rows: List<SharePreviewRow>,
    text: String,
    fileName: String,
    showIcsFormat: Boolean,
    showFileTip: Boolean,
    onFormat: (Int) -> Unit,
    onHideTitle: (Boolean) -> Unit,
    onLocationDescription: (Boolean) -> Unit,
    onWatermark: (Boolean) -> Unit,
    onFileOnlyTitle: (Boolean) -> Unit,
    onShare: () -> Unit,
) {
    val appColors = LocalAppColors.current
    // The phone layout keeps font padding on for almost all of its text. The large-screen layout
    // drops it.
    val textStyle = bodyTextStyle.copy(platformStyle = PlatformTextStyle(includeFontPadding = true))
    Column(modifier = Modifier.fillMaxSize().background(appColors.background)) {
        // The preview takes all the height left over after the options and the button, which keep
        // their natural size.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(appColors.previewBackground)
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 22.dp),
        ) {
            if (options.format == 2) {
                // A vertical bias of -0.4 places the file card above the center of the preview
                // area, not at the exact middle.
                Column(modifier = Modifier.align(BiasAlignment(0f, -0.4f))) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .shadow(10.dp, RoundedCornerShape(12.dp))
                            .background(Color.White, RoundedCornerShape(12.dp))
                            .height(108.dp)
                            .padding(horizontal = 20.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.icon_ics),
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                        )
                        Text(
                            text = fileName,
                            modifier = Modifier.padding(start = 12.dp),
                            color = Color.Black.copy(alpha = 0.87f),
                            style = textStyle,
                        )
                    }
                    if (showFileTip) {
                        Text(
                            text = stringResource(R.string.file_share_tip),
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
                            color = appColors.onBackground.copy(alpha = 0.87f),
                            style = textStyle.copy(fontSize = 12.sp),
                        )
                    }
                }
            } else {
                // Unlike the large-screen layout, the rows here sit in a plain scrolling column,
                // so every row is composed at once. The shadow is applied before the clip so that
                // it is not cut off by the rounded corners.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .shadow(10.dp, RoundedCornerShape(12.dp))
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .verticalScroll(rememberScrollState()),
                ) {
                    if (options.format == 0) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text(
                                text = date,
                                modifier = Modifier.weight(1f).padding(top = 12.dp),
                                color = Color.Black,
                                style = headlineTextStyle.copy(
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                                ),
                            )
                            // The download QR code is part of the watermark
                            if (!options.removeWatermark) {
                                Column(
                                    modifier = Modifier.width(78.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.qr_code_with_logo),
                                        contentDescription = null,
                                        modifier = Modifier.size(48.dp),
                                    )
                                    Text(
                                        text = stringResource(R.string.phrase_scan_to_download),
                                        modifier = Modifier.padding(top = 2.dp),
                                        color = Color.Black.copy(alpha = 0.6f),
                                        textAlign = TextAlign.Center,
                                        style = textStyle.copy(fontSize = 9.sp),
                                    )
                                }
                            }
                        }
                        // A spacer follows the last row so that it does not touch the bottom edge
                        // of the card.
                        rows.forEach { row ->
                            ShareRow(row, options)
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                    } else {
                        Text(
                            text = text,
                            modifier = Modifier.padding(16.dp),
                            color = Color.Black.copy(alpha = 0.87f),
                            style = textStyle,
                        )
                    }
                }
            }
        }
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Box(
                modifier = Modifier.height(42.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    text = stringResource(R.string.general_format),
                    color = appColors.onBackground.copy(alpha = 0.87f),
                    style = textStyle,
                )
            }
            Spacer(modifier = Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(
                    R.string.general_image,
                    R.string.general_text,
                    R.string.general_file_ics,
                ).forEachIndexed { index, labelRes ->
                    if (index != 2 || showIcsFormat) {
                        // These are hand-built chips, not FilterChips. A selected semantics entry
                        // is added so accessibility services still report which format is active.
                        Box(
                            modifier = Modifier
                                .height(32.dp)
                                .widthIn(min = 64.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .background(if (options.format == index) appColors.primary else appColors.chipBackground)
                                .semantics { selected = options.format == index }
                                .clickable { onFormat(index) }
                                .padding(horizontal = 15.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = stringResource(labelRes),
                                color = if (options.format == index) {
                                    Color.White
                                } else {
                                    appColors.onBackground.copy(alpha = 0.3f)
                                },
                                style = textStyle.copy(fontSize = 12.sp, fontFamily = appFontFamily),
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            if (options.format == 2) {
                PhoneShareOption(R.string.mutable_share_file_only_titles, options.fileOnlyTitle, onFileOnlyTitle)
            } else {
                PhoneShareOption(R.string.mutable_share_hide_titles, options.hideTitle, onHideTitle)
                PhoneShareOption(R.string.mutable_share_location_desc, options.locationDescription, onLocationDescription)
            }
            PhoneShareOption(R.string.mutable_share_remove_watermark, options.removeWatermark, onWatermark, true)
        }
        // A clickable box acts as the share button here, in place of the Material Button used on
        // large screens.
        Box(
            modifier = Modifier
                .padding(start = 48.dp, top = 40.dp, end = 48.dp, bottom = 40.dp)
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(appColors.primary)
                .clickable(onClick = onShare),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.general_share),
                color = Color.White.copy(alpha = 0.9f),
                style = headlineTextStyle.copy(
                    fontSize = 18.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                ),
            )
        }
    }
}

@Composable
fun PhoneShareOption(
    label: Int,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    showPro: Boolean = false,
) {
    val appColors = LocalAppColors.current
    // The whole row toggles, not just the switch, and the row is announced as a switch. The switch
    // gets the same callback, so both paths report the new value.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.weight(1f).padding(end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(label),
                modifier = Modifier.weight(1f, fill = false),
                color = appColors.onBackground.copy(alpha = 0.87f),
                style = bodyTextStyle.copy(platformStyle = PlatformTextStyle(includeFontPadding = true)),
            )
            // On phones the badge also depends on SkinHelper.applyRemoteFlagLimit, and its tint comes from
            // the current skin. The large-screen ShareOption shows it whenever showPro is true.
            if (showPro && SkinHelper.applyRemoteFlagLimit(true)) {
                Image(
                    painter = painterResource(R.drawable.pro_new),
                    contentDescription = null,
                    modifier = Modifier.padding(start = 2.dp).size(27.dp, 16.dp),
                    colorFilter = ColorFilter.tint(
                        Color(SkinHelper.getSkinColor(LocalContext.current, "text-30-50")),
                    ),
                )
            }
        }
        SkinSwitch(checked, true, onCheckedChange)
    }
}

@Composable
fun ShareOption(
    label: Int,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    showPro: Boolean = false,
) {
    // This row is taller than the phone version, with a 56dp minimum height. Tapping anywhere on
    // it toggles the value.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(label),
            modifier = Modifier.weight(1f).padding(end = 8.dp),
            color = LocalAppColors.current.onBackground,
            style = bodyTextStyle.copy(fontSize = 16.sp),
        )
        if (showPro) {
            Image(
                painter = painterResource(R.drawable.pro_new),
                contentDescription = null,
                modifier = Modifier.padding(end = 8.dp).size(28.dp),
                colorFilter = ColorFilter.tint(LocalAppColors.current.onBackground.copy(alpha = 0.3f)),
            )
        }
        SkinSwitch(checked, true, onCheckedChange)
    }
}

@Composable
fun ShareRow(
    row: SharePreviewRow,
    options: ShareOptions,
) {
    // Both layouts call this row, so it checks the screen size itself instead of taking a flag.
    // Phone rows keep font padding on, and large-screen rows turn it off. The same check decides
    // the widths, heights and line limits below.
    val isLargeScreen = EventEditDialogHelper.isLargeScreen(LocalConfiguration.current)
    val includeFontPadding = !isLargeScreen
    // Placeholder rows show only their title as dimmed text and return at once. They never read
    // hideTitle, the time, the colors or the checkbox, so those fields need not be filled in.
    if (row.header) {
        Text(
            text = row.title,
            modifier = Modifier.padding(16.dp),
            color = Color.Black.copy(alpha = 0.3f),
            style = bodyTextStyle.copy(
                fontSize = PhoneTextMetrics.phoneTextSize(14.sp),
                platformStyle = PlatformTextStyle(includeFontPadding = includeFontPadding),
            ),
        )
        return
    }
    // On phones, hiding titles uses a separate single-line layout: one time range, a color bar and
    // an "occupied" label. It returns early, so the checkbox, title and location never show. Large
    // screens fall through to the shared layout and take its hideTitle branches instead.
    if (!isLargeScreen && options.hideTitle) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A row's time is stored with a newline between start and end. Here it is joined onto
            // one line, so "09:00\n10:00" becomes "09:00 - 10:00".
            Text(
                text = row.time.replace("\n", " - "),
                color = Color.Black.copy(alpha = 0.87f),
                style = headlineTextStyle.copy(
                    fontSize = PhoneTextMetrics.phoneTextSize(14.sp),
                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                ),
            )
            Box(
                modifier = Modifier
                    .padding(start = 5.dp)
                    .width(2.dp)
                    .height(36.dp)
                    .background(Color(row.color)),
            )
            // Two lines at most, ellipsized, so a long localized label cannot grow the row.
            Text(
                text = stringResource(R.string.general_occupied),
                modifier = Modifier
                    .padding(start = 18.dp)
                    .weight(1f)
                    .background(Color(ColorUtils.withAlpha(row.color, 30)))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color.Black.copy(alpha = 0.87f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = bodyTextStyle.copy(platformStyle = PlatformTextStyle(includeFontPadding = true)),
            )
        }
        return
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The time column width depends on the mode. It is 110dp when titles are hidden, 74dp on
        // phones and 76dp on large screens. Changing these shifts the color bar and title for
        // every row.
        Column(
            modifier = Modifier.width((if (options.hideTitle) 110 else if (!isLargeScreen) 74 else 76).dp),
        ) {
            // With titles hidden, the two time lines are joined into one and the column widens to
            // 110dp to fit it. Otherwise each part of the time string gets its own line. Only the
            // first line is drawn at full strength; the later ones are dimmed.
            val timeLines = if (options.hideTitle) {
                listOf(row.time.replace("\n", " - "))
            } else {
                row.time.split("\n")
            }
            timeLines.forEachIndexed { index, line ->
                Text(
                    text = line,
                    modifier = Modifier.padding(top = (if (!isLargeScreen && index > 0) 4 else 0).dp),
                    color = Color.Black.copy(alpha = if (index == 0) 0.87f else 0.3f),
                    style = headlineTextStyle.copy(
                        fontSize = 12.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = includeFontPadding),
                    ),
                )
            }
        }
        // With titles hidden the bar uses row.color, and otherwise row.hiddenTitleColor. The tinted
        // "occupied" background is built from the same value, so the bar and the label stay
        // matched.
        val lineColor = if (options.hideTitle) row.color else row.hiddenTitleColor
        Box(
            modifier = Modifier
                .width(2.dp)
                .height((if (!isLargeScreen) 40 else 32).dp)
                .background(Color(lineColor)),
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = if (!isLargeScreen) 12.dp else 8.dp),
        ) {
            if (options.hideTitle) {
                Text(
                    text = stringResource(R.string.general_occupied),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(ColorUtils.withAlpha(lineColor, 30)))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = Color.Black.copy(alpha = 0.87f),
                    style = bodyTextStyle.copy(
                        fontSize = PhoneTextMetrics.phoneTextSize(14.sp),
                        platformStyle = PlatformTextStyle(includeFontPadding = includeFontPadding),
                    ),
                )
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (row.birthday) {
                        Image(
                            painter = painterResource(R.drawable.ic_middle_birthday),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
                    }
                    Text(
                        text = row.title,
                        color = Color.Black.copy(alpha = 0.87f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = if (!isLargeScreen) 2 else Int.MAX_VALUE,
                        style = bodyTextStyle.copy(
                            fontSize = PhoneTextMetrics.phoneTextSize(14.sp),
                            platformStyle = PlatformTextStyle(includeFontPadding = includeFontPadding),
                        ),
                    )
                }
                // Location and description appear only when the option is on, and each one only
                // when it is not blank. On phones the description is cut to 3 lines and the title
                // to 2. Large screens have no line limit.
                if (options.locationDescription) {
                    if (row.location.isNotBlank()) {
                        Text(
                            text = row.location,
                            color = Color.Black.copy(alpha = 0.87f),
                            style = bodyTextStyle.copy(
                                fontSize = 12.sp,
                                fontWeight = if (!isLargeScreen) FontWeight.Light else FontWeight.Normal,
                                platformStyle = PlatformTextStyle(includeFontPadding = includeFontPadding),
                            ),
                        )
                    }
                    if (row.description.isNotBlank()) {
                        Text(
                            text = row.description,
                            color = Color.Black.copy(alpha = 0.87f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = if (!isLargeScreen) 3 else Int.MAX_VALUE,
                            style = bodyTextStyle.copy(
                                fontSize = 12.sp,
                                fontWeight = if (!isLargeScreen) FontWeight.Light else FontWeight.Normal,
                                platformStyle = PlatformTextStyle(includeFontPadding = includeFontPadding),
                            ),
                        )
                    }
                }
            }
        }
        // The checkbox is drawn only when titles are shown. With hideTitle on, it stays hidden
        // even if the row asks for it. The icon is for display only and has no click handler.
        if (row.task && !options.hideTitle) {
            Icon(
                painter = painterResource(
                    if (row.completed) R.drawable.checkbox_select_style else R.drawable.checkbox_normal_style,
                ),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = if (!isLargeScreen) 12.dp else 8.dp)
                    .size(24.dp),
                tint = Color.Black.copy(alpha = 0.3f),
            )
        }
    }
}

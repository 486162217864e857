/*
 * Draws the birthday list screen as a stateless Compose tree: all it shows comes from
 * BirthdayListState and the two show flags, and every user action leaves through a callback, so
 * the caller owns every state change and must recompose with new values for anything to move. The
 * top bar holds an overflow menu with a hand-drawn sync switch and, only while sync is on, a color
 * entry. The body stacks an optional permission banner over either month-grouped birthday rows or
 * an empty-state illustration whose text depends on sync. A floating add button opens a dimmed
 * overlay offering two add choices, each built from the same round button.
 */
@file:JvmName("BirthdayListContentKt")

package com.ralrazo.aurora.compose

import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.utils.ConfigUtils
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors
import app.ui.topbar.ClickableBoxIcon
import app.ui.topbar.CommonTopBar

/**
 * Root composable of the screen. showMore and showAdd decide whether the menu and the add overlay
 * are visible, and nothing here changes them, so onMore, onDismissMore, onAdd and onDismissAdd
 * must flip them for those surfaces to open or close. onEvent receives each row's event value
 * untouched.
 */
@Composable
fun BirthdayListContent(
    state: BirthdayListState,
    showAdd: Boolean,
    showMore: Boolean,
    onBack: () -> Unit,
    onEvent: (Any?) -> Unit,
    onAdd: () -> Unit,
    onDismissAdd: () -> Unit,
    onAddContact: () -> Unit,
    onAddEvent: () -> Unit,
    onImport: () -> Unit,
    onPermission: () -> Unit,
    onMore: () -> Unit,
    onDismissMore: () -> Unit,
    onSync: (Boolean) -> Unit,
    onColor: () -> Unit
) {
    // Colors are read once from the composition local and shared by every child in this body; the
    // helper composables below read it again for themselves.
    val colors = LocalAppColors.current
    Scaffold(
        topBar = {
            CommonTopBar(
                titleRes = R.string.birthday_page_title,
                onNavClick = onBack,
                actions = {
                    Box {
                        // Tapping the overflow icon only calls onMore; the menu below appears once
                        // the caller passes showMore as true.
                        ClickableBoxIcon(
                            resId = R.drawable.svg_icon_more_ver,
                            contentDescription = stringResource(R.string.general_more),
                            size = 48.dp,
                            textSize = 24.dp,
                            onClick = onMore,
                            tint = colors.textColor.copy(alpha = 0.7f)
                        )
                        // The menu is anchored to the enclosing Box, so it drops down from the
                        // icon; an outside tap or back press calls onDismissMore, which must set
                        // showMore to false.
                        DropdownMenu(
                            expanded = showMore,
                            onDismissRequest = onDismissMore,
                            shape = RoundedCornerShape(8.dp),
                            containerColor = colors.menuBackground
                        ) {
                            // toggleable makes the whole row act as one switch and reports the
                            // inverse of state.syncEnabled, so with sync off a tap calls
                            // onSync(true). The drawn switch follows state only, so it does not
                            // move until the caller updates syncEnabled.
                            Row(
                                modifier = Modifier.heightIn(min = 45.dp)
                                    .toggleable(
                                        value = state.syncEnabled,
                                        role = Role.Switch,
                                        onValueChange = onSync
                                    )
                                    .padding(start = 16.dp, end = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // End padding of 24dp keeps a gap between the label and the switch
                                // graphic when the menu sizes itself to its widest row.
                                Text(
                                    text = stringResource(R.string.birthday_contact_title),
                                    modifier = Modifier.padding(end = 24.dp),
                                    color = colors.textColor.copy(alpha = 0.87f),
                                    style = AppTypography.bodyStyle()
                                )
                                // Switch drawn by hand: a track and a thumb that moves to the end when on
                                Box(modifier = Modifier.size(44.dp, 24.dp)) {
                                    // Track is 36×14 centered in a 44×24 box, so the 20dp thumb
                                    // aligned to either edge overhangs the track by (44 − 36) / 2
                                    // = 4dp on that side.
                                    Box(
                                        modifier = Modifier.align(Alignment.Center)
                                            .size(36.dp, 14.dp)
                                            .background(
                                                if (state.syncEnabled) colors.primary.copy(alpha = 0.5f)
                                                else colors.textColor.copy(alpha = 0.3f),
                                                CircleShape
                                            )
                                    )
                                    // Shadow comes before background so the elevation outline
                                    // follows the same circle the thumb is filled with.
                                    Box(
                                        modifier = Modifier.align(
                                            if (state.syncEnabled) Alignment.CenterEnd else Alignment.CenterStart
                                        )
                                            .size(20.dp)
                                            .shadow(1.dp, CircleShape)
                                            .background(
                                                if (state.syncEnabled) colors.primary else Color.White,
                                                CircleShape
                                            )
                                    )
                                }
                            }
                            // Color entry exists only while sync is on; turning sync off removes
                            // it while the menu stays open. Tapping it calls onColor but does not
                            // dismiss the menu itself.
                            if (state.syncEnabled) {
                                Text(
                                    text = stringResource(R.string.birthday_contact_color),
                                    modifier = Modifier.fillMaxWidth()
                                        .heightIn(min = 45.dp)
                                        .clickable(onClick = onColor)
                                        .wrapContentHeight(Alignment.CenterVertically)
                                        .padding(horizontal = 16.dp),
                                    color = colors.textColor.copy(alpha = 0.87f),
                                    style = AppTypography.bodyStyle()
                                )
                            }
                        }
                    }
                }
            )
        },
        containerColor = colors.background,
        contentWindowInsets = WindowInsets.systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom)
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            Column(modifier = Modifier.fillMaxSize()) {
                // Banner sits above both the list and the empty state, so a missing permission is
                // shown whatever the data; tapping it calls onPermission.
                if (state.permissionMissing) {
                    // Outer Box supplies the margin; the inner modifier order clip, background,
                    // clickable, padding keeps the ripple inside the rounded card and the text
                    // inset 12dp from its edge.
                    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                        Text(
                            text = stringResource(R.string.contact_miss_title),
                            modifier = Modifier.fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(colors.cardBackground)
                                .clickable(onClick = onPermission)
                                .padding(12.dp),
                            color = colors.textColor.copy(alpha = 0.6f),
                            lineHeight = 18.sp,
                            style = AppTypography.bodyStyle()
                        )
                    }
                }
                // Only the month list is tested, so a month with no rows still makes the list
                // appear, showing just its header.
                if (state.months.isNotEmpty()) {
                    // Bottom padding of 156dp lets the last row scroll clear of the add button,
                    // which covers 92dp to 140dp from the bottom edge, leaving a 16dp gap above
                    // it.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 156.dp)
                    ) {
                        for (month in state.months) {
                            // Lazy keys must be unique across the whole list, so header keys get a
                            // "month:" prefix; each row key must differ from every other row key
                            // and from these header strings.
                            item(key = "month:" + month.id, contentType = "month") {
                                Text(
                                    text = month.title,
                                    modifier = Modifier.padding(start = 16.dp, top = 15.dp, end = 16.dp, bottom = 8.dp),
                                    color = colors.textColor.copy(alpha = 0.3f),
                                    style = AppTypography.labelStyle()
                                )
                            }
                            // Rows share one content type, so composed row slots can be reused
                            // across months while scrolling.
                            items(month.rows, key = { it.key }, contentType = { "birthday" }) { row ->
                                BirthdayRow(row, onEvent)
                            }
                        }
                    }
                } else {
                    // BiasAlignment(0, -0.4) centers the empty state horizontally and lifts it 40%
                    // of the way from the vertical middle toward the top edge.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = BiasAlignment(0.0f, -0.4f)
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            val configuration = LocalConfiguration.current
                            // On a landscape tablet the square illustration takes 0.4 of the width
                            // left after 26dp side padding; elsewhere it fills that width, with
                            // aspectRatio(1) keeping it square.
                            Image(
                                painter = painterResource(R.drawable.bg_birthday_empty_plate),
                                contentDescription = null,
                                modifier = Modifier.padding(horizontal = 26.dp)
                                    .fillMaxWidth(
                                        if (ConfigUtils.isTablet(configuration) && ConfigUtils.isLandscape(configuration)) 0.4f else 1.0f
                                    )
                                    .aspectRatio(1.0f),
                                contentScale = ContentScale.FillWidth
                            )
                            Text(
                                text = stringResource(R.string.birthday_list_empty_title),
                                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 20.dp, end = 24.dp),
                                color = colors.textColor.copy(alpha = 0.87f),
                                textAlign = TextAlign.Center,
                                style = AppTypography.titleStyle.copy(fontSize = 20.sp)
                            )
                            // Context is needed to read the string resource with its styling,
                            // which stringResource would flatten to plain text.
                            val context = LocalContext.current
                            // With sync on the message is plain text without links; otherwise the
                            // styled no-permission message is turned into clickable text.
                            val emptyText = if (state.syncEnabled) {
                                buildAnnotatedString {
                                    append(context.getString(R.string.birthday_event_empty_title_has_permission))
                                }
                            } else {
                                // getText keeps the spans defined in the string resource, which
                                // the loop below reads to find where links go.
                                val spanned = SpannedString.valueOf(
                                    context.getText(R.string.birthday_event_empty_title_no_permission)
                                )
                                // Colored spans of the resource text become links that start the import
                                buildAnnotatedString {
                                    // Plain text is appended from offset 0, so span offsets in the
                                    // resource text map one to one onto the annotated string.
                                    append(spanned.toString())
                                    // Each ForegroundColorSpan range becomes a link in the primary
                                    // color, underlined, and the resource color is replaced;
                                    // several spans all call onImport, and a message without
                                    // colored spans has no link at all.
                                    for (span in spanned.getSpans(0, spanned.length, ForegroundColorSpan::class.java)) {
                                        addLink(
                                            LinkAnnotation.Clickable(
                                                "import",
                                                TextLinkStyles(
                                                    SpanStyle(
                                                        color = colors.primary,
                                                        textDecoration = TextDecoration.Underline
                                                    )
                                                )
                                            ) { onImport() },
                                            spanned.getSpanStart(span),
                                            spanned.getSpanEnd(span)
                                        )
                                    }
                                }
                            }
                            // Centered with 24dp side padding to match the title above it.
                            Text(
                                text = emptyText,
                                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 12.dp, end = 24.dp),
                                color = colors.textColor.copy(alpha = 0.87f),
                                textAlign = TextAlign.Center,
                                style = AppTypography.bodyStyle().copy(fontSize = 16.sp)
                            )
                        }
                    }
                }
            }
            // Drawn after the Column inside the same Box, so the button floats above the list; its
            // 92dp bottom offset is the spot the list padding and overlay choices line up with.
            BirthdayAddButton(
                iconRes = R.drawable.svg_icon_add_small,
                text = stringResource(R.string.general_add),
                onClick = onAdd,
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 24.dp, bottom = 92.dp),
                iconSize = 24
            )
            // Overlay is drawn after the add button, covering it and the list with the background
            // color at 94% alpha. A tap on the backdrop calls onDismissAdd, while taps on a
            // choice's label or button are taken by that choice's own clickable.
            if (showAdd) {
                // Dimmed overlay with the ways to add a birthday; tapping outside dismisses it
                Box(
                    modifier = Modifier.fillMaxSize()
                        .background(colors.background.copy(alpha = 0.94f))
                        .clickable(onClick = onDismissAdd)
                ) {
                    // Choices use the add button's offsets and bottom-end alignment, so the last
                    // choice's button sits where the add button was and the first stacks 18dp
                    // above it.
                    Column(
                        modifier = Modifier.align(Alignment.BottomEnd).padding(end = 24.dp, bottom = 92.dp),
                        verticalArrangement = Arrangement.spacedBy(18.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        BirthdayAddChoice(
                            iconRes = R.drawable.birthday_ic_add_contact,
                            textRes = R.string.birthday_contact_add_contact,
                            onClick = onAddContact
                        )
                        BirthdayAddChoice(
                            iconRes = R.drawable.birthday_ic_add_event,
                            textRes = R.string.birthday_contact_add_event,
                            onClick = onAddEvent
                        )
                    }
                }
            }
        }
    }
}

/**
 * Round 48dp button in the primary color with a white icon; text is used only as the icon's
 * content description. Shadow is applied before clip so it draws outside the circle, and clickable
 * after clip so the ripple stays inside it. iconSize is taken in dp.
 */
@Composable
private fun BirthdayAddButton(
    @DrawableRes iconRes: Int,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconSize: Int
) {
    val colors = LocalAppColors.current
    Box(
        modifier = modifier.size(48.dp)
            .shadow(2.dp, CircleShape)
            .clip(CircleShape)
            .background(colors.primary)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = text,
            modifier = Modifier.size(iconSize.dp),
            tint = Color.White
        )
    }
}

/**
 * Label and round button share one onClick, so tapping either starts the same action; the button
 * gets a 36dp icon instead of the 24dp one on the main add button.
 */
@Composable
private fun BirthdayAddChoice(
    @DrawableRes iconRes: Int,
    textRes: Int,
    onClick: () -> Unit
) {
    val colors = LocalAppColors.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = stringResource(textRes),
            modifier = Modifier.clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            color = colors.textColor.copy(alpha = 0.87f),
            style = AppTypography.bodyStyle()
        )
        // Fixed 8dp gap keeps each label clear of its button, since the Column aligns rows to the
        // end.
        Spacer(modifier = Modifier.width(8.dp))
        BirthdayAddButton(
            iconRes = iconRes,
            text = stringResource(textRes),
            onClick = onClick,
            iconSize = 36
        )
    }
}

/**
 * One birthday entry: a 60dp date column, a thin bar in the row's color, then the title with type,
 * date and icons. Tapping anywhere on the row passes row.event to onEvent.
 */
@Composable
private fun BirthdayRow(
    row: BirthdayListRow,
    onEvent: (Any?) -> Unit
) {
    val colors = LocalAppColors.current
    Row(
        modifier = Modifier.fillMaxWidth()
            .heightIn(min = 64.dp)
            .clickable { onEvent(row.event) }
            .padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.width(60.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // PlatformTextStyle(false) turns off font padding so the stacked weekday, day and
            // lunar lines sit tightly inside the 60dp column.
            Text(
                text = row.week,
                color = colors.textColor.copy(alpha = 0.87f),
                style = AppTypography.labelStyle().copy(
                    fontSize = 12.sp,
                    platformStyle = PlatformTextStyle(false)
                )
            )
            Text(
                text = row.day,
                color = colors.textColor.copy(alpha = 0.87f),
                style = AppTypography.numberStyle.copy(
                    fontSize = 20.sp,
                    platformStyle = PlatformTextStyle(false)
                )
            )
            // Lunar line is shown only for a non-empty string; the bar below uses the same test to
            // grow from 36dp to 52dp so it matches the taller column.
            if (row.lunar.length > 0) {
                Text(
                    text = row.lunar,
                    color = colors.textColor.copy(alpha = 0.3f),
                    style = AppTypography.labelStyle().copy(
                        fontSize = 10.sp,
                        platformStyle = PlatformTextStyle(false)
                    )
                )
            }
        }
        // Color(row.color) reads the value as packed ARGB, so each entry's bar can carry its own
        // color.
        Box(
            modifier = Modifier.width(2.dp)
                .height(if (row.lunar.length > 0) 52.dp else 36.dp)
                .background(Color(row.color), RoundedCornerShape(2.dp))
        )
        // weight(1) gives the text column the width left after the date column and bar, so a long
        // title ellipsizes on one line instead of pushing the row wider.
        Column(modifier = Modifier.weight(1.0f).padding(horizontal = 12.dp)) {
            Text(
                text = row.title,
                color = colors.textColor.copy(alpha = 0.87f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.bodyStyle()
            )
            Row(
                modifier = Modifier.padding(top = 3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Type label and its divider appear together only for a non-empty type; the label
                // is capped at 100dp so it cannot crowd out the date.
                if (row.type.length > 0) {
                    Text(
                        text = row.type,
                        modifier = Modifier.widthIn(max = 100.dp),
                        color = colors.textColor.copy(alpha = 0.3f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.labelStyle().copy(fontSize = 12.sp)
                    )
                    // Thin vertical rule, 1×10dp with 6dp on each side, separating type from date.
                    Box(
                        modifier = Modifier.padding(horizontal = 6.dp)
                            .width(1.dp)
                            .height(10.dp)
                            .background(colors.textColor.copy(alpha = 0.2f))
                    )
                }
                // weight(1, fill = false) lets the date shrink and ellipsize when space runs out
                // without stretching, so trailing icons stay right after the date text.
                Text(
                    text = row.date,
                    modifier = Modifier.weight(1.0f, fill = false),
                    color = colors.textColor.copy(alpha = 0.3f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.labelStyle().copy(fontSize = 12.sp)
                )
                // Each icon must be an Int drawable resource id, since it is cast before
                // painterResource; any other element type throws at the cast.
                for (icon in row.icons) {
                    Icon(
                        painter = painterResource(icon as Int),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.textColor.copy(alpha = 0.3f)
                    )
                }
            }
        }
    }
}

package com.ralrazo.aurora.compose

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography
import com.lorberio.resimpl.skin.SkinHelper

@Composable
fun ContactDetailContent(
    state: ContactDetailState,
    descriptionView: TextView,
    avatarView: ImageView,
    onContact: () -> Unit,
    onContentHeight: (IntSize) -> Unit
) {
    val appColors = LocalAppColors.current

    // The height is reported before padding is applied, so onContentHeight gets the full measured
    // size including the 3dp top and 64dp bottom padding; unbounded wrapContentHeight lets the
    // column measure taller than its parent's max height so that size is the real content height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(unbounded = true)
            .onSizeChanged { size -> onContentHeight(size) }
            .padding(top = 3.dp, bottom = 64.dp)
    ) {
        // Colored dot followed by the name with an inline birthday icon
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 22.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(Color(state.color), CircleShape)
            )
            Spacer(modifier = Modifier.width(19.dp))

            Text(
                text = buildAnnotatedString {
                    // The "birthday" key must match the inlineContent map entry below; the single
                    // space is the alternate text shown if the inline content cannot be rendered.
                    appendInlineContent("birthday", " ")
                    // The leading space separates the 20sp icon placeholder from the name.
                    append(" ${state.name}")
                },
                modifier = Modifier.weight(1f),
                color = appColors.textPrimary.copy(alpha = 0.87f),
                style = AppTypography.titleLarge.copy(
                    fontSize = 20.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = true),
                ),
                inlineContent = mapOf(
                    "birthday" to InlineTextContent(
                        Placeholder(
                            width = 20.sp,
                            height = 20.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                        )
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_birthday),
                            contentDescription = null,
                        )
                    }
                ),
            )
        }

        // Date (no label)
        ContactValue(
            value = state.date,
            modifier = Modifier.padding(start = 56.dp, top = 16.dp, end = 16.dp),
        )

        // Type and age (type / age)
        Row(
            modifier = Modifier
                .padding(start = 56.dp, top = 10.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (!state.type.isBlank()) {
                // fill = false lets a short type take only its own width while a long one shrinks
                // and ellipsizes, leaving room for the divider and age.
                ContactValue(
                    value = state.type,
                    modifier = Modifier.weight(1f, fill = false),
                    singleLine = true
                )
            }

            // The divider is drawn only when both type and age are present, so a lone value never
            // gets a stray bar beside it.
            if (!state.type.isBlank() && !state.age.isBlank()) {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 6.dp)
                        .width(1.dp)
                        .height(10.dp)
                        .background(appColors.textPrimary.copy(alpha = 0.5f))
                )
            }

            if (!state.age.isBlank()) {
                ContactValue(
                    value = state.age,
                    singleLine = true
                )
            }
        }

        // Separator
        val lineColor = SkinHelper.getSkinColor(LocalContext.current, "line")
        // Padding is applied before fillMaxWidth, so the line spans the width minus 16dp on each
        // side and sits 20dp below the type and age row.
        Box(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(top = 20.dp)
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(lineColor))
        )

        // Reminder
        if (state.reminders.isNotEmpty()) {
            ContactField(
                icon = R.drawable.event_edit_ic_reminder,
                title = R.string.general_reminder
            ) {
                state.reminders.forEach { reminder ->
                    ContactValue(
                        value = reminder,
                        modifier = Modifier
                            .heightIn(min = 32.dp)
                            .wrapContentHeight(Alignment.CenterVertically)
                    )
                }
                // The full-screen alarm line is shown only inside the reminder field, so it never
                // appears when the reminder list is empty even if alarm is set.
                if (state.alarm) {
                    ContactValue(value = stringResource(R.string.pro_full_screen_alarm))
                }
            }
        }

        // Description
        if (state.hasDescription) {
            ContactField(
                icon = R.drawable.event_edit_ic_desc,
                title = R.string.event_description
            ) {
                // The factory returns the same TextView instance passed in, so the caller keeps
                // ownership and sets its text; update only reapplies the color, which runs again
                // whenever appColors changes.
                AndroidView(
                    factory = { descriptionView },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp, bottom = 5.dp),
                    update = { view ->
                        view.setTextColor(
                            appColors.textPrimary
                                .copy(alpha = 0.6f)
                                .toArgb()
                        )
                    },
                )
            }
        }

        // Countdown
        if (state.countdown) {
            // The countdown field has no body; its title alone signals that countdown is on.
            ContactField(
                icon = R.drawable.event_edit_ic_countdown,
                title = R.string.event_countdown_on
            ) {}
        }

        // Contacts link
        ContactField(
            icon = R.drawable.ic_contacts,
            title = R.string.birthday_contacts,
            applyStartTopPadding = false
        ) {
            // Detail content with avatar and name
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(appColors.cardBackground)
                    .clickable(onClick = onContact),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Avatar
                AndroidView(
                    factory = { avatarView },
                    modifier = Modifier.size(54.dp)
                )

                // Name
                ContactValue(
                    value = state.name,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 3.dp),
                    singleLine = true
                )

                // The arrow is decorative, so it has no content description; the whole row is the
                // click target.
                Icon(
                    painter = painterResource(R.drawable.event_edit_ic_arrowend),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(24.dp),
                    tint = appColors.textPrimary.copy(alpha = 0.3f)
                )
            }
        }
    }
}

/**
 * Lays out a leading icon and a titled column; content is placed under the title inside the same
 * column.
 */
@Composable
fun ContactField(
    @DrawableRes icon: Int,
    @StringRes title: Int,
    applyStartTopPadding: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp)
    ) {
        // Field icon
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier
                .padding(top = if (applyStartTopPadding) 8.dp else 0.dp)
                .size(24.dp),
            tint = LocalAppColors.current.textPrimary.copy(alpha = 0.7f),
        )

        // Content
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp)
        ) {
            Text(
                text = stringResource(title),
                modifier = Modifier
                    .padding(vertical = if (applyStartTopPadding) 8.dp else 0.dp),
                color = LocalAppColors.current.textPrimary.copy(alpha = 0.87f),
                style = AppTypography.bodyLarge.copy(
                    fontSize = 16.sp,
                ),
            )

            content()
        }
    }
}

/**
 * Shared secondary-text style at 60% of the primary text color; long text ends in an ellipsis.
 */
@Composable
fun ContactValue(
    value: String,
    modifier: Modifier = Modifier,
    singleLine: Boolean = false,
) {
    val appColors = LocalAppColors.current
    Text(
        text = value,
        modifier = modifier,
        color = appColors.textPrimary.copy(alpha = 0.6f),
        overflow = TextOverflow.Ellipsis,
        maxLines = if (singleLine) 1 else Int.MAX_VALUE,
        style = AppTypography.bodyMedium.copy(
            platformStyle = PlatformTextStyle(includeFontPadding = true),
        ),
    )
}

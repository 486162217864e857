package com.ralrazo.aurora.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.bodyTextStyle
import app.theme.AppTypography.titleTextStyle

import calendar.agenda.calendarplanner.agendaplanner.R

@Composable
fun IcloudPassTipContent(
    modifier: Modifier = Modifier,
    onLinkClick: (String) -> Unit,
) {
    // true while the Mac instructions are selected, false for the iPhone ones
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The label and body colors have the same alpha today but are kept separate so each can be
    // tuned alone.
    val labelColor = LocalAppColors.current.contentColor.copy(alpha = 0.87f)
    val textColor = LocalAppColors.current.contentColor.copy(alpha = 0.87f)
    val linkColor = LocalAppColors.current.contentColor.copy(alpha = 0.3f)
    val linkUrlColor = LocalAppColors.current.contentColor.copy(alpha = 0.6f)
    val iPhoneSteps = listOf(
        R.string.icloud_get_password_step1_iphone_dot1,
        R.string.icloud_get_password_step1_iphone_dot2,
        R.string.icloud_get_password_step1_iphone_dot3,
        R.string.icloud_get_password_step1_iphone_dot4,
    )
    // The last Mac step shares its text with the third iPhone step
    val macSteps = listOf(
        R.string.icloud_get_password_step1_mac_dot1,
        R.string.icloud_get_password_step1_mac_dot2,
        R.string.icloud_get_password_step1_iphone_dot3,
    )
    val step2Bullets = listOf(
        R.string.icloud_get_password_step2_dot1,
        R.string.icloud_get_password_step2_dot2,
        R.string.icloud_get_password_step2_dot3,
        R.string.icloud_get_password_step2_dot4,
    )
    // The scroll modifier comes before the padding, so the padding scrolls with the content and is
    // not a fixed frame.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(bottom = 40.dp)
    ) {
        Text(
            text = stringResource(R.string.calendars_icloud_get_password),
            modifier = Modifier.padding(top = 8.dp),
            color = labelColor,
            style = titleTextStyle.copy(fontSize = 14.sp),
        )
        Text(
            text = stringResource(R.string.icloud_get_password_tip1),
            modifier = Modifier.padding(top = 9.dp),
            color = textColor,
            style = bodyTextStyle.copy(fontSize = 14.sp),
        )
        Text(
            text = stringResource(R.string.icloud_get_password_step1),
            modifier = Modifier.padding(top = 24.dp),
            color = labelColor,
            style = titleTextStyle.copy(fontSize = 14.sp),
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The two buttons read the one flag in opposite ways, so exactly one of them is always
            // selected.
            RadioButton(selected = !expanded, onClick = { expanded = false })
            Text(
                text = stringResource(R.string.calendars_icloud_iphone),
                modifier = Modifier.padding(end = 20.dp),
                color = labelColor,
                style = bodyTextStyle.copy(fontSize = 14.sp),
            )
            RadioButton(selected = expanded, onClick = { expanded = true })
            Text(
                text = stringResource(R.string.calendars_icloud_mac),
                color = labelColor,
                style = bodyTextStyle.copy(fontSize = 14.sp),
            )
        }
        (if (expanded) macSteps else iPhoneSteps).forEachIndexed { index, next ->
            IcloudBullet(
                stringResource(next),
                textColor,
                linkColor,
                if (index == 0) 0.dp else 8.dp,
            )
        }
        IcloudSupportLink(
            linkUrlColor,
            "https://support.apple.com/en-us/HT204915",
            onLinkClick,
            Modifier.padding(top = 11.dp).padding(vertical = 5.dp),
        )
        Text(
            text = stringResource(R.string.icloud_get_password_step2),
            modifier = Modifier.padding(top = 24.dp),
            color = labelColor,
            style = titleTextStyle.copy(fontSize = 14.sp),
        )
        step2Bullets.forEachIndexed { index, textRes ->
            IcloudBullet(
                stringResource(textRes),
                textColor,
                linkColor,
                if (index == 0) 10.dp else 8.dp,
            )
        }
        IcloudSupportLink(
            linkUrlColor,
            "https://support.apple.com/en-us/HT204397",
            onLinkClick,
            Modifier.padding(top = 11.dp).padding(vertical = 5.dp),
        )
        // This image is decorative, so it has no content description.
        Image(
            painter = painterResource(R.drawable.apple_get_password),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
        )
    }
}

@Composable
private fun IcloudBullet(text: String, textColor: Color, dotColor: Color, paddingTop: Dp) {
    Row(modifier = Modifier.fillMaxWidth().padding(top = paddingTop)) {
        Text(
            text = stringResource(R.string.calendars_icloud_dot),
            modifier = Modifier.width(14.dp),
            color = dotColor,
            fontSize = 8.sp,
        )
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = textColor,
            style = bodyTextStyle.copy(fontSize = 14.sp),
        )
    }
}

/**
 * Renders the check-detail sentence followed by a clickable support label. The text parameter
 * holds the URL that is passed to onLinkClick.
 */
@Composable
private fun IcloudSupportLink(
    linkColor: Color,
    text: String,
    onLinkClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val annotated = stringResource(R.string.icloud_get_password_apple_support)
    val modifiedStyle = buildAnnotatedString {
        append(stringResource(R.string.icloud_get_password_step1_check_detail))
        append(" ")
        // Records where the link text starts: the length after the detail text and the space. The
        // clickable span then runs from here to the final length, so only the support label is
        // clickable. Appending anything after the label would put it inside the link.
        val linkStart = length
        append(annotated)
        addLink(
            LinkAnnotation.Clickable(
                "apple_support",
                TextLinkStyles(
                    style = SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)
                ),
            ) { onLinkClick(text) },
            linkStart,
            length,
        )
    }
    Text(
        text = modifiedStyle,
        modifier = modifier,
        color = LocalAppColors.current.contentColor.copy(alpha = 0.6f),
        style = bodyTextStyle.copy(fontSize = 14.sp),
    )
}

package com.ralrazo.aurora.compose

import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

import app.ui.topbar.CommonTopBar

import com.lorberio.resimpl.skin.SkinHelper
import com.bumptech.glide.Glide
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * Row clicks pass the opposite of the current state, matching what a tap on the switch itself
 * would request; the returned value is ignored here because recomposition with the new checked
 * value updates the switch.
 */
fun invokeNegated(function: (Boolean) -> Boolean, checked: Boolean): Unit {
    function(!checked);
    return Unit;
}

fun createSwitch(context: Context): SwitchMaterial {
    return SwitchMaterial(context);
}

fun bindSwitch(thumbTint: ColorStateList, trackTint: ColorStateList, checked: Boolean, function: (Boolean) -> Boolean, material: SwitchMaterial): Unit {
    material.setThumbTintList(thumbTint);
    material.setTrackTintList(trackTint);
    // The listener is removed before setChecked so that restoring the state from composition is
    // not reported to the callback as a user change.
    material.setOnCheckedChangeListener(null);
    material.setChecked(checked);
    // lateinit lets the lambda pass its own listener to onSwitchChecked, which needs it to
    // reattach after a silent revert.
    lateinit var listener: CompoundButton.OnCheckedChangeListener;
    listener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        onSwitchChecked(function, listener, button, isChecked)
    };
    material.setOnCheckedChangeListener(listener);
    return Unit;
}

// Puts the switch back to the value the callback accepted, without firing the listener again.
fun onSwitchChecked(function: (Boolean) -> Boolean, listener: CompoundButton.OnCheckedChangeListener, button: CompoundButton, isChecked: Boolean) {
    // The callback returns the value that should stand, so it can veto a change; a false return
    // after a tap to on flips the switch back off.
    val booleanValue = function(isChecked);
    if (button.isChecked() != booleanValue) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(booleanValue);
        button.setOnCheckedChangeListener(listener);
    }
}

@Composable
fun FeedbackText(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val text: CharSequence = LocalContext.current.getText(calendar.agenda.calendarplanner.agendaplanner.R.string.phrase_contact_us);
    val textColor = LocalAppColors.current.textColor.copy(alpha = 0.6f).toArgb();
    AndroidView(
        factory = { context -> createFeedbackTextView(context) },
        modifier = modifier,
        update = { view -> bindFeedbackText(textColor, text, onClick, view) }
    );
}

fun createFeedbackTextView(viewContext: Context): TextView {
    val view = TextView(viewContext);
    view.setGravity(Gravity.START or Gravity.CENTER_VERTICAL);
    view.setTextAppearance(calendar.agenda.calendarplanner.agendaplanner.R.style.ThemeText_MainBody_Size14);
    view.setPadding(0, dpToPx(5, viewContext), 0, dpToPx(5, viewContext));
    return view;
}

// With exactly one colored span only that span is clickable, otherwise the whole text is.
fun bindFeedbackText(textColor: Int, sequence: CharSequence, function: () -> Unit, textView: TextView): Unit {
    textView.setTextColor(textColor);
    // update runs on every recomposition, so the previous click listener and movement method are
    // cleared each time before one of the two modes is set.
    textView.setOnClickListener(null);
    val isSpanned = sequence is Spanned;
    val spans: Array<ForegroundColorSpan>
    if (isSpanned) {
        spans = sequence.getSpans(0, sequence.length, ForegroundColorSpan::class.java);
    } else {
        spans = arrayOf<ForegroundColorSpan>();
    }
    // Only one ForegroundColorSpan marks the link range; with zero or several the target is
    // ambiguous, so the whole view becomes the click target instead.
    if (isSpanned && spans.size == 1) {
        // A copy is made so the clickable span is added without changing the shared resource text.
        val string = SpannableString(sequence);
        // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE, so the click range covers exactly the colored
        // span's start and end.
        string.setSpan(InvokeOnClickSpan(function), sequence.getSpanStart(spans[0]), sequence.getSpanEnd(spans[0]), 18);
        textView.setText(string);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Transparent highlight keeps LinkMovementMethod from painting a selection box over the
        // link when pressed.
        textView.setHighlightColor(0);
    } else {
        textView.setText(sequence);
        textView.setMovementMethod(null);
        textView.setOnClickListener({ view ->
            invokeClick(function, view)
        });
    }
    return Unit;
}

fun invokeClick(function: () -> Unit, view: View) {
    function();
}

@Composable
private fun SyncRow(recordText: String, onClick: () -> Unit) {
    val colors = LocalAppColors.current;
    Row(
        modifier = Modifier.fillMaxWidth().height(80.dp).clickable(onClick = onClick).padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1.0f), verticalArrangement = Arrangement.Center) {
            Text(
                stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.sync_record),
                color = colors.textColor.copy(alpha = 0.87f),
                style = AppTypography.titleStyle.copy(fontSize = 14.sp)
            );
            Text(
                recordText,
                modifier = Modifier.padding(top = 5.dp),
                color = colors.textColor.copy(alpha = 0.3f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTypography.bodyStyle.copy(fontSize = 12.sp)
            );
        }
        Spacer(Modifier.width(8.dp));
        Text(
            stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.general_sync),
            modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(colors.primaryColor).padding(horizontal = 16.dp, vertical = 6.dp),
            color = Color.White,
            style = AppTypography.titleStyle.copy(fontSize = 14.sp)
        );
    }
}

fun dpToPx(dp: Int, context: Context): Int {
    // Truncates toward zero; for example 5 dp at density 2.75 gives 13.75, so 13 px.
    return (dp * context.getResources().getDisplayMetrics().density).toInt();
}

// Relative luminance of an sRGB color (WCAG weights).
fun relativeLuminance(color: Color): Float {
    return (0.2126f * linearizeChannel(color.red)) + (0.7152f * linearizeChannel(color.green)) + (0.0722f * linearizeChannel(color.blue));
}

// Converts a gamma-encoded sRGB channel to linear light.
fun linearizeChannel(channel: Float): Float {
    // Low channel values lie on the linear segment of the sRGB curve; above the threshold the
    // power curve applies, so 0.5 maps to about 0.214.
    if (channel <= 0.03928f) {
        return channel / 12.92f;
    }
    return Math.pow(((channel + 0.055f) / 1.055f).toDouble(), 2.4f.toDouble()).toFloat();
}

@Composable
private fun AccountAvatar(uri: Uri?) {
    AndroidView(
        factory = { context -> createAvatarImageView(context) },
        modifier = Modifier.fillMaxSize(),
        update = { imageView -> bindAvatar(uri, imageView) }
    );
}

fun createAvatarImageView(context: Context): ImageView {
    val imageView = ImageView(context);
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    imageView.setImageResource(calendar.agenda.calendarplanner.agendaplanner.R.drawable.sync_ic_googledrive);
    return imageView;
}

fun bindAvatar(uri: Uri?, imageView: ImageView): Unit {
    // Without a uri any pending Glide request is cleared first, or a late load could overwrite the
    // default drawable on a reused view.
    if (uri == null) {
        Glide.with(imageView).clear(imageView);
        imageView.setImageResource(calendar.agenda.calendarplanner.agendaplanner.R.drawable.sync_ic_googledrive);
    } else {
        // The same default drawable serves while loading, on failure and for a null model, so the
        // avatar slot is never empty.
        Glide.with(imageView).load(uri).placeholder(calendar.agenda.calendarplanner.agendaplanner.R.drawable.sync_ic_googledrive).error(calendar.agenda.calendarplanner.agendaplanner.R.drawable.sync_ic_googledrive).fallback(calendar.agenda.calendarplanner.agendaplanner.R.drawable.sync_ic_googledrive).into(imageView);
    }
    return Unit;
}

@Composable
private fun AccountHeader(state: AccountSyncUiState, onClick: () -> Unit, onMoreClick: () -> Unit, onMoreAnchorReady: (View) -> Unit) {
    val colors = LocalAppColors.current;
    Box(modifier = Modifier.fillMaxWidth().height(84.dp).clickable(onClick = onClick)) {
        Box(
            modifier = Modifier.padding(start = 20.dp, top = 16.dp).size(54.dp).clip(RoundedCornerShape(24.dp)).background(colors.text.copy(alpha = 0.04f))
        ) {
            AccountAvatar(state.accountPhotoUrl);
        }
        // Start padding 86 dp clears the 20 dp inset plus the 54 dp avatar; end padding 56 dp
        // leaves room for the menu button.
        Column(
            modifier = Modifier.padding(start = 86.dp, top = 16.dp, end = 56.dp).height(54.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                state.accountTitle,
                color = colors.textColor.copy(alpha = 0.87f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.titleStyle.copy(fontSize = 16.sp)
            );
            Text(
                state.accountSubtitle,
                modifier = Modifier.padding(bottom = 8.dp),
                color = colors.textColor.copy(alpha = 0.54f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.bodyStyle.copy(fontSize = 12.sp)
            );
        }
        // Empty view handed out as the anchor for the account menu.
        AndroidView(
            factory = { context -> createInteractiveView(onMoreAnchorReady, context) },
            modifier = Modifier.align(Alignment.TopEnd).padding(top = 28.dp).size(28.dp, 56.dp)
        );
        // The anchor view exists even when the menu button is hidden, so the caller always holds a
        // view to position against.
        if (state.accountMenuVisible) {
            Box(
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 15.dp).size(56.dp).clickable(onClick = onMoreClick),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painterResource(calendar.agenda.calendarplanner.agendaplanner.R.drawable.svg_icon_more_ver),
                    null,
                    Modifier.size(24.dp),
                    colors.textColor.copy(alpha = 0.54f)
                );
            }
        }
    }
}

/**
 * The view is handed to the caller as soon as it is created, before it is attached or measured.
 */
fun createInteractiveView(function: (View) -> Unit, context: Context): View {
    val view = View(context);
    function(view);
    return view;
}

@Composable
fun AccountSyncScreen(state: AccountSyncUiState, onBack: () -> Unit, onLoginClick: () -> Unit, onSyncClick: () -> Unit, onAutoSyncChanged: (Boolean) -> Boolean, onAccountMoreClick: () -> Unit, onAccountMoreAnchorReady: (View) -> Unit, onDebugToolbarClick: () -> Unit, onFeedbackClick: () -> Unit) {
    Scaffold(
        topBar = {
            Box {
                CommonTopBar(false, calendar.agenda.calendarplanner.agendaplanner.R.string.settings_account_sync, onNavClick = onBack);
                if (state.debugMode) {
                    // The overlay skips 52 dp at the start and 56 dp at the end so the back button
                    // and any trailing action stay clickable.
                    Box(Modifier.matchParentSize().padding(start = 52.dp, end = 56.dp).clickable(onClick = onDebugToolbarClick));
                }
            }
        },
        containerColor = LocalAppColors.current.backgroundColor
    ) { contentPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(contentPadding)) {
            Column(modifier = Modifier.fillMaxWidth()) {
                AccountHeader(state, onLoginClick, onAccountMoreClick, onAccountMoreAnchorReady);
                SyncRow(state.lastSyncText, onSyncClick);
                AutoSyncRow(state.autoSyncEnabled, onAutoSyncChanged);
            }
            // Aligned to the bottom of the same Box, the feedback text can overlap the rows above
            // on short screens rather than pushing them.
            FeedbackText(
                onFeedbackClick,
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 40.dp)
            );
        }
    }
}

@Composable
private fun AutoSyncRow(checked: Boolean, onClick: (Boolean) -> Boolean) {
    val colors = LocalAppColors.current;
    // Luminance above 0.5 counts as a light background and picks a dark, fainter unchecked track;
    // otherwise a white one at half alpha.
    val isLightBackground = relativeLuminance(colors.backgroundColor) > 0.5f;
    // The empty state set is the fallback and must come after state_checked, since the first
    // matching entry wins.
    val thumbTint = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0)),
        intArrayOf(colors.primaryColor.toArgb(), Color.White.toArgb())
    );
    val trackTint = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0)),
        intArrayOf(
            colors.primaryColor.copy(alpha = 0.5f).toArgb(),
            (if (isLightBackground) Color.Black else Color.White).copy(alpha = if (isLightBackground) 0.3f else 0.5f).toArgb()
        )
    );
    Row(
        modifier = Modifier.fillMaxWidth().clickable { invokeNegated(onClick, checked) }.padding(horizontal = 20.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1.0f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.auto_sync),
                    color = colors.textColor.copy(alpha = 0.87f),
                    style = AppTypography.titleStyle.copy(fontSize = 14.sp)
                );
                if (SkinHelper.applyRemoteFlagLimit(true)) {
                    Image(
                        painterResource(calendar.agenda.calendarplanner.agendaplanner.R.drawable.pro_new),
                        null,
                        Modifier.padding(start = 2.dp),
                        contentScale = ContentScale.Fit,
                        colorFilter = ColorFilter.tint(colors.textColor.copy(alpha = 0.3f))
                    );
                }
            }
            Text(
                stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.auto_sync_des),
                modifier = Modifier.padding(top = 5.dp, end = 26.dp),
                color = colors.textColor.copy(alpha = 0.3f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTypography.bodyStyle.copy(fontSize = 12.sp)
            );
        }
        AndroidView(
            factory = { context -> createSwitch(context) },
            modifier = Modifier.widthIn(min = 48.dp),
            update = { material -> bindSwitch(thumbTint, trackTint, checked, onClick, material) }
        );
    }
}

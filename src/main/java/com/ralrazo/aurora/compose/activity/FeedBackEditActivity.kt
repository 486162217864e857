package com.ralrazo.aurora.compose.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

import calendar.agenda.calendarplanner.agendaplanner.R

import coil.compose.rememberAsyncImagePainter

import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.MediaBean
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.view.WindowCompat
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.compose.statusBarStyle
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import app.theme.CalendarTheme
import app.toast.ToastUtils
import app.ui.topbar.CommonTopBar

@Composable
fun AddPhotoButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .padding(start = 12.dp)
            .size(54.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The icon is padded 16dp inside a 54dp tile, leaving a 22dp glyph.
        Image(
            painter = painterResource(R.drawable.ic_add_photo),
            contentDescription = null,
            modifier = Modifier
                .background(Color(android.graphics.Color.parseColor("#29009EFE")), RoundedCornerShape(6.dp))
                .size(54.dp)
                .padding(16.dp),
        )
    }
}

/**
 * Only the top inset from paddingValues is applied; the bottom inset is not used here.
 */
@Composable
fun FeedBackEditContent(
    paddingValues: PaddingValues,
    photos: List<MediaBean> = ArrayList(),
    onAddClick: (index: Int) -> Unit = {},
    onDeletePhoto: (index: Int) -> Unit = {},
    onSubmit: (content: String) -> Unit = {},
) {
    var inputText by remember { mutableStateOf("") }
    // Held as a State object rather than a delegated var so the lambda below reads and flips the
    // same remembered flag; it survives recomposition but resets when this composable leaves the
    // composition.
    var hadInput = remember { mutableStateOf(false) }

    // Recomputed only when the text or the photo count changes; submitting is allowed with text
    // alone, photos alone, or both, but whitespace-only text with no photos keeps the button
    // disabled.
    val isEnable = remember(inputText, photos.size) {
        inputText.isNotBlank() || photos.isNotEmpty()
    }

    // The flag is set before reporting, so the event fires on the first keystroke only, even if
    // the text is later cleared and typed again.
    val onTextChanged: (String) -> Unit = { input ->
        // The input event is reported only once per page
        if (!hadInput.value) {
            hadInput.value = true
            DataReportUtils.reportEvent("setting_feedback_page_input")
        }

        inputText = input
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = paddingValues.calculateTopPadding()),
        contentAlignment = Alignment.TopStart,
    ) {
        // The input area has a fixed height of 350dp; the text field takes the space left after
        // the photo row.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(350.dp)
                .padding(start = 16.dp, end = 16.dp)
                .background(LocalAppColors.current.inputBackground, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Container and indicator colours are transparent so the rounded input background
                // of the outer box shows through.
                TextField(
                    value = inputText,
                    onValueChange = {
                        onTextChanged(it)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    textStyle = AppTypography.bodyText.copy(
                        color = LocalAppColors.current.textPrimary
                    ),
                    placeholder = {
                        Text(
                            text = stringResource(R.string.feedback_placeholder),
                            color = LocalAppColors.current.textPrimary.copy(alpha = 0.6f),
                            style = AppTypography.bodyText
                        )
                    },
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                    ),
                )

                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 16.dp),
                ) {
                    item {
                        // The current photo count is passed as the insertion index, so a new photo
                        // is meant to be appended after the existing ones.
                        AddPhotoButton(onClick = { onAddClick(photos.size) })
                    }

                    // The delete callback gets the position in the list, not an identity; the
                    // caller must remove by that same index from the list it passed in as photos.
                    items(photos.size) { index ->
                        PhotoItem(
                            photo = photos[index],
                            onDeleteClick = { onDeletePhoto(index) }
                        )
                    }
                }

            }
        }

        // The extra 60dp bottom padding on top of the 10dp vertical padding lifts the submit
        // button 70dp above the bottom edge.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .padding(bottom = 60.dp),
            contentAlignment = Alignment.Center,
        ) {
            // When disabled the button keeps its place and shows the primary colour at 30% alpha,
            // and clicks are ignored.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .background(
                        if (isEnable) LocalAppColors.current.primary else LocalAppColors.current.primary
                            .copy(alpha = 0.3f),
                        RoundedCornerShape(24.dp),
                    )
                    .clickable(enabled = isEnable) {
                        // Only the text is handed back; the photos stay with the caller, which
                        // already owns the list.
                        onSubmit(inputText)
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.general_submit),
                    style = AppTypography.buttonText.copy(
                        color = Color.White,
                        fontSize = 18.sp,
                    ),
                )
            }
        }
    }
}

@Composable
fun PhotoItem(
    photo: MediaBean,
    onDeleteClick: () -> Unit,
) {
    // The 54dp size matches the add-photo button so all items in the row line up.
    Box(
        modifier = Modifier
            .padding(start = 4.dp)
            .size(54.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier.matchParentSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = rememberAsyncImagePainter(photo.parseContentUri()),
                contentDescription = null,
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // A play icon sits over the thumbnail's top-left corner to mark video items.
            if (photo.isVideo()) {
                Image(
                    painter = painterResource(R.drawable.ic_video_play),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                )
            }
        }

        // The delete icon is drawn after the thumbnail so it stays on top and receives the click
        // at the top-right corner.
        Image(
            painter = painterResource(R.drawable.icon_pic_delete),
            contentDescription = null,
            modifier = Modifier
                .size(14.dp)
                .align(Alignment.TopEnd)
                .clickable(onClick = onDeleteClick),
            alignment = Alignment.TopEnd,
        )
    }
}

class FeedBackEditActivity : BaseActivity() {
    /**
     * Starts empty on each creation; attached media is held only in this state.
     */
    private val mediaStateMutable: MutableState<List<MediaBean>> = mutableStateOf<List<MediaBean>>(ArrayList())
    val mediaState: State<List<MediaBean>> = mediaStateMutable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // A missing extra becomes an empty string, so the feedback email is still sent without a
        // view type.
        val viewType = intent.getStringExtra("view_type").orEmpty()
        setContent {
            CalendarTheme(getSkinEntry()) {
                statusBarStyle(!getSkinEntry().light)
                Scaffold(
                    topBar = {
                        CommonTopBar(
                            false,
                            R.string.setting_feedback,
                            onNavClick = { finish() },
                        )
                    },
                    containerColor = LocalAppColors.current.background,
                ) { innerPadding ->
                    FeedBackEditContent(
                        innerPadding,
                        mediaState.value,
                        { count ->
                            DataReportUtils.logEvent("setting_feedback_page_addpic")
                            // at most 9 pictures can be attached
                            if (count >= 9) {
                                ToastUtils.showToast(getString(R.string.select_pic_limit_tip, 9))
                            } else {
                                // Requests only the remaining slots, 9 - count; with 3 attached
                                // the picker allows 6 more.
                                openMediaPicker(10002, 9 - count) { mediaBeans ->
                                    val list = ArrayList<MediaBean>(mediaState.value).apply {
                                        addAll(mediaBeans)
                                    }
                                    mediaStateMutable.value = list
                                }
                            }
                        },
                        { index ->
                            if (index in mediaState.value.indices) {
                                // Copies before removing for the same reason, and the indices
                                // check above makes stale or repeated delete taps a no-op.
                                mediaStateMutable.value = mediaState.value.toMutableList().apply {
                                    removeAt(index)
                                }
                            }
                        },
                        { feedback ->
                            DataReportUtils.logEvent("setting_feedback_page_submit_click")
                            // Items whose content URI cannot be parsed are dropped, so the email
                            // may carry fewer attachments than shown.
                            val mediaUris = mediaState.value.mapNotNull { it.parseContentUri() }.toTypedArray()
                            ShareFeedbackUtils.sendFeedbackEmail(
                                this@FeedBackEditActivity,
                                viewType,
                                feedback,
                                attachUri = *mediaUris
                            )
                            // The page closes right after handing off the email, and the attached
                            // media is not kept.
                            finish()
                        }
                    )
                }
            }
        }
        DataReportUtils.logEvent("setting_feedback_page_show")
    }
}

package com.ralrazo.aurora.compose.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.compose.setStatusBarLight
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import feedback.feedBackEditContent
import theme.AppThemeContent
import app.theme.LocalSkinColors as LocalAppColors
import app.toast.ToastUtils
import app.ui.topbar.CommonTopBar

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
            AppThemeContent(skinEntry) {
                setStatusBarLight(!skinEntry.light)
                Scaffold(
                    topBar = {
                        CommonTopBar(
                            false,
                            R.string.setting_feedback,
                            onClick = { finish() },
                        )
                    },
                    containerColor = LocalAppColors.current.background,
                ) { innerPadding ->
                    feedBackEditContent(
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
                                selectMedia(10002, 9 - count) { mediaBeans ->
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
                                uris = *mediaUris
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

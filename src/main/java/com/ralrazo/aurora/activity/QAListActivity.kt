/*
 * Reads the "qaListType" extra once, with 0 when it is absent, and passes it to QAListScreen. Its
 * callbacks start QADetailComActivity with the model as "qaModel", open FeedBackEditActivity,
 * report an analytics event when the feedback entry is shown, and route back through the back
 * dispatcher.
 */
package com.ralrazo.aurora.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import app.theme.CalendarTheme
import com.ralrazo.aurora.compose.QADetailComActivity
import com.ralrazo.aurora.compose.QAListScreen
import com.ralrazo.aurora.compose.activity.FeedBackEditActivity
import com.ralrazo.aurora.firebase.DataReportUtils

/**
 * The help articles (Settings > FAQ), grouped by category; the extra "qaListType" = 1 shows the
 * widget articles only. An article opens in QADetailComActivity.
 */
class QAListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before setContent, so recomposition does not read the intent again.
        val source = intent.getIntExtra("qaListType", 0)
        setContent {
            CalendarTheme(getSkinEntry()) {
                QAListScreen(
                    source = source,
                    onArticleClick = { model ->
                        startActivity(Intent(this, QADetailComActivity::class.java).putExtra("qaModel", model))
                    },
                    onFeedbackClick = { launchClass(FeedBackEditActivity::class.java) },
                    onFeedbackVisible = { DataReportUtils.reportEvent("setting_qa_feedback_show") },
                    onBack = { onBackPressedDispatcher.onBackPressed() },
                )
            }
        }
    }
}

package com.ralrazo.aurora.compose

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.ui.topbar.CommonTopBar
import intent.openUrl
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.manager.ReminderHelper as QaModelProvider
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import app.theme.CalendarTheme as AppTheme
import app.theme.LocalSkinColors as LocalAppColors

/**
 * Subscription FAQ screen. Each FaqItem pairs a key, a question and an ordered array of answer
 * rows; SpacerItem adds 12.dp of vertical gap between paragraphs, so row order is display order.
 */
class SubsFAQActivity : BaseActivity() {

    // FAQ entries of the subscription page; the last one opens the feedback mail
    val questions = arrayOf(
        FaqItem("transProDevice",
            ActionItem(R.string.faq_subs_question1),
            arrayOf(ActionItem(R.string.faq_subs_desc1, label = "qa", onClick = {
                this.launchActivity(QADetailComActivity::class.java) { build ->
                    build.intent.putExtra("qaModel", QaModelProvider.createQaModel("sharePro"))
                }
            }))
        ),
        FaqItem("purchasefail",
            ActionItem(R.string.faq_subs_question2),
            arrayOf(
                ActionItem(R.string.faq_subs_desc2_1),
                FloatValue(12.dp),
                ActionItem(R.string.faq_subs_desc2_2),
                ActionItem(R.string.faq_subs_desc2_3),
                ActionItem(R.string.faq_subs_desc2_4, label = "https://play.google.com/supported-locations/?sjid=10249895943455612112-NC", onClick = { url ->
                    url?.also { uriLink ->
                        openUrl(uriLink.toString())
                    }
                }),
                ActionItem(R.string.faq_subs_desc2_5),
                ActionItem(R.string.faq_subs_desc2_6),
                FloatValue(12.dp),
                ActionItem(R.string.faq_subs_desc2_7),
            )
        ),
        FaqItem("upgradePro",
            ActionItem(R.string.faq_subs_question3),
            arrayOf(
                ActionItem(R.string.faq_subs_desc3_1),
                FloatValue(12.dp),
                ActionItem(R.string.faq_subs_desc3_2),
                ActionItem(R.string.faq_subs_desc3_3),
            )
        ),
        FaqItem("inactivePro",
            ActionItem(R.string.faq_subs_question4),
            arrayOf(
                ActionItem(R.string.faq_subs_desc_restore_1),
                FloatValue(12.dp),
                ActionItem(R.string.faq_subs_desc_restore_2),
                ActionItem(R.string.faq_subs_desc_restore_3),
                ActionItem(R.string.faq_subs_desc_restore_4),
                ActionItem(R.string.faq_subs_desc_restore_5),
                FloatValue(12.dp),
                ActionItem(R.string.faq_subs_desc_restore_6),
            )
        ),
        FaqItem("notworkingPro",
            ActionItem(R.string.faq_subs_question5),
            arrayOf(
                ActionItem(R.string.faq_subs_desc_restore_1),
                FloatValue(12.dp),
                ActionItem(R.string.faq_subs_desc_restore_2),
                ActionItem(R.string.faq_subs_desc_restore_3),
                ActionItem(R.string.faq_subs_desc_restore_4),
                ActionItem(R.string.faq_subs_desc_restore_5),
                FloatValue(12.dp),
                ActionItem(R.string.faq_subs_desc_restore_6),
            )
        ),
        FaqItem("transProAccount",
            ActionItem(R.string.faq_subs_question6),
            arrayOf(
                ActionItem(R.string.faq_subs_desc6),
            )
        ),
        FaqItem("",
            questionInfo = ActionItem(R.string.faq_contact_us, "contactUs", {
                // Sends the feedback mail with the "upgrade2" tag and an empty third argument;
                // this entry has an empty key and the TPYE_TEXT type, so it renders as a plain
                // contact link rather than a question with answers.
                ShareFeedbackUtils.sendFeedbackEmail(this, "upgrade2", "")
            }, TextDecoration.Underline),
            type = InfoType.TPYE_TEXT
        )
    )

    /**
     * The questions array is built when the activity is constructed, so the click lambdas capture
     * this activity instance and can start activities or open links from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge drawing puts content under the system bars; the Scaffold's innerPadding
        // passed to the content is what keeps the rows clear of them.
        enableEdgeToEdge()
        setContent {
            // The theme is chosen from skinEntry, so background and top bar colours follow the
            // active skin.
            AppTheme(skinEntry) {
                // The top bar uses the same background colour as the Scaffold. Its back action
                // finishes the activity, and its second action is empty.
                Scaffold(containerColor = LocalAppColors.current.background,
                    topBar = {
                        CommonTopBar(
                            false,
                            R.string.faq_page_title,
                            LocalAppColors.current.background,
                            { finish() },
                            { }
                        )
                    }
                ) { innerPadding ->
                    SubsFaqContent(modifier = Modifier.padding(innerPadding), dataList = questions)
                }
            }
        }
    }
}

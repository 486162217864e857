package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import app.theme.CalendarTheme
import com.ralrazo.aurora.activity.ActivityNavigator.openMemoEditor
import com.ralrazo.aurora.database.memo.MemoManager

/**
 * Searches the memos that are not deleted by title and text (MemoSearchContent); a result opens
 * in the memo editor.
 */
class MemoSearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val memos = MemoManager.getMemoList(false)
        setContent {
            CalendarTheme(getSkinEntry()) {
                // Results show as the two-column grid of memo cards.
                MemoSearchContent(
                    list = memos,
                    isLinear = false,
                    onBack = { finish() },
                    onItemClick = { memo -> openMemoEditor(memo.memoSyncId) },
                )
            }
        }
    }
}

/*
 * Lists the memo groups as Compose rows, each with its memo count, and keeps that list in step
 * with MemoManager. rows is Compose state, so each assignment in loadRows redraws
 * MemoGroupsContent. loadRows runs on every resume and again after a create, a rename or a delete.
 * The create row and the rename menu item both lead to showNameDialog, which hands the group to
 * MemoGroupNameCallback, or null for a new group. Delete only flags the group and saves it back.
 */
package com.ralrazo.aurora.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.activity.compose.setContent
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.compose.MemoGroupRow
import com.ralrazo.aurora.compose.MemoGroupsContent
import com.ralrazo.aurora.database.memo.MemoGroup
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.MemoGroupNameCallback
import app.dialog.DialogHelper
import app.theme.CalendarTheme

/**
 * Screen that lists the memo groups with their memo counts; groups are created, renamed and
 * deleted here.
 */
class MemoGroupsActivity : BaseActivity() {

    /**
     * Snapshot state that starts empty until the first onResume; replacing the whole list, as
     * loadRows does, triggers recomposition.
     */
    private var rows by mutableStateOf(emptyList<MemoGroupRow>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataReportUtils.reportEvent("memo_managecat_show")
        setContent {
            CalendarTheme(getSkinEntry()) {
                MemoGroupsContent(
                    rows = rows,
                    onCreateClick = { showNameDialog(null) },
                    onMoreClick = { group, anchor -> showGroupMenu(group, anchor) },
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up groups and memos that other screens changed while
        // this one was stopped.
        loadRows()
    }

    private fun loadRows() {
        // Counts come from matching each memo's groupSyncId against each group, so a group holding
        // 2 of 5 memos shows 2, and a memo whose group is not in the list is counted nowhere.
        val memos = MemoManager.getMemoList(false)
        // The create entry closes the list, after every group that is not deleted.
        rows = MemoManager.getMemoGroups(false).map { group ->
            MemoGroupRow(group.title, memos.count { it.groupSyncId == group.groupSyncId }, group)
        } + MemoGroupRow(getString(R.string.general_create), 0, null, true)
    }

    private fun showNameDialog(group: MemoGroup?) {
        // A null group means create; the same null check picks the dialog title and the callback's
        // third argument, so one dialog serves both cases.
        DataReportUtils.reportEvent(if (group == null) "memo_managecat_create" else "memo_managecat_rename")
        DialogHelper.builder(this)
            .setLayout(R.layout.dialog_edit)
            .setTitle(if (group == null) R.string.general_create else R.string.general_rename)
            .setConfirm(R.string.general_save)
            .setCancel(R.string.general_cancel)
            // The name callback closes the dialog itself; a blank or taken name keeps it open.
            .setDismissOnAction(false)
            .setDialogListener(MemoGroupNameCallback(this, group, group == null) { loadRows() })
            .show()
    }

    private fun showGroupMenu(group: MemoGroup?, anchor: ImageView) {
        // The create row carries a null group, so its menu button opens nothing.
        group ?: return
        PopupMenu(this, anchor).apply {
            // The listener tells items apart only by these ids: 0 renames and any other id
            // deletes.
            menu.add(0, 0, 0, R.string.general_rename)
            menu.add(0, 1, 1, R.string.general_delete)
            setOnMenuItemClickListener { item ->
                if (item.itemId == 0) {
                    showNameDialog(group)
                } else {
                    // A deleted group stays stored, marked deleted, so sync can pass the deletion on.
                    group.delete = true
                    MemoManager.saveMemoGroup(group)
                    loadRows()
                }
                // Returning true marks the click as handled.
                true
            }
        }.show()
    }
}

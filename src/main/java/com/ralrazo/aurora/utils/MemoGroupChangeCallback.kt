package com.ralrazo.aurora.utils

import app.adapter.EventGroupDialogAdapter
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoGroup
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.firebase.DataReportUtils
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder

class MemoGroupChangeCallback(
    private val isEntry: Boolean,
    private val adapter: EventGroupDialogAdapter,
    private val memo: MemoEntity,
    private val onGroupChanged: (String?) -> Unit,
    private val isLongPress: Boolean,
    private val activity: FragmentActivity,
    private val includeDefault: Boolean,
) : DialogHelper.DialogListener() {

    companion object {

        /**
         * Rebuilds the group items around groupSyncId and refreshes the whole adapter, because the
         * item count can change after a group is created.
         */
        fun changeCategoryAndRefresh(
            isLongPress: Boolean,
            isEntry: Boolean,
            activity: FragmentActivity,
            includeDefault: Boolean,
            adapter: EventGroupDialogAdapter,
            groupSyncId: String,
        ) {
            if (isLongPress) {
                DataReportUtils.reportEvent("memo_longp_guide_longp_change_create")
            }
            DataReportUtils.reportEvent(if (isEntry) "memo_entry_changecat_choose" else "memo_detail_changecat_choose")
            val newDataList = DialogUtils.buildMemoGroupItems(activity, includeDefault, groupSyncId)
            adapter.setItems(newDataList)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Toggles here only report events. The chosen group is read from isChecked when Save is
     * pressed. A null item is ignored.
     */
    override fun onSwitchChanged(dialog: AppCompatDialog, item: ListItem?, isChecked: Boolean) {
        item?.run {
            // -1 marks the "create new group" entry
            if (item.itemId == -1) {
                DataReportUtils.reportEvent(if (isEntry) "memo_entry_changecat_create" else "memo_detail_changecat_create")
                DialogUtils.showMemoGroupNameDialog(activity) {
                    changeCategoryAndRefresh(
                        isLongPress,
                        isEntry,
                        activity,
                        includeDefault,
                        adapter,
                        it
                    )
                }
            } else {
                DataReportUtils.reportEvent(if (isEntry) "memo_entry_changecat_choose" else "memo_detail_changecat_choose")
            }
        }
    }

    override fun onButtonClick(
        dialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        when (which) {
            0 -> {
                DataReportUtils.reportEvent(if (isEntry) "memo_entry_changecat_save" else "memo_detail_changecat_save")
                val groupList = adapter.dataList.filterIsInstance<ListItem>()
                // The first checked item wins. If none is checked, groupSyncId below becomes null
                // and the memo loses its group, as with the -2 entry.
                val selectData = groupList.find { it.isChecked }
                // -2 marks the "no group" entry
                if (selectData != null && selectData.itemId == -2) {
                    if (memo.groupSyncId != null) {
                        memo.groupSyncId = null
                        MemoManager.updateMemo(memo)
                        onGroupChanged(null)
                    }
                } else {
                    if (isLongPress) {
                        DataReportUtils.reportEvent("memo_longp_guide_longp_change_create_s")
                    }
                    val groupSyncId = (selectData?.getExtra("memoGroup") as? MemoGroup)?.groupSyncId
                    // The memo is saved and the callback fired only when the group really changes,
                    // so saving the same choice writes nothing.
                    if (memo.groupSyncId != groupSyncId) {
                        memo.groupSyncId = groupSyncId
                        MemoManager.updateMemo(memo)
                        onGroupChanged(groupSyncId)
                    }
                }
            }

            else -> {
                DataReportUtils.reportEvent(if (isEntry) "memo_entry_changecat_cancel" else "memo_detail_changecat_cancel")
            }
        }
    }

}

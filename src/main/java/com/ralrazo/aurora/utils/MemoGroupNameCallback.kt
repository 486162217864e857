package com.ralrazo.aurora.utils

import android.content.Context
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.MemoGroupsActivity
import com.ralrazo.aurora.database.memo.MemoGroup
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.firebase.DataReportUtils
import app.dialog.DialogHelper
import intent.StringUtils
import app.recycler.ViewHelperHolder

class MemoGroupNameCallback(
    private val activity: FragmentActivity,
    private val group: MemoGroup?,
    private val isNew: Boolean,
    private val onResult: (String?) -> Unit,
) : DialogHelper.DialogListener() {

    companion object {

        private fun showKeyboard(text: EditText, activity: FragmentActivity) {
            text.requestFocus()
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onCreated(alertDialog: AppCompatDialog, baseViewHolder: ViewHelperHolder) {
        alertDialog.window?.setWindowAnimations(R.style.NullAnimationDialog)
        val text = baseViewHolder.findViewById<EditText>(R.id.dialog_edit)
        text.inputType = InputType.TYPE_CLASS_TEXT
        // Delayed 100 ms so the dialog window is showing when focus and the keyboard are
        // requested.
        text.postDelayed({ showKeyboard(text, activity) }, 100)
    }

    override fun onButtonClick(
        dialog: AppCompatDialog,
        baseViewHolder: ViewHelperHolder,
        which: Int
    ) {
        when (which) {
            0 -> {
                // The event name depends on the hosting screen.
                if (activity is MainActivity) {
                    DataReportUtils.reportEvent("memo_entry_changecat_create_save")
                } else if (activity is MemoGroupsActivity) {
                    DataReportUtils.reportEvent("memo_managecat_create_dialog_save")
                } else {
                    DataReportUtils.reportEvent("memo_detail_changecat_create_save")
                }
                // Checks run in order: a blank name keeps the dialog open with a message; the
                // unchanged title just closes; a title used by any undeleted group shows an error;
                // anything else saves.
                val name = baseViewHolder.getTextAt(R.id.dialog_edit).trim()
                when {
                    StringUtils.isBlank(name) -> {
                        baseViewHolder.setTextResAt(
                            R.id.dialog_edit_limit,
                            R.string.calendars_name_empty
                        )
                    }

                    // Keeping the current title closes without saving, before the duplicate check
                    // would reject the group's own name.
                    name == group?.title.orEmpty() -> {
                        DialogUtils.dismissSafely(activity, dialog)
                    }

                    MemoManager.getMemoGroups(false).find { it.title == name && !it.delete } != null -> {
                        baseViewHolder.setTextResAt(
                            R.id.dialog_edit_limit,
                            R.string.calendars_name_exist
                        )
                    }

                    else -> {
                        // A new id is "group_" plus the current millis, and the same time is
                        // stored in the group.
                        val groupSyncId = if (isNew) {
                            val time = System.currentTimeMillis()
                            val groupSyncId = "group_${time}"
                            MemoManager.saveMemoGroup(MemoGroup(groupSyncId, time, name, false))
                            groupSyncId
                        } else {
                            // When isNew is false, group must be non-null or this throws.
                            group!!.title = name
                            MemoManager.saveMemoGroup(group)
                            group.groupSyncId
                        }
                        onResult(groupSyncId)
                        DialogUtils.dismissSafely(activity, dialog)
                    }
                }
            }

            else -> {
                // Hides the keyboard before closing. The focused view supplies the window token,
                // or the decor view if nothing has focus.
                val inputMethodManager =
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val view = dialog.window?.currentFocus ?: dialog.window?.decorView
                view?.let {
                    inputMethodManager.hideSoftInputFromWindow(
                        it.windowToken,
                        0
                    )
                }
                DialogUtils.dismissSafely(activity, dialog)
            }
        }
    }

}

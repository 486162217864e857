package app.adapter

import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StrikethroughSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinViewHolderAdapter
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.task.data.SubTask
import db.SubTaskListener
import skin.SkinViewHolder

class SubTaskAdapter(val editable: Boolean, val activity: BaseActivity) : SkinViewHolderAdapter() {

    /**
     * -1 means no row has been asked to take focus.
     */
    private var focusedPosition = -1

    /**
     * Struck-through text is cached by sub-task index and rebuilt only when the text differs from
     * the cached copy.
     */
    private var spannedCache = mutableMapOf<Int, SpannableString>()

    private var changeListener: SubTaskListener? = null

    fun setFocusedPosition(position: Int) {
        focusedPosition = position
    }

    fun setChangeListener(listener: SubTaskListener) {
        changeListener = listener
    }

    override fun getLayoutRes(position: Int): Int {
        return R.layout.adapter_task_subtask
    }

    override fun bindSkinViewHolder(holder: SkinViewHolder, position: Int) {
        val subTask = getItem(position) as SubTask
        // Null text becomes empty so it can be shown and compared safely.
        if (subTask.text == null) {
            subTask.text = ""
        }
        if (subTask.complete) {
            renderSubtaskText(subTask, holder)
            holder.setTextStyle(R.id.adapter_subtask_txt, "text-30")
        } else {
            holder.setTextLeaveVisibilityAt(R.id.adapter_subtask_txt, subTask.text)
            holder.setTextStyle(R.id.adapter_subtask_txt, "text-60")
        }
        // The cursor is moved to the end on every bind, so rebinds do not leave it mid-text.
        holder.moveCursorToEndAt(R.id.adapter_subtask_txt)
        if (editable&&!holder.isFocusedAt(R.id.adapter_subtask_txt)) {
            val currentFocusPosition = focusedPosition
            if (currentFocusPosition == position) {
                holder.requestFocusAt(R.id.adapter_subtask_txt)
                activity.showSoftInput(holder.findView(R.id.adapter_subtask_txt))
            } else if (currentFocusPosition != -1) {
                if (position == dataList.size - 1) {
                    holder.requestFocusAt(R.id.adapter_subtask_txt)
                }
            }
        }
        (holder.findViewById<View>(R.id.adapter_subtask_txt) as TextView).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (changeListener != null) {
                    val currentItems = dataList
                    val taskToUpdate =
                        currentItems[holder.getLayoutPosition()] as SubTask
                    // Returns early when nothing changed, which also stops the loop when the view
                    // text is set from the model.
                    if (s.toString() == taskToUpdate.text) {
                        return
                    }
                    // Only the change from empty to non-empty re-renders the strikethrough for a
                    // completed task; later edits only update the model.
                    if (taskToUpdate.text.isNullOrEmpty()) {
                        taskToUpdate.text = s.toString()
                        if (taskToUpdate.complete) {
                            renderSubtaskText(taskToUpdate, holder)
                            holder.moveCursorToEndAt(R.id.adapter_subtask_txt)
                        }
                    } else {
                        taskToUpdate.text = s.toString()
                    }
                    changeListener!!.onSubTaskChanged(taskToUpdate)
                }
            }
        })
        val edt = holder.findViewById<EditText>(R.id.adapter_subtask_txt)
        edt.focusable = if (editable) View.FOCUSABLE_AUTO else View.NOT_FOCUSABLE
        edt.isFocusableInTouchMode = editable
        if (!editable) {
            edt.hint = ""
            holder.setVisibleAt(R.id.adapter_subtask_clear, false)
        }
        edt.setOnEditorActionListener { textView: TextView?, actionId: Int, keyEvent: KeyEvent? ->
            if (actionId != EditorInfo.IME_ACTION_DONE && (keyEvent == null || keyEvent.keyCode != KeyEvent.KEYCODE_ENTER || keyEvent.action != KeyEvent.ACTION_DOWN)) {
                return@setOnEditorActionListener false
            }
            if (changeListener != null) {
                changeListener!!.onEditDone(holder.getLayoutPosition())
            }
            true
        }
        holder.setImageResourceAt(
            R.id.adapter_subtask_complete, if (subTask.complete) {
                R.drawable.checkbox_select_style
            } else {
                R.drawable.checkbox_normal_style
            }
        )
    }

    private fun renderSubtaskText(
        subTask: SubTask,
        holder: SkinViewHolder
    ) {
        // The span covers the whole text; cached entries are replaced whenever the stored text
        // changes.
        if (spannedCache[subTask.index] == null) {
            val string = SpannableString(subTask.text)
            string.setSpan(
                StrikethroughSpan(),
                0,
                subTask.text!!.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannedCache[subTask.index] = string
            holder.setTextLeaveVisibilityAt(R.id.adapter_subtask_txt, string)
        } else if (spannedCache[subTask.index].toString() != subTask.text) {
            val string = SpannableString(subTask.text)
            string.setSpan(
                StrikethroughSpan(),
                0,
                subTask.text!!.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannedCache[subTask.index] = string
            holder.setTextLeaveVisibilityAt(R.id.adapter_subtask_txt, string)
        } else {
            holder.setTextLeaveVisibilityAt(
                R.id.adapter_subtask_txt,
                spannedCache[subTask.index]
            )
        }
    }
}

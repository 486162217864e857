package com.ralrazo.aurora.helper

import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.WindowCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import calendar.agenda.calendarplanner.agendaplanner.R

import app.theme.CalendarTheme as SkinTheme

import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.TaskEditActivity
import com.ralrazo.aurora.compose.TaskEditContent
import com.ralrazo.aurora.compose.TaskEditContentState
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.helper.eventedit.EventEditDialogHelper

import skin.SkinViewHolder

class TaskEditComposeHost(private val activity: TaskEditActivity) {
    private val dialogs = EventEditDialogHelper(activity, ::takeAnchor)
    private val anchorRects = mutableMapOf<Int, Rect>()
    private val hiddenViews = mutableListOf<View>()
    lateinit var inputGroup: LinearLayout
        private set
    private var attached = false
    private var anchorListener: ((Rect?) -> Unit)? = null
    private var pendingUpdate = false
    private var pendingAnchor: Rect? = null
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { scheduleUpdate() }

    private val focusListener =
        ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
            val group = inputGroup
            // Reacts only when focus lands inside inputGroup, not in views the composition owns
            // elsewhere.
            if (newFocus != null && group.findFocus() == newFocus) {
                // Posted so the reading happens after the focus change and layout settle; by then
                // the host may be uninstalled or focus may have moved, hence the re-checks.
                group.post {
                    if (!attached) return@post
                    val focused = group.findFocus() ?: return@post
                    // On tablet landscape the focused rect, offset to screen coordinates, goes to
                    // the listener instead of scrolling the view into sight.
                    if (uiState.tabletLandscape) {
                        val location = IntArray(2)
                        focused.getLocationOnScreen(location)
                        val rect = Rect()
                        focused.getFocusedRect(rect)
                        rect.offset(location[0], location[1])
                        anchorListener?.invoke(rect)
                    } else {
                        focused.requestRectangleOnScreen(
                            Rect(0, 0, focused.width, focused.height),
                            false
                        )
                    }
                }
            }
        }

    private val updateRunnable = Runnable {
        // Cleared before the checks so a refresh skipped after uninstall does not block
        // scheduleUpdate from posting again.
        pendingUpdate = false
        if (attached && !activity.isDestroyed) {
            refreshUi()
        }
    }

    private val uiStateHolder: MutableState<TaskEditContentState> = mutableStateOf(TaskEditContentState())

    val uiState: TaskEditContentState
        get() = uiStateHolder.value

    val binding: SkinViewHolder
        get() = activity.viewHolder!!

    val dialogHelper: EventEditDialogHelper
        get() = dialogs

    val currentMode: Int
        get() = activity.getCurrentMode()

    fun requestClose() {
        activity.requestClose()
    }

    fun notifyActivity() {
        activity.prepareForAction()
    }

    val rootView: ViewGroup
        get() = binding.itemView as ViewGroup

    val attachmentView: View
        get() = binding.findView(R.id.task_edit_attachment_rv)

    val reminderView: View
        get() = binding.findView(R.id.task_edit_reminder_rv)

    val missedNotificationView: View
        get() = binding.findView(R.id.task_notification_miss)

    /**
     * Hands out the anchor at most once: the next call returns null until performClickById stores
     * a new one.
     */
    fun takeAnchor(): Rect? {
        val anchor = pendingAnchor
        pendingAnchor = null
        return anchor
    }

    fun scheduleUpdate() {
        // Coalesces bursts of layout passes into one posted refresh; pendingUpdate stays true
        // until updateRunnable runs and clears it.
        if (!attached || pendingUpdate || activity.isDestroyed) return
        pendingUpdate = true
        rootView.post(updateRunnable)
    }

    fun resetInputState() {
        dialogs.dismissPopup()
        anchorRects.clear()
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        val softInputMode = if (EventEditDialogHelper.isTablet(activity.resources.configuration)) {
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        } else {
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        }
        activity.window.setSoftInputMode(
            softInputMode or (activity.window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST.inv())
        )
        scheduleUpdate()
    }

    fun anchorRects(): MutableMap<Int, Rect> {
        return anchorRects
    }

    fun setUiState(state: TaskEditContentState) {
        uiStateHolder.value = state
    }

    fun install() {
        resetInputState()
        registerViewIds(rootView)
        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }
        inputGroup = container

        val inputIds = listOf(
            R.id.task_edit_title,
            R.id.task_edit_desc,
            R.id.task_edit_rv_subtask,
            R.id.task_edit_cl_add_subtask,
        )
        inputIds.forEach { id ->
            val view = binding.findView(id)!!
            detachFromParent(view)
            if (view is RecyclerView) {
                view.isNestedScrollingEnabled = false
            }
            // The add-subtask row keeps its own width and sits at the end because of Gravity.END;
            // the other inputs span the full width.
            val width = if (id == R.id.task_edit_cl_add_subtask) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
            val params = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.END
                if (id == R.id.task_edit_title) {
                    bottomMargin = (5 * activity.resources.displayMetrics.density).toInt()
                }
                if (id == R.id.task_edit_cl_add_subtask) {
                    bottomMargin = (12 * activity.resources.displayMetrics.density).toInt()
                }
            }
            container.addView(view, params)
        }

        val outputIds = listOf(
            reminderView,
            missedNotificationView,
            attachmentView
        )
        outputIds.forEach { view ->
            detachFromParent(view)
            if (view is RecyclerView) {
                view.isNestedScrollingEnabled = false
            }
        }
        // Every remaining child except the page root and loading view is hidden, so the old layout
        // stays in the tree but invisible behind the composition.
        val contentViews = rootView.children.filter { child ->
            child.id != R.id.record_page_root &&
                child.id != R.id.loading_view
        }
        hiddenViews.addAll(contentViews)
        hiddenViews.forEach { it.visibility = View.GONE }

        val composeView = ComposeView(activity).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val skinEntry = activity.getSkinEntry()
                SkinTheme(skinEntry) {
                    TaskEditContent(host = this@TaskEditComposeHost)
                }
            }
        }
        // Inserted at index 0 so the page root and loading view, still visible, draw above it.
        rootView.addView(
            composeView,
            0,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        rootView.setBackgroundColor(Color.TRANSPARENT)
        // Set before the listeners are added and before refreshUi so updates triggered by them are
        // not dropped by the attached check.
        attached = true
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        rootView.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        refreshUi()
    }

    fun uninstall() {
        dialogs.dismissPopup()
        anchorListener = null
        attached = false
        // Drops a posted refresh so refreshUi does not run against an uninstalled host.
        rootView.removeCallbacks(updateRunnable)
        pendingUpdate = false
        // A dead observer throws on removal, so the listeners are only removed while it is alive.
        if (rootView.viewTreeObserver.isAlive) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            rootView.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        }
    }

    fun refreshUi() {
        for (view in hiddenViews) {
            // Hidden views are forced back to GONE on every refresh in case other code made them
            // visible.
            if (view.visibility != View.GONE) {
                view.visibility = View.GONE
            }
        }
        rootView.setBackgroundColor(Color.TRANSPARENT)
        val current = activity.getEditState()
        val currentTask = current.currentTask
        val dueDateTime = currentTask.dueDateTime
        val repeatBean = currentTask.repeat
        // Drag mode uses extra top spacing and moves the title's bottom gap away; for example at
        // density 2.0 the description gets (10 * 2 + 0.5) = 20 px on top.
        val enableDrag = !activity.isQuickMode() && !EventEditDialogHelper.isTablet(activity.resources.configuration)
        val density = activity.resources.displayMetrics.density
        for (view in inputGroup.children.toList()) {
            val params = view.layoutParams as LinearLayout.LayoutParams
            val top = when (view.id) {
                R.id.task_edit_desc -> if (enableDrag) (10 * density + 0.5f).toInt() else 0
                R.id.task_edit_cl_add_subtask -> if (enableDrag) (12 * density + 0.5f).toInt() else 0
                else -> 0
            }
            val bottom = when (view.id) {
                R.id.task_edit_title -> if (enableDrag) 0 else (5 * density + 0.5f).toInt()
                R.id.task_edit_cl_add_subtask -> (12 * density + 0.5f).toInt()
                else -> 0
            }
            // Layout params are reassigned only on change, since setting them requests a new
            // layout, which fires the layout listener and schedules yet another refresh.
            if (params.topMargin != top || params.bottomMargin != bottom) {
                params.topMargin = top
                params.bottomMargin = bottom
                view.layoutParams = params
            }
        }
        setUiState(
            TaskEditContentState(
                activity.isQuickMode(),
                EventEditDialogHelper.isTablet(activity.resources.configuration),
                dueDateTime != null,
                currentTask.allDay,
                dueDateTime != null && !current.isGoogleGroupChecked,
                dueDateTime != null && !current.isModified,
                dueDateTime != null && !current.isGoogleGroup,
                (binding.findView(R.id.task_edit_date) as TextView).text.toString(),
                (binding.findView(R.id.task_edit_time) as TextView).text.toString(),
                if (dueDateTime != null && repeatBean != null && repeatBean.isValid) {
                    listOf(
                        RepeatEngine.getRepeatStartText(activity, repeatBean, dueDateTime),
                        RepeatEngine.getRepeatEndText(activity, repeatBean)
                    ).filter { it.isNotBlank() }.joinToString("\n")
                } else {
                    activity.getString(R.string.general_none)
                },
                current.currentGroup.groupName,
                EventReminderHelper.getGroupColorInt(current.currentGroup),
                currentTask.hasReminder,
                currentTask.enableScreenLock == 1,
                missedNotificationView.visibility == View.VISIBLE,
                currentTask.hasAttachments,
                !SkinHelper.applyRemoteFlagLimit(true)
            )
        )
    }

    fun clickDoneAction() {
        performClickById(
            if (activity.isQuickMode()) {
                R.id.task_edit_done_quick
            } else {
                R.id.event_edit_done
            }
        )
    }

    /** The quick sheet's drag handle: switches to the full editor. */
    fun expand() {
        performClickById(R.id.task_edit_expand)
    }

    fun back() {
        requestClose()
    }

    fun save() {
        clickDoneAction()
    }

    fun setAnchorListener(listener: ((Rect?) -> Unit)?) {
        anchorListener = listener
    }

    fun detachFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        // Replaces the old parent's layout params, which the new container type could not use.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    // Looks up every view id of the tree once through the view holder
    fun registerViewIds(root: View) {
        if (root.id != View.NO_ID) {
            binding.findView(root.id)
        }
        if (root is ViewGroup) {
            root.children.toList().forEach(::registerViewIds)
        }
    }

    fun performClickById(id: Int) {
        // Copies the stored rect so a dialog that adjusts its anchor cannot change the entry kept
        // in anchorRects.
        pendingAnchor = anchorRects[id]?.let { Rect(it) }
        // prepareForAction runs only when a popup will be anchored on tablet landscape.
        if (uiState.tabletLandscape && pendingAnchor != null) {
            activity.prepareForAction()
        }
        try {
            binding.findView(id).performClick()
        } finally {
            // Cleared in finally so a click that throws, or one that never calls takeAnchor, does
            // not leave a stale anchor for a later dialog.
            pendingAnchor = null
            scheduleUpdate()
        }
    }

    fun clearActivityCallbacks() {
        activity.setHostCallback(null)
    }

}

package com.ralrazo.aurora.fragment

import android.content.res.Configuration
import android.view.View
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EventGroupDialogAdapter
import app.adapter.MemoAdapter2
import app.layout.MemoConfigHandler
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.ActivityNavigator
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.MemoGroupsActivity
import com.ralrazo.aurora.activity.MemoSearchActivity
import com.ralrazo.aurora.compose.MemoCategoryContent
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.database.memo.MemoGroup
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.MemoGroupChangeCallback
import app.theme.CalendarTheme as AppTheme
import intent.DensityUtils
import popup.FloatPopup

/**
 * Tab 2 of the main screen: the memos, filtered by the group chosen in its chips (all memos
 * first), as a list or a two-column grid (the toolbar's view button). A memo opens in the editor;
 * a long press changes its group; the add button writes a new memo in the chosen group.
 */
class MemoFragment : BaseFragment() {

    private val configHandler by lazy { MemoConfigHandler(this) }
    private val adapter = MemoAdapter2()
    private var listMode = true
    /** "All", then the memo groups. */
    private var categories by mutableStateOf(listOf<Any>())
    private var selectedIndex by mutableIntStateOf(0)

    override fun getLayoutId(): Int = R.layout.fragment_memo

    override fun initViews(rootView: View) {
        configHandler.updateForConfig(resources.configuration)
        val list = rootView.findViewById<RecyclerView>(R.id.memo_list)
        adapter.setClickListener(object : MemoAdapter2.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val memo = adapter.getItems()[position] as MemoEntity
                ActivityNavigator.openMemoEditor(requireActivity(), memo.memoSyncId)
            }
        })
        // A long press moves the memo to another group, or to none or a new one.
        adapter.setLongClickListener(object : MemoAdapter2.OnItemLongClickListener {
            override fun onItemLongClick(view: View, position: Int) {
                val memo = adapter.getItems()[position] as MemoEntity
                val activity = requireActivity()
                val groups = EventGroupDialogAdapter()
                DialogUtils.newSingleChoiceBuilder(activity, groups)
                    .setTitle(R.string.event_choose_group_title)
                    .setConfirm(R.string.general_save).setCancel(R.string.general_cancel)
                    .setItems(DialogUtils.buildMemoGroupItems(activity, true, memo.groupSyncId))
                    .setDialogListener(MemoGroupChangeCallback(true, groups, memo, { loadMemos() }, true, activity, true))
                    .show()
            }
        })
        list.adapter = adapter
        showListMode(list)
        rootView.findViewById<View>(R.id.toolbar_memo_view).setOnClickListener {
            listMode = !listMode
            showListMode(list)
        }
        rootView.findViewById<View>(R.id.toolbar_memo_more).setOnClickListener { showMorePopup(it) }
        // A new memo starts in the group whose chip is selected (none under "All").
        rootView.findViewById<View>(R.id.memo_add).setOnClickListener {
            ActivityNavigator.openMemoEditor(requireActivity(), null, (categories.getOrNull(selectedIndex) as? MemoGroup)?.groupSyncId)
        }
        rootView.findViewById<ComposeView>(R.id.memo_categories).setContent {
            AppTheme(SkinHelper.getCurrentSkinEntry(requireContext())!!) {
                MemoCategoryContent(categories, selectedIndex, { _, index ->
                    selectedIndex = index
                    loadMemos()
                })
            }
        }
    }

    /** The more button's popup, as the tasks tab's: memo search and the memo groups page. */
    private fun showMorePopup(anchor: View) {
        val popup = FloatPopup()
        popup.create(requireActivity(), R.layout.memo_layout_more_popup)
            .setAnchor(anchor)
            .setOffsetX(-100000)
            .setOffsetY(DensityUtils.dpToPx(40))
            .setOnViewCreated { view ->
                view.findViewById<View>(R.id.tv_search).setOnClickListener {
                    (activity as? BaseActivity)?.launchActivity(MemoSearchActivity::class.java)
                    popup.dismiss()
                }
                view.findViewById<View>(R.id.tv_memo_groups).setOnClickListener {
                    (activity as? BaseActivity)?.launchActivity(MemoGroupsActivity::class.java)
                    popup.dismiss()
                }
            }
            .show()
    }

    private fun showListMode(list: RecyclerView) {
        adapter.setListMode(listMode)
        list.layoutManager = if (listMode) LinearLayoutManager(context) else GridLayoutManager(context, 2)
        adapter.notifyDataSetChanged()
    }

    /** Fills the chips and the memos of the chosen group, newest change first. */
    private fun loadMemos() {
        categories = listOf<Any>(getString(R.string.general_all)) + MemoManager.getMemoGroups(false)
        val group = categories.getOrNull(selectedIndex) as? MemoGroup
        adapter.setItems(MemoManager.getMemoList(false).filter { group == null || it.groupSyncId == group.groupSyncId })
        adapter.notifyDataSetChanged()
    }

    /** On the first show and back from the editor, the list shows what is saved. */
    override fun onResume() {
        super.onResume()
        loadMemos()
    }

    override fun onRefresh() = loadMemos()

    override fun onReload() = loadMemos()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configHandler.updateForConfig(newConfig)
    }
}

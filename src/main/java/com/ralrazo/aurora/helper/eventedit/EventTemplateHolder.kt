package com.ralrazo.aurora.helper.eventedit

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.transition.TransitionManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EventHistoryAdapter
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import intent.DensityUtils

class EventTemplateHolder(helper: EventEditHelper): BaseEventHolder(helper) {
    private var searchInput: EditText? = null
    private var anchorView: View? = null
    private var historyList: RecyclerView? = null
    private var cachedMaxHeight: Int? = null
    private var firstInput = true
    private var userTyped = false

    private val itemHeight: Int by lazy {
        computeItemHeight()
    }

    val adapter = EventHistoryAdapter()
    private var lastQuery: String = ""

    data class TemplateMatch(
        val event: EventBean,
        val score: Int
    )

    class ScoreComparator : Comparator<TemplateMatch> {
        override fun compare(o1: TemplateMatch, o2: TemplateMatch): Int {
            return o1.score.compareTo(o2.score)
        }
    }

    // On equal score, the most recently updated or created event comes first
    class TimeTieComparator(private val comparator: Comparator<TemplateMatch>) :
        Comparator<TemplateMatch> {
        override fun compare(o1: TemplateMatch, o2: TemplateMatch): Int {
            val result = comparator.compare(o1, o2)
            if (result != 0) return result
            // Arguments are swapped on purpose: o2's time is compared against o1's, so the later
            // of update and create time sorts first. A plain o1-versus-o2 comparison would put
            // older events first.
            val o2Time = o2.event.updateTime.coerceAtLeast(o2.event.createTime)
            val o1Time = o1.event.updateTime.coerceAtLeast(o1.event.createTime)
            return o2Time.compareTo(o1Time)
        }
    }
    override fun bindViews() {
        val holder = getActivity().viewHolder ?: return

        searchInput = holder.findView(R.id.event_edit_input) as? EditText
        anchorView = holder.findView(R.id.event_edit_time_line)

        val history = holder.findViewById<RecyclerView>(R.id.event_history_template_list)
        history.layoutManager = LinearLayoutManager(getActivity())
        history.adapter = adapter
        historyList = history

        adapter.setItemClickListener { bean, pos ->
            applyTemplate(bean as EventBean?, pos)
        }

        // Losing focus hides the list. Regaining focus re-arms the one-time input report.
        searchInput?.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                hideHistory()
            } else {
                firstInput = true
            }
        }

        searchInput?.apply {
            addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Text set by fillTitle runs with the updating-title flag set. Returning
                        // here keeps a programmatic title from counting as user typing.
                        if (getHelper().isSettingText()) {
                            return
                        }
                        // Only an edit whose replaced length differs from the inserted length
                        // counts as typing.
                        if (before != count) {
                            userTyped = true
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // This skips searching and input reporting while the title is set from
                        // code. Without it, applying a template would reopen the history list.
                        if (getHelper().isSettingText()) {
                            return
                        }

                        if (firstInput) {
                            if (getHelper().isQuickCreate()) {
                                DataReportUtils.reportEvent("event_qcreate_input")
                            } else {
                                DataReportUtils.reportEvent("event_fcreate_input")
                            }
                            firstInput = false
                        }

                        scheduleSearch()
                    }
                }
            )
        }
    }

    private fun scheduleSearch() {
        val input = searchInput ?: return
        input.removeCallbacks(searchTask)
        // When an existing event is being edited, its prefilled title must not open suggestions.
        // Only text the user actually changed sets userTyped, so history appears only after real
        // typing.
        if (!input.hasFocus() || (getHelper().originalEvent() != null && !userTyped)) {
            hideHistory()
            return
        }
        val query = input.text?.toString().orEmpty()
        val length = countSignificantChars(query)
        // Whitespace and punctuation are not counted, so "a." or "a b" counts as 1 or 2 characters
        // respectively.
        if (length < 2) {
            hideHistory()
            return
        }
        // Each keystroke cancels the pending search and restarts the 150 ms delay, so only the
        // last input in a burst triggers a search.
        input.postDelayed(searchTask, 150L)
    }

    private val searchTask = Runnable { searchTemplates() }

    /** The history list's showing, hiding and height change are animated. */
    private fun prepareHistoryChange() {
        (historyList?.parent as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it) }
    }

    private fun hideHistory() {
        prepareHistoryChange()
        searchInput?.removeCallbacks(searchTask)
        getActivity().viewHolder?.setVisibleAt(R.id.event_history_template_list, false)
        lastQuery = ""
    }

    fun dismissHistory(): Boolean {
        val holder = getActivity().viewHolder ?: return false
        if (holder.isShownAt(R.id.event_history_template_list)) {
            hideHistory()
            return true
        }
        return false
    }

    private fun computeItemHeight(): Int {
        return DensityUtils.dpToPx(58)
    }

    /**
     * Quick-create layouts use a fixed three-row limit. Otherwise the limit is the gap between the
     * input's bottom and the anchor's top minus the list's top margin, clamped to 0..3 rows. For
     * example, a gap of 200px with a 16px margin and 174px rows gives 184. The result is cached
     * after the first call, so later layout changes are not picked up.
     */
    private fun getMaxHeight(): Int  {
        val activity = getActivity()
        if (activity is EventEditActivity && activity.getQuickCreateLayout() != null) {
            return itemHeight * 3
        }
        cachedMaxHeight?.let {
            return it
        }
        val input = searchInput ?: return 0
        val anchor = anchorView ?: return 0
        val list = historyList ?: return 0
        val margin = (list.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val maxVisible = itemHeight * 3
        val maxHeight = (anchor.top - input.bottom - margin).coerceAtLeast(0).coerceAtMost(maxVisible)
        cachedMaxHeight = maxHeight
        return maxHeight
    }

    private fun searchTemplates() {
        val input = searchInput ?: return
        if (!input.hasFocus()) {
            hideHistory()
            return
        }
        val query = input.text?.toString().orEmpty()
        val normalizedQuery = normalizeTitle(query)
        if (normalizedQuery.isBlank()) {
            hideHistory()
            return
        }

        val queryLength = countSignificantChars(normalizedQuery)
        if (queryLength < 2) {
            hideHistory()
            return
        }
        // The same normalized query with the list already visible needs no new scan. hideHistory
        // clears lastQuery so the next show always searches again.
        if (normalizedQuery == lastQuery && getActivity().viewHolder?.isShownAt(R.id.event_history_template_list) == true) {
            return
        }
        lastQuery = normalizedQuery

        val compactQuery = normalizedQuery.removeWhitespace()
        val currentSyncId = getHelper().originalEvent()?.syncId
        val noTitle = getActivity().getString(R.string.phrase_no_title)
        val noTitleEn = getActivity().getString(R.string.event_no_title)

        // Excluded events are the one being edited, imported or deleted events, events whose group
        // is not an EventGroup, and blank or default "no title" events in either language.
        val results = EventManagerApp.Companion.getAllEvents(false)
            .asSequence()
            .filter { it.syncId != currentSyncId }
            .filter { !it.fromImportFile && !it.delete }
            .filter { EventReminderHelper.findGroupBySyncId(it.groupSyncId) is EventGroup }
            .filter {
                val title = it.title.trim()
                title.isNotBlank() && !title.equals(noTitle, ignoreCase = true) && !title.equals(noTitleEn, ignoreCase = true)
            }
            .mapNotNull {
                // Only the first 100 characters of a title are matched, which bounds the cost per
                // event.
                val title = normalizeTitle(it.title.take(100))
                val score = matchScore(normalizedQuery, compactQuery, title)
                if (score == Int.MAX_VALUE) {
                    null
                } else {
                    TemplateMatch(it, score)
                }
            }
            .sortedWith(TimeTieComparator(ScoreComparator()))
            .map { it.event }
            .distinctBy { it.syncId }
            .take(20)
            .toList()

        if (results.isEmpty()) {
            hideHistory()
            return
        }

        showResults(results)
    }

    fun fillTitle(title: String) {
        val input = searchInput
        if (input != null) {
            // The updating-title flag brackets setText so the text watcher ignores this change.
            // userTyped is then reset so an edited event stays quiet until the user types again.
            getHelper().setSettingText(true)
            input.setText(title)
            input.setSelection(input.text?.length ?: 0)
            getHelper().setSettingText(false)
        }
        userTyped = false
        hideHistory()
    }

    private fun showResults(list: List<EventBean>) {
        prepareHistoryChange()

        adapter.setItems(list)
        adapter.notifyDataSetChanged()

        val visibleCount = list.size.coerceAtMost(3)
        val rawHeight = itemHeight * visibleCount
        val finalHeight =
            if (getHelper().isQuickCreate()) rawHeight.coerceAtMost(getMaxHeight()) else rawHeight

        if (finalHeight <= 0) {
            getActivity().viewHolder?.setVisibleAt(R.id.event_history_template_list, false)
            return
        }

        historyList?.let {
            val lp = it.layoutParams
            lp.height = finalHeight
            it.layoutParams = lp
        }
        // The show event is reported only when the list goes from hidden to visible, not on every
        // refresh.
        if (getActivity().viewHolder?.isShownAt(R.id.event_history_template_list) == false) {
            if (getHelper().isQuickCreate()) {
                DataReportUtils.reportEvent("event_qcreate_input_history_show")
            } else {
                DataReportUtils.reportEvent("event_fcreate_input_history_show")
            }
        }
        getActivity().viewHolder?.setVisibleAt(R.id.event_history_template_list, true)
    }

    override fun onDestroy() {
    }

    private fun applyTemplate(bean: EventBean?, position: Int) {
        bean ?: return
        // The history flag is set before the template is applied so the helper can tell this apply
        // came from history. hideHistory runs first to close the list.
        getHelper().setFromHistory(true)
        hideHistory()
        if (getHelper().isQuickCreate()) {
            DataReportUtils.reportEvent("event_qcreate_input_history_click")
        } else {
            DataReportUtils.reportEvent("event_fcreate_input_history_click")
        }
        getHelper().applyTemplateEvent(bean)
        fillTitle(bean.title)
    }

    private fun normalizeTitle(title: String): String {
        return title.trim()
            .replace("\\s+".toRegex(), " ")
            .lowercase()
    }

    // Lower score means a better match; Int.MAX_VALUE means no match
    private fun matchScore(query: String, compactQuery: String, title: String): Int {
        if (title == query) return 0
        if (title.startsWith(query)) return 1
        if (title.split(" ").any { it.startsWith(query) }) return 2
        if (title.contains(query)) return 3
        if (title.containsIgnoringSpaces(compactQuery)) return 4
        return Int.MAX_VALUE
    }

    private fun String.containsIgnoringSpaces(compactQuery: String): Boolean {
        // Space-insensitive matching needs at least 2 compact characters, so one letter cannot
        // match anywhere in a squashed title.
        if (compactQuery.length < 2) return false
        return removeWhitespace().contains(compactQuery)
    }

    private fun String.removeWhitespace(): String {
        // When there is no whitespace, the same string is returned without building a new one.
        if (none { it.isWhitespace() }) return this
        return filterNot { it.isWhitespace() }
    }

    private fun countSignificantChars(text: String): Int {
        var count = 0
        // Characters in any Unicode punctuation category are skipped; symbols and digits still
        // count.
        for (char in text) {
            if (char.isWhitespace()) continue
            if (isPunctuation(char)) continue
            count++
        }
        return count
    }

    private fun isPunctuation(char: Char): Boolean {
        return when (Character.getType(char)) {
            Character.CONNECTOR_PUNCTUATION.toInt(),
            Character.DASH_PUNCTUATION.toInt(),
            Character.START_PUNCTUATION.toInt(),
            Character.END_PUNCTUATION.toInt(),
            Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
            Character.FINAL_QUOTE_PUNCTUATION.toInt(),
            Character.OTHER_PUNCTUATION.toInt() -> true
            else -> false
        }
    }
}

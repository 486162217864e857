package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.lorberio.resimpl.skin.view.SkinToolbar
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.AudioInfo
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.view.AudioSearchPanel
import com.google.gson.Gson
import app.dialog.ListItem
import app.dialog.SingleSelectAdapter
import app.dialog.SelectableAdapter
import intent.StringUtils
import intent.ViewUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import listener.ItemClickListener
import audio.AudioContent
import media.library.MediaLibrary
import media.library.MediaLibraryProvider
import app.recorder.PlaybackListenerAdapter
import app.recycler.ViewHelperHolder

class AudioSelectActivity : BaseActivity(), ItemClickListener {

    companion object

    private var selectedAudio: AudioContent? = null
    private var searchState = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    private val multiSelect = true
    private val filteredList = mutableListOf<ListItem>()

    private var ringtoneHolder: ViewHelperHolder? = null
    private var searchPanel: AudioSearchPanel? = null
    private var audioRecyclerView: RecyclerView? = null
    private var adapter: SelectableAdapter? = null
    private var searchMenuItem: MenuItem? = null
    private var doneMenuItem: MenuItem? = null

    class AudioUriSource(private val audio: AudioContent) : PlaybackListenerAdapter() {
        override fun getContentUri(): Uri {
            return Uri.parse(audio.path)
        }
    }

    override fun useAudioPlayer(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_select)
        ringtoneHolder = ViewHelperHolder(findViewById(R.id.ringtone_audio_root))
        searchPanel = findViewById(R.id.search_panel)
        searchPanel?.setActivity(this)
        val maxMinutes = 60
        // The 60 minutes passed here match the 3600_000 ms cut-off applied when audio is loaded.
        ringtoneHolder?.setTextOrGoneAt(R.id.ringtone_audio_desc, getString(R.string.audio_select_desc_attach, maxMinutes))
        ringtoneHolder?.setTextOrGoneAt(R.id.ringtone_audio_tip, getString(R.string.audio_select_desc_attach, maxMinutes))
        audioRecyclerView = findViewById(R.id.ringtone_audio_rv)
        adapter = DialogUtils.newSingleChoiceBuilder(this, SingleSelectAdapter()).setItemLayoutId(R.layout.item_single_choice_audio).getAdapter() as SingleSelectAdapter
        adapter?.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                selectAudio(item as ListItem?)
            }
        })
        audioRecyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        audioRecyclerView?.adapter = adapter
        startLoadingAudio(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        initOptionsMenu(menu)
        return true
    }

    fun initOptionsMenu(menu: Menu) {
        menuInflater.inflate(R.menu.audio_select_menu, menu)
        searchMenuItem = menu.findItem(R.id.menu_search)
        doneMenuItem = menu.findItem(R.id.menu_done)
        val toolbarColor = SkinHelper.getTextColorShade(this, 70)
        initSearchView(searchMenuItem, toolbarColor)
        ViewUtils.tintMenuIcon(searchMenuItem, toolbarColor)
        ViewUtils.tintMenuIcon(doneMenuItem, toolbarColor)
        val toolbar = getToolbar()
        if (toolbar != null) {
            ViewUtils.tintDrawable(toolbar.overflowIcon, toolbarColor)
            ViewUtils.tintDrawable(toolbar.collapseIcon, toolbarColor)
            ViewUtils.tintDrawable(toolbar.navigationIcon, toolbarColor)
        }
    }

    override fun onToolbarBackClick(toolbar: SkinToolbar?) {
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_done -> returnSelectedAudio()
            R.id.menu_search -> enterSearchMode()
        }
        // Every item, including the handled ones, is also passed on to super.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        restoreSearchState()
    }

    fun restoreSearchState() {
        // A searchState of 1 means search mode. On resume, the current query is filtered again and
        // focus is dropped. Outside search mode only the soft input is hidden.
        if (searchState == 1) {
            searchMenuItem?.let {
                it.actionView?.let { view ->
                    val searchView = view as SearchView
                    searchView.clearFocus()
                    filterAudio(searchView.query.toString())
                    enterSearchMode()
                }
            }
        } else {
            hideSoftInput(null)
        }
    }

    fun enterSearchMode() {
        searchState = 1
        searchPanel?.visibility = View.VISIBLE
        doneMenuItem?.isVisible = false
        // Playback is stopped whenever search mode is entered.
        stopAudio()
    }

    fun exitSearchMode() {
        searchState = 0
        searchPanel?.visibility = View.GONE
        // Done is shown again only if an audio was already selected before searching.
        doneMenuItem?.isVisible = multiSelect && selectedAudio != null
    }

    fun startLoadingAudio(context: Context) {
        ringtoneHolder?.setVisibleAt(R.id.audio_progressbar, true)
        ThreadPoolManager.audioPool.execute {
            // The query runs on the audio pool thread. Any failure is logged and turned into null,
            // so the list is empty and the empty layout is shown.
            val audioList = try {
                MediaLibraryProvider.getMediaLibrary(context).queryTracks(MediaLibrary.externalUri) as ArrayList<AudioContent>
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // The adapter and the views may only be touched on the main thread, so the results are
            // posted back. If the adapter is gone, nothing is updated and the progress bar stays
            // visible.
            mainHandler.post {
                val currentAdapter = adapter ?: return@post
                val timeFormat = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
                val items = mutableListOf<ListItem>()
                audioList?.forEach { audio ->
                    val duration = audio.duration
                    // Audio longer than one hour is not listed
                    if (duration > 3600_000) return@forEach
                    var title = audio.displayName
                    // The display name is preferred. The title is used only when the display name
                    // is blank.
                    if (StringUtils.isBlank(title)) {
                        title = audio.title
                    }
                    items.add(
                        ListItem()
                            .setTitle(title)
                            .setDesc((if (duration > 0) timeFormat.format(duration) else "") + " | " + StringUtils.formatFileSize(audio.size))
                            .putExtra("audio_content", audio)
                    )
                }
                currentAdapter.setItems(items)
                currentAdapter.notifyDataSetChanged()
                ringtoneHolder?.setVisibleAt(R.id.audio_progressbar, false)
                // The empty layout and the tip are never shown together.
                ringtoneHolder?.setVisibleAt(R.id.audio_empty_layout, items.size <= 0)
                ringtoneHolder?.setVisibleAt(R.id.ringtone_audio_tip, items.size > 0)
            }
        }
    }

    override fun onItemClick(item: Any?, position: Int) {
        onAudioClicked(item as ListItem?, position)
    }

    fun onAudioClicked(item: ListItem?, selectIndex: Int) {
        if (item == null) return
        val audioContent = item.getExtra("audio_content") as AudioContent?
        if (audioContent == null) return
        try {
            val currentAdapter = adapter ?: return
            val recyclerView = audioRecyclerView ?: return
            @Suppress("UNCHECKED_CAST")
            val items = currentAdapter.getItems() as List<ListItem>
            // A result of -1 means the clicked item is no longer in the adapter's list, so nothing
            // changes.
            val index = items.indexOf(item)
            if (index == -1) return
            // Only the clicked item stays checked, so at most one item is checked at a time.
            for (i in items.indices) {
                items[i].isChecked = (index == i)
            }
            currentAdapter.notifyDataSetChanged()
            recyclerView.scrollToPosition(index)
            selectAudio(item)
        } catch (e: Exception) {
            DataReportUtils.firebaseAndLog(e)
        }
    }

    fun selectAudio(item: ListItem?) {
        // Collapsing the search action view runs onMenuItemActionCollapse, which clears the
        // results and leaves search mode before the selection is applied.
        searchMenuItem?.collapseActionView()
        if (item != null) {
            val audioContent = item.getExtra("audio_content") as AudioContent?
            if (audioContent != null) {
                selectedAudio = audioContent
                playAudio(AudioUriSource(audioContent))
                // With multiSelect set to true, the screen stays open and Done confirms the
                // choice. With false, the result would be returned at once.
                doneMenuItem?.isVisible = multiSelect
                if (!multiSelect) {
                    returnSelectedAudio()
                }
            }
        }
    }

    private val queryTextListener = object : SearchView.OnQueryTextListener {
        private var currentText = ""
        override fun onQueryTextSubmit(query: String): Boolean = false
        override fun onQueryTextChange(newText: String): Boolean {
            currentText = newText
            filterAudio(newText)
            return true
        }
    }

    fun filterAudio(text: String) {
        // An empty query clears the panel but leaves filteredList untouched.
        if (TextUtils.isEmpty(text)) {
            searchPanel?.setDataList(null)
            return
        }
        val currentAdapter = adapter ?: return
        @Suppress("UNCHECKED_CAST")
        val items = currentAdapter.getItems() as List<ListItem>
        filteredList.clear()
        for (item in items) {
            // Matching uses the title, not the display name that may be shown. The cast expects
            // every item to carry "audio_content", as all items built in startLoadingAudio do.
            val title = (item.getExtra("audio_content") as AudioContent).title
            // Both sides are lowercased with Locale.ROOT, so the match does not depend on the
            // device locale.
            if (title.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))) {
                filteredList.add(item)
            }
        }
        val size = filteredList.size
        // A count hint is shown only when something matched. Otherwise the panel's onShow is
        // called.
        if (size > 0) {
            searchPanel?.setTvSearchNumHint(size)
        } else {
            searchPanel?.onShow()
        }
        searchPanel?.setDataList(filteredList)
    }

    private fun returnSelectedAudio() {
        try {
            // A result is set only when an audio was selected. Without one, or if building it
            // throws, the caller gets the default cancelled result.
            selectedAudio?.let { audio ->
                val audioInfo = AudioInfo(audio)
                val intent = Intent()
                intent.putExtra("audio_info", Gson().toJson(audioInfo))
                setResult(Activity.RESULT_OK, intent)
            }
        } catch (e: Exception) {
            DataReportUtils.firebaseAndLog(e)
        }
        // The screen is always closed, whether or not a result was set.
        onBackPressedDispatcher.onBackPressed()
    }

    fun initSearchView(item: MenuItem?, color: Int) {
        if (item != null) {
            val searchView = item.actionView as SearchView
            val closeButton = searchView.findViewById<ImageView>(com.facebook.R.id.search_close_btn)!!
            closeButton.imageTintList = ColorStateList.valueOf(color)
            closeButton.setImageResource(R.drawable.svg_icon_close_round)
            searchView.findViewById<SearchView.SearchAutoComplete>(com.facebook.R.id.search_src_text)!!.setTextColor(color)
            searchView.findViewById<SearchView.SearchAutoComplete>(com.facebook.R.id.search_src_text)!!.setHintTextColor(color)
            searchView.queryHint = getString(R.string.search_hint)
            searchView.isSubmitButtonEnabled = false
            item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // Results from an earlier search are dropped on every expand.
                    filteredList.clear()
                    enterSearchMode()
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    clearSearchResults()
                    exitSearchMode()
                    return true
                }
            })
            searchView.setOnQueryTextListener(queryTextListener)
        }
    }

    fun clearSearchResults() {
        filteredList.clear()
        searchPanel?.setDataList(filteredList)
    }
}

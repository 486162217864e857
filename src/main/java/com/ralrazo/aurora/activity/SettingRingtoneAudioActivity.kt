package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import audio.AudioContent
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.lorberio.resimpl.skin.view.SkinToolbar
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.AudioInfo
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.getAlarmAudio
import com.ralrazo.aurora.utils.getRingtoneAudio
import com.ralrazo.aurora.utils.setAlarmAudio
import com.ralrazo.aurora.utils.setRingtoneAudio
import com.ralrazo.aurora.utils.ThreadPoolManager
import com.ralrazo.aurora.view.SearchPanel
import com.google.gson.Gson
import app.dialog.ListItem
import app.dialog.SingleSelectAdapter
import app.dialog.SelectableAdapter
import intent.StringUtils
import intent.ViewUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import listener.ItemClickListener
import media.library.MediaLibrary
import media.library.MediaLibraryProvider
import app.recorder.PlaybackListenerAdapter
import app.recycler.ViewHelperHolder
import app.reminder.ReminderCanceller

class SettingRingtoneAudioActivity : BaseActivity(), ItemClickListener {

    private var mainViewHolder: ViewHelperHolder? = null
    private var adapter: SelectableAdapter? = null
    private var selectedAudio: AudioContent? = null
    private var audioSelectType = 1 // 1 attachment audio, 2 alarm audio, 3 ringtone audio
    private var searchMenuItem: MenuItem? = null
    private var doneMenuItem: MenuItem? = null
    private var searchPanel: SearchPanel? = null
    private var searchState = 0
    private var recyclerView: RecyclerView? = null
    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so that posts
     * from the audio pool run populateAudioList on the UI thread.
     */
    private val mainHandler = Handler(Looper.myLooper()!!)

    private var isBirthdaySetting: Boolean = false

    private val searchResults: MutableList<ListItem> = ArrayList()

    private val canSelectAudio: Boolean = true

    private val queryTextListener: SearchView.OnQueryTextListener =
        object : SearchView.OnQueryTextListener {
            private var lastQuery: String = ""

            override fun onQueryTextChange(newText: String): Boolean {
                // Filtering runs on every keystroke. Submit returns false, so SearchView keeps its
                // default submit handling.
                lastQuery = newText
                filterAudio(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_ringtone_audio)
        isBirthdaySetting = intent.getBooleanExtra("setBirthday", false)
        // Defaults to 1, attachment audio. Values 2 and 3 also change what is saved and which
        // tracks are listed.
        audioSelectType = intent.getIntExtra("audio_select_type", 1)
        mainViewHolder = ViewHelperHolder(findViewById(R.id.ringtone_audio_root))
        searchPanel = findViewById(R.id.search_panel)
        searchPanel?.setActivity(this)
        when (audioSelectType) {
            1 -> {
                // The 60 in the text matches the 3600000 ms (60 min) attachment cap in
                // populateAudioList.
                mainViewHolder!!.setTextOrGoneAt(
                    R.id.ringtone_audio_desc,
                    getString(R.string.audio_select_desc_attach, 60)
                )
                mainViewHolder!!.setTextOrGoneAt(
                    R.id.ringtone_audio_tip,
                    getString(R.string.audio_select_desc_attach, 60)
                )

            }
            2 -> {
                DataReportUtils.logEventAndFacebook(AnalyticsEvents.settingNotifAlarmrLocalaudio)
                // The 10 in the text matches the 600000 ms (10 min) alarm cap in
                // populateAudioList.
                mainViewHolder!!.setTextOrGoneAt(
                    R.id.ringtone_audio_desc,
                    getString(R.string.audio_select_desc_alarm, 10)
                )
                mainViewHolder!!.setTextOrGoneAt(
                    R.id.ringtone_audio_tip,
                    getString(R.string.audio_select_desc_alarm, 10)
                )
                setToolbarTitle(R.string.ringtone_audio)
            }
            3 -> {
                mainViewHolder!!.setTextResAt(R.id.ringtone_audio_desc, R.string.audio_select_desc)
                mainViewHolder!!.setTextResAt(R.id.ringtone_audio_tip, R.string.audio_select_desc)
                setToolbarTitle(R.string.ringtone_audio)
            }
        }

        val layoutManager = LinearLayoutManager(this)
        adapter = SingleSelectAdapter()
        adapter?.setItemClickListener { item, _ -> selectAudio(item as ListItem?) }
        recyclerView = findViewById<RecyclerView>(R.id.ringtone_audio_rv)?.apply {
            this.layoutManager = layoutManager
            this.adapter = this@SettingRingtoneAudioActivity.adapter
        }

        loadAudioFiles(this)
    }

    fun isBackEnabled(): Boolean {
        return true
    }

    /**
     * Plays the track from the URI string stored in AudioContent.
     */
    private class AudioUriSource(private val audioContent: AudioContent) : PlaybackListenerAdapter() {

        override fun getContentUri(): Uri {
            return Uri.parse(audioContent.getUri())
        }
    }

    fun clearSearchResults() {
        searchResults.clear()
        searchPanel!!.setDataList(searchResults)
    }

    fun closeSearchOrKeyboard() {
        // When returning with search open, the filter is re-run with the current query so the
        // panel reflects the list as it is now.
        if (searchState == 1) {
            val searchView = searchMenuItem!!.actionView as SearchView
            searchView.clearFocus()
            filterAudio(searchView.query.toString())
            showSearchPanel()
        } else {
            hideSoftInput(null)
        }
    }

    fun showSearchPanel() {
        searchState = 1
        searchPanel!!.visibility = View.VISIBLE
        // Done is hidden while searching and reappears in hideSearchPanel only if an audio is
        // selected.
        doneMenuItem?.isVisible = false
    }

    fun hideSearchPanel() {
        searchState = 0
        searchPanel!!.visibility = View.GONE
        doneMenuItem?.isVisible = canSelectAudio && selectedAudio != null
    }

    fun setupMenu(menu: Menu) {
        menuInflater.inflate(R.menu.audio_select_menu, menu)
        searchMenuItem = menu.findItem(R.id.menu_search)
        doneMenuItem = menu.findItem(R.id.menu_done)
        setupSearchView(searchMenuItem)

        val iconColor = SkinHelper.getTextColorShade(this, 70)
        ViewUtils.tintMenuIcon(searchMenuItem, iconColor)
        ViewUtils.tintMenuIcon(doneMenuItem, iconColor)

        getToolbar()?.let {
            ViewUtils.tintDrawable(it.overflowIcon, iconColor)
            ViewUtils.tintDrawable(it.collapseIcon, iconColor)
            ViewUtils.tintDrawable(it.navigationIcon, iconColor)
        }
    }

    fun setupSearchView(searchItem: MenuItem?) {
        val searchView = searchItem!!.actionView as SearchView
        searchView.queryHint = getString(R.string.search_hint)

        val closeButton: ImageView = searchView.findViewById(R.id.search_close_btn)!!
        closeButton.imageTintList = ColorStateList.valueOf(SkinHelper.getTextColorShade(this, 70))
        closeButton.setImageResource(R.drawable.svg_icon_close_round)

        val searchButton: ImageView = searchView.findViewById(R.id.search_button)!!
        searchButton.imageTintList = ColorStateList.valueOf(SkinHelper.getTextColorShade(this, 70))
        searchButton.setImageResource(R.drawable.icon_back_24dp_round)

        // clear previous result when expanded.
        searchView.isSubmitButtonEnabled = false
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                clearSearchResults()
                hideSearchPanel()
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Drops results left from an earlier search before the panel is shown again.
                searchResults.clear()
                showSearchPanel()
                return true
            }
        })
        searchView.setOnQueryTextListener(queryTextListener)
    }

    override fun onToolbarBackClick(toolbar: SkinToolbar?) {
        onBackPressedDispatcher.onBackPressed()
    }

    fun onItemClicked(item: ListItem?, position: Int) {
        if (item == null || item.getExtra("audio_content") as AudioContent? == null) {
            return
        }
        try {
            adapter?.let {
                if (recyclerView != null) {
                    @Suppress("UNCHECKED_CAST")
                    val itemList = it.getItems() as List<ListItem>
                    // Search results hold the same ListItem objects as the adapter, so a row
                    // picked there is still found here. An item not in the list (-1) is ignored.
                    val selectedIndex = itemList.indexOf(item)
                    if (selectedIndex != -1) {
                        // Unchecks every other row so that only the clicked one stays checked.
                        for (index in itemList.indices) {
                            itemList[index].setChecked(selectedIndex == index)
                        }
                        adapter!!.notifyDataSetChanged()
                        recyclerView!!.scrollToPosition(selectedIndex)
                        selectAudio(item)
                    }
                }
            }
        } catch (e: Exception) {
            DataReportUtils.logException(e)
        }
    }

    private fun selectAudio(item: ListItem?) {
        // Collapsing the search view fires onMenuItemActionCollapse, which clears results and
        // hides the panel.
        searchMenuItem?.collapseActionView()
        val audioContent = item?.getExtra("audio_content") as AudioContent? ?: return
        this.selectedAudio = audioContent
        playAudio(AudioUriSource(audioContent))
        // Picking a row only plays a preview. Saving waits for the done item.
        doneMenuItem?.isVisible = canSelectAudio
        if (!canSelectAudio) {
            saveSelectedAudio()
        }
    }

    private fun saveSelectedAudio() {
        try {
            if (selectedAudio != null) {
                val newAudioInfo = AudioInfo(selectedAudio!!)
                if (audioSelectType == 2) {
                    DataReportUtils.logEventAndFacebook(AnalyticsEvents.settingNotifAlarmrLocalaudioSave)
                    // -1 marks the saved choice as a local audio file. populateAudioList checks
                    // for this value before pre-checking a row.
                    SharedPrefUtils.setAlarmRingtoneType(this, -1, isBirthdaySetting)
                    SharedPrefUtils.getAlarmAudio(isBirthdaySetting)?.let {
                        // The previous audio's reminders are keyed "-1" plus its create time, e.g.
                        // "-11700000000000". They are cancelled before setAlarmAudio overwrites
                        // it, because that time cannot be read afterwards.
                        if (it.createTime > 0) {
                            // cancel previous one
                            ReminderCanceller.cancelEventAlarmReminders(this, "-1${it.createTime}")
                        }
                    }
                    SharedPrefUtils.setAlarmAudio(newAudioInfo, isBirthdaySetting)
                } else if (audioSelectType == 3) {
                    SharedPrefUtils.setRingtoneType(this, -1, isBirthdaySetting)
                    SharedPrefUtils.getRingtoneAudio(isBirthdaySetting)?.let {
                        // Same order as the alarm branch: cancel under the old audio's key before
                        // setRingtoneAudio replaces it.
                        if (it.createTime > 0) {
                            // cancel previous one
                            ReminderCanceller.cancelEventReminders(this, "-1${it.createTime}")
                        }
                    }
                    SharedPrefUtils.setRingtoneAudio(newAudioInfo, isBirthdaySetting)
                }
                val data = Intent()
                // The caller receives the chosen audio as Gson JSON under "audio_info".
                data.putExtra("audio_info", Gson().toJson(newAudioInfo))
                setResult(Activity.RESULT_OK, data)
            }
        } catch (e: Exception) {
            DataReportUtils.logException(e)
        }
        // Runs even when nothing was selected or saving threw. In those cases no result was set,
        // so the caller gets RESULT_CANCELED.
        onBackPressedDispatcher.onBackPressed()
    }

    fun filterAudio(keyword: String) {
        // An empty query clears the panel instead of listing every item.
        if (TextUtils.isEmpty(keyword)) {
            searchPanel!!.setDataList(null)
            return
        }
        adapter ?: return
        @Suppress("UNCHECKED_CAST")
        val itemList: List<ListItem> = adapter!!.getItems() as List<ListItem>
        searchResults.clear()
        for (index in itemList.indices) {
            val listItem = itemList[index]
            val audioContent = listItem.getExtra("audio_content") as AudioContent? ?: continue
            // Case-insensitive substring match using Locale.ROOT, so "bell" matches
            // "DoorBell.mp3". Items without audio content are skipped.
            if (audioContent.getDisplayName()!!.lowercase(Locale.ROOT)
                    .contains(keyword.lowercase(Locale.ROOT))
            ) {
                searchResults.add(listItem)
            }
        }
        val size = searchResults.size
        // Shows the match count when there are matches, otherwise resets the panel.
        if (size > 0) {
            searchPanel!!.setTvSearchNumHint(size)
        } else {
            searchPanel!!.clearState()
        }
        searchPanel!!.setDataList(searchResults)
    }

    private fun loadAudioFiles(context: Context) {
        mainViewHolder?.setVisibleAt(R.id.audio_progressbar, true)
        // The media query runs on the audio pool, off the main thread.
        ThreadPoolManager.getAudioPool().execute {
            loadAudioInBackground(context)
        }
    }

    private fun loadAudioInBackground(context: Context) {
        // A failed query yields null, which ends up as an empty list with the empty layout shown.
        val audioList: ArrayList<AudioContent>? = try {
            MediaLibraryProvider.getMediaLibrary(context)
                .queryTracks(MediaLibrary.externalUri) as ArrayList<AudioContent>
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        mainHandler.post {
            populateAudioList(audioList)
        }

    }

    private fun populateAudioList(data: ArrayList<AudioContent>?) {
        adapter ?: return

        // Audio Info set
        val preAudioInfo: AudioInfo? = if (audioSelectType == 2) {
            if (SharedPrefUtils.getAlarmRingtoneType(isBirthdaySetting) == -1) {
                SharedPrefUtils.getAlarmAudio(isBirthdaySetting)
            } else {
                null
            }
        } else if (audioSelectType == 3) {
            if (SharedPrefUtils.getRingtoneType(isBirthdaySetting) == -1) {
                SharedPrefUtils.getRingtoneAudio(isBirthdaySetting)
            } else {
                null
            }
        } else {
            null
        }

        val formatter = SimpleDateFormat("mm:ss", Locale.getDefault())
        val listItems: MutableList<ListItem> = ArrayList()
        data?.forEach {
            // 时长筛选
            val audioDuration = it.getDuration()
            // Durations are in milliseconds. Alarm audio is capped at 600000 (10 min), ringtone at
            // 10000 (10 s), and attachment at 3600000 (60 min). Longer tracks are not listed.
            if (audioSelectType == 2 && audioDuration > 600000L) {
                return@forEach
            } else if (audioSelectType == 3 && audioDuration > 10000L) {
                return@forEach
            } else if (audioSelectType == 1 && audioDuration > 3600000L) {
                return@forEach
            }
            var name = it.getTitle()
            if (StringUtils.isBlank(name)) {
                name = it.getDisplayName()
            }
            // A zero or negative duration leaves the time part blank, giving a description like "
            // | 2 MB".
            val duration = if (audioDuration > 0) String.format(
                Locale.getDefault(),
                "%02d:%02d",
                audioDuration / DateUtils.MINUTE_IN_MILLIS,
                audioDuration / DateUtils.SECOND_IN_MILLIS % 60L
            ) else ""
            val desc = "$duration | ${StringUtils.formatFileSize(it.getSize())}"
            val item = ListItem().setTitle(name).setDesc(desc).putExtra("audio_content", it)
            // Pre-checks the row whose URI equals the saved audio. preAudioInfo is non-null only
            // when the saved type is -1.
            if ((preAudioInfo?.uri != null) && (preAudioInfo.uri == it.getUri())) {
                item.setChecked(true)
            }
            listItems.add(item)
        }
        adapter!!.setItems(listItems)
        adapter!!.notifyDataSetChanged()
        // Hides the progress bar shown in loadAudioFiles.
        mainViewHolder?.setVisibleAt(R.id.audio_progressbar, false)
        mainViewHolder?.setVisibleAt(R.id.audio_empty_layout, listItems.size <= 0)
        // The tip only shows when at least one track passed the duration filter.
        mainViewHolder?.setVisibleAt(R.id.ringtone_audio_tip, listItems.size > 0)
    }

    override fun onItemClick(item: Any?, position: Int) {
        onItemClicked(item as ListItem?, position)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        setupMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_search -> {
                showSearchPanel()
            }

            R.id.menu_done -> {
                saveSelectedAudio()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        closeSearchOrKeyboard()
    }

    companion object
}

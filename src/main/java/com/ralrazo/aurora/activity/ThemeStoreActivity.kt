package com.ralrazo.aurora.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import caldav.SkinManager
import app.adapter.ThemeColorAdapter
import app.adapter.ThemeSceneAdapter
import com.lorberio.resimpl.skin.constant.SkinAttrImage
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.firebase.FoPatchLogger
import com.ralrazo.aurora.utils.ConfigUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import download.DownloadCallback
import java.util.Locale

class ThemeStoreActivity : BaseActivity() {
    lateinit var themeColorAdapter: ThemeColorAdapter
    lateinit var themeVipColorAdapter: ThemeColorAdapter
    lateinit var themeSceneAdapter: ThemeSceneAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_store)

        DataReportUtils.reportEvent("theme_show")

        if (SharedPrefUtils.isThemeAutoEnabled()) {
            DataReportUtils.reportEvent("theme_show_modeon")
        } else {
            DataReportUtils.reportEvent("theme_show_modeoff")
        }

        FoPatchLogger.log("theme")

        SharedPrefUtils.setThemeStoreVisited(true)

        // Starts a download for each entry not yet downloaded that has a cover image. This runs on
        // every onCreate, so an entry still not downloaded is requested again each time the screen
        // is created.
        SkinManager.getSkin().getSkinList(-1)
            .forEach { entry ->
                if (!entry.downloaded && entry.isSkinImageExists(SkinAttrImage.COVERIMG.attrName)) {
                    SkinManager.getSkin().downloadSkinZip(entry, ThemeDownloadListener())
                }
            }

        themeColorAdapter = ThemeColorAdapter(SkinManager.getSkin().getSkinList(0))
        themeVipColorAdapter = ThemeColorAdapter(SkinManager.getSkin().getSkinList(1))
        themeSceneAdapter = ThemeSceneAdapter(SkinManager.getSkin().getSkinList(3))

        themeColorAdapter.setItemClickListener { item, position ->
            openColorThemePreview(item as SkinEntry, position)
        }
        themeVipColorAdapter.setItemClickListener { item, position ->
            openVipColorThemePreview(item as SkinEntry, position)
        }
        themeSceneAdapter.setItemClickListener { item, position ->
            openSceneThemePreview(item as SkinEntry, position)
        }

        findViewById<RecyclerView>(R.id.theme_color_rv).apply {
            layoutManager = GridLayoutManager(this@ThemeStoreActivity, 6)
            adapter = themeColorAdapter
        }
        findViewById<RecyclerView>(R.id.theme_color_rv_vip).apply {
            layoutManager = GridLayoutManager(this@ThemeStoreActivity, 6)
            adapter = themeVipColorAdapter
        }
        findViewById<RecyclerView>(R.id.theme_scene_rv).apply {
            // updateGridSpan sets the layout manager here, before the adapter is attached. It
            // finds this same view again by id.
            updateGridSpan(resources.configuration)
            adapter = themeSceneAdapter
        }
        findViewById<View>(R.id.cl_auto).setOnClickListener {
            onAutoThemeClick(it)
        }
    }

    /**
     * This is a nested class, not an inner one, so it holds no reference to the activity. A null
     * item or one that is not a SkinEntry makes the casts below throw.
     */
    class ThemeDownloadListener : DownloadCallback {
        override fun onComplete(item: Any?, success: Boolean, message: String?) {
            onDownloadFinished(item as SkinEntry, success, message)
        }

        override fun onStart(item: Any?) {
            onDownloadStarted(item as SkinEntry)
        }

        override fun onUpdate(item: Any?) {
            onDownloadProgress(item as SkinEntry)
        }

        fun onDownloadStarted(entry: SkinEntry) {
            DataReportUtils.reportEvent("opfiles_theme_download_start")
        }

        fun onDownloadProgress(entry: SkinEntry) {

        }

        /**
         * Only a successful download is reported. A failure sends no event, and the message is not
         * used.
         */
        fun onDownloadFinished(entry: SkinEntry, success: Boolean, message: String?) {
            if (success) {
                DataReportUtils.reportEvent("opfiles_theme_download_suc")
            }
        }
    }

    /**
     * The adapters are refreshed on every resume, so choices made in the preview or auto screens
     * started from here show on return. The isInitialized checks stop the lateinit fields from
     * throwing if onCreate did not assign them.
     */
    override fun onResume() {
        super.onResume()
        if (SharedPrefUtils.isThemeAutoEnabled()) {
            if (::themeColorAdapter.isInitialized) {
                themeColorAdapter.autoMode = true
                themeColorAdapter.currentSkinId = SharedPrefUtils.getAutoCurrentSkinId()
                themeColorAdapter.autoSkinId = SharedPrefUtils.getAutoSkinId()
                themeColorAdapter.notifyDataSetChanged()
            }

            if (::themeSceneAdapter.isInitialized) {
                themeSceneAdapter.autoMode = true
                themeSceneAdapter.currentSkinId = SharedPrefUtils.getAutoCurrentSkinId()
                themeSceneAdapter.autoSkinId = SharedPrefUtils.getAutoSkinId()
                themeSceneAdapter.notifyDataSetChanged()
            }

            if (::themeVipColorAdapter.isInitialized) {
                themeVipColorAdapter.autoMode = true
                themeVipColorAdapter.currentSkinId = SharedPrefUtils.getAutoCurrentSkinId()
                themeVipColorAdapter.autoSkinId = SharedPrefUtils.getAutoSkinId()
                themeVipColorAdapter.notifyDataSetChanged()
            }
        } else {
            // The entry is looked up once from the stored skin id and shared by all three
            // adapters.
            val entry = SkinManager.getSkin().getSkinEntry(SharedPrefUtils.getSkinId())
            if (::themeColorAdapter.isInitialized) {
                themeColorAdapter.autoMode = false
                themeColorAdapter.selectEntry(entry)
                themeColorAdapter.notifyDataSetChanged()
            }

            if (::themeSceneAdapter.isInitialized) {
                themeSceneAdapter.autoMode = false
                themeSceneAdapter.selectEntry(entry)
                themeSceneAdapter.notifyDataSetChanged()
            }

            if (::themeVipColorAdapter.isInitialized) {
                themeVipColorAdapter.autoMode = false
                themeVipColorAdapter.selectEntry(entry)
                themeVipColorAdapter.notifyDataSetChanged()
            }
        }
        updateAutoStatus()
    }

    private fun openColorThemePreview(entry: SkinEntry, position: Int) {
        val intent = Intent(this, ThemePreviewActivity::class.java)
        reportThemeClick(entry)
        // ThemePreviewActivity reads these extras by key, so the keys must match there.
        intent.putExtra("theme_type", entry.type)
        intent.putExtra("theme_skin_id", entry.skinId)
        intent.putExtra("theme_skin_name", entry.eventName)
        intent.putExtra("from_fo", getFromFo())
        startActivity(intent)
    }

    private fun openVipColorThemePreview(entry: SkinEntry, position: Int) {
        reportThemeClick(entry)
        val intent = Intent(this, ThemePreviewActivity::class.java)
        intent.putExtra("theme_type", entry.type)
        intent.putExtra("theme_skin_id", entry.skinId)
        intent.putExtra("theme_skin_name", entry.eventName)
        intent.putExtra("from_fo", getFromFo())
        startActivity(intent)
    }

    private fun openSceneThemePreview(entry: SkinEntry, position: Int) {
        reportThemeClick(entry)
        val intent = Intent(this, ThemePreviewActivity::class.java)
        intent.putExtra("theme_type", entry.type)
        intent.putExtra("theme_skin_id", entry.skinId)
        intent.putExtra("theme_skin_name", entry.eventName)
        intent.putExtra("from_fo", getFromFo())
        startActivity(intent)
    }

    private fun onAutoThemeClick(v: View) {
        if (SharedPrefUtils.isThemeAutoEnabled()) {
            DataReportUtils.reportEvent("theme_mode_click_on")
        } else {
            DataReportUtils.reportEvent("theme_mode_click_off")
        }

        val intent = Intent(this, ThemeAutoActivity::class.java)
        startActivity(intent)
    }

    fun reportThemeClick(entry: SkinEntry) {
        // Any type other than 0 or 1, including the list loaded with 3, is reported as "scene".
        val typeStr = when (entry.type) {
            0 -> "basic"
            1 -> "pure"
            else -> "scene"
        }
        // Locale.ROOT keeps the lowercasing independent of the device language. Only plain spaces
        // are removed. A type of 1 with the name "Deep Blue" sends "puredeepblue". A null name is
        // joined as the text "null".
        val eventNameStr = entry.eventName?.lowercase(Locale.ROOT)?.replace(" ", "")
        DataReportUtils.reportEventWithParam("theme_click", "detail", typeStr + eventNameStr)
    }

    fun updateAutoStatus() {
        // If viewHelper is null, the status text is left unchanged.
        viewHolder?.setTextResAt(R.id.tv_auto_status, if (SharedPrefUtils.isThemeAutoEnabled()) R.string.general_on else R.string.general_off)
    }

    /**
     * Tablets in landscape get 4 columns; everything else gets 2. The layout manager is replaced
     * only when the span differs, so a repeat call keeps the current one and its layout state.
     */
    fun updateGridSpan(configuration: Configuration) {
        findViewById<RecyclerView>(R.id.theme_scene_rv).apply {
            val gridLayoutManager = (layoutManager as? GridLayoutManager)

            if (ConfigUtils.isTablet(configuration) && ConfigUtils.isLandscape(configuration)) {
                if (gridLayoutManager == null || gridLayoutManager.spanCount != 4) {
                    layoutManager = GridLayoutManager(this@ThemeStoreActivity, 4)
                }
            } else {
                if (gridLayoutManager == null || gridLayoutManager.spanCount != 2) {
                    layoutManager = GridLayoutManager(this@ThemeStoreActivity, 2)
                }
            }
        }
    }

    /**
     * This runs only when the activity handles the change itself instead of being recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateGridSpan(newConfig)
    }
}

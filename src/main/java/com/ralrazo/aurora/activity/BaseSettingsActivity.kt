package com.ralrazo.aurora.activity

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SettingsAdapter
import app.calendar.model.SkinItem
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.utils.SharedPrefUtils
import listener.ItemClickListener
import listener.SettingsListener

/**
 * A settings page: a list of rows (SkinItem) that the subclass builds, under the skin toolbar,
 * with an optional Compose footer. Rows are found again by their key to change their text or
 * state.
 */
abstract class BaseSettingsActivity : BaseActivity() {

    private val adapter = SettingsAdapter()

    /** The rows of the page, in order. */
    abstract fun buildSettingItems(): List<SkinItem>

    /** Title of the toolbar; 0 leaves the title to the subclass. */
    open fun getTitleResId(): Int = 0

    open fun isShowBackButton(): Boolean = true

    /** Whether the rows react to taps. */
    open val isEnabled: Boolean = true

    /** A tap on a row. */
    open fun onItemClick(item: SkinItem, position: Int) {
    }

    /** The switch or check box of a row changed; returns the state the row keeps. */
    open fun onItemChecked(item: SkinItem, checked: Boolean): Boolean = checked

    /** Whether a tap on a choice row (type 7) may select it; the others are then deselected. */
    open fun canSelectItem(item: Any, selected: Boolean): Boolean = true

    /** Drawn under the list. */
    @Composable
    open fun composeSettingsFooter() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_base)
        if (getTitleResId() != 0) {
            setToolbarTitle(getTitleResId())
        }
        if (!isShowBackButton()) {
            skinToolbar?.findViewById<View>(R.id.toolbar_back)?.visibility = View.GONE
        }
        val list = findViewById<RecyclerView>(R.id.settings_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                if (!isEnabled || item !is SkinItem) return
                if (item.iconRes == 7 && canSelectItem(item, true)) {
                    for (row in items()) {
                        if (row.iconRes == 7) row.selected = row === item
                    }
                    adapter.notifyDataSetChanged()
                }
                this@BaseSettingsActivity.onItemClick(item, position)
            }
        })
        adapter.setListener(object : SettingsListener {
            override fun onCheckChanged(item: SkinItem, checked: Boolean): Boolean = onItemChecked(item, checked)
        })
        findViewById<ComposeView>(R.id.settings_footer)!!.setContent { composeSettingsFooter() }
        refreshItems()
    }

    @Suppress("UNCHECKED_CAST")
    private fun items(): List<SkinItem> = adapter.items as List<SkinItem>

    /** Builds the rows again from buildSettingItems. */
    fun refreshItems() {
        adapter.setItems(ArrayList(buildSettingItems()))
        adapter.notifyDataSetChanged()
    }

    fun findItemByKey(key: String): SkinItem? = items().firstOrNull { it.key == key }

    /** Redraws one row after its fields changed. */
    fun refreshItem(item: SkinItem?) {
        val index = items().indexOf(item ?: return)
        if (index >= 0) adapter.notifyItemChanged(index)
    }

    fun updateSettingItem(item: SkinItem?) = refreshItem(item)

    /** Shows text as the value of the row with this key. */
    fun updateItemText(key: String, text: String?) {
        val item = findItemByKey(key) ?: return
        item.text = text
        item.textRes = 0
        refreshItem(item)
    }

    fun updateSettingItemText(key: String, text: String?) = updateItemText(key, text)

    /** A row opening a page or a dialog. */
    fun createSettingItem(key: String): SkinItem.Builder = SkinItem.Builder().withKey(key)

    fun itemBuilder(key: String): SkinItem.Builder = createSettingItem(key)

    fun createItemBuilder(key: String): SkinItem.Builder = createSettingItem(key)

    /** A section title; withDivider draws the line above it. */
    fun createSectionTitle(titleRes: Int, withDivider: Boolean): SkinItem.Builder =
        SkinItem.Builder().withIconRes(1).withTitleRes(titleRes).withEnabled(withDivider)

    fun groupBuilder(titleRes: Int, withDivider: Boolean): SkinItem.Builder = createSectionTitle(titleRes, withDivider)

    fun createHeaderBuilder(titleRes: Int, withDivider: Boolean): SkinItem.Builder = createSectionTitle(titleRes, withDivider)

    companion object {
        /** The on/off settings that the settings rows show, kept in the app preferences. */
        @JvmStatic
        fun getBoolean(key: String): Boolean = SharedPrefUtils.getBoolean(key)

        @JvmStatic
        fun getBooleanSetting(key: String): Boolean = getBoolean(key)

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) {
            SharedPrefUtils.putBoolean(key, value)
        }

        @JvmStatic fun updateSetting(key: String, value: Boolean) = putBoolean(key, value)
        @JvmStatic fun setSettingEnabled(key: String, value: Boolean) = putBoolean(key, value)
        @JvmStatic fun setBooleanPref(key: String, value: Boolean) = putBoolean(key, value)
        @JvmStatic fun setBooleanSetting(key: String, value: Boolean) = putBoolean(key, value)
        @JvmStatic fun saveBoolean(key: String, value: Boolean) = putBoolean(key, value)
    }
}

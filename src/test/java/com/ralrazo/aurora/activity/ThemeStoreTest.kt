package com.ralrazo.aurora.activity

import android.graphics.Color
import android.os.Looper
import android.util.TypedValue
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import caldav.SkinManager
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.utils.SharedPrefUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

/**
 * A theme picked in the theme store and applied on its preview recolours the pages opened
 * after it, and the choice is kept.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ThemeStoreTest {

    private var skinBefore: SkinEntry? = null

    @Before
    fun setUp() {
        // A device has shared storage; Robolectric starts without any.
        ShadowEnvironment.addExternalDir("sdcard")
        skinBefore = SkinManager.getSkin().currentSkin
        // The skins the app ships (config_skin.json), loaded as at the first start.
        SkinManager.getSkin().loadLocalConfig()
    }

    @After
    fun tearDown() {
        // The skin handler outlives this test's application.
        SkinManager.getSkin().currentSkin = skinBefore
    }

    private fun backgroundOf(page: BaseActivity): Int {
        val value = TypedValue()
        page.theme.resolveAttribute(android.R.attr.colorBackground, value, true)
        return value.data
    }

    @Test
    fun darkThemeChosenInTheStoreRecoloursLaterPagesAndIsKept() {
        val store = Robolectric.buildActivity(ThemeStoreActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(store.isLightSkin())
        assertTrue(Color.luminance(backgroundOf(store)) > 0.5f)

        val colors = store.findViewById<RecyclerView>(R.id.theme_color_rv)
        val dark = store.themeColorAdapter.getItems().indexOfFirst { (it as SkinEntry).skinId == "dark" }
        assertTrue(dark >= 0)
        colors.findViewHolderForAdapterPosition(dark)!!.itemView.performClick()

        val preview = shadowOf(store).nextStartedActivity
        assertEquals(ThemePreviewActivity::class.java.name, preview.component!!.className)
        val page = Robolectric.buildActivity(ThemePreviewActivity::class.java, preview).setup().get()
        page.findViewById<TextView>(R.id.theme_preview_apply).performClick()
        assertTrue(page.isFinishing)

        // Kept: the stored choice is what the app resolves its skin from at the next start.
        assertEquals("dark", SharedPrefUtils.getSkinId())
        SkinManager.getSkin().currentSkin = null
        SkinManager.getSkin().updateCurrentSkin()
        assertEquals("dark", SkinManager.getSkin().getCurrentSkinOrDefault().skinId)

        // A page opened now draws with the dark skin, and the store marks it as the chosen one.
        val again = Robolectric.buildActivity(ThemeStoreActivity::class.java).setup().visible().get()
        assertFalse(again.isLightSkin())
        assertTrue(Color.luminance(backgroundOf(again)) < 0.5f)
        assertEquals(dark, again.themeColorAdapter.selectedPosition)
    }
}

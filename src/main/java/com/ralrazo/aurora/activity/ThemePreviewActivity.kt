package com.ralrazo.aurora.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import caldav.SkinManager
import com.lorberio.resimpl.skin.constant.SkinAttrImage
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * One theme of the theme store (extra theme_skin_id) on its cover image, with a button that applies
 * it. A premium theme is applied only for pro users; anyone else is sent to the pro page first.
 * Applying a theme ends the follow-system mode, since the choice is then this one skin.
 */
class ThemePreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_preview)
        // A skin id that no loaded skin has leaves nothing to preview.
        val entry = SkinManager.getSkin().getSkinEntry(intent.getStringExtra("theme_skin_id") ?: "")
        if (entry == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.theme_preview_name).text =
            intent.getStringExtra("theme_skin_name") ?: entry.eventName
        entry.showInImageView(findViewById<ImageView>(R.id.theme_preview_cover), SkinAttrImage.COVERIMG.attrName, null)
        findViewById<TextView>(R.id.theme_preview_apply).setOnClickListener {
            if (entry.premium && !BillingManager.isProUser) {
                openProPage("theme") { _ ->
                    if (BillingManager.isProUser) {
                        applyTheme(entry)
                    }
                }
            } else {
                applyTheme(entry)
            }
        }
    }

    private fun applyTheme(entry: SkinEntry) {
        SharedPrefUtils.setFollowSystemTheme(false)
        SharedPrefUtils.setSkinId(entry.skinId ?: return)
        SkinManager.getSkin().updateCurrentSkin()
        finish()
    }
}

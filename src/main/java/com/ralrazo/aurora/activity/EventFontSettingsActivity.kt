package com.ralrazo.aurora.activity

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.reminder.EventMessage
import app.calendar.view.FontScaleHelper
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.utils.SharedPrefUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import org.greenrobot.eventbus.EventBus
import kotlin.math.ceil

class EventFontSettingsActivity : BaseActivity() {

    private val fontSizeViewIds = intArrayOf(
        R.id.tv_font_size_80,
        R.id.tv_font_size_90,
        R.id.tv_font_size_100,
        R.id.tv_font_size_110,
        R.id.tv_font_size_120,
        R.id.tv_font_size_130,
        R.id.tv_font_size_140,
        R.id.tv_font_size_150,
    )

    /**
     * Post only after the new value is saved, so subscribers on the default bus read the updated
     * preference.
     */
    private fun sendFontChangedEvent() {
        EventBus.getDefault().post(EventMessage(10006))
    }

    /**
     * Indices line up with fontSizeViewIds, so the seek bar progress picks the label. A progress
     * outside 0..7 hides every label.
     */
    private fun showFontSizeIndex(selectedIndex: Int) {
        fontSizeViewIds.forEachIndexed { index, viewId ->
            findViewById<View>(viewId)!!.visibility =
                if (index == selectedIndex) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun applyPreviewStyles() {
        val isDark = SharedPrefUtils.getThemeMode() == 1
        // Each colour is used by the preview at the same index in views. Both arrays must stay
        // five long, or indexing throws.
        val backgrounds = if (isDark) intArrayOf(
            0xFF2FCB66.toInt(),
            0xFFF34040.toInt(),
            0xFFBF4EFA.toInt(),
            0xFF00A4F2.toInt(),
            0xFFFF9F0A.toInt(),
        ) else intArrayOf(
            0xFFBFECCA.toInt(),
            0xFFFFBFBA.toInt(),
            0xFFDFA6FC.toInt(),
            0xFFC9EBF8.toInt(),
            0xFFFFD698.toInt(),
        )
        // The literal is a Long; toInt keeps the ARGB bits, which gives opaque white (-1).
        val textColor = if (isDark) 0xFFFFFFFFL.toInt() else Color.BLACK
        val weightTypeface = ResourcesCompat.getFont(
            this,
            if (SharedPrefUtils.isFontWeightBold()) {
                R.font.roboto_bold
            } else {
                R.font.roboto_regular
            },
        )
        val views = intArrayOf(
            R.id.preview_family,
            R.id.preview_birthday,
            R.id.preview_run,
            R.id.preview_dentist,
            R.id.preview_dinner,
        )
        views.forEachIndexed { index, viewId ->
            val preview = findViewById<TextView>(viewId)!!
            preview.setBackgroundColor(backgrounds[index])
            preview.setTextColor(textColor)
            // The base is 12sp times the saved scale, e.g. a scale of 1.2 gives 14.4sp.
            preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPrefUtils.getFontSizeScale() * 12f)
            preview.typeface = weightTypeface
            if (viewId == R.id.preview_dinner || viewId == R.id.preview_family) {
                // This reads the paint after the size and typeface are set, so the metrics match
                // the new text.
                val metrics = preview.paint.fontMetrics
                // The row height is the line height plus 4dp. For example, ascent -11px, descent
                // 3px and density 2 give 14 + 8 = 22px.
                val targetHeight = ceil(
                    metrics.descent - metrics.ascent + 4 * preview.resources.displayMetrics.density
                ).toInt()
                val row = preview.parent as View
                // Assigning layoutParams requests a layout, so it only happens when the height
                // actually changes.
                if (row.layoutParams.height != targetHeight) {
                    row.layoutParams = row.layoutParams.apply {
                        height = targetHeight
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_font_settings)
        setTitleById(R.string.setting_event_font_size_weight)

        val seekBar = findViewById<SeekBar>(R.id.seekbar_font_size)!!
        // The progress is set before the listener is attached, so it fires no save or event.
        seekBar.progress = FontScaleHelper.progressFromScale(SharedPrefUtils.getFontSizeScale())
        showFontSizeIndex(seekBar.progress)
        findViewById<View>(R.id.ll_font_layout)!!.background =
            SkinHelper.getDrawable(this, "shape_rect_solid:#F7F9FF_corners:10")
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic progress changes are ignored; only drags by the user save a scale.
                if (!fromUser) {
                    return
                }
                val newScale = FontScaleHelper.scaleFromProgress(progress)
                // The label follows the thumb even when the scale is unchanged. The early return
                // then skips the save, redraw and event.
                showFontSizeIndex(progress)
                if (newScale == SharedPrefUtils.getFontSizeScale()) {
                    return
                }
                SharedPrefUtils.setFontSizeScale(newScale)
                applyPreviewStyles()
                sendFontChangedEvent()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        val weightGroup = findViewById<RadioGroup>(R.id.rg_font_weight)!!
        // The group is checked before its listener is attached, so restoring the saved weight
        // posts nothing.
        weightGroup.check(
            if (SharedPrefUtils.isFontWeightBold()) {
                R.id.rb_font_weight_bold
            } else {
                R.id.rb_font_weight_regular
            },
        )
        weightGroup.setOnCheckedChangeListener { _, checkedId ->
            val isBold = checkedId == R.id.rb_font_weight_bold
            // Re-selecting the saved weight does nothing.
            if (isBold == SharedPrefUtils.isFontWeightBold()) {
                return@setOnCheckedChangeListener
            }
            SharedPrefUtils.setFontWeightBold(isBold)
            applyPreviewStyles()
            sendFontChangedEvent()
        }
        // This runs once on open so the previews reflect the saved size and weight.
        applyPreviewStyles()
    }
}

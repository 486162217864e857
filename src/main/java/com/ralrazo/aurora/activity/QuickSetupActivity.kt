package com.ralrazo.aurora.activity

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import app.reminder.EventMessage
import org.greenrobot.eventbus.EventBus
import font.FontUtils
import kotlin.math.ceil
import kotlin.math.round

class QuickSetupActivity : BaseActivity() {

    private var style: Int = 0
    private var fontScale: Float = 1f
    private var finishing: Boolean = false
    private var styleShowReported = false
    private var styleChangeReported = false

    override fun isSwipeBackEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_setup)

        style = savedInstanceState?.getInt(KEY_STYLE) ?: SharedPrefUtils.getCalendarStyle()
        // getFloat returns 0 for a missing key, so the key is checked first. Otherwise a bundle
        // without it would set the scale to 0 instead of falling back to the stored preference.
        fontScale = savedInstanceState
            ?.takeIf { it.containsKey(KEY_FONT_SCALE) }
            ?.getFloat(KEY_FONT_SCALE)
            ?: SharedPrefUtils.getFontScale()

        // Restoring these flags keeps the show and first-change events from being logged again
        // after recreation.
        styleShowReported = savedInstanceState?.getBoolean(KEY_STYLE_SHOW_REPORTED) ?: false
        styleChangeReported = savedInstanceState?.getBoolean(KEY_STYLE_CHANGE_REPORTED) ?: false

        findViewById<View>(R.id.quick_setup_light_card)!!.setOnClickListener {
            onStyleClick(0)
        }
        findViewById<View>(R.id.quick_setup_vibrant_card)!!.setOnClickListener {
            onStyleClick(1)
        }
        FONT_SIZE_VIEW_IDS.forEachIndexed { index, id ->
            findViewById<View>(id)!!.setOnClickListener {
                val newFontScale = FONT_SCALES[index]
                // Exact float comparison is reliable here because both values come from
                // FONT_SCALES.
                if (fontScale != newFontScale) {
                    fontScale = newFontScale
                    reportStyleChangeOnce()
                    reportEvent("fo_setup_style_size_click")
                    refreshFontScaleViews()
                }
            }
        }
        findViewById<View>(R.id.quick_setup_continue)!!.setOnClickListener {
            finishSetup(true)
        }

        setStyle(style)
        refreshFontScaleViews()
        showCustomizeTitle()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_STYLE, style)
        outState.putFloat(KEY_FONT_SCALE, fontScale)
        outState.putBoolean(KEY_STYLE_SHOW_REPORTED, styleShowReported)
        outState.putBoolean(KEY_STYLE_CHANGE_REPORTED, styleChangeReported)
        super.onSaveInstanceState(outState)
    }

    override fun handleBackPress() {
        reportEvent("fo_setup_style_back")
        finishSetup()
    }

    fun setStyle(newStyle: Int) {
        style = newStyle
        updateCardStyle(
            R.id.quick_setup_light_card,
            isSelected = newStyle == 0,
            index = 0,
            count = 2
        )
        updateCardStyle(
            R.id.quick_setup_vibrant_card,
            isSelected = newStyle == 1,
            index = 1,
            count = 2
        )
        applyPreviewStyle()
    }

    fun onStyleClick(newStyle: Int) {
        if (newStyle != style) {
            reportStyleChangeOnce()
        }
        reportEvent(
            if (newStyle == 0) {
                "fo_setup_style_light_click"
            } else {
                "fo_setup_style_vibrant_click"
            }
        )
        setStyle(newStyle)
    }

    private fun applyPreviewStyle() {
        val vibrant = style == 1
        val colors = if (vibrant) {
            intArrayOf(0xFF2FCB66.toInt(), 0xFFF34040.toInt(), 0xFFBF4EFA.toInt(), 0xFF00A4F2.toInt(), 0xFFFF9F0A.toInt())
        } else {
            intArrayOf(0xFFBFECCA.toInt(), 0xFFFFBFBA.toInt(), 0xFFDFA6FC.toInt(), 0xFFC9EBF8.toInt(), 0xFFFFD698.toInt())
        }
        val textColor = if (vibrant) Color.WHITE else Color.BLACK
        val previewFont = FontUtils.getFont(
            this,
            if (SharedPrefUtils.isFontWeightBold()) R.font.roboto_bold else R.font.roboto_regular
        )
        intArrayOf(
            R.id.preview_family,
            R.id.preview_birthday,
            R.id.preview_run,
            R.id.preview_dentist,
            R.id.preview_dinner
        ).forEachIndexed { index, id ->
            findViewById<android.widget.TextView>(id)!!.also {
                it.setBackgroundColor(colors[index])
                it.setTextColor(textColor)
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f * fontScale)
                it.typeface = previewFont

                // Fit the parent row height to the text height plus a small padding
                if (id == R.id.preview_dinner || id == R.id.preview_family) {
                    val fm: Paint.FontMetrics = it.paint.fontMetrics
                    // Example: ascent -11 px, descent 3 px and density 2 give 14 + 8 = 22 px row
                    // height.
                    val rowHeight = ceil(
                        (fm.descent - fm.ascent + 4f * it.resources.displayMetrics.density)
                    )
                        .toInt()
                    (it.parent as View)
                        .also { view ->
                            if (view.layoutParams.height != rowHeight) {
                                view.layoutParams = view.layoutParams.apply {
                                    height = rowHeight
                                }
                            }
                        }
                }

            }
        }
    }

    fun updateCardStyle(
        cardViewId: Int,
        isSelected: Boolean,
        index: Int,
        count: Int
    ) {
        // Density is truncated to whole pixels, so 2.75 gives 2 px. The floor keeps a visible 1 px
        // border at densities below 1.
        val strokeWidth = resources.displayMetrics.density.toInt().coerceAtLeast(1)
        val radius = 8f * resources.displayMetrics.density
        val card = findViewById<View>(cardViewId)!!
        card.isSelected = isSelected
        val params = card.layoutParams as LinearLayout.LayoutParams
        // Adjacent cards overlap by the stroke width so their borders share one line
        val startMargin = if (index == 0) 0 else -strokeWidth
        if (params.marginStart != startMargin) {
            params.marginStart = startMargin
            card.layoutParams = params
        }
        // The outline provider is cleared so translationZ casts no shadow. The raised Z only puts
        // the selected card's blue stroke above the neighbour's overlapping grey one.
        card.outlineProvider = null
        card.translationZ = if (isSelected) 1f else 0f
        card.background = GradientDrawable().apply {
            setColor(if (isSelected) 0xFFE3F4FF.toInt() else Color.TRANSPARENT)
            setStroke(
                strokeWidth,
                if (isSelected) 0xFF50B9FF.toInt() else 0xFFE0E0E0.toInt()
            )
            // GradientDrawable takes x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left. The first card rounds only its left corners, the last
            // only its right, and middle cards stay square, so the row reads as one segmented
            // control.
            cornerRadii = floatArrayOf(
                if (index == 0) radius else 0f,
                if (index == 0) radius else 0f,
                if (index == count - 1) radius else 0f,
                if (index == count - 1) radius else 0f,
                if (index == count - 1) radius else 0f,
                if (index == count - 1) radius else 0f,
                if (index == 0) radius else 0f,
                if (index == 0) radius else 0f,
            )
        }
    }

    fun refreshFontScaleViews() {
        FONT_SIZE_VIEW_IDS.forEachIndexed { index, id ->
            updateCardStyle(id, fontScale == FONT_SCALES[index], index, FONT_SIZE_VIEW_IDS.size)
        }
        applyPreviewStyle()
    }

    fun showCustomizeTitle() {
        findViewById<android.widget.TextView>(R.id.quick_setup_section_title)!!.setText(R.string.quick_setup_customize_title)
        if (!styleShowReported) {
            styleShowReported = true
            reportEvent("fo_setup_style_show")
        }
    }

    fun reportStyleChangeOnce() {
        if (!styleChangeReported) {
            styleChangeReported = true
            reportEvent("fo_setup_style_click_total")
        }
    }

    fun reportEvent(eventName: String, detail: String? = null) {
        // Events are logged only during the first-open flow and for report group 2; otherwise
        // every report call is a no-op.
        if (!getFromFo() || SharedPrefUtils.getReportGroup() != 2) {
            return
        }
        if (detail == null) {
            DataReportUtils.logEvent(eventName)
        } else {
            DataReportUtils.logEventWithParam(eventName, "detail", detail)
        }
    }

    fun finishSetup(reportContinue: Boolean = false) {
        // Back and Continue can both reach this method. The guard makes sure prefs, reports and
        // navigation happen once.
        if (finishing) {
            return
        }
        finishing = true
        if (reportContinue) {
            val themeDetail = if (style == 0) "light" else "vibrant"
            reportEvent(
                "fo_setup_style_continue",
                "fo_setup_style_continue_${themeDetail}_${round(fontScale * 100).toInt()}%"
            )
        }
        // Style and scale are persisted before the message is posted, so anything acting on it can
        // read the new values.
        SharedPrefUtils.setCalendarStyle(style)
        SharedPrefUtils.setFontScale(fontScale)
        EventBus.getDefault().post(EventMessage(10006))

        // First open is marked done before leaving, so the setup flow is not entered again.
        SharedPrefUtils.setFirstOpenDone(true)
        SharedPrefUtils.setFirstOpenStep(1)

        // Pro users and the "in" and "ru" country codes go straight to the main screen; everyone
        // else sees the pro page first.
        if (BillingManager.isProUser || ShareFeedbackUtils.getCountryCode().equals("in", true) || ShareFeedbackUtils.getCountryCode().equals("ru", true)) {
            launchActivity(MainActivity::class.java) {
                it.putExtra("from_fo", true)
            }
        } else {
            openProPage("fo")
        }
        // The activity finishes so back navigation from the next screen does not return here.
        finish()
    }

    companion object {
        private const val KEY_STYLE = "quick_setup_style"
        private const val KEY_FONT_SCALE = "quick_setup_font_scale"
        private const val KEY_STYLE_SHOW_REPORTED = "quick_setup_style_show_reported"
        private const val KEY_STYLE_CHANGE_REPORTED = "quick_setup_style_change_reported"
        /**
         * Each scale's index must match FONT_SIZE_VIEW_IDS, which maps it to its card and sets
         * that card's position for corner rounding.
         */
        private val FONT_SCALES = floatArrayOf(0.8f, 1f, 1.2f, 1.5f)
        private val FONT_SIZE_VIEW_IDS = intArrayOf(
            R.id.quick_setup_font_small,
            R.id.quick_setup_font_standard,
            R.id.quick_setup_font_large,
            R.id.quick_setup_font_xlarge
        )
    }
}

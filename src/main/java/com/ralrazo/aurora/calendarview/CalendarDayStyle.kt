package com.ralrazo.aurora.calendarview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.manager.ImageLoader
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.DimensionUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import intent.DensityUtils
import app.calendar.model.MoonPhaseData
import java.util.Calendar

open class CalendarDayStyle(
    val context: Context,
    density: Float,
    private var textScale: Float = 22f
) {
    companion object {
        /**
         * These four lists are shared by every instance and are filled only by initHourTexts. Each
         * holds 24 entries, indexed by hour of day, once an instance has been built.
         */
        private val hourTexts = ArrayList<String>(24)
        private val hourSuffixes = ArrayList<String>(24)
        private val hourTextsFull = ArrayList<String>(24)
        private val hourSuffixesFull = ArrayList<String>(24)

        /**
         * Full-format labels for hours 0 through 23, built once per process on first access. They
         * step the pooled calendar forward with add, one hour at a time, from the fixed start
         * code.
         */
        val hourLabelsFull: ArrayList<String> by lazy {
            val startMillis = CalendarDates.codeToMillis(20250101)
            CalendarPool.obtain().use { pooled ->
                val calendar = pooled.calendar
                calendar.timeInMillis = startMillis
                val labels = ArrayList<String>(24)
                for (hour in 0 until 24) {
                    labels.add(DateFormatUtils.formatTimeHHmmA(calendar.timeInMillis, true))
                    calendar.add(Calendar.HOUR_OF_DAY, 1)
                }
                labels
            }
        }

        /**
         * Short-format labels for hours 0 through 23, built once on first access and kept for the
         * life of the process. Unlike hourTexts, initHourTexts does not rebuild them.
         */
        val hourLabels: ArrayList<String> by lazy {
            val startMillis = CalendarDates.codeToMillis(20250101)
            CalendarPool.obtain().use { pooled ->
                val calendar = pooled.calendar
                calendar.timeInMillis = startMillis
                val labels = ArrayList<String>(24)
                for (hour in 0 until 24) {
                    var label = DateFormatUtils.formatTimeHHmmA(calendar.timeInMillis, false)
                    // Labels that start with "0" have the leading zero replaced with a space,
                    // which keeps the text width close to that of two-digit hours.
                    if (label.startsWith("0")) {
                        label = label.replaceFirst("0", " ")
                    }
                    labels.add(label)
                    // Setting HOUR_OF_DAY to 24 on the last pass lets the lenient calendar roll
                    // into the next day. No label is read after that pass.
                    calendar.set(Calendar.HOUR_OF_DAY, hour + 1)
                }
                labels
            }
        }

        private val timeSlotCacheFull = HashMap<Int, Pair<Float, Pair<String, String>>>(96)
        private val timeSlotCache = HashMap<Int, Pair<Float, Pair<String, String>>>(96)

        /**
         * Returns the live shared lists, not copies. They are cleared and refilled whenever any
         * instance calls initHourTexts.
         */
        fun hourTextPair(fullFormat: Boolean): Pair<ArrayList<String>, ArrayList<String>> {
            if (fullFormat) {
                return Pair(hourTextsFull, hourSuffixesFull)
            }
            return Pair(hourTexts, hourSuffixes)
        }

        /**
         * Vertical label positions for every quarter hour, keyed by hour * 100 + minute.
         * Results are cached per format until the hour texts are rebuilt.
         */
        fun timeSlotPositions(
            fullFormat: Boolean,
            topOffset: Int,
            hourHeight: Int,
            edgePadding: Float,
            labelHeight: Float
        ): HashMap<Int, Pair<Float, Pair<String, String>>> {
            // Once a format's cache holds entries, it is returned as is and the offset, height,
            // padding and label height arguments are not read again. Only initHourTexts empties
            // the caches, so callers that change layout metrics get the earlier positions until
            // then.
            if (fullFormat) {
                if (timeSlotCacheFull.isNotEmpty()) {
                    return timeSlotCacheFull
                }
            } else if (timeSlotCache.isNotEmpty()) {
                return timeSlotCache
            }
            val map = HashMap<Int, Pair<Float, Pair<String, String>>>(96)
            val startMillis = CalendarDates.codeToMillis(20250101)
            CalendarPool.obtain().use { pooled ->
                val calendar = pooled.calendar
                calendar.timeInMillis = startMillis
                for (hour in 0 until 24) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    for (minute in 0 until 60 step 15) {
                        calendar.set(Calendar.MINUTE, minute)
                        calendar.set(Calendar.SECOND, 0)
                        val timeText = DateFormatUtils.formatHourOfDay(calendar.timeInMillis, fullFormat)
                        val suffixText = DateFormatUtils.formatTimeAmPm(calendar.timeInMillis, true)
                        // The key packs hour and minute into one Int, for example 13:45 becomes
                        // 1345 and 0:15 becomes 15. This gives 96 distinct keys, four per hour for
                        // 24 hours, which matches the initial capacity.
                        val key = hour * 100 + minute
                        var y: Float
                        // Whole-hour labels sit exactly on the hour line and are not clamped, so
                        // they may extend past the row edges by half the label height.
                        if (minute == 0) {
                            y = topOffset + hour.toFloat() * hourHeight
                        } else {
                            // With hourHeight 60, topOffset 10 and 9:30, y is 9.5 * 60 + 10 = 580
                            // before clamping.
                            y = (hour + minute / 60f) * hourHeight + topOffset
                            val halfPadding = edgePadding / 2f
                            // The allowed band is the hour row shrunk by half the edge padding at
                            // the top and at the bottom. With hourHeight 60, topOffset 10,
                            // edgePadding 8 and hour 9, the band runs from 554 to 606.
                            val minY = hour * hourHeight + topOffset + halfPadding
                            val maxY = topOffset + (hour + 1) * hourHeight - halfPadding
                            val halfLabel = labelHeight / 2f
                            val bottom = y + halfLabel
                            // Keep the label inside its own hour row
                            if (y - halfLabel < minY) {
                                y = minY + halfLabel
                            } else if (bottom > maxY) {
                                y = maxY - halfLabel
                            }
                        }
                        map[key] = Pair(y, Pair(timeText, suffixText))
                    }
                }
            }
            // The result is copied into the shared cache, and the shared instance is returned
            // rather than the local map. Later calls then hand out the same object.
            if (fullFormat) {
                timeSlotCacheFull.putAll(map)
                return timeSlotCacheFull
            }
            timeSlotCache.putAll(map)
            return timeSlotCache
        }

        fun hourLabelsFor(fullFormat: Boolean): ArrayList<String> {
            if (fullFormat) {
                return hourLabelsFull
            }
            return hourLabels
        }
    }

    var density: Float = density
        private set

    var shadowBitmap: Bitmap? = null
        private set
    var titleBoldCenterOffset = 0f
        private set
    private var bottomTextCenterOffset = 0f
    var bottomTextAltCenterOffset = 0f
        private set
    var bottomSmallCenterOffset = 0f
        private set
    var bottomTextThirdCenterOffset = 0f
        private set
    var headingCenterOffset = 0f
        private set
    private var captionCenterOffset = 0f
    var isMarked = false
        private set
    var labelCenterOffset = 0f
    var dayNumberCenterOffset = 0f
    var dayTextCenterOffset = 0f
    var isLargeStyle = false
    var largeStyleBgColor = 0
        private set
    var textPaintAltHeight = 0
        private set
    private var secondaryCenterOffset = 0f
    var textPaintAltCenterOffset = 0
        private set
    var headerBoldCenterOffset = 0f
        private set
    var bigTextCenterOffset = 0f
        private set

    val tempRect = Rect()
    val clipRect = Rect()
    val rectF = RectF()
    val rectFBlur = RectF()
    val rectFRight = RectF()
    val clipPath = Path()
    private val tempPath = Path()
    private val cacheHashMap = HashMap<Any, Any>()
    private val cacheMapAlt = HashMap<Any, Any>()
    val maxValue = 100000

    val strokePaint = Paint()
    val strokePaintAlt = Paint()
    val fillPaint = Paint()
    val textPaintAlt = Paint()
    val strokePaintThin = Paint()
    val dashedPaint = Paint()
    val fillPaintAlpha = Paint()
    val fillPaintSolid = Paint()
    val fillPaintHighlight = Paint()
    var borderPaint = Paint()
        private set
    val selectPaint = Paint()
    val linePaint = Paint()
    var headerTextPaint = TextPaint()
        private set
    val lunarTextPaint = TextPaint()
    val eventTextPaint = TextPaint()
    val sideTextPaint = TextPaint()
    val selectedTextPaint = TextPaint()
    val monthTextPaint = TextPaint()
    private val centerTextPaint = TextPaint()
    val weekTextPaint = TextPaint()
    val timeTextPaintAlt = TextPaint()
    val cornerPaint = Paint()
    val dayTextPaint = TextPaint()
    val subTextPaint = TextPaint()
    val headingTextPaint = TextPaint()
    val captionTextPaint = TextPaint()
    val bottomPaintSmall = TextPaint()
    val smallCaptionPaint = TextPaint()
    val tinyPaint = TextPaint()

    var cornerRadius = DensityUtils.dp(6f)
        private set
    var paddingTiny = DensityUtils.dpInt(3)
        private set
    var paddingSmall = DensityUtils.dp(10f)
        private set
    var marginSmall = DensityUtils.dpInt(10)
        private set
    var baseOffset = DensityUtils.dpInt(0)
        private set
    val spacingMedium = DensityUtils.dp(9f)
    val spacingSmall = DensityUtils.dp(7f)
    val spacingLarge = DensityUtils.dp(12f)

    val titleTextPaint = TextPaint()
    val dateTextPaint = TextPaint()
    val headerBoldPaint = TextPaint()
    val bigTextPaint = TextPaint()
    val circlePaint = Paint()
    private val shadowPaint = Paint()
    val titleBoldPaint = TextPaint()

    private var scaleLarge = 1.4f
    private var scaleMedium = 1.16f
    private var scaleSmall = 1.5f
    private var scaleTiny = 1.16f
    private var scaleMini = 1.2f

    var dateRowHeight = DensityUtils.dpInt(22)
        private set
    var subRowHeight = DensityUtils.dpInt(12)
        private set
    var moonPadding = DensityUtils.dpInt(1)
    private var moonEndMargin = DensityUtils.dpInt(6)
    var headerBoldHeight = DensityUtils.dpInt(22)
        private set
    var bigTextHeight = DensityUtils.dpInt(14)
        private set
    private var dateTextBaseSize = -1f
    private var headerBoldBaseSize = -1f
    private var bigTextBaseSize = -1f

    val shadowCardWidth = DensityUtils.dp(102f)
    val shadowCardHeight = DensityUtils.dp(36f)
    val shadowCardMargin = DensityUtils.dp(10f)
    val shadowCardRadius = DensityUtils.dp(18f)
    val shadowBlurMargin = DensityUtils.dp(14f)
    private val shadowOffsetY = DensityUtils.dp(5f)
    private val shadowBlurRadius = DensityUtils.dp(10f)

    var titleRowHeight = DensityUtils.dpInt(24)
        private set
    private var titleRowPadding = DensityUtils.dpInt(12)
    private var headingHeight = DensityUtils.dpInt(22)
    private var captionHeight = DensityUtils.dpInt(14)

    val bottomTextPaint = TextPaint()
    val bottomTextPaintAlt = TextPaint()
    val bottomTextPaintThird = TextPaint()

    private var bottomTextHeight = DensityUtils.dp(22f)
    private var bottomTextAltHeight = DensityUtils.dp(22f)
    private var bottomTextThirdHeight = DensityUtils.dp(22f)

    var titlePaint = Paint()
        private set

    var textColor30 = Color.BLACK
        private set
    var textColor50 = Color.BLACK
        private set
    private var textColor38 = Color.BLACK
    var textColorSecondary = Color.BLACK
        private set
    private var textColor80 = Color.BLACK
    var textColor87 = Color.BLACK
        private set
    var textColor70 = Color.BLACK
        private set
    private var textColor2 = Color.BLACK
    private var textColor100 = Color.BLACK

    val highlightPaint = Paint()
    val dividerPaint = Paint()
    val labelPaint = TextPaint()
    val dateLabelPaint = TextPaint()
    val lunarSmallPaint = TextPaint()
    val lunarDayPaint = TextPaint()
    val smallLabelPaint = TextPaint()
    var smallIconSize = DensityUtils.dp(16f)
        private set
    val dayNumberPaint = TextPaint()
    val weekdayPaint = TextPaint()

    var backgroundColor = Color.parseColor("#F9F9F9")
    var accentColor = Color.parseColor("#FF912A")
        private set
    var accentDarkColor = Color.parseColor("#FF7B00")
        private set
    var textBaselineShift = DensityUtils.dp(1f)
    var strokeWidthMedium = DensityUtils.dp(2f)
        private set
    var smallGap = DensityUtils.dpInt(2)
        private set
    val hairlineWidth = DensityUtils.dp(0.5f)
    val labelIconSize = DensityUtils.dp(15f)
    val tinyGap = DensityUtils.dpInt(4)
    val mediumGap = DensityUtils.dpInt(10)
    val largeGap = DensityUtils.dpInt(24)
    var compactRowHeight = DensityUtils.dpInt(52)
    var expandedRowHeight = DensityUtils.dpInt(72)
    var scaledTextSize = DensityUtils.dp(textScale)
    var itemHeight = DensityUtils.dpInt(44)
    var threeLineHeight = DensityUtils.dpInt(66)
    var blockHeight = DensityUtils.dpInt(42)
    var radiusSmall = DensityUtils.dp(8f)
        private set
    var iconSizeInt = DensityUtils.dpInt(14)
        private set
    var radiusTiny = DensityUtils.dp(2f)
        private set
    var monthRowHeight = DensityUtils.dpInt(30)
    var eventLineHeight = DensityUtils.dpInt(18)
    var eventLineHeightLarge = DensityUtils.dpInt(20)
        private set
    var eventIconSize = DensityUtils.dpInt(16)
        private set
    var eventLineGap = DensityUtils.dp(1f)
    var eventMarginTop = DensityUtils.dp(1f)
    private var eventMarginBottom = DensityUtils.dp(2f)
    var eventMarginStart = DensityUtils.dp(1f)
    var eventMarginEnd = DensityUtils.dp(1f)
    var eventTextMarginTop = DensityUtils.dp(1f)
        private set
    var eventTextMarginStart = DensityUtils.dp(1.5f)
    var eventStrokeWidth = DensityUtils.dp(0.6f)
    var eventTextMarginEnd = DensityUtils.dp(1f)
    var eventCornerRadius = DensityUtils.dp(2f)
        private set
    var eventTextMarginBottom = DensityUtils.dp(0f)
        private set
    var eventIndicatorWidth = DensityUtils.dp(1.5f)
    var eventTitleHeight = DensityUtils.dpInt(14)
    private var backgroundFillColor = Color.WHITE
    var primaryColor = Color.BLUE
    var isLightTheme = true
    val guideIconSize = DensityUtils.dpInt(16)
    var drawableWidth = DensityUtils.dp(15f)
    var drawableHeight = DensityUtils.dp(15f)

    var isPrimaryOptionOn = SharedPrefUtils.isPrimaryOptionOn()
        private set
    var isSecondaryOptionOn = SharedPrefUtils.isSecondaryOptionOn()
        private set
    var isOverlayOn = SharedPrefUtils.isOverlayOn()
    var overlayMode = SharedPrefUtils.getOverlayMode()
    val hoursPerDay = 24

    /**
     * Each font falls back to a platform typeface when the resource cannot be loaded, so every
     * paint gets a non-null typeface.
     */
    init {
        val lightTypeface = ResourcesCompat.getFont(context, R.font.roboto_light) ?: Typeface.SANS_SERIF
        val regularTypeface = ResourcesCompat.getFont(context, R.font.roboto_regular) ?: Typeface.DEFAULT
        val mediumTypeface = ResourcesCompat.getFont(context, R.font.roboto_medium) ?: Typeface.DEFAULT_BOLD

        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaintAlt.isAntiAlias = true
        strokePaintAlt.style = Paint.Style.STROKE
        textPaintAlt.isAntiAlias = true
        textPaintAlt.typeface = regularTypeface
        dashedPaint.isAntiAlias = true
        dashedPaint.style = Paint.Style.STROKE
        strokePaintThin.isAntiAlias = true
        strokePaintThin.style = Paint.Style.STROKE
        fillPaintSolid.isAntiAlias = true
        fillPaintSolid.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL
        fillPaintHighlight.isAntiAlias = true
        fillPaintHighlight.style = Paint.Style.FILL
        fillPaintAlpha.isAntiAlias = true
        fillPaintAlpha.style = Paint.Style.FILL
        cornerPaint.isAntiAlias = true
        cornerPaint.style = Paint.Style.STROKE
        lunarTextPaint.isAntiAlias = true
        lunarTextPaint.typeface = regularTypeface
        eventTextPaint.isAntiAlias = true
        eventTextPaint.typeface = regularTypeface
        sideTextPaint.isAntiAlias = true
        sideTextPaint.typeface = regularTypeface
        selectedTextPaint.isAntiAlias = true
        selectedTextPaint.typeface = mediumTypeface
        monthTextPaint.isAntiAlias = true
        monthTextPaint.color = Color.WHITE
        monthTextPaint.typeface = regularTypeface
        centerTextPaint.isAntiAlias = true
        centerTextPaint.color = Color.WHITE
        centerTextPaint.typeface = regularTypeface
        centerTextPaint.textAlign = Paint.Align.CENTER
        weekTextPaint.isAntiAlias = true
        weekTextPaint.color = Color.WHITE
        weekTextPaint.typeface = mediumTypeface
        timeTextPaintAlt.isAntiAlias = true
        timeTextPaintAlt.color = Color.WHITE
        timeTextPaintAlt.typeface = regularTypeface
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.FILL
        borderPaint.strokeWidth = DensityUtils.dpInt(2).toFloat()
        selectPaint.isAntiAlias = true
        selectPaint.style = Paint.Style.FILL
        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
        dayTextPaint.isAntiAlias = true
        dayTextPaint.typeface = regularTypeface
        smallCaptionPaint.isAntiAlias = true
        smallCaptionPaint.typeface = regularTypeface
        headerTextPaint.isAntiAlias = true
        headerTextPaint.typeface = lightTypeface
        titleTextPaint.isAntiAlias = true
        titleTextPaint.typeface = regularTypeface
        headerBoldPaint.isAntiAlias = true
        headerBoldPaint.typeface = mediumTypeface
        headerBoldPaint.textAlign = Paint.Align.CENTER
        bigTextPaint.isAntiAlias = true
        bigTextPaint.typeface = regularTypeface
        bigTextPaint.textAlign = Paint.Align.CENTER
        headingTextPaint.isAntiAlias = true
        headingTextPaint.typeface = mediumTypeface
        headingTextPaint.textAlign = Paint.Align.LEFT
        bottomPaintSmall.isAntiAlias = true
        bottomPaintSmall.typeface = regularTypeface
        bottomPaintSmall.textAlign = Paint.Align.LEFT
        tinyPaint.isAntiAlias = true
        tinyPaint.typeface = regularTypeface
        tinyPaint.textAlign = Paint.Align.CENTER
        captionTextPaint.isAntiAlias = true
        captionTextPaint.typeface = regularTypeface
        captionTextPaint.textAlign = Paint.Align.LEFT
        bottomTextPaint.isAntiAlias = true
        bottomTextPaint.typeface = regularTypeface
        bottomTextPaint.textAlign = Paint.Align.CENTER
        bottomTextPaintAlt.isAntiAlias = true
        bottomTextPaintAlt.typeface = regularTypeface
        bottomTextPaintAlt.textAlign = Paint.Align.CENTER
        bottomTextPaintThird.isAntiAlias = true
        bottomTextPaintThird.typeface = regularTypeface
        bottomTextPaintThird.textAlign = Paint.Align.CENTER
        dateTextPaint.isAntiAlias = true
        dateTextPaint.typeface = regularTypeface
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.FILL
        shadowPaint.isAntiAlias = true
        shadowPaint.style = Paint.Style.FILL
        titleBoldPaint.isAntiAlias = true
        titleBoldPaint.typeface = mediumTypeface
        titleBoldPaint.textAlign = Paint.Align.CENTER
        highlightPaint.isAntiAlias = true
        highlightPaint.style = Paint.Style.FILL
        dividerPaint.isAntiAlias = true
        dividerPaint.style = Paint.Style.FILL
        labelPaint.isAntiAlias = true
        labelPaint.typeface = regularTypeface
        lunarSmallPaint.isAntiAlias = true
        lunarSmallPaint.typeface = regularTypeface
        dateLabelPaint.isAntiAlias = true
        dateLabelPaint.typeface = regularTypeface
        dayNumberPaint.isAntiAlias = true
        dayNumberPaint.typeface = regularTypeface
        subTextPaint.isAntiAlias = true
        subTextPaint.typeface = regularTypeface
        weekdayPaint.isAntiAlias = true
        weekdayPaint.typeface = regularTypeface
        lunarDayPaint.isAntiAlias = true
        lunarDayPaint.textAlign = Paint.Align.CENTER
        lunarDayPaint.typeface = lightTypeface
        smallLabelPaint.isAntiAlias = true
        smallLabelPaint.textAlign = Paint.Align.CENTER
        smallLabelPaint.typeface = lightTypeface
        titlePaint.isAntiAlias = true
        titlePaint.typeface = mediumTypeface
        titlePaint.textSize = DensityUtils.sp(24f)
        titlePaint.textAlign = Paint.Align.CENTER
    }

    /**
     * This is declared after the first init block and is therefore initialized after it. Kotlin
     * runs property initializers and init blocks in declaration order.
     */
    val guideBitmap: Bitmap? = ImageLoader.getInstance().loadResourceBitmap(context, R.drawable.icon_guide_craete, guideIconSize)

    /**
     * The drawable is mutated so that tinting or bounds set through this style do not spread to
     * other users of the same resource. The !! throws if the resource is missing.
     */
    var checkboxSelectedDrawable: Drawable =
        ContextCompat.getDrawable(context, R.drawable.checkbox_select_style)!!.apply { mutate() }
        private set
    var checkboxNormalDrawable: Drawable =
        ContextCompat.getDrawable(context, R.drawable.checkbox_normal_style)!!.apply { mutate() }
        private set
    var birthdayDrawable: Drawable =
        ContextCompat.getDrawable(context, R.drawable.icon_contact_birthday)!!.apply { mutate() }
        private set
    var locationDrawable: Drawable =
        ContextCompat.getDrawable(context, R.drawable.event_edit_ic_location)!!.apply { mutate() }
        private set
    var descDrawable: Drawable =
        ContextCompat.getDrawable(context, R.drawable.event_edit_ic_desc)!!.apply { mutate() }
        private set
    var repeatDrawable: Drawable =
        ContextCompat.getDrawable(context, R.drawable.event_edit_ic_repeat)!!.apply { mutate() }
        private set

    /**
     * Running this at construction keeps the shared hour lists filled before any drawing code
     * reads them.
     */
    init {
        initHourTexts()
    }

    fun setBackgroundFillColor(color: Int) {
        backgroundFillColor = color
    }

    fun setEventMarginBottom(margin: Float) {
        eventMarginBottom = margin
    }

    /** Draws the blurred card shadow once so it can be reused as a bitmap. */
    fun createShadowBitmap() {
        // The previous bitmap is recycled before a new one is made, so callers must not keep
        // references to an old shadowBitmap.
        shadowBitmap?.recycle()
        val margin = shadowBlurMargin.toInt()
        val offsetY = shadowOffsetY.toInt()
        // The bitmap is the card size plus the blur margin on each side, plus the vertical offset,
        // so the blur is not clipped. For example, with 102 by 36 dp, 14 dp margins and a 5 dp
        // offset, the bitmap is 130 by 69 dp, truncated to whole pixels.
        val doubleMargin = (margin * 2).toFloat()
        val bitmap = Bitmap.createBitmap(
            (shadowCardWidth + doubleMargin).toInt(),
            (shadowCardHeight + doubleMargin + offsetY).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // shadowPaint.color is read here, so fitSkin sets the shadow color before calling this
        // method.
        paint.color = shadowPaint.color
        paint.style = Paint.Style.FILL
        paint.maskFilter = BlurMaskFilter(shadowBlurRadius, BlurMaskFilter.Blur.NORMAL)
        val left = margin.toFloat()
        // The card is inset by the margin and shifted down by the offset, which makes the shadow
        // fall below the card.
        rectFBlur.set(left, left + shadowOffsetY, shadowCardWidth + left, shadowOffsetY + left + shadowCardHeight)
        canvas.drawRoundRect(rectFBlur, shadowCardRadius, shadowCardRadius, paint)
        shadowBitmap = bitmap
    }

    /**
     * Sizes and offsets for the date texts come from the delegate times the scale. Each center
     * offset is computed after its paint's text size is set, so the order matters.
     */
    fun fitDelegateTextSize(delegate: CalendarViewDelegate, scale: Float) {
        headerBoldPaint.textSize = delegate.dateTextSize * scale
        bigTextPaint.textSize = delegate.subTextSize * scale
        headerBoldCenterOffset = PaintMetrics.centerOffset(headerBoldPaint)
        bigTextCenterOffset = PaintMetrics.centerOffset(bigTextPaint)
        dateTextPaint.textSize = delegate.weekTextSize * scale
        dateTextBaseSize = dateTextPaint.textSize
        headerBoldBaseSize = headerBoldPaint.textSize
        bigTextBaseSize = bigTextPaint.textSize
        secondaryCenterOffset = PaintMetrics.centerOffset(headerBoldPaint)
        headerBoldHeight = PaintMetrics.textHeight(headerBoldPaint).toInt()
        bigTextHeight = PaintMetrics.roundedTextHeight(bigTextPaint)
        // The heading, small bottom and caption paints are not resized here. Their offsets use the
        // sizes that fitSkin set just before calling this method.
        headingCenterOffset = PaintMetrics.centerOffset(headingTextPaint)
        bottomSmallCenterOffset = PaintMetrics.centerOffset(bottomPaintSmall)
        captionCenterOffset = PaintMetrics.centerOffset(captionTextPaint)
        headingHeight = PaintMetrics.textHeight(headingTextPaint).toInt()
        captionHeight = PaintMetrics.roundedTextHeight(captionTextPaint)
        bottomTextPaint.textSize = delegate.smallDateTextSize * scale
        bottomTextPaintAlt.textSize = delegate.smallSubTextSize * scale
        bottomTextPaintThird.textSize = delegate.smallLabelTextSize * scale
        bottomTextCenterOffset = PaintMetrics.centerOffset(bottomTextPaint)
        bottomTextAltCenterOffset = PaintMetrics.centerOffset(bottomTextPaintAlt)
        bottomTextThirdCenterOffset = PaintMetrics.centerOffset(bottomTextPaintThird)
        bottomTextHeight = PaintMetrics.textHeight(bottomTextPaint)
        bottomTextAltHeight = PaintMetrics.textHeight(bottomTextPaintAlt)
        bottomTextThirdHeight = PaintMetrics.textHeight(bottomTextPaintThird)
    }

    /** Rebuilds the shared hour texts and drops the cached time slot positions. */
    fun initHourTexts() {
        val startMillis = CalendarDates.codeToMillis(20250101)
        // All four lists are cleared before refilling, so each ends up with exactly 24 entries no
        // matter how many times this runs.
        hourTexts.clear()
        hourTextsFull.clear()
        hourSuffixes.clear()
        hourSuffixesFull.clear()
        timeSlotCacheFull.clear()
        timeSlotCache.clear()
        CalendarPool.obtain().use { pooled ->
            val calendar = pooled.calendar
            calendar.timeInMillis = startMillis
            for (hour in 0 until 24) {
                hourTexts.add(DateFormatUtils.formatHourOfDay(calendar.timeInMillis, false))
                hourTextsFull.add(DateFormatUtils.formatHourOfDay(calendar.timeInMillis, true))
                hourSuffixes.add(DateFormatUtils.formatTimeAmPm(calendar.timeInMillis, false))
                hourSuffixesFull.add(DateFormatUtils.formatTimeAmPm(calendar.timeInMillis, true))
                calendar.set(Calendar.HOUR_OF_DAY, hour + 1)
            }
        }
    }

    /**
     * Each preference is read again and copied when it differs. overlayMode is not refreshed here.
     */
    fun refreshPrefs() {
        if (isPrimaryOptionOn != SharedPrefUtils.isPrimaryOptionOn()) {
            isPrimaryOptionOn = SharedPrefUtils.isPrimaryOptionOn()
        }
        if (isSecondaryOptionOn != SharedPrefUtils.isSecondaryOptionOn()) {
            isSecondaryOptionOn = SharedPrefUtils.isSecondaryOptionOn()
        }
        if (isOverlayOn != SharedPrefUtils.isOverlayOn()) {
            isOverlayOn = SharedPrefUtils.isOverlayOn()
        }
    }

    fun CalendarDayStyle.drawMoon(canvas: Canvas, moonPhaseData: MoonPhaseData, rectF: RectF, padding: Int = moonPadding) {
        // The moon is a square with the rect's height minus the top and bottom padding, centered
        // horizontally in the rect.
        val size = rectF.height() - padding * 2f
        val left = rectF.left + (rectF.width() - size) / 2f
        moonPhaseData.drawInBounds(
            canvas,
            (rectF.height() - padding * 2).toInt(),
            left,
            rectF.top + padding,
            left + size,
            rectF.bottom - padding
        )
    }

    /**
     * With a moon, the text is centered at a quarter of the width and the moon is right-aligned
     * with endMargin. Without one, the text is centered in the rect. Both paths use
     * bigTextCenterOffset whatever paint is passed in.
     */
    fun CalendarDayStyle.drawTextAndMoon(
        canvas: Canvas,
        moonPhaseData: MoonPhaseData?,
        text: String,
        textPaint: TextPaint,
        rectF: RectF,
        padding: Int = moonPadding,
        endMargin: Int = moonEndMargin
    ) {
        if (moonPhaseData != null) {
            // Text moves into the left half, the moon sits at the right edge
            canvas.drawText(
                text,
                rectF.left + rectF.width() / 2f / 2f,
                rectF.top + rectF.height() / 2f + bigTextCenterOffset - textBaselineShift,
                textPaint
            )
            val height = rectF.height()
            val doublePadding = (padding * 2).toFloat()
            val left = rectF.right - endMargin - (rectF.height() - doublePadding)
            moonPhaseData.drawInBounds(
                canvas,
                (height - doublePadding).toInt(),
                left,
                rectF.top + padding,
                rectF.right - endMargin,
                rectF.bottom - padding
            )
            return
        }
        canvas.drawText(
            text,
            rectF.left + rectF.width() / 2f,
            rectF.top + rectF.height() / 2f + bigTextCenterOffset - textBaselineShift,
            textPaint
        )
    }

    /**
     * This applies the skin colors and all size metrics. It must run before drawing, because the
     * shadow bitmap and most center offsets are only valid after it. With a null delegate, the
     * current skin is used and the delegate-driven text sizes are left unchanged.
     */
    open fun fitSkin(delegate: CalendarViewDelegate?, scale: Float = 1f) {
        val lineWidth = DensityUtils.dp(1f)
        val entry: SkinEntry = delegate?.skinEntry ?: SkinHelper.getCurrentSkin(context)
        isLightTheme = entry.light
        textColor87 = SkinHelper.getSkinColor(entry, "text-87")
        textColor80 = SkinHelper.getSkinColor(entry, "text-80")
        textColor100 = SkinHelper.getSkinColor(entry, "text-100")
        textColorSecondary = SkinHelper.getSkinColor(entry, "text-60")
        textColor50 = SkinHelper.getSkinColor(entry, "text-50")
        textColor38 = SkinHelper.getSkinColor(entry, "text-38")
        textColor30 = SkinHelper.getSkinColor(entry, "text-30")
        textColor70 = SkinHelper.getSkinColor(entry, "text-70")
        textColor2 = SkinHelper.getSkinColor(entry, "text-2")
        dividerPaint.color = textColor2
        val lineColor = SkinHelper.getSkinColor(entry, "text-5-6")
        val bgColor = SkinHelper.getSkinColor(entry, "bg")
        val editBgColor = SkinHelper.getSkinColor(entry, "editBg")
        val blueColor = Color.parseColor("#009EFE")
        // backgroundFillColor is set from the skin here. Any value set earlier through
        // setBackgroundFillColor is replaced before fillPaint reads it.
        backgroundColor = editBgColor
        backgroundFillColor = bgColor
        primaryColor = SkinHelper.getPrimaryColor(entry)
        // An alpha of 48 out of 255 is about 19 percent opacity for the selection fill.
        selectPaint.color = ColorUtils.setAlphaComponent(primaryColor, 48)
        linePaint.color = primaryColor
        linePaint.strokeWidth = lineWidth
        circlePaint.color = Color.parseColor(if (isLightTheme) "#FFFFFF" else "#474747")
        // The shadow color is chosen before createShadowBitmap, which copies it into the blur
        // paint.
        shadowPaint.color = Color.parseColor(if (isLightTheme) "#30000000" else "#66000000")
        createShadowBitmap()
        titleBoldPaint.color = textColor87
        titleBoldPaint.textSize = DensityUtils.sp(16f)
        titleBoldCenterOffset = PaintMetrics.centerOffset(titleBoldPaint)
        titlePaint.color = textColor87
        strokePaint.color = lineColor
        dashedPaint.color = lineColor
        strokePaintThin.color = lineColor
        val highlightColor = Color.parseColor(if (isLightTheme) "#1AFFEE4F" else "#1FFFFFFF")
        fillPaintHighlight.color = highlightColor
        fillPaintAlpha.color = highlightColor
        val scaledLineWidth = lineWidth * scale
        strokePaint.strokeWidth = scaledLineWidth
        dashedPaint.strokeWidth = scaledLineWidth
        strokePaintThin.strokeWidth = DensityUtils.dp(0.5f) * scale
        val dashIntervals = floatArrayOf(DensityUtils.dp(6f) * scale, DensityUtils.dp(4f) * scale)
        // The dash lengths scale with the view. With scale 1, the pattern is 6 dp drawn and 4 dp
        // gap, starting at a 1 px phase.
        dashedPaint.pathEffect = DashPathEffect(dashIntervals, 1f)
        cornerPaint.color = accentColor
        cornerPaint.strokeWidth = scaledLineWidth
        monthTextPaint.textSize = DensityUtils.dp(10f) * scale
        centerTextPaint.textSize = DensityUtils.dp(10f) * scale
        timeTextPaintAlt.textSize = DensityUtils.dp(10f) * scale
        timeTextPaintAlt.color = textColorSecondary
        tinyPaint.textSize = DensityUtils.dp(10f) * scale
        tinyPaint.color = textColor30
        weekTextPaint.textSize = DensityUtils.dp(16f) * scale
        weekTextPaint.color = textColor87
        headingTextPaint.textSize = DensityUtils.dp(16f) * scale
        captionTextPaint.textSize = DensityUtils.dp(12f) * scale
        bottomPaintSmall.textSize = DensityUtils.dp(12f) * scale
        lunarTextPaint.color = textColor50
        lunarTextPaint.textSize = DensityUtils.dp(10f) * scale
        eventTextPaint.color = textColor50
        eventTextPaint.textSize = DensityUtils.dp(11f) * scale
        sideTextPaint.color = textColor50
        sideTextPaint.textSize = DensityUtils.dp(10f) * scale
        selectedTextPaint.color = textColor50
        selectedTextPaint.textSize = DensityUtils.dp(12f) * scale
        strokePaintAlt.color = blueColor
        strokePaintAlt.strokeWidth = scaledLineWidth
        fillPaint.color = backgroundFillColor
        textPaintAlt.color = blueColor
        textPaintAlt.textSize = DensityUtils.sp(10f) * scale
        dayTextPaint.color = textColor87
        dayTextPaint.textSize = DensityUtils.sp(12f) * scale
        smallCaptionPaint.color = textColorSecondary
        smallCaptionPaint.textSize = DensityUtils.sp(10f) * scale
        headerTextPaint.color = textColor38
        headerTextPaint.textSize = DensityUtils.dp(8f) * scale
        titleTextPaint.color = textColor87
        titleTextPaint.textSize = DensityUtils.dp(12f) * scale
        borderPaint.color = primaryColor

        // Event-related paints multiply by the user's event text scale as well as the view scale.
        // For example, 12 dp at scale 1 and a text scale of 1.2 gives 14.4 dp.
        val eventTextScale = SharedPrefUtils.getFontSizeScale()
        val eventTypeface = ResourcesCompat.getFont(
            context,
            if (SharedPrefUtils.isFontWeightBold()) R.font.roboto_bold else R.font.roboto_regular
        ) ?: Typeface.DEFAULT
        labelPaint.color = textColor87
        labelPaint.typeface = eventTypeface
        labelPaint.textSize = DensityUtils.dp(12f) * scale * eventTextScale
        lunarSmallPaint.color = textColor100
        lunarSmallPaint.typeface = eventTypeface
        lunarSmallPaint.textSize = DensityUtils.dp(13f) * scale * eventTextScale
        dateLabelPaint.color = textColor87
        // The date label size is fixed and ignores both scale and event text scale.
        dateLabelPaint.textSize = DensityUtils.dp(8f)
        dayNumberPaint.color = textColor87
        dayNumberPaint.typeface = eventTypeface
        dayNumberPaint.textSize = DensityUtils.dp(11f) * scale * eventTextScale
        subTextPaint.color = textColor87
        subTextPaint.typeface = eventTypeface
        subTextPaint.textSize = DensityUtils.dp(11f) * scale * eventTextScale
        weekdayPaint.color = textColor30
        weekdayPaint.typeface = eventTypeface
        weekdayPaint.textSize = DensityUtils.dp(11f) * scale * eventTextScale
        // The same slight tightening of letter spacing is applied to all event and day text
        // paints.
        listOf(
            eventTextPaint,
            sideTextPaint,
            dayTextPaint,
            labelPaint,
            dateLabelPaint,
            lunarSmallPaint,
            dayNumberPaint,
            subTextPaint,
            weekdayPaint
        ).forEach { it.letterSpacing = -0.02f }
        lunarDayPaint.color = textColor38
        lunarDayPaint.textSize = DensityUtils.dp(10f) * scale
        smallLabelPaint.color = textColor38
        smallLabelPaint.textSize = DensityUtils.dp(12f) * scale

        // The medium font is used only when the stored date font style is -1 or 2. Any other value
        // selects regular. Large style later forces regular in either case.
        headerBoldPaint.typeface =
            if (SharedPrefUtils.getDateFontStyle() != -1 && SharedPrefUtils.getDateFontStyle() != 2) {
                ResourcesCompat.getFont(context, R.font.roboto_regular) ?: Typeface.DEFAULT
            } else {
                ResourcesCompat.getFont(context, R.font.roboto_medium) ?: Typeface.DEFAULT_BOLD
            }
        // These offsets are taken after the final sizes and typefaces are set, and large style
        // recomputes only dayNumberCenterOffset among them.
        labelCenterOffset = PaintMetrics.centerOffset(labelPaint)
        dayNumberCenterOffset = PaintMetrics.centerOffset(dayNumberPaint)
        dayTextCenterOffset = PaintMetrics.centerOffset(dayTextPaint)
        textPaintAltHeight = PaintMetrics.textHeight(textPaintAlt).toInt()
        textPaintAltCenterOffset = PaintMetrics.centerOffset(textPaintAlt).toInt()
        scaledTextSize = DensityUtils.dp(textScale) * scale
        // The title height depends on isLargeStyle, so that flag must be set before fitSkin runs.
        eventTitleHeight = (DensityUtils.dp(if (isLargeStyle) 18f else 16f) * scale * eventTextScale).toInt()
        blockHeight = (DensityUtils.dpInt(42) * scale).toInt()
        monthRowHeight = (DensityUtils.dpInt(24) * scale).toInt()
        eventLineHeight = (DensityUtils.dp(18f) * scale * eventTextScale).toInt()
        eventLineHeightLarge = (DensityUtils.dp(20f) * scale * eventTextScale).toInt()
        val lineGap = DensityUtils.dpInt(1) * scale
        eventLineGap = lineGap
        // With an 18 px line, a 1 px gap and scale 1, this gives 3 * 19 + 2 = 59.
        threeLineHeight = (3 * (eventLineHeight + lineGap) + lineGap * 2).toInt()
        dateRowHeight = (DensityUtils.dpInt(22) * scale).toInt()
        subRowHeight = (DensityUtils.dpInt(12) * scale).toInt()
        titleRowHeight = (DensityUtils.dpInt(24) * scale).toInt()
        titleRowPadding = (DensityUtils.dpInt(12) * scale).toInt()
        cornerRadius = DensityUtils.dp(6f) * scale
        captionTextPaint.color = textColor38
        bottomPaintSmall.color = textColor80
        // Delegate text sizes are applied before the large-style multipliers, so the large style
        // scales the delegate-based sizes.
        if (delegate != null) {
            fitDelegateTextSize(delegate, scale)
        }
        if (isLargeStyle) {
            // Light skins of type 0 or 1 get a fixed translucent gray. Other skins use the mainTab
            // color at alpha 30.
            largeStyleBgColor = if (entry.light && (entry.type == 0 || entry.type == 1)) {
                Color.parseColor("#4DF3F3F3")
            } else {
                intent.ColorUtils.withAlpha(SkinHelper.getColorFromEntry(entry, "mainTab"), 30)
            }
            // The delegate-driven sizes are multiplied from their stored base sizes and the rest
            // from values reset above, so repeated fitSkin calls do not compound.
            monthRowHeight = (monthRowHeight * scaleLarge).toInt()
            dateRowHeight = (dateRowHeight * scaleMedium).toInt()
            subRowHeight = (subRowHeight * scaleSmall).toInt()
            if (dateTextBaseSize < 0f) {
                dateTextBaseSize = dateTextPaint.textSize
                headerBoldBaseSize = headerBoldPaint.textSize
                bigTextBaseSize = bigTextPaint.textSize
            }
            dateTextPaint.textSize = dateTextBaseSize * scaleLarge
            headerBoldPaint.textSize = headerBoldBaseSize * scaleMedium
            headerBoldPaint.typeface = ResourcesCompat.getFont(context, R.font.roboto_regular) ?: Typeface.DEFAULT
            bigTextPaint.textSize = bigTextBaseSize * scaleSmall
            dayNumberPaint.textSize = dayNumberPaint.textSize * scaleMedium
            selectedTextPaint.textSize = selectedTextPaint.textSize * scaleTiny
            lunarTextPaint.textSize = lunarTextPaint.textSize * scaleMini
            // The third bottom paint is set to a fixed 12 sp in large style, which replaces the
            // delegate-derived size.
            bottomTextPaintThird.textSize = DensityUtils.sp(12f)
            // Offsets and heights are recomputed because the text sizes above have changed.
            secondaryCenterOffset = PaintMetrics.centerOffset(dateTextPaint)
            headerBoldCenterOffset = PaintMetrics.centerOffset(headerBoldPaint)
            bigTextCenterOffset = PaintMetrics.centerOffset(bigTextPaint)
            headerBoldHeight = PaintMetrics.textHeight(headerBoldPaint).toInt()
            bigTextHeight = PaintMetrics.roundedTextHeight(bigTextPaint)
            dayNumberCenterOffset = PaintMetrics.centerOffset(dayNumberPaint)
            bottomTextThirdCenterOffset = PaintMetrics.centerOffset(bottomTextPaintThird)
            bottomTextThirdHeight = PaintMetrics.textHeight(bottomTextPaintThird)
        }
    }

    // ---------------------------------------------------------------- sizes and paints the pages read

    /** Scratch rect the pages lay their cells out in before drawing. */
    val rectFTemp = RectF()

    /** Width of the hour label column left of the day and week grids. */
    var cellWidth = DensityUtils.dpInt(48)

    /** Height of one hour in the day and week grids. */
    var cellHeight = DensityUtils.dpInt(56)

    /** Hour rows of a day and the time slots a day column is cut into (one an hour). */
    val rowTotal = 24
    val slotTotal = 24

    /** Height of the all-day row above the hour grid. */
    var textWidthMain = DensityUtils.dpInt(24)
    val allDayRowHeight: Int get() = textWidthMain

    /** Day number row of a month cell and the gap below it for the second text line. */
    var topHeight = DensityUtils.dp(18f)
    var topPadding = DensityUtils.dp(12f)

    var headerSize = DensityUtils.dpInt(24)
    var headerTopPadding = DensityUtils.dpInt(6)
    var headerHeight = DensityUtils.dpInt(8)
    var weekWidth = DensityUtils.dpInt(20)
    var rectFBottom = DensityUtils.dpInt(2)

    val strokeWidthA = DensityUtils.dp(1f)
    val strokeWidthB = DensityUtils.dp(2f)
    val strokeWidthC = DensityUtils.dp(4f)
    val thinStroke: Float get() = hairlineWidth

    /** Sticker and icon sizes inside a day cell. */
    var cellPadding = DensityUtils.dpInt(16)
    var animTarget = DensityUtils.dp(14f)
    var moonGapValue = DensityUtils.dpInt(2)
    var moonMarginC = DensityUtils.dp(4f)
    var moonSizeA = 0.3f
    var moonSizeB = DensityUtils.dp(4f)
    var moonSizeC = DensityUtils.dpInt(1)
    var moonSizeD = DensityUtils.dpInt(4)

    /** Colour of week-day labels that have no colour of their own. */
    val accentColorA: Int get() = textColorSecondary

    val dateTextPaintAlt = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val bottomTextPaintMain: TextPaint get() = bottomTextPaint
    val bottomTextPaintAlt2: TextPaint get() = bottomTextPaintAlt

    /** Colour of the lunar and week-number texts beside the year's month grids. */
    val textColorB: Int get() = textColor38
    val fillPaintAlt: Paint get() = fillPaintAlpha

    /** Height of one event bar line in a month cell, and the gap at a cell's edge. */
    var dayNumberSize = DensityUtils.dpInt(16)
    var moonMarginE = DensityUtils.dp(2f)

    /** Week bar: height of the date line, gap above the event dots, baselines of its texts. */
    val timeTextHeight: Int get() = PaintMetrics.roundedTextHeight(bottomTextPaint)
    var moonMarginSize = DensityUtils.dpInt(4)
    val bottomTextAscent: Float get() = PaintMetrics.centerOffset(bottomTextPaint)
    val textBaseline: Float get() = PaintMetrics.centerOffset(bottomTextPaintAlt)

    /** Width of a day column in the week gallery's drag guide. */
    var moonCellHeight = DensityUtils.dpInt(48)

    /** Baseline offset that centres the small caption text in a bar. */
    val ascentSubAlt: Float get() = PaintMetrics.centerOffset(smallCaptionPaint)
    val boldPaint: TextPaint get() = headerBoldPaint

    /** Progress of the all-day row animation, between its min and max. */
    var animProgress = 1f
    val animProgressMin = 0f
    val animProgressMax = 1f

    /** Skin colour index the style was built for; -1 before the first build. */
    var skinColorIndex = -1

    /** Week numbers shown (landscape tablets) and compact style (done tasks hidden). */
    @get:JvmName("showFlagValue")
    var isShowFlag = false

    fun isShowFlag(): Boolean = isShowFlag

    @get:JvmName("compactFlagValue")
    var isCompactFlag = false

    fun isCompactFlag(): Boolean = isCompactFlag

    /** Month bars are drawn for a dark background (stronger fills, lighter text). */
    fun isFlagEnabled(): Boolean = !isLightTheme

    /** Space kept between an event bar's icon and the bar's height. */
    var ascentSub = DensityUtils.dp(2f)

    /** Done tasks are left out of the all-day rows in the compact style. */
    val isHideCompletedTasks: Boolean get() = isCompactFlag

    fun updateAnimProgress(progress: Float) {
        animProgress = progress.coerceIn(animProgressMin, animProgressMax)
    }

    fun refreshSharedPrefs() = refreshPrefs()

    /**
     * Month cells: the icon size, text paints and baselines they draw with; smallRadius centres
     * the week grid's day heading in its cellPadding-high strip.
     */
    val smallRadius: Float get() = PaintMetrics.centerOffset(weekTextPaint)
    val iconSizeA: Float get() = iconSizeInt.toFloat()
    val timeTextPaint: TextPaint get() = timeTextPaintAlt
    val ascentTiny: Float get() = PaintMetrics.centerOffset(bottomPaintSmall)
    val ascentSmall: Float get() = PaintMetrics.centerOffset(bottomPaintSmall)
    val ascentLabel: Float get() = PaintMetrics.centerOffset(tinyPaint)
    val rectFMain = RectF()

    /** Spacing of the week gallery's day labels, set from the view width on layout. */
    var dayLabelSpacing = 0

    fun updateShowFlag(show: Boolean) {
        isShowFlag = show
    }

    /** Re-reads the skin and the text sizes of the delegate, scaled by [ratio]. */
    open fun applySkin(delegate: CalendarViewDelegate?, ratio: Float = 1f) = fitSkin(delegate, ratio)
}

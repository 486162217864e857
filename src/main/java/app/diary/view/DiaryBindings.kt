package app.diary.view

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.ui.view.RoundImageView
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.editor.entry.DiaryBodyAudio
import com.ralrazo.aurora.editor.entry.DiaryBodyImage
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.utils.DateFormatUtils
import app.astro.AlternateCalendarFormatter
import app.astro.RokuyoCalendar
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import intent.DensityUtils
import androidx.appcompat.content.res.AppCompatResources as ResourceDrawables
import html.HtmlSpanFormatter
import span.RoundedBackgroundSpan
import diary.DiaryBody
import com.ralrazo.aurora.database.event.EventReminderHelper

object DiaryBindings {
    /*
    日期格式化，并附加其他历法日期
    */
    fun formatDateWithLunar(context: Context, date: Long?, hideTime: Boolean): String {
        // A null date shows the no-date string instead of a formatted date.
        return date?.let {
            // The pooled calendar is returned once use ends; it is reset from the millis on every
            // use, so no earlier state carries over.
            CalendarPool.borrow().use { holder ->
                val calendarTime = holder.calendar
                calendarTime.timeInMillis = it
                val calendar = Calendar(calendarTime)

                // The time part is left out of the pattern when hideTime is true.
                val datePattern = DateFormatUtils.buildDatePattern(true, true, true, true, true, false, !hideTime)
                val classicDate =
                    CalendarDates.formatDateWithPattern(it, datePattern)

                AlternateCalendarFormatter.let { alternateCalendar ->
                    val alternateSary = if (alternateCalendar.getCalendarType() > 0) {
                        // Type 14 shows the rokuyo label instead of the full alternate date; a
                        // missing label gives an empty "()" suffix.
                        val eventTimestr = if (alternateCalendar.getCalendarType() == 14) {
                            RokuyoCalendar.getRokuyo(calendar.year, calendar.month, calendar.day) ?: ""
                        } else {
                            alternateCalendar.formatCalendarFull(calendar, false, true, true, false)
                        }
                        " ($eventTimestr)"
                    } else ""
                    "$classicDate$alternateSary"
                }
            }
        } ?: context.getString(R.string.no_date)
    }

    /*
    开始日期格式化，并附加其他历法日期
    */
    fun formatStartDateText(context: Context, date: Long, allDaySelected: Boolean): String {
        // The pooled calendar is borrowed only when an alternate calendar is active.
        val alternateSary = AlternateCalendarFormatter.let { alternateCalendar ->
            if (alternateCalendar.getCalendarType() > 0) {
                CalendarPool.borrow().use { holder ->
                    val calendarTime = holder.calendar
                    calendarTime.timeInMillis = date
                    val calendar = Calendar(calendarTime)

                    val eventTimestr = if (alternateCalendar.getCalendarType() == 14) {
                        RokuyoCalendar.getRokuyo(calendar.year, calendar.month, calendar.day) ?: ""
                    } else {
                        alternateCalendar.formatCalendarFull(calendar, false, true, true, false)
                    }
                    " ($eventTimestr)"
                }
            } else ""
        }

        val formattedText = DateFormatUtils.formatRelativeDateTime(context, date, allDaySelected, true)
        return "$formattedText$alternateSary"
    }
    /*
    结束日期格式化，并附加其他历法日期
    */
    fun formatEndDateText(
        context: Context,
        bean: EventBean
    ): String {
        val alternateSary = AlternateCalendarFormatter.let { alternateCalendar ->
            if (alternateCalendar.getCalendarType() > 0) {
                CalendarPool.borrow().use { holder ->
                    val calendarTime = holder.calendar
                    // Uses the all-day end time, for both the alternate date and the main text
                    // below.
                    calendarTime.timeInMillis = bean.allDayEndTime
                    val calendar = Calendar(calendarTime)

                    val eventTimestr =
                        if (alternateCalendar.getCalendarType() == 14) {
                            RokuyoCalendar.getRokuyo(calendar.year, calendar.month, calendar.day) ?: ""
                        } else {
                            alternateCalendar.formatCalendarFull(calendar, false, true, true, false)
                        }
                    " ($eventTimestr)"
                }
            } else ""
        }
        val formattedText = DateFormatUtils.formatRelativeDateTime(
            context,
            bean.allDayEndTime,
            bean.allDay,
            true
        )

        return  "$formattedText$alternateSary"
    }
    @JvmStatic
    fun bindOptionalText(view: TextView, text: String?) {
        // Null or empty text hides the view; the old text is left in place when the new text is
        // null.
        view.isVisible = !text.isNullOrEmpty()
        text?.let { view.text = it }
    }
    /*
    显示“今天”或相差天数
    */
    fun bindRelativeDay(view: TextView, holder: EventDateTime, target: Long) {
        with(view) {
            text =
                if (holder.calendarValues.isDateEquals(CalendarDates.getCalendarValues(target))) {
                    context.getString(R.string.general_today)
                } else {
                    // Other days show the day gap from getDaysInDates followed by "D".
                    val numberOfDays = holder.calendarValues.getDaysInDates(
                        CalendarDates.getCalendarValues(target)
                    )
                    "$numberOfDays D"
                }
        }
    }
    @JvmStatic
    fun bindDateText(view: TextView, timeMillis: Long) {
        view.text = DateFormatUtils.formatDate(view.context, timeMillis)
    }
    @JvmStatic
    fun bindImageCountText(view: TextView, contentList: List<DiaryBody>?) {
        var hasVideo = false
        var imageSize = 0
        contentList?.let {
            for (item in contentList) {
                if (item is DiaryBodyImage ) {
                    if (item.imageList.isNotEmpty()) {
                        imageSize += item.imageList.size
                        // Only the first entry of each image block decides whether it counts as a
                        // video.
                        if (item.imageList[0].mediaBean.isVideo()) {
                            hasVideo = true
                        }
                    }
                }
            }
        }

        // With one item and no video there is no "+N" to show, but a single video still shows the
        // view, with empty text because the count is not above 1.
        view.isVisible = imageSize > 1 || (imageSize == 1 && hasVideo)
        // Shows the items beyond the first, since the first is the preview; three images give
        // "+2".
        view.text = if (imageSize > 1) "+${imageSize - 1}" else ""
    }
    @JvmStatic
    fun bindVideoBadgeVisibility(view: ImageView, contentList: List<DiaryBody>?) {
        var hasVideo = false
        var imageSize = 0
        contentList?.let {
            for (item in contentList) {
                if (item is DiaryBodyImage ) {
                    if (item.imageList.isNotEmpty()) {
                        imageSize += item.imageList.size
                        if (item.imageList[0].mediaBean.isVideo()) {
                            hasVideo = true
                        }
                    }
                }
            }
        }

        // The video badge appears only when the single media item is a video; with several items
        // the count label shows instead.
        view.isVisible =  imageSize == 1 && hasVideo
    }
    @JvmStatic
    fun bindMediaVisibility(view: ImageView, id: Long) {
        // An id of 0 means no media, so the view is hidden.
        view.isVisible = id != 0L
    }
    /*
    显示更新时间，未更新过则显示创建时间
     */
    @JvmStatic
    fun bindUpdateOrCreateTime(view: TextView, create: Long, update: Long) {
        val time = DateFormatUtils.formatDateTime(
            context = view.context,
            timeMillis = if (update != 0L) update else create,
            reduceDate = true
        )
        view.text = view.context.getString(
            if (update != 0L) R.string.general_n_update
            else R.string.general_n_create,
            time
        )
    }
    /*
    正文摘要，有语音时长时在前面加上语音标签
     */
    @JvmStatic
    fun bindDiaryDescription(
        view: TextView,
        contentList: List<DiaryBody>?,
        displayName: String?,
        duration: String
    ) {
        var hasVoice = false
        val contentBuilder = StringBuilder()
        contentList?.let {
            for (content in contentList) {
                when (content) {
                    is DiaryBodyText -> {
                        contentBuilder.append(content.contentHtml)
                    }

                    is DiaryBodyAudio -> {
                        hasVoice = true
                    }

                    else -> {

                    }
                }

            }
        }

        // A diary holding only audio still shows the description, so that the voice label has a
        // row to appear in.
        val isDescriptionValid = contentBuilder.isNotEmpty() || hasVoice
        view.isVisible = isDescriptionValid

        if (isDescriptionValid){
            with(view) {
                // One line fewer when a display name is shown, so the card height stays about the
                // same.
                maxLines = if (displayName.isNullOrEmpty()) 3 else 2
            }
            val text = HtmlSpanFormatter.format(
                view.gravity, contentBuilder.toString()
            )
            if (duration.isNotEmpty()) {
                // The prefix is one space, the duration, then three spaces, so its length is
                // duration.length + 4; the span below covers only the first duration.length + 3
                // characters and leaves the last space outside the rounded background.
                text.insert(0," $duration   ")
                val icon = ResourceDrawables.getDrawable(view.context, R.drawable.num_list_voice)
                val span = RoundedBackgroundSpan(
                    Color.parseColor("#1A009EFE"),
                    8f,
                    icon!!
                )
                // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at index 0 join the voice span,
                // while text added at its end stays outside it.
                text.setSpan(span, 0, duration.length + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            view.text = text
        }
    }
    @JvmStatic
    fun bindDiaryText(view: TextView, contentList: List<DiaryBody>?, displayName: String?) {
        val contentBuilder = StringBuilder()
        contentList?.let {
            for (content in contentList) {
                if (content is DiaryBodyText) {
                    contentBuilder.append(content.contentHtml)
                }
            }
        }

        val isDescriptionValid = contentBuilder.isNotEmpty()
        if (isDescriptionValid){
            with(view) {
                // Same trade as in the description: one line fewer when a display name is shown.
                maxLines = if (displayName.isNullOrEmpty()) 5 else 4
            }
            val text = HtmlSpanFormatter.format(
                view.gravity, contentBuilder.toString()
            )

            view.text = text
        }
        view.isVisible = isDescriptionValid
    }

    @JvmStatic
    fun bindDiaryImagePreview(view: ImageView, contentList: List<DiaryBody>?) {
        var hasImage = false
        contentList?.let {
            for (content in contentList) {
                // An empty image block does not count, so the preview hides unless some block
                // actually holds an item.
                if (content is DiaryBodyImage && content.imageList.size > 0) {
                    hasImage = true
                    break
                }
            }
        }
        view.isVisible = hasImage
        // Loads the first item of the first non-empty image block, at half the screen width, then
        // returns.
        contentList?.let {
            for (content in contentList) {
                if (content is DiaryBodyImage) {
                    if (content.imageList.isNotEmpty()) {
                        content.imageList[0].run {
                            mediaBean.showInImageView(view,DensityUtils.getScreenWidth() / 2)
                        }
                        // Stops after the first load so that a later block does not replace the
                        // image in the view.
                        return
                    }
                }
            }
        }
    }
    @JvmStatic
    fun setRoundImageResource(view: RoundImageView, id: Int) {
        view.setImageResource(id)
    }
    @JvmStatic
    fun setGroupVisibility(view: Group, isVisible: Boolean) {
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
    fun formatEventTitle(context: Context, bean: EventBean): String {
        // These birthday events get the local-calendar label added in parentheses after the title.
        return if (bean.isLocalSamSungBirthdayGroup()) {
            EventReminderHelper.getDisplayTitle(bean) + "(" +
                 context.getString(R.string.calendars_local_simple) + ")"
        } else EventReminderHelper.getDisplayTitle(bean)
    }
}

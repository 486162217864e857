package app.adapter

import android.view.View
import android.widget.ImageView
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates
import app.recorder.AudioActionListener
import app.recorder.AudioViewHolder
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.view.ImageViewSquare
import com.zhihu.matisse.MimeType
import intent.DensityUtils
import intent.MimeTypeResolver
import intent.StringUtils
import intent.ViewUtils
import skin.SkinViewHolder

/**
 * Items are MediaBean attachments grouped by type; deletable controls delete buttons and also
 * changes row widths.
 */
class AttachmentAdapter(private var deletable: Boolean = true) : BaseListAdapter() {
    private var playbackCallback: AudioActionListener? = null

    fun isMediaAt(position: Int): Boolean {
        return if (position in 0 until getItemCount()) {
            val media = getItem(position) as MediaBean
            // Drive attachments never count as media, even when their image or video flags are
            // set.
            if (media.googleAttachment != null) {
                false
            } else media.isImage() || media.isVideo()
        } else false
    }

    fun setPlaybackListener(listener: AudioActionListener?) {
        playbackCallback = listener
    }

    override fun getLayoutRes(position: Int): Int {
        // The value passed here is compared against ItemType codes, so it works as a view type,
        // not a list index; any unmatched value, GOOGLE included, uses the files layout.
        return when (position) {
            ItemType.AUDIO -> R.layout.event_item_audio
            ItemType.IMAGE_VIDEO -> R.layout.event_item_media
            else -> R.layout.event_item_files
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position in 0 until getItemCount()) {
            val media = getItem(position) as MediaBean
            attachmentType(media)
        } else ItemType.OTHER
    }

    override fun bindItem(holder: ViewHelperHolder, position: Int) {
        val media = items[position] as MediaBean
        bindItemClick(holder, media, position)

        // The view type is computed again from the item, so it must agree with the one used to
        // create this holder; AUDIO rows assume an AudioViewHolder.
        when (getItemViewType(position)) {
            ItemType.AUDIO -> {
                (holder as AudioViewHolder).apply {
                    setMedia(media)
                    setListener(playbackCallback)
                }
            }

            ItemType.IMAGE_VIDEO -> {
                holder.setVisibleAt(R.id.media_delete, deletable)
                val mediaImageView = holder.findViewById<ImageViewSquare>(R.id.media_pic)
                mediaImageView.setIsVideo(MimeType.isVideo(media.mimeType))
                // Images load at one third of the screen width, which matches the three-column
                // grid.
                media.showInImageView(mediaImageView, DensityUtils.getScreenWidth() / 3)
                mediaImageView.setOnClickListener {
                    onMediaClick(media, position, it)
                }
            }

            ItemType.GOOGLE -> {
                holder as SkinViewHolder
                holder.setTextOrGoneAt(R.id.files_name, media.fileName)
                media.showGoogleDriveFileIcon(
                    holder.findView(R.id.files_icon) as ImageView,
                    iconForMimeType(media.mimeType)
                )
                // Drive files never show the date and size line.
                holder.setVisibleAt(R.id.files_desc, false)
            }

            else -> {
                holder as SkinViewHolder
                holder.setTextOrGoneAt(R.id.files_name, media.fileName)
                val safeCreateTime = media.createTime
                // A create time of zero or below hides the date, leaving only the size, e.g. "1.2
                // MB".
                val showDate = safeCreateTime > 0
                val desc =
                    (if (showDate) CalendarDates.formatDateWithPattern(
                        safeCreateTime, DateFormatUtils.buildDatePattern(
                            showYear = true, showMonth = true, showDay = true, showWeekday = true,
                            abbreviateMonth = true, separator = "/"
                        )
                    ) + " | " else "") + StringUtils.formatFileSize(media.size)

                holder.setImageResourceAt(R.id.files_icon, iconForMimeType(media.mimeType))
                holder.setTextOrGoneAt(R.id.files_desc, desc)
            }
        }
    }

    override fun createHolder(view: View, viewType: Int): ViewHelperHolder {
        // Usable width is the screen minus 56dp when deletable, else 68dp.
        val screenWidth = DensityUtils.getScreenWidth() -
                DensityUtils.dpToPx(if (deletable) 56 else 68)
        when (viewType) {
            ItemType.IMAGE_VIDEO -> {
                // grid占满父窗口的1/n
                val spanCount = 3
                // Each grid cell is a square of one third of the usable width minus 8dp; e.g.
                // 1080px usable gives 360 minus 8dp.
                val itemSize = screenWidth / spanCount - DensityUtils.dpToPx(8)
                ViewUtils.setLayoutSize(view, itemSize, itemSize, true)
                return ViewHelperHolder(view).also {
                    it.setIsRecyclable(false)
                }
            }

            ItemType.AUDIO -> {
                ViewUtils.setLayoutSize(
                        view,
                        screenWidth - DensityUtils.dpToPx(if (deletable) 16 else 8),
                        DensityUtils.dpToPx(56),
                        true
                )
                return AudioViewHolder(view).also {
                    it.setVisibleAt(R.id.audio_icon_delete, deletable)
                    it.setIsRecyclable(false)
                }
            }

            ItemType.GOOGLE -> {
                ViewUtils.setLayoutSize(
                        view,
                        screenWidth - DensityUtils.dpToPx(if (deletable) 16 else 8),
                        DensityUtils.dpToPx(56),
                        true
                )
                return SkinViewHolder(view).also {
                    // Drive rows never show a delete button, whatever deletable is.
                    it.setVisibleAt(R.id.files_delete, false)
                    it.setIsRecyclable(false)
                }
            }

            else -> {
                ViewUtils.setLayoutSize(
                        view,
                        screenWidth - DensityUtils.dpToPx(if (deletable) 16 else 8),
                        DensityUtils.dpToPx(56),
                        true
                )
                return SkinViewHolder(view).also {
                    it.setVisibleAt(R.id.files_delete, deletable)
                    it.setIsRecyclable(false)
                }
            }
        }
    }

    override fun setItems(items: MutableList<Any?>?) {
        // Sorting by type code places Google Drive files first, then others in the order AUDIO,
        // IMAGE_VIDEO, OTHER. The sort is stable, so items keep their order within a type.
        super.setItems(items?.sortedWith { o1, o2 ->
            attachmentType(o1 as MediaBean).compareTo(attachmentType(o2 as MediaBean))
        })
    }

    private fun attachmentType(media: MediaBean): Int {
        return when {
            // Order matters: a Drive attachment is GOOGLE even if it is also audio or an image.
            media.googleAttachment != null -> ItemType.GOOGLE
            media.isAudio() -> ItemType.AUDIO
            media.isImage() || media.isVideo() -> ItemType.IMAGE_VIDEO
            else -> ItemType.OTHER
        }
    }

    private fun iconForMimeType(mimeType: String?): Int {
        val fileMimeType = MimeTypeResolver.resolveMimeType(mimeType)
        // An unresolved mime type falls back to the generic file icon.
        return if (fileMimeType != null) {
            when {
                fileMimeType.isExcel -> {
                    R.drawable.file_ic_excel
                }

                fileMimeType.isPdf -> {
                    R.drawable.file_ic_pdf
                }

                fileMimeType.isWord -> {
                    R.drawable.file_ic_word
                }

                fileMimeType.isPpt -> {
                    R.drawable.file_ic_ppt
                }

                fileMimeType.isZip -> {
                    R.drawable.file_ic_zip
                }

                fileMimeType.isText -> {
                    R.drawable.file_ic_text
                }

                else -> {
                    R.drawable.file_ic_other
                }
            }
        } else {
            R.drawable.file_ic_other
        }
    }

    private fun onMediaClick(media: MediaBean, position: Int, v: View) {
        // The tapped view v is unused; the click goes to the shared item listener.
        itemClickListener?.onItemClick(media, position)
    }

    object ItemType {
        const val AUDIO = 1
        const val IMAGE_VIDEO = 2
        const val GOOGLE = 3
        const val OTHER = 4
    }
}

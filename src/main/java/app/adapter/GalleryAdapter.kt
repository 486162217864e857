package app.adapter

import android.net.Uri
import android.view.View
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.manager.ImageLoader
import com.ralrazo.aurora.utils.BitmapUtils
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import com.davemorrissey.labs.subscaleview.ImageSource as ScaleImageSource

class GalleryAdapter : BaseListAdapter() {

    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.gallery_image_item
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun bindItem(baseViewHolder: ViewHelperHolder, position: Int) {
        if (baseViewHolder is GalleryViewHolder) {
            // Items must be non-null Uris; anything else throws here.
            val uri = items[position]!! as Uri
            val bitmap = ImageLoader.getInstance().loadUri(baseViewHolder.context, uri, true)
            if (BitmapUtils.isBitmapValid(bitmap)) {
                baseViewHolder.imageView
                    .setImage(ScaleImageSource.bitmap(bitmap))
                baseViewHolder.imageView
                    .setOnStateChangedListener(object : SubsamplingScaleImageView.DefaultOnStateChangedListener() {
                        override fun onScaleChanged(scale: Float, origin: Int) {
                            if (!zoomed) {
                                zoomed = true
                            }
                        }
                    })
                baseViewHolder.invalidPicTip.visibility = View.GONE
            } else {
                baseViewHolder.invalidPicTip.visibility = View.VISIBLE
            }
        }
    }

    private var zoomed = false

    /**
     * Holders are not recycled, so each page keeps its loaded bitmap and zoom state.
     */
    override fun createHolder(itemView: View, viewType: Int): ViewHelperHolder {
        val holder = GalleryViewHolder(itemView)
        holder.setIsRecyclable(false)
        return holder
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    override fun getItem(position: Int): Uri? {
        return if (position in 0 until items.size) {
            items[position] as Uri
        } else {
            null
        }
    }

    class GalleryViewHolder(itemView: View) : ViewHelperHolder(itemView) {
        val imageView: SubsamplingScaleImageView = itemView.findViewById(R.id.preview_image)!!
        val invalidPicTip: View = itemView.findViewById(R.id.invalid_pic_tip)!!

    }
}

package db

import com.ralrazo.aurora.model.MediaBean
import memo.widget.ImageWidget

/**
 * Told when an image of an image block in the memo editor is tapped.
 */
fun interface ImageActionListener {
    fun onImageClick(widget: ImageWidget?, bean: MediaBean, position: Int)
}

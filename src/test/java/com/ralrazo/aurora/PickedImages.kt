package com.ralrazo.aurora

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The system photo picker's side of a pick: the photos a test hands back as picked, served as PNG
 * files from the cache folder under content://picked.images/<name>.
 */
class PickedImages : ContentProvider() {
    override fun onCreate() = true

    override fun getType(uri: Uri) = "image/png"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    companion object {
        private const val AUTHORITY = "picked.images"

        /** A 40 x 30 photo named [name], as the picker returns it. */
        fun photo(name: String): Uri {
            Robolectric.setupContentProvider(PickedImages::class.java, AUTHORITY)
            ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png",
                File(RuntimeEnvironment.getApplication().cacheDir, name))
            return Uri.parse("content://$AUTHORITY/$name")
        }
    }
}

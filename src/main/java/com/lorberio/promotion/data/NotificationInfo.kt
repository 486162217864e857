package com.lorberio.promotion.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import intent.StringUtils

/**
 * A resource id of 0 means "absent" for the icon, title and content.
 */
data class NotificationInfo(
    val index: Int,
    val iconResId: Int,
    @field:StringRes private val titleResId: Int,
    @field:StringRes private val contentResId: Int,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the constructor argument order in createFromParcel, since the
     * Parcel carries no field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(index)
        dest.writeInt(iconResId)
        dest.writeInt(titleResId)
        dest.writeInt(contentResId)
    }

    fun getTitle(context: Context): String {
        return when (titleResId) {
            // The 0 check avoids a resource lookup for an absent title. The non-null assertion
            // throws if the lookup returns null.
            0 -> ""
            else -> StringUtils.getStringOrEmpty(context, titleResId)!!
        }
    }

    fun getContent(context: Context): String {
        return when (contentResId) {
            0 -> ""
            else -> StringUtils.getStringOrEmpty(context, contentResId)!!
        }
    }

    /**
     * Returns null when there is no icon, and also when the drawable is not a BitmapDrawable, such
     * as a vector.
     */
    fun getIconBitmap(context: Context): Bitmap? {
        return when {
            iconResId != 0 -> {
                decodeDrawableId(context, iconResId)
            }

            else -> {
                null
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<NotificationInfo> {
        override fun createFromParcel(parcel: Parcel): NotificationInfo {
            return NotificationInfo(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<out NotificationInfo?> {
            return arrayOfNulls(size)
        }
    }

    fun decodeDrawableId(context: Context, @DrawableRes imgId: Int): Bitmap? {
        if (imgId != 0) {
            val drawable = ContextCompat.getDrawable(context, imgId)
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
        }
        return null
    }


}

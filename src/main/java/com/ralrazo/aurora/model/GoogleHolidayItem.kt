package com.ralrazo.aurora.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.calendar.model.DownloadIdUtils
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import java.io.File
import java.util.HashSet

class GoogleHolidayItem(
    var title: String,
    @Transient var titleResId: Int = 0,
    @Transient var countryResId: Int = 0,
    val id: String,
    var country: String,
    var showDone: Boolean,
    var provinces: List<HolidayProvince>? = null,
    var tags: List<String>? = null,
    var useLocalProvider: Boolean = false,
    var sourceLanguage: String? = null,
): Parcelable, Comparable<GoogleHolidayItem> {

    /**
     * Sorted by id rather than by title.
     */
    override fun compareTo(other: GoogleHolidayItem): Int {
        return this.id.compareTo(other.id)
    }

    /**
     * Resource ids are looked up by name, and getIdentifier returns 0 when no such string exists.
     * Each province is marked done when its code is in downloadIds.
     */
    fun initStatus(context: Context, downloadIds: HashSet<String>) {
        // Done when any stored id matches this item for the current locale tag.
        showDone = downloadIds.any { matchesDownloadId(it) }
        titleResId = context.resources.getIdentifier("holiday_$id", "string", context.packageName)
        countryResId = context.resources.getIdentifier("country_$id", "string", context.packageName)
        provinces?.forEach {
            it.setDoneStatus(downloadIds)
            it.nameResId = context.resources.getIdentifier("province_${it.code.lowercase()}", "string", context.packageName)
        }
    }

    fun generalUrl(lan: String): String {
        return EventIcsGroup.getHolidayUrl(downloadId(lan))
    }

    fun downloadId(language: String): String {
        return DownloadIdUtils.buildDownloadId(id, sourceLanguage, language)
    }

    /**
     * The locale tag joined with "-" falls back to "en" when none is available, the same default
     * the downloadId property uses.
     */
    fun matchesDownloadId(candidateDownloadId: String): Boolean {
        return DownloadIdUtils.matchesDownloadId(
            id,
            sourceLanguage,
            ShareFeedbackUtils.getLocaleTag("-") ?: "en",
            candidateDownloadId
        )
    }

    val downloadId: String
        get() = downloadId(ShareFeedbackUtils.getLocaleTag("-") ?: "en")

    /** The downloaded calendar of this item in the given language, kept in the app's files. */
    fun getResourceFile(lan: String): File =
        File(File(MainApplication.getInstance()!!.filesDir, "holidays"), downloadId(lan).replace('/', '_') + ".ics")

    /** Where the download is written before it is complete and renamed to getResourceFile. */
    fun getResourceFileTemp(lan: String): File =
        File(getResourceFile(lan).path + ".tmp")

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in GoogleHolidayItemCreator field for field.
     * Provinces are written as a 0/1 presence flag, then a count and each entry, so a null list
     * and an empty list stay distinct.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(titleResId)
        parcel.writeInt(countryResId)
        parcel.writeString(id)
        parcel.writeString(country)
        parcel.writeInt(if (showDone) 1 else 0)
        if (provinces == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(provinces!!.size)
            provinces!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeStringList(tags)
        parcel.writeInt(if (useLocalProvider) 1 else 0)
        parcel.writeString(sourceLanguage)
    }

    class GoogleHolidayItemCreator: Parcelable.Creator<GoogleHolidayItem> {
        override fun createFromParcel(parcel: Parcel): GoogleHolidayItem {
            return GoogleHolidayItem(
                title = parcel.readString()!!,
                titleResId = parcel.readInt(),
                countryResId = parcel.readInt(),
                id = parcel.readString()!!,
                country = parcel.readString()!!,
                showDone = parcel.readInt() != 0,
                provinces = if(parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt().let { count ->
                        ArrayList<HolidayProvince>(count).apply {
                            for(i in 0 until count) {
                                this.add(HolidayProvince.CREATOR.createFromParcel(parcel))
                            }
                        }
                    }
                },
                tags = parcel.createStringArrayList(),
                useLocalProvider = parcel.readInt() != 0,
                sourceLanguage = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GoogleHolidayItem?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoogleHolidayItem> = GoogleHolidayItemCreator()
    }
}

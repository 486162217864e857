package app.reminder

import android.content.Intent
import android.os.Build
import com.ralrazo.aurora.model.GoogleHolidayItem

private const val PARCELABLE_NAME = "google_holiday_item"

var Intent.holidayItem: GoogleHolidayItem?
    get() = try {
        // The key is a non-blank constant, so this branch never returns null in practice.
        if (PARCELABLE_NAME.isBlank()) {
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From TIRAMISU the typed overload is used; the untyped one is deprecated there. Any
            // exception while unparcelling yields null rather than crashing the caller.
            getParcelableExtra(PARCELABLE_NAME, GoogleHolidayItem::class.java)
        } else {
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            getParcelableExtra(PARCELABLE_NAME)
        }
    } catch (e: Exception) {
        null
    }
    set(holidayItem) {
        // Assigning null leaves any existing extra in place; it never removes it.
        if (holidayItem != null) putExtra(PARCELABLE_NAME, holidayItem)
    }

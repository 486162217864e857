package com.ralrazo.aurora.compose

data class ShareOptions(
    val format: Int = 0,
    val hideTitle: Boolean = false,
    val locationDescription: Boolean = false,
    val removeWatermark: Boolean = false,
    val fileOnlyTitle: Boolean = false,
) {
    /**
     * Out-of-range formats fall back to 0, and format 2 is allowed only with an album background.
     */
    fun normalize(hasAlbumBackground: Boolean, isPro: Boolean): ShareOptions {
        val safeFormat = when {
            format < 0 -> 0
            format >= 3 -> 0
            format == 2 && !hasAlbumBackground -> 0
            else -> format
        }
        return copy(
            format = safeFormat,
            locationDescription = locationDescription && !hideTitle,
            removeWatermark = removeWatermark && isPro,
        )
    }

    fun withHideTitle(value: Boolean): ShareOptions {
        return copy(
            hideTitle = value,
            locationDescription = locationDescription && !value,
        )
    }

    fun withLocationDescription(value: Boolean): ShareOptions {
        // Turning the location description on clears hideTitle; turning it off leaves hideTitle
        // unchanged.
        return copy(
            hideTitle = hideTitle && !value,
            locationDescription = value,
        )
    }
}

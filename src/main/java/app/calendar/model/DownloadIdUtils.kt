package app.calendar.model

object DownloadIdUtils {
    /**
     * 下载标识的格式为 "<language>.<id>"。
     * 指定了语言时，也接受任意以 ".<id>" 结尾的标识。
     */
    @JvmStatic
    fun matchesDownloadId(
        id: String,
        forcedLanguage: String?,
        fallbackLanguage: String,
        candidateDownloadId: String
    ): Boolean {
        val currentDownloadId = buildDownloadId(
            id = id,
            forcedLanguage = forcedLanguage,
            fallbackLanguage = fallbackLanguage
        )
        // With a forced language, an ID saved under any language prefix still matches, e.g.
        // "de.42" matches id "42" while the forced language is "en".
        return candidateDownloadId == currentDownloadId ||
                (!forcedLanguage.isNullOrBlank() && candidateDownloadId.endsWith(".$id"))
    }

    @JvmStatic
    fun buildDownloadId(
        id: String,
        forcedLanguage: String?,
        fallbackLanguage: String
    ): String {
        // A blank forced language counts as unset, so "" with fallback "en" gives "en.42".
        val effectiveLanguage = forcedLanguage?.takeIf { it.isNotBlank() } ?: fallbackLanguage
        return "$effectiveLanguage.$id"
    }
}

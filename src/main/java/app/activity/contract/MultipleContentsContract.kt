package app.activity.contract

import android.content.Intent
import android.net.Uri

internal abstract class MultipleContentsContract : ActivityContract<Any?, Any?>() {
    companion object {
        fun Intent.getClipDataUris(): List<Uri?> {
            // Use a LinkedHashSet to maintain any ordering that may be
            // present in the ClipData
            val resultSet: LinkedHashSet<Uri?> = LinkedHashSet()
            // The intent's single data URI goes first, so it leads the returned list.
            val data = getData()
            if (data != null) {
                resultSet.add(data)
            }
            val clipData = getClipData()
            // With neither data nor clip data the result is empty; clip items without a URI are
            // skipped, and a repeated URI keeps its first position.
            if (clipData == null && resultSet.isEmpty()) {
                return emptyList()
            } else if (clipData != null) {
                for (i in 0..<clipData.getItemCount()) {
                    val uri = clipData.getItemAt(i).getUri()
                    if (uri != null) {
                        resultSet.add(uri)
                    }
                }
            }
            return ArrayList<Uri?>(resultSet)
        }
    }
}

package app.dateorder

object SyncKeyFactory {
    fun eventKey(
        dayDateInt: Int,
        groupSyncId: String,
        eventSyncId: String,
        occurrenceStartAt: Long,
        eventViewSortType: Int,
    ): String {
        return buildString {
            append("EVENT|")
            append(dayDateInt)
            append('|')
            // The length prefix keeps ids that contain '|' from making two different keys equal;
            // for example "a|b" becomes "3:a|b".
            append(groupSyncId.withLengthPrefix())
            append('|')
            append(eventSyncId.withLengthPrefix())
            append('|')
            append(occurrenceStartAt)
            append('|')
            append(eventViewSortType)
        }
    }

    fun taskKey(taskSyncId: String): String {
        return buildString {
            append("TASK|")
            append(taskSyncId.withLengthPrefix())
        }
    }

    private fun String.withLengthPrefix(): String {
        return "${length}:$this"
    }
}

package app.drivesync.merge

import com.ralrazo.aurora.drivesync.base.SyncItem

open class DriveSyncMerger {
    companion object {
        /**
         * Later entries with the same syncId overwrite earlier ones, so the map holds the last
         * occurrence of each id.
         */
        fun buildIdMap(localInfoList: List<SyncItem>): HashMap<Any, SyncItem> {
            if (localInfoList.isEmpty()) return HashMap(0)
            val idMap = HashMap<Any, SyncItem>(localInfoList.size)
            localInfoList.forEach { localInfo ->
                idMap[localInfo.syncId] = localInfo
            }
            return idMap
        }
    }

    interface ConflictResolver {
        fun resolve(local: Any?, remote: Any): Any?
    }

    interface Updatable {
        fun updateData(other: Any): Any?
    }

    var changed = false

    /**
     * Keeps one item per syncId, the one with the greatest syncUpdateTime. On a tie the last
     * occurrence wins. The list afterwards follows HashMap iteration order, not its original
     * order.
     */
    fun keepLatestById(localInfoList: MutableList<SyncItem>) {
        val localIdInfoMap = buildIdMap(localInfoList)
        localInfoList.forEach { localInfo ->
            val preLocalInfo = localIdInfoMap[localInfo.syncId]
            // preLocalInfo is never null here because every id was put in the map above; the check
            // only guards the lookup.
            if (preLocalInfo != null && localInfo.syncUpdateTime > preLocalInfo.syncUpdateTime) {
                localIdInfoMap[localInfo.syncId] = localInfo
            }
        }
        localInfoList.clear()
        localInfoList.addAll(localIdInfoMap.values)
    }

    /**
     * Returns the items that remote data touched. Local-only items are never in the result. Items
     * where local is newer are left out of the result and only set changed. Equal timestamps add
     * nothing and leave changed as it is.
     */
    fun sync(
        remoteList: List<SyncItem>,
        localInfoList: MutableList<SyncItem>,
        listener: ConflictResolver,
        conflictResolver: ConflictResolver? = null
    ): List<SyncItem> {
        // A size mismatch alone marks the sync as changed, before any item is compared.
        changed = localInfoList.size != remoteList.size
        val newItems = mutableListOf<SyncItem>()
        val resultList = mutableListOf<SyncItem>()

        // 构建本地数据的ID索引
        val localIdInfoMap = buildIdMap(localInfoList)

        // 1. 合并远程数据到本地
        remoteList.forEach { remoteItem ->
            val localItem = localIdInfoMap[remoteItem.syncId]
            if (localItem != null) {
                // A non-null answer from conflictResolver replaces the timestamp comparison, and
                // the answer must be a SyncItem or the cast throws.
                val resultItem = conflictResolver?.resolve(localItem, remoteItem)
                if (resultItem != null) {
                    resultList.add(resultItem as SyncItem)
                } else {
                    if (remoteItem.syncUpdateTime > localItem.syncUpdateTime) {
                        // The listener gets the remote item, but the local instance is what goes
                        // into the result.
                        listener.resolve(localItem, remoteItem)
                        resultList.add(localItem)
                    } else if (remoteItem.syncUpdateTime != localItem.syncUpdateTime) {
                        changed = true
                    }
                }
            } else {
                // Remote-only items go into both lists, so local storage gains them too.
                newItems.add(remoteItem)
                resultList.add(remoteItem)
            }
        }

        // 添加新项目
        localInfoList.addAll(newItems)

        // Both lists are reduced to one item per syncId, which also absorbs duplicate ids inside
        // remoteList.
        keepLatestById(localInfoList)
        keepLatestById(resultList)

        return resultList
    }

    class ItemUpdateResolver : ConflictResolver {
        override fun resolve(local: Any?, remote: Any): Any? {
            // Both arguments must implement Updatable, otherwise the cast throws
            // ClassCastException.
            return mergeUpdate(local as Updatable, remote as Updatable)
        }

        open fun mergeUpdate(localInfo: Updatable, remoteInfo: Updatable): Updatable? {
            return localInfo.updateData(remoteInfo) as Updatable?
        }
    }
}

package app.dateorder

import com.ralrazo.aurora.database.dateorder.DateItemSection

object DateItemOrderSorter {
    fun isSameSection(from: DateItem?, to: DateItem?): Boolean {
        if (from == null || to == null) return false
        return from.section == to.section
    }

    fun mergeOrder(recordedKeys: List<String>, baseItems: List<DateItem>): DateOrderMergeResult {
        // Duplicate keys keep their first item, so that item decides the section.
        val uniqueBaseItems = baseItems.distinctBy { it.key }
        val baseItemMap = linkedMapOf<String, DateItem>()
        uniqueBaseItems.forEach { baseItemMap[it.key] = it }

        val mergedKeys = recordedKeys.distinct().toMutableList()
        // A key that is only recorded, with no current item, stays in mergedKeys and does not
        // count as new.
        val newItems = uniqueBaseItems.filterNot { mergedKeys.contains(it.key) }

        DateItemSection.entries.forEach { section ->
            val sectionNewKeys = newItems
                .filter { it.section == section }
                .map { it.key }
            if (sectionNewKeys.isEmpty()) {
                return@forEach
            }

            // New keys go before the first existing key of their section, otherwise before the
            // first key of a later section, otherwise at the end.
            val insertIndex = mergedKeys.indexOfFirst { key -> baseItemMap[key]?.section == section }
                .takeIf { it >= 0 }
                ?: mergedKeys.indexOfFirst { key ->
                    val itemSection = baseItemMap[key]?.section ?: return@indexOfFirst false
                    itemSection.ordinal > section.ordinal
                }.takeIf { it >= 0 }
                ?: mergedKeys.size

            mergedKeys.addAll(insertIndex, sectionNewKeys)
        }

        val projectedKeys = DateItemSection.entries.associateWith { section ->
            mergedKeys.filter { key -> baseItemMap[key]?.section == section }
        }

        return DateOrderMergeResult(
            storedKeys = mergedKeys,
            projectedKeys = projectedKeys,
            hasNewItems = newItems.isNotEmpty(),
        )
    }

    fun reorderSection(
        recordedKeys: List<String>,
        currentItems: List<DateItem>,
        section: DateItemSection,
        droppedSectionKeys: List<String>,
    ): List<String>? {
        val currentSectionKeys = currentItems
            .distinctBy { it.key }
            .filter { it.section == section }
            .map { it.key }
        // The drop must be a permutation of the section's current keys; anything else gives null.
        if (droppedSectionKeys.distinct().size != droppedSectionKeys.size ||
            droppedSectionKeys.toSet() != currentSectionKeys.toSet()
        ) {
            return null
        }
        val storedKeys = mergeOrder(
            recordedKeys = recordedKeys,
            baseItems = currentItems.distinctBy { it.key },
        ).storedKeys.toMutableList()
        val sectionKeySet = currentSectionKeys.toSet()
        val dropQueue = droppedSectionKeys.iterator()
        // Section keys are refilled in place in dropped order, so keys of other sections and
        // unmatched recorded keys stay where they are.
        for (index in storedKeys.indices) {
            if (storedKeys[index] in sectionKeySet && dropQueue.hasNext()) {
                storedKeys[index] = dropQueue.next()
            }
        }
        // Leftover dropped keys mean storedKeys held fewer section slots than expected, and null
        // is returned.
        return storedKeys.takeIf { !dropQueue.hasNext() }
    }
    /**
     * Keeps the first occurrence of each key, in input order.
     */
    fun dedupeKeys(items: List<DateItem>): List<String> {
        val seen = HashSet<String>()
        return items.filter { seen.add(it.key) }.map { it.key }
    }
}

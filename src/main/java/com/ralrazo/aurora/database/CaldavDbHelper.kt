package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.BaseDao.Companion.insertEntriesAndAssignIds
import com.ralrazo.aurora.database.BaseDao.Companion.insertEntryAndAssignId

/**
 * Writes account entities (calendars, events, tasks of the synced accounts) through their DAO:
 * an entity without a row id (0) is inserted and gets its new id, one with an id is updated.
 */
object CaldavDbHelper {
    fun insertEntryAndAssignId(dao: BaseDao, entry: DbEntity) {
        dao.insertEntryAndAssignId(entry)
    }

    fun insertEntriesAndAssignIds(dao: BaseDao, entries: List<DbEntity>) {
        dao.insertEntriesAndAssignIds(entries)
    }

    fun insertOrUpdate(dao: BaseDao, entry: DbEntity) {
        if (entry.dbId == 0L) {
            dao.insertEntryAndAssignId(entry)
        } else {
            dao.updateEntry(entry)
        }
    }

    fun insertOrUpdateAll(dao: BaseDao, entries: List<DbEntity>) {
        val (stored, fresh) = entries.partition { it.dbId != 0L }
        if (fresh.isNotEmpty()) {
            dao.insertEntriesAndAssignIds(fresh)
        }
        if (stored.isNotEmpty()) {
            dao.updateEntries(stored)
        }
    }
}

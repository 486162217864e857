package com.ralrazo.aurora.database

import com.ralrazo.aurora.database.BaseDao.Companion.insertEntriesAndAssignIds
import com.ralrazo.aurora.database.BaseDao.Companion.insertEntryAndAssignId

/**
 * Inserts rows through a DAO and gives each entity the row id it was stored under.
 */
object DaoHelper {

    @JvmStatic
    fun insert(dao: BaseDao, entry: DbEntity) {
        dao.insertEntryAndAssignId(entry)
    }

    @JvmStatic
    fun insertAll(dao: BaseDao, entries: List<DbEntity>) {
        dao.insertEntriesAndAssignIds(entries)
    }
}

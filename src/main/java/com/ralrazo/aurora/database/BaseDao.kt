package com.ralrazo.aurora.database

interface BaseDao {
    fun insertEntry(entry: DbEntity): Long
    fun insertEntries(entry: List<DbEntity>): List<Long>
    fun updateEntry(entry: DbEntity)
    fun updateEntries(entries: List<DbEntity>)

    companion object {
        fun BaseDao.insertEntryAndAssignId(entry: DbEntity){
            val newId = insertEntry(entry)
            entry.dbId = newId
        }

        // Relies on insertEntries returning one id per entry, in input order. A longer result
        // throws; a shorter one leaves the trailing entries unset.
        fun BaseDao.insertEntriesAndAssignIds(entryList: List<DbEntity>){
            insertEntries(entryList).forEachIndexed { index, result ->
                entryList[index].dbId = result
            }
        }
    }
}

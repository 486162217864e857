package com.ralrazo.aurora.database;

/**
 * Implemented by entities whose generated row id is written back after insert.
 */
public interface DbEntity {
    /**
     * The database row id, 0 while the entity is not stored.
     */
    long getDbId();

    /**
     * Stores the database row id assigned to this entity.
     */
    void setDbId(long id);
}

package com.ralrazo.aurora.database.memo;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.aurora.database.DbEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO for table_memo_group; every write runs in its own transaction.
 */
public final class MemoGroupDaoImpl implements MemoGroupDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<MemoGroup> __insertionAdapterOfMemoGroup;

    public final EntityDeletionOrUpdateAdapter<MemoGroup> __deletionAdapterOfMemoGroup;

    public MemoGroupDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMemoGroup = new EntityInsertionAdapter<MemoGroup>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Unlike memos, id is bound directly: a null id lets SQLite assign one, and an
                // existing id replaces that row.
                return "INSERT OR REPLACE INTO `table_memo_group` (`groupSyncId`,`createTime`,`title`,`delete`,`updateTime`,`id`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                             @NonNull final MemoGroup entity) {
                if (entity.getGroupSyncId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getGroupSyncId());
                }
                statement.bindLong(2, entity.getCreateTime());
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }
                // The delete flag is stored as 1 or 0; the column name delete is quoted because it
                // is an SQL keyword.
                final int _tmp = entity.getDelete() ? 1 : 0;
                statement.bindLong(4, _tmp);
                statement.bindLong(5, entity.getUpdateTime());
                // A null id binds NULL so a new row id is generated.
                if (entity.getId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getId());
                }
            }
        };
        this.__deletionAdapterOfMemoGroup = new EntityDeletionOrUpdateAdapter<MemoGroup>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM `table_memo_group` WHERE `id` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                             @NonNull final MemoGroup entity) {
                // With a null id the WHERE clause matches no row.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Same as insertGroup; used by the generic insert entry point.
     */
    public long insertGroupRecord(final MemoGroup group) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfMemoGroup.insertAndReturnId(group);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertGroups(final List<MemoGroup> memoGroups) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final List<Long> _result = __insertionAdapterOfMemoGroup.insertAndReturnIdsList(memoGroups);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insertGroup(final MemoGroup memo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfMemoGroup.insertAndReturnId(memo);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertEntries(final List memos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final List<Long> _result = __insertionAdapterOfMemoGroup.insertAndReturnIdsList(memos);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<MemoGroup> getAllGroups() {
        final String _sql = "select * from table_memo_group";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfGroupSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupSyncId");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "delete");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<MemoGroup> _result = new ArrayList<MemoGroup>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MemoGroup _item;
                final String _tmpGroupSyncId;
                if (_cursor.isNull(_cursorIndexOfGroupSyncId)) {
                    _tmpGroupSyncId = null;
                } else {
                    _tmpGroupSyncId = _cursor.getString(_cursorIndexOfGroupSyncId);
                }
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final boolean _tmpDelete;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDelete);
                _tmpDelete = _tmp != 0;
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final Long _tmpId;
                // id is nullable here, unlike the memo id, so NULL is kept as null.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item = new MemoGroup(_tmpGroupSyncId, _tmpCreateTime, _tmpTitle, _tmpDelete, _tmpUpdateTime);
                // id is not a constructor argument, so it is set after construction.
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insertEntry(DbEntity entity) {
        // Cast throws ClassCastException for any entity that is not a MemoGroup.
        return insertGroupRecord((MemoGroup) entity);
    }

    // The insertion adapter replaces a stored row of the same key, so an update is an insert.
    @Override
    public void updateEntry(DbEntity entity) {
        insertEntry(entity);
    }

    @Override
    public void updateEntries(List<? extends DbEntity> entities) {
        insertEntries(entities);
    }
}

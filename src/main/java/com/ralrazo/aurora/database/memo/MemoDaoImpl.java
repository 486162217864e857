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
import com.ralrazo.aurora.database.RoomConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO for table_memo; every write runs in its own transaction.
 */
public final class MemoDaoImpl implements MemoDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<MemoEntity> __insertionAdapterOfMemoEntity;

    public final EntityDeletionOrUpdateAdapter<MemoEntity> __deletionAdapterOfMemoEntity;

    public final RoomConverters __converters = new RoomConverters();

    public MemoDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMemoEntity = new EntityInsertionAdapter<MemoEntity>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id; OR
                // REPLACE overwrites a row with an existing id.
                return "INSERT OR REPLACE INTO `table_memo` (`title`,`bodyList`,`createTime`,`updateTime`,`systemUpdateTime`,`pinTime`,`isDelete`,`groupSyncId`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                             @NonNull final MemoEntity entity) {
                // Parameter indexes 1 to 9 follow the column list in the insert query order.
                if (entity.getTitle() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getTitle());
                }
                // bodyList is stored as the converter's string form; a null result is stored as
                // NULL.
                final String _tmp = __converters.fromBodyList(entity.getBodyList());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                statement.bindLong(3, entity.getCreateTime());
                statement.bindLong(4, entity.getUpdateTime());
                statement.bindLong(5, entity.getSystemUpdateTime());
                statement.bindLong(6, entity.getPinTime());
                // Booleans are stored as 1 or 0.
                final int _tmp_1 = entity.isDelete() ? 1 : 0;
                statement.bindLong(7, _tmp_1);
                if (entity.getGroupSyncId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getGroupSyncId());
                }
                // Bound last to match id as the final column; 0 means not yet saved.
                statement.bindLong(9, entity.getId());
            }
        };
        // Delete adapter matches rows only by id.
        this.__deletionAdapterOfMemoEntity = new EntityDeletionOrUpdateAdapter<MemoEntity>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM `table_memo` WHERE `id` = ?";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                             @NonNull final MemoEntity entity) {
                statement.bindLong(1, entity.getId());
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Returns the new or replaced row id.
     */
    public long insertMemo(final MemoEntity memo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfMemoEntity.insertAndReturnId(memo);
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
            final List<Long> _result = __insertionAdapterOfMemoEntity.insertAndReturnIdsList(memos);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<MemoEntity> getAllMemos() {
        final String _sql = "select * from table_memo";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Assertion guards against running this blocking call inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up by name, so column order in the table does not matter; a
            // missing column throws.
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfBodyList = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyList");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfSystemUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "systemUpdateTime");
            final int _cursorIndexOfPinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pinTime");
            final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
            final int _cursorIndexOfGroupSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupSyncId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Empty table yields an empty list, never null.
            final List<MemoEntity> _result = new ArrayList<MemoEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MemoEntity _item;
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final ArrayList _tmpBodyList;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfBodyList)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfBodyList);
                }
                // The converter receives null when the column is NULL.
                _tmpBodyList = __converters.toBodyList(_tmp);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                final long _tmpSystemUpdateTime;
                _tmpSystemUpdateTime = _cursor.getLong(_cursorIndexOfSystemUpdateTime);
                final long _tmpPinTime;
                _tmpPinTime = _cursor.getLong(_cursorIndexOfPinTime);
                final boolean _tmpIsDelete;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDelete);
                // Any non-zero stored value reads as deleted.
                _tmpIsDelete = _tmp_1 != 0;
                final String _tmpGroupSyncId;
                if (_cursor.isNull(_cursorIndexOfGroupSyncId)) {
                    _tmpGroupSyncId = null;
                } else {
                    _tmpGroupSyncId = _cursor.getString(_cursorIndexOfGroupSyncId);
                }
                _item = new MemoEntity(_tmpTitle, _tmpBodyList, _tmpCreateTime, _tmpUpdateTime, _tmpSystemUpdateTime, _tmpPinTime, _tmpIsDelete, _tmpGroupSyncId);
                // id is not a constructor argument, so it is set after construction.
                _item.setId(_cursor.getLong(_cursorIndexOfId));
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
        // Cast throws ClassCastException for any entity that is not a MemoEntity.
        return insertMemo((MemoEntity) entity);
    }

    @Override
    public void updateEntry(DbEntity entity) {
        insertEntry(entity);
    }

    @Override
    public void updateEntries(List<? extends DbEntity> entities) {
        insertEntries(entities);
    }
}

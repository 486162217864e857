package app.database.outlook;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.aurora.database.DbEntity;
import com.ralrazo.aurora.database.outlook.data.OutlookCalendarGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps OutlookCalendarGroup to its table; the bind indices follow the insert column order, with id
 * last at 7.
 */
public final class OutlookCalendarGroupDaoImpl implements OutlookCalendarGroupDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<OutlookCalendarGroup> __insertionAdapterOfOutlookCalendarGroup;

    public final EntityDeletionOrUpdateAdapter<OutlookCalendarGroup> __deletionAdapterOfOutlookCalendarGroup;

    public OutlookCalendarGroupDaoImpl(RoomDatabase database) {
        this.__db = database;
        // INSERT OR REPLACE overwrites a conflicting row, so re-saving a group with a known id
        // updates it in place.
        this.__insertionAdapterOfOutlookCalendarGroup = new EntityInsertionAdapter<OutlookCalendarGroup>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `OutlookCalendarGroup` (`accountId`,`username`,`calendarGroupId`,`groupName`,`changeKey`,`classIdStr`,`id`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, OutlookCalendarGroup entity) {
                if (entity.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getAccountId());
                }
                if (entity.getUsername() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getUsername());
                }
                if (entity.getCalendarGroupId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getCalendarGroupId());
                }
                if (entity.getGroupName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getGroupName());
                }
                if (entity.getChangeKey() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getChangeKey());
                }
                if (entity.getClassIdStr() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getClassIdStr());
                }
                // A null id binds NULL so SQLite can assign a new key.
                if (entity.getId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.getId());
                }
            }
        };
        // Deletes match on id alone; an entity with a null id removes nothing.
        this.__deletionAdapterOfOutlookCalendarGroup = new EntityDeletionOrUpdateAdapter<OutlookCalendarGroup>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `OutlookCalendarGroup` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, OutlookCalendarGroup entity) {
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
     * Returns the new row id; the insert is committed only when no exception occurs before the
     * success mark.
     */
    public long insertGroup(OutlookCalendarGroup entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfOutlookCalendarGroup.insertAndReturnId(entity);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertEntries(List entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            List<Long> _result = __insertionAdapterOfOutlookCalendarGroup.insertAndReturnIdsList(entities);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfOutlookCalendarGroup.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<OutlookCalendarGroup> getAll() {
        final String _sql = "SELECT * FROM OutlookCalendarGroup";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Fields are read by column name, and a SQL NULL maps to a null field.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
            final int _cursorIndexOfCalendarGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarGroupId");
            final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
            final int _cursorIndexOfChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "changeKey");
            final int _cursorIndexOfClassIdStr = CursorUtil.getColumnIndexOrThrow(_cursor, "classIdStr");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<OutlookCalendarGroup> _result = new ArrayList<OutlookCalendarGroup>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final OutlookCalendarGroup _item;
                final String _tmpAccountId;
                if (_cursor.isNull(_cursorIndexOfAccountId)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                }
                final String _tmpUsername;
                if (_cursor.isNull(_cursorIndexOfUsername)) {
                    _tmpUsername = null;
                } else {
                    _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                }
                final String _tmpCalendarGroupId;
                if (_cursor.isNull(_cursorIndexOfCalendarGroupId)) {
                    _tmpCalendarGroupId = null;
                } else {
                    _tmpCalendarGroupId = _cursor.getString(_cursorIndexOfCalendarGroupId);
                }
                final String _tmpGroupName;
                if (_cursor.isNull(_cursorIndexOfGroupName)) {
                    _tmpGroupName = null;
                } else {
                    _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                }
                final String _tmpChangeKey;
                if (_cursor.isNull(_cursorIndexOfChangeKey)) {
                    _tmpChangeKey = null;
                } else {
                    _tmpChangeKey = _cursor.getString(_cursorIndexOfChangeKey);
                }
                final String _tmpClassIdStr;
                if (_cursor.isNull(_cursorIndexOfClassIdStr)) {
                    _tmpClassIdStr = null;
                } else {
                    _tmpClassIdStr = _cursor.getString(_cursorIndexOfClassIdStr);
                }
                // Id is not a constructor argument, so it is applied afterwards through its
                // setter.
                _item = new OutlookCalendarGroup(_tmpAccountId,_tmpUsername,_tmpCalendarGroupId,_tmpGroupName,_tmpChangeKey,_tmpClassIdStr);
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup runs even if reading a row fails.
            _cursor.close();
            _statement.release();
        }
    }

    // Generic entry point of the base DAO; delegates to the typed insert.
    @Override
    public long insertEntry(DbEntity entity) {
        return insertGroup((OutlookCalendarGroup) entity);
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

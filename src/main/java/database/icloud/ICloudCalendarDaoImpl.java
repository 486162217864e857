package database.icloud;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.icloud.data.ICloudCalendar;
import com.ralrazo.aurora.database.DbEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ICloudCalendarDaoImpl implements ICloudCalendarDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<ICloudCalendar> __insertionAdapterOfICloudCalendar;

    public final EntityDeletionOrUpdateAdapter<ICloudCalendar> __deletionAdapterOfICloudCalendar;

    public ICloudCalendarDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.__insertionAdapterOfICloudCalendar = new EntityInsertionAdapter<ICloudCalendar>(__db) {
            @Override
            public String createQuery() {
                // Replace on conflict means inserting a calendar with an existing id overwrites
                // that row rather than failing.
                return "INSERT OR REPLACE INTO `ICloudCalendar` (`userName`,`icsUrl`,`displayName`,`id`,`hexColor`,`checked`,`properties`,`resourceType`,`resourceHref`,`resourceLastCheck`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final ICloudCalendar entity) {
                // Each nullable field is bound as SQL NULL when absent; the bind index must match
                // the column order in the insert statement.
                if (entity.getUserName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUserName());
                }
                if (entity.getIcsUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getIcsUrl());
                }
                if (entity.getDisplayName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDisplayName());
                }
                if (entity.getId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getId());
                }
                if (entity.getHexColor() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getHexColor());
                }
                // The checked flag is stored as 1 or 0 and is never null.
                statement.bindLong(6, entity.getChecked() ? 1L : 0L);
                if (entity.getProperties() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getProperties());
                }
                if (entity.getResourceType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getResourceType());
                }
                if (entity.getResourceHref() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getResourceHref());
                }
                if (entity.getResourceLastCheck() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getResourceLastCheck());
                }
            }
        };
        this.__deletionAdapterOfICloudCalendar = new EntityDeletionOrUpdateAdapter<ICloudCalendar>(__db) {
            @Override
            public String createQuery() {
                // Deletion matches only on id, so an entity with a null id binds NULL and no row
                // is deleted.
                return "DELETE FROM `ICloudCalendar` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final ICloudCalendar entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
    }

    /**
     * Runs inside its own transaction; the transaction is committed only if the insert returns,
     * and is always ended in the finally block.
     */
    public long insertCalendar(final ICloudCalendar calendar) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the row id of the inserted or replaced row.
            final long _result = __insertionAdapterOfICloudCalendar.insertAndReturnId(calendar);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteEntities(final List list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            __deletionAdapterOfICloudCalendar.handleMultiple(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<ICloudCalendar> getAllCalendars() {
        final String _sql = "SELECT * FROM ICloudCalendar";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indices are looked up by name once, before iterating, so the loop does not
            // depend on column order.
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "userName");
            final int _cursorIndexOfIcsUrl = CursorUtil.getColumnIndexOrThrow(cursor, "icsUrl");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfHexColor = CursorUtil.getColumnIndexOrThrow(cursor, "hexColor");
            final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(cursor, "checked");
            final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(cursor, "properties");
            final int _cursorIndexOfResourceType = CursorUtil.getColumnIndexOrThrow(cursor, "resourceType");
            final int _cursorIndexOfResourceHref = CursorUtil.getColumnIndexOrThrow(cursor, "resourceHref");
            final int _cursorIndexOfResourceLastCheck = CursorUtil.getColumnIndexOrThrow(cursor, "resourceLastCheck");
            final List<ICloudCalendar> _result = new ArrayList<ICloudCalendar>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ICloudCalendar _item;
                final String _tmpUserName;
                if (cursor.isNull(_cursorIndexOfUserName)) {
                    _tmpUserName = null;
                } else {
                    _tmpUserName = cursor.getString(_cursorIndexOfUserName);
                }
                final String _tmpIcsUrl;
                if (cursor.isNull(_cursorIndexOfIcsUrl)) {
                    _tmpIcsUrl = null;
                } else {
                    _tmpIcsUrl = cursor.getString(_cursorIndexOfIcsUrl);
                }
                final String _tmpDisplayName;
                if (cursor.isNull(_cursorIndexOfDisplayName)) {
                    _tmpDisplayName = null;
                } else {
                    _tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
                }
                final Long _tmpId;
                if (cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = cursor.getLong(_cursorIndexOfId);
                }
                final String _tmpHexColor;
                if (cursor.isNull(_cursorIndexOfHexColor)) {
                    _tmpHexColor = null;
                } else {
                    _tmpHexColor = cursor.getString(_cursorIndexOfHexColor);
                }
                final boolean _tmpChecked;
                final int _tmp;
                // A stored non-zero value reads back as checked; a null column reads as 0 and so
                // unchecked.
                _tmp = cursor.getInt(_cursorIndexOfChecked);
                _tmpChecked = _tmp != 0;
                final String _tmpProperties;
                if (cursor.isNull(_cursorIndexOfProperties)) {
                    _tmpProperties = null;
                } else {
                    _tmpProperties = cursor.getString(_cursorIndexOfProperties);
                }
                final String _tmpResourceType;
                if (cursor.isNull(_cursorIndexOfResourceType)) {
                    _tmpResourceType = null;
                } else {
                    _tmpResourceType = cursor.getString(_cursorIndexOfResourceType);
                }
                final String _tmpResourceHref;
                if (cursor.isNull(_cursorIndexOfResourceHref)) {
                    _tmpResourceHref = null;
                } else {
                    _tmpResourceHref = cursor.getString(_cursorIndexOfResourceHref);
                }
                final Long _tmpResourceLastCheck;
                if (cursor.isNull(_cursorIndexOfResourceLastCheck)) {
                    _tmpResourceLastCheck = null;
                } else {
                    _tmpResourceLastCheck = cursor.getLong(_cursorIndexOfResourceLastCheck);
                }
                _item = new ICloudCalendar(_tmpUserName,_tmpIcsUrl,_tmpDisplayName,_tmpId,_tmpHexColor,_tmpChecked,_tmpProperties,_tmpResourceType,_tmpResourceHref,_tmpResourceLastCheck);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if building an entity throws.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public List insertEntries(List entities) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            var result = __insertionAdapterOfICloudCalendar.insertAndReturnIdsList(entities);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long insertEntry(DbEntity entity) {
        // The entity must be an ICloudCalendar, otherwise the cast throws ClassCastException.
        return insertCalendar((ICloudCalendar) entity);
    }

    /**
     * No type converters are needed because every column maps to a string, number or boolean.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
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

package database.icloud;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.icloud.data.ICloudEvent;
import com.ralrazo.aurora.database.DbEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ICloudEventDaoImpl implements ICloudEventDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<ICloudEvent> __insertionAdapterOfICloudEvent;

    public final EntityDeletionOrUpdateAdapter<ICloudEvent> __deletionAdapterOfICloudEvent;

    public ICloudEventDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.__insertionAdapterOfICloudEvent = new EntityInsertionAdapter<ICloudEvent>(__db) {
            @Override
            public String createQuery() {
                // Replace on conflict means an event with an existing id overwrites the stored
                // row.
                return "INSERT OR REPLACE INTO `ICloudEvent` (`userName`,`calendarId`,`uid`,`icsLines`,`etag`,`id`,`editStatus`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final ICloudEvent entity) {
                // Bind indices follow the column order of the insert statement; nullable fields
                // bind SQL NULL.
                if (entity.getUserName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUserName());
                }
                if (entity.getCalendarId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getCalendarId());
                }
                if (entity.getUid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getUid());
                }
                if (entity.getIcsLines() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getIcsLines());
                }
                if (entity.getEtag() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getEtag());
                }
                if (entity.getId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getId());
                }
                // Edit status is a primitive and is always bound, never null.
                statement.bindLong(7, entity.getEditStatus());
            }
        };
        this.__deletionAdapterOfICloudEvent = new EntityDeletionOrUpdateAdapter<ICloudEvent>(__db) {
            @Override
            public String createQuery() {
                // Deletion matches only on id; an event without an id deletes nothing.
                return "DELETE FROM `ICloudEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final ICloudEvent entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
    }

    /**
     * Inserts in its own transaction and returns the row id; the transaction is ended even on
     * failure.
     */
    public long insertEvent(final ICloudEvent event) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final long _result = __insertionAdapterOfICloudEvent.insertAndReturnId(event);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes a single event inside its own transaction.
     */
    public void deleteEvent(final ICloudEvent event) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            __deletionAdapterOfICloudEvent.handle(event);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<ICloudEvent> getAllEvents() {
        final String _sql = "SELECT * FROM ICloudEvent";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "userName");
            final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(cursor, "calendarId");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            final int _cursorIndexOfIcsLines = CursorUtil.getColumnIndexOrThrow(cursor, "icsLines");
            final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfEditStatus = CursorUtil.getColumnIndexOrThrow(cursor, "editStatus");
            final List<ICloudEvent> _result = new ArrayList<ICloudEvent>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ICloudEvent _item;
                final String _tmpUserName;
                if (cursor.isNull(_cursorIndexOfUserName)) {
                    _tmpUserName = null;
                } else {
                    _tmpUserName = cursor.getString(_cursorIndexOfUserName);
                }
                final String _tmpCalendarId;
                if (cursor.isNull(_cursorIndexOfCalendarId)) {
                    _tmpCalendarId = null;
                } else {
                    _tmpCalendarId = cursor.getString(_cursorIndexOfCalendarId);
                }
                final String _tmpUid;
                if (cursor.isNull(_cursorIndexOfUid)) {
                    _tmpUid = null;
                } else {
                    _tmpUid = cursor.getString(_cursorIndexOfUid);
                }
                final String _tmpIcsLines;
                if (cursor.isNull(_cursorIndexOfIcsLines)) {
                    _tmpIcsLines = null;
                } else {
                    _tmpIcsLines = cursor.getString(_cursorIndexOfIcsLines);
                }
                final String _tmpEtag;
                if (cursor.isNull(_cursorIndexOfEtag)) {
                    _tmpEtag = null;
                } else {
                    _tmpEtag = cursor.getString(_cursorIndexOfEtag);
                }
                // The constructor takes only the first five fields; id and edit status are set
                // afterwards through setters.
                _item = new ICloudEvent(_tmpUserName,_tmpCalendarId,_tmpUid,_tmpIcsLines,_tmpEtag);
                final Long _tmpId;
                if (cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final int _tmpEditStatus;
                // A null edit status column reads back as 0.
                _tmpEditStatus = cursor.getInt(_cursorIndexOfEditStatus);
                _item.setEditStatus(_tmpEditStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if building an event throws.
            cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteEntities(List entities) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            __deletionAdapterOfICloudEvent.handleMultiple(entities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

        public void deleteEntity(DbEntity entity) {
        deleteEvent((ICloudEvent) entity);
    }

    @Override
    public List insertEntries(List entities) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            var result = __insertionAdapterOfICloudEvent.insertAndReturnIdsList(entities);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long insertEntry(DbEntity entity) {
        return insertEvent((ICloudEvent) entity);
    }

    /**
     * No type converters are needed because every column maps to a string or number.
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

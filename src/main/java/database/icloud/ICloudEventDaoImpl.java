package database.icloud;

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
            public String e() {
                // Replace on conflict means an event with an existing id overwrites the stored
                // row.
                return "INSERT OR REPLACE INTO `ICloudEvent` (`userName`,`calendarId`,`uid`,`icsLines`,`etag`,`id`,`editStatus`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void i(final n4.j_2 statement,
                    final ICloudEvent entity) {
                // Bind indices follow the column order of the insert statement; nullable fields
                // bind SQL NULL.
                if (entity.getUserName() == null) {
                    statement.R(1);
                } else {
                    statement.F(1, entity.getUserName());
                }
                if (entity.getCalendarId() == null) {
                    statement.R(2);
                } else {
                    statement.F(2, entity.getCalendarId());
                }
                if (entity.getUid() == null) {
                    statement.R(3);
                } else {
                    statement.F(3, entity.getUid());
                }
                if (entity.getIcsLines() == null) {
                    statement.R(4);
                } else {
                    statement.F(4, entity.getIcsLines());
                }
                if (entity.getEtag() == null) {
                    statement.R(5);
                } else {
                    statement.F(5, entity.getEtag());
                }
                if (entity.getId() == null) {
                    statement.R(6);
                } else {
                    statement.I(6, entity.getId());
                }
                // Edit status is a primitive and is always bound, never null.
                statement.I(7, entity.getEditStatus());
            }
        };
        this.__deletionAdapterOfICloudEvent = new EntityDeletionOrUpdateAdapter<ICloudEvent>(__db) {
            @Override
            public String e() {
                // Deletion matches only on id; an event without an id deletes nothing.
                return "DELETE FROM `ICloudEvent` WHERE `id` = ?";
            }

            @Override
            public void i(final n4.j_2 statement,
                    final ICloudEvent entity) {
                if (entity.getId() == null) {
                    statement.R(1);
                } else {
                    statement.I(1, entity.getId());
                }
            }
        };
    }

    /**
     * Inserts in its own transaction and returns the row id; the transaction is ended even on
     * failure.
     */
    public long insertEvent(final ICloudEvent event) {
        database.d();
        database.e();
        try {
            final long _result = __insertionAdapterOfICloudEvent.l(event);
            database.C();
            return _result;
        } finally {
            database.i();
        }
    }

    /**
     * Deletes a single event inside its own transaction.
     */
    public void deleteEvent(final ICloudEvent event) {
        database.d();
        database.e();
        try {
            __deletionAdapterOfICloudEvent.j(event);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public List<ICloudEvent> getAllEvents() {
        final String _sql = "SELECT * FROM ICloudEvent";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.d();
        final Cursor cursor = m4.b_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfUserName = m4.a_2.d(cursor, "userName");
            final int _cursorIndexOfCalendarId = m4.a_2.d(cursor, "calendarId");
            final int _cursorIndexOfUid = m4.a_2.d(cursor, "uid");
            final int _cursorIndexOfIcsLines = m4.a_2.d(cursor, "icsLines");
            final int _cursorIndexOfEtag = m4.a_2.d(cursor, "etag");
            final int _cursorIndexOfId = m4.a_2.d(cursor, "id");
            final int _cursorIndexOfEditStatus = m4.a_2.d(cursor, "editStatus");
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
        database.d();
        database.e();
        try {
            __deletionAdapterOfICloudEvent.k(entities);
            database.C();
        } finally {
            database.i();
        }
    }

    @Override
    public void deleteEntity(DbEntity entity) {
        deleteEvent((ICloudEvent) entity);
    }

    @Override
    public List insertEntities(List entities) {
        database.d();
        database.e();
        try {
            var result = __insertionAdapterOfICloudEvent.m(entities);
            database.C();
            return result;
        } finally {
            database.i();
        }
    }

    @Override
    public long insertEntity(DbEntity entity) {
        return insertEvent((ICloudEvent) entity);
    }

    /**
     * No type converters are needed because every column maps to a string or number.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }
}

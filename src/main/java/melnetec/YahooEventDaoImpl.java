package melnetec;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.DbEntity;
import com.ralrazo.aurora.database.yahoo.data.YahooEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room data-access object for the YahooEvent table. Bind positions follow the column order in the
 * insert statement.
 */
public final class YahooEventDaoImpl implements YahooEventDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter insertAdapter;

    public final EntityDeletionOrUpdateAdapter deleteAdapter;

    public YahooEventDaoImpl(RoomDatabase roomDatabase) {
        super();
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter(roomDatabase) {
            @Override
            public String createQuery() {
                // Conflicting rows are replaced, so inserting an event again overwrites the stored
                // row.
                return "INSERT OR REPLACE INTO `YahooEvent` (`accountId`,`calendarId`,`uid`,`icsLines`,`etag`,`id`,`editStatus`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindEvent(statement, (YahooEvent) entity);
            }

            public void bindEvent(SupportSQLiteStatement statement, YahooEvent yahooEvent) {
                if (yahooEvent.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, yahooEvent.getAccountId());
                }
                if (yahooEvent.getCalendarId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, yahooEvent.getCalendarId());
                }
                if (yahooEvent.getUid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, yahooEvent.getUid());
                }
                if (yahooEvent.getIcsLines() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, yahooEvent.getIcsLines());
                }
                if (yahooEvent.getEtag() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, yahooEvent.getEtag());
                }
                if (yahooEvent.getId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, yahooEvent.getId().longValue());
                }
                // Edit status is a plain int and is always bound, never NULL.
                statement.bindLong(7, (long) yahooEvent.getEditStatus());
            }
        };
        // Deletes by id; an event with a null id deletes nothing.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `YahooEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindId(statement, (YahooEvent) entity);
            }

            public void bindId(SupportSQLiteStatement statement, YahooEvent yahooEvent) {
                if (yahooEvent.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, yahooEvent.getId().longValue());
                }
            }
        };
    }

    @Override
    public long insertEntry(DbEntity dbEntity) {
        return insert((YahooEvent) dbEntity);
    }

    public long insert(YahooEvent yahooEvent) {
        // Every write below rejects suspending transactions and commits only on success.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long l = this.insertAdapter.insertAndReturnId(yahooEvent);
            this.database.setTransactionSuccessful();
            return l;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List insertEntries(List list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            List ids = this.insertAdapter.insertAndReturnIdsList(list);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteEntity(DbEntity dbEntity) {
        delete((YahooEvent) dbEntity);
    }

    /**
     * Removes one event in its own transaction.
     */
    public void delete(YahooEvent yahooEvent) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handle(yahooEvent);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll(List list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List getEvents() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM YahooEvent", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int accountIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accountId");
            int calendarIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "calendarId");
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            int icsLinesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icsLines");
            int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int editStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editStatus");
            // The count only sizes the list before the rows are read.
            ArrayList events = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String accountId;
                if (cursor.isNull(accountIdIndex)) {
                    accountId = null;
                } else {
                    accountId = cursor.getString(accountIdIndex);
                }
                String calendarId;
                if (cursor.isNull(calendarIdIndex)) {
                    calendarId = null;
                } else {
                    calendarId = cursor.getString(calendarIdIndex);
                }
                String uid;
                if (cursor.isNull(uidIndex)) {
                    uid = null;
                } else {
                    uid = cursor.getString(uidIndex);
                }
                String icsLines;
                if (cursor.isNull(icsLinesIndex)) {
                    icsLines = null;
                } else {
                    icsLines = cursor.getString(icsLinesIndex);
                }
                String etag;
                if (cursor.isNull(etagIndex)) {
                    etag = null;
                } else {
                    etag = cursor.getString(etagIndex);
                }
                // Id and edit status are set after construction, not passed to the constructor; a
                // NULL edit status reads as 0.
                YahooEvent yahooEvent = new YahooEvent(accountId, calendarId, uid, icsLines, etag);
                Long id;
                if (cursor.isNull(idIndex)) {
                    id = null;
                } else {
                    id = Long.valueOf(cursor.getLong(idIndex));
                }
                yahooEvent.setId(id);
                yahooEvent.setEditStatus(cursor.getInt(editStatusIndex));
                events.add(yahooEvent);
            }
            return events;
        } finally {
            // Closes the cursor, then returns the pooled query, even if reading a row throws.
            cursor.close();
            query.release();
        }
    }

    public static List emptyList() {
        return Collections.EMPTY_LIST;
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

package melnetec;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.DbEntity;
import com.ralrazo.aurora.database.yahoo.data.YahooCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room data-access object for the YahooCalendar table. Bind positions must match the column order
 * in the insert statement.
 */
public final class YahooCalendarDaoImpl implements YahooCalendarDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter insertAdapter;

    public final EntityDeletionOrUpdateAdapter deleteAdapter;

    public YahooCalendarDaoImpl(RoomDatabase roomDatabase) {
        super();
        this.database = roomDatabase;
        // INSERT OR REPLACE means a row with a conflicting key is replaced instead of making the
        // insert fail.
        this.insertAdapter = new EntityInsertionAdapter(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `YahooCalendar` (`accountId`,`icsUrl`,`displayName`,`id`,`hexColor`,`checked`,`properties`,`resourceType`,`resourceHref`,`resourceLastCheck`,`accountType`,`isEditable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindCalendar(statement, (YahooCalendar) entity);
            }

            public void bindCalendar(SupportSQLiteStatement statement, YahooCalendar yahooCalendar) {
                // Nullable fields are bound as SQL NULL; calling bindString with null would not be
                // valid.
                if (yahooCalendar.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, yahooCalendar.getAccountId());
                }
                if (yahooCalendar.getIcsUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, yahooCalendar.getIcsUrl());
                }
                if (yahooCalendar.getDisplayName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, yahooCalendar.getDisplayName());
                }
                if (yahooCalendar.getId() == null) {
                    statement.bindNull(4);
                } else {
                    // A null id is bound as NULL, which lets the database assign the key when id
                    // is the row id.
                    statement.bindLong(4, yahooCalendar.getId().longValue());
                }
                if (yahooCalendar.getHexColor() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, yahooCalendar.getHexColor());
                }
                // Booleans are stored as 1 or 0 and read back as true for any nonzero value.
                statement.bindLong(6, (long) (yahooCalendar.getChecked() ? 1 : 0));
                if (yahooCalendar.getProperties() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, yahooCalendar.getProperties());
                }
                if (yahooCalendar.getResourceType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, yahooCalendar.getResourceType());
                }
                if (yahooCalendar.getResourceHref() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, yahooCalendar.getResourceHref());
                }
                if (yahooCalendar.getResourceLastCheck() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, yahooCalendar.getResourceLastCheck().longValue());
                }
                statement.bindLong(11, (long) yahooCalendar.getAccountType());
                statement.bindLong(12, (long) (yahooCalendar.isEditable() ? 1 : 0));
            }
        };
        // Deletes by id only; an entity whose id is null matches no row, because NULL never equals
        // anything in SQL.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `YahooCalendar` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindId(statement, (YahooCalendar) entity);
            }

            public void bindId(SupportSQLiteStatement statement, YahooCalendar yahooCalendar) {
                if (yahooCalendar.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, yahooCalendar.getId().longValue());
                }
            }
        };
    }

    @Override
    public long insertEntry(DbEntity dbEntity) {
        return insert((YahooCalendar) dbEntity);
    }

    public long insert(YahooCalendar yahooCalendar) {
        // Room throws if this blocking call runs inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        // Runs the insert in a transaction that commits only if setTransactionSuccessful is
        // reached; an exception rolls it back in endTransaction.
        database.beginTransaction();
        try {
            long l = insertAdapter.insertAndReturnId(yahooCalendar);
            database.setTransactionSuccessful();
            return l;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List insertEntries(List list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            List ids = insertAdapter.insertAndReturnIdsList(list);
            database.setTransactionSuccessful();
            return ids;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll(List list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deleteAdapter.handleMultiple(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List getCalendars() {
        // Zero arguments to bind; the query object is pooled and is released in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM YahooCalendar", 0);
        database.assertNotSuspendingTransaction();
        // Passing false means the query is not cancellable.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Throws if a column is missing, so a changed schema fails here rather than reading
            // the wrong data.
            int accountIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accountId");
            int icsUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icsUrl");
            int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int hexColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hexColor");
            int checkedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checked");
            int propertiesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "properties");
            int resourceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resourceType");
            int resourceHrefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resourceHref");
            int resourceLastCheckIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resourceLastCheck");
            int accountTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accountType");
            int isEditableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isEditable");
            // The cursor count is used only to size the list before the rows are read.
            ArrayList calendars = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String accountId;
                if (cursor.isNull(accountIdIndex)) {
                    accountId = null;
                } else {
                    accountId = cursor.getString(accountIdIndex);
                }
                String icsUrl;
                if (cursor.isNull(icsUrlIndex)) {
                    icsUrl = null;
                } else {
                    icsUrl = cursor.getString(icsUrlIndex);
                }
                String displayName;
                if (cursor.isNull(displayNameIndex)) {
                    displayName = null;
                } else {
                    displayName = cursor.getString(displayNameIndex);
                }
                Long id;
                if (cursor.isNull(idIndex)) {
                    id = null;
                } else {
                    id = Long.valueOf(cursor.getLong(idIndex));
                }
                String hexColor;
                if (cursor.isNull(hexColorIndex)) {
                    hexColor = null;
                } else {
                    hexColor = cursor.getString(hexColorIndex);
                }
                // Checked and isEditable have no null check, so a NULL in the column reads as 0,
                // which is false.
                boolean checked = cursor.getInt(checkedIndex) != 0;
                String properties;
                if (cursor.isNull(propertiesIndex)) {
                    properties = null;
                } else {
                    properties = cursor.getString(propertiesIndex);
                }
                String resourceType;
                if (cursor.isNull(resourceTypeIndex)) {
                    resourceType = null;
                } else {
                    resourceType = cursor.getString(resourceTypeIndex);
                }
                String resourceHref;
                if (cursor.isNull(resourceHrefIndex)) {
                    resourceHref = null;
                } else {
                    resourceHref = cursor.getString(resourceHrefIndex);
                }
                Long resourceLastCheck;
                if (cursor.isNull(resourceLastCheckIndex)) {
                    resourceLastCheck = null;
                } else {
                    resourceLastCheck = Long.valueOf(cursor.getLong(resourceLastCheckIndex));
                }
                calendars.add(new YahooCalendar(accountId, icsUrl, displayName, id, hexColor, checked, properties,
                        resourceType, resourceHref, resourceLastCheck,
                        cursor.getInt(accountTypeIndex), cursor.getInt(isEditableIndex) != 0));
            }
            return calendars;
        } finally {
            // Closes the cursor before releasing the query so the pooled query is not reused while
            // still in use.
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

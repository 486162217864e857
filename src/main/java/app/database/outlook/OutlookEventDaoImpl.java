package app.database.outlook;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.aurora.database.RoomConverters;
import com.ralrazo.aurora.database.outlook.data.OutlookEvent;
import com.ralrazo.aurora.database.DbEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the OutlookEvent table. Every write runs inside its own transaction, and getAll
 * maps each row back to an OutlookEvent with the same column names the insert statement uses.
 */
public final class OutlookEventDaoImpl implements OutlookDao {
    public final RoomDatabase __db;
    public final RoomConverters converters = new RoomConverters();

    public final EntityInsertionAdapter<OutlookEvent> __insertionAdapterOfOutlookEvent;

    public final EntityDeletionOrUpdateAdapter<OutlookEvent> __deletionAdapterOfOutlookEvent;

    public OutlookEventDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOutlookEvent = new EntityInsertionAdapter<OutlookEvent>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row whose primary key already exists is replaced, not
                // rejected. The 40 placeholders are positional, so their order must match both the
                // column list here and the bind indices below. Adding a column means touching the
                // column list, the placeholder count and bind() together.
                return "INSERT OR REPLACE INTO `OutlookEvent` (`accountId`,`calendarGroupId`,`calendarId`,`eventId`,`eventType`,`start`,`end`,`id`,`uploadStatus`,`iCalUId`,`subject`,`contentType`,`content`,`bodyPreview`,`location`,`recurrence`,`isAllDay`,`isCancelled`,`isDraft`,`allowNewTimeProposals`,`hasAttachments`,`hideAttendees`,`isOnlineMeeting`,`isOrganizer`,`isReminderOn`,`reminderMinutesBeforeStart`,`onlineMeetingProvider`,`onlineMeetingUrl`,`webLink`,`sensitivity`,`showAs`,`seriesMasterId`,`transactionId`,`importance`,`ringtoneType`,`screenLockStatus`,`snoozeTime`,`doneInfo`,`countDown`,`appSpecialInfo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 40 in column-list order. A nullable field binds SQL NULL
            // instead of calling bindString or bindLong with null. Booleans are stored as 1 or 0.
            @Override
            public void bind(final SupportSQLiteStatement statement, final OutlookEvent entity) {
                if (entity.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getAccountId());
                }
                if (entity.getCalendarGroupId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getCalendarGroupId());
                }
                if (entity.getCalendarId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getCalendarId());
                }
                if (entity.getEventId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getEventId());
                }
                if (entity.getEventType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getEventType());
                }
                if (entity.getStart() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getStart());
                }
                if (entity.getEnd() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getEnd());
                }
                // The id at index 8 is a nullable Long. When it is null, SQL NULL is bound, and
                // under INSERT OR REPLACE the result is governed by the table's key definition.
                if (entity.getId() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getId());
                }
                // uploadStatus is bound without a null check, so its getter returns a primitive
                // value.
                statement.bindLong(9, entity.getUploadStatus());
                if (entity.getICalUId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getICalUId());
                }
                if (entity.getSubject() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getSubject());
                }
                if (entity.getContentType() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getContentType());
                }
                if (entity.getContent() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getContent());
                }
                if (entity.getBodyPreview() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.getBodyPreview());
                }
                if (entity.getLocation() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getLocation());
                }
                if (entity.getRecurrence() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getRecurrence());
                }
                // Booleans are stored as INTEGER, with true as 1 and false as 0. getAll reads any
                // non-zero value back as true.
                final int _tmp = entity.isAllDay() ? 1 : 0;
                statement.bindLong(17, _tmp);
                final int _tmp_1 = entity.isCancelled() ? 1 : 0;
                statement.bindLong(18, _tmp_1);
                final int _tmp_2 = entity.isDraft() ? 1 : 0;
                statement.bindLong(19, _tmp_2);
                final int _tmp_3 = entity.getAllowNewTimeProposals() ? 1 : 0;
                statement.bindLong(20, _tmp_3);
                final int _tmp_4 = entity.getHasAttachments() ? 1 : 0;
                statement.bindLong(21, _tmp_4);
                final int _tmp_5 = entity.getHideAttendees() ? 1 : 0;
                statement.bindLong(22, _tmp_5);
                final int _tmp_6 = entity.isOnlineMeeting() ? 1 : 0;
                statement.bindLong(23, _tmp_6);
                final int _tmp_7 = entity.isOrganizer() ? 1 : 0;
                statement.bindLong(24, _tmp_7);
                final int _tmp_8 = entity.isReminderOn() ? 1 : 0;
                statement.bindLong(25, _tmp_8);
                // reminderMinutesBeforeStart is an Integer that may be null. NULL in the column
                // must stay distinct from 0 minutes, which is why it gets a null check where the
                // primitive columns do not.
                if (entity.getReminderMinutesBeforeStart() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindLong(26, entity.getReminderMinutesBeforeStart());
                }
                if (entity.getOnlineMeetingProvider() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, entity.getOnlineMeetingProvider());
                }
                if (entity.getOnlineMeetingUrl() == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, entity.getOnlineMeetingUrl());
                }
                if (entity.getWebLink() == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, entity.getWebLink());
                }
                if (entity.getSensitivity() == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, entity.getSensitivity());
                }
                if (entity.getShowAs() == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, entity.getShowAs());
                }
                if (entity.getSeriesMasterId() == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, entity.getSeriesMasterId());
                }
                if (entity.getTransactionId() == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, entity.getTransactionId());
                }
                if (entity.getImportance() == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, entity.getImportance());
                }
                // ringtoneType, screenLockStatus and snoozeTime are bound as plain numbers with no
                // null branch. Their getters therefore return primitives and never null.
                statement.bindLong(35, (long) (entity.getRingtoneType()));
                statement.bindLong(36, (long) (entity.getScreenLockStatus()));
                statement.bindLong(37, entity.getSnoozeTime());
                final String _tmp_9 = converters.fromDoneInfo(entity.getDoneInfo());
                if (_tmp_9 == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, _tmp_9);
                }
                final int _tmp_10 = entity.getCountDown() ? 1 : 0;
                statement.bindLong(39, _tmp_10);
                if (entity.getAppSpecialInfo() == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindString(40, entity.getAppSpecialInfo());
                }
            }
        };
        // Deletes by primary key only. The other fields of the entity passed in are ignored.
        this.__deletionAdapterOfOutlookEvent = new EntityDeletionOrUpdateAdapter<OutlookEvent>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `OutlookEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final OutlookEvent entity) {
                // With a null id the statement becomes `id` = NULL, which matches no rows in SQL,
                // so nothing is deleted.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
    }

    /**
     * This DAO declares no extra type converters. RoomConverters is used directly through the
     * converters field.
     */
    public static List<Class<?>> getConverters() {
        return Collections.emptyList();
    }

    /**
     * Inserts or replaces one event inside a transaction and returns the row id that the insertion
     * adapter reports. The finally block ends the transaction even if the insert throws. The
     * transaction is marked successful only when the insert returns normally, so a failure leaves
     * nothing committed.
     */
    public long insertEvent(final OutlookEvent event) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The success marker on the next line is reached only when this call does not throw.
            final long _result = __insertionAdapterOfOutlookEvent.insertAndReturnId(event);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts the whole list in one transaction, so either every row is written or none is. The
     * returned list comes from the insertion adapter, one result per event.
     */
    @Override
    public List insertEntries(final List events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final List _result = __insertionAdapterOfOutlookEvent.insertAndReturnIdsList(events);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes one event by id inside a transaction. The finally block always closes the
     * transaction, and the change is committed only when no exception occurs.
     */
    public void deleteEvent(final OutlookEvent event) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfOutlookEvent.handle(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes every event in the list in a single transaction, all or nothing. Events whose id is
     * null match no row.
     */
    public void deleteList(final List events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfOutlookEvent.handleMultiple(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Loads every row of OutlookEvent. If the table is empty, it returns an empty list, never
     * null. Columns are looked up by name rather than by position, so the order of columns in the
     * table does not matter here.
     */
    @Override
    public List<OutlookEvent> getAll() {
        final String _sql = "SELECT * FROM OutlookEvent";
        // The query takes no bind arguments, hence the count of 0. The pooled statement is handed
        // back in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The cursor must be closed and the statement released on every path. The finally block
        // below does both, even if mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfCalendarGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarGroupId");
            final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarId");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfICalUId = CursorUtil.getColumnIndexOrThrow(_cursor, "iCalUId");
            final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfBodyPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyPreview");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfRecurrence = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrence");
            final int _cursorIndexOfIsAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "isAllDay");
            final int _cursorIndexOfIsCancelled = CursorUtil.getColumnIndexOrThrow(_cursor, "isCancelled");
            final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "isDraft");
            final int _cursorIndexOfAllowNewTimeProposals = CursorUtil.getColumnIndexOrThrow(_cursor, "allowNewTimeProposals");
            final int _cursorIndexOfHasAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasAttachments");
            final int _cursorIndexOfHideAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "hideAttendees");
            final int _cursorIndexOfIsOnlineMeeting = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnlineMeeting");
            final int _cursorIndexOfIsOrganizer = CursorUtil.getColumnIndexOrThrow(_cursor, "isOrganizer");
            final int _cursorIndexOfIsReminderOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isReminderOn");
            final int _cursorIndexOfReminderMinutesBeforeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "reminderMinutesBeforeStart");
            final int _cursorIndexOfOnlineMeetingProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineMeetingProvider");
            final int _cursorIndexOfOnlineMeetingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineMeetingUrl");
            final int _cursorIndexOfWebLink = CursorUtil.getColumnIndexOrThrow(_cursor, "webLink");
            final int _cursorIndexOfSensitivity = CursorUtil.getColumnIndexOrThrow(_cursor, "sensitivity");
            final int _cursorIndexOfShowAs = CursorUtil.getColumnIndexOrThrow(_cursor, "showAs");
            final int _cursorIndexOfSeriesMasterId = CursorUtil.getColumnIndexOrThrow(_cursor, "seriesMasterId");
            final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
            final int _cursorIndexOfImportance = CursorUtil.getColumnIndexOrThrow(_cursor, "importance");
            final int _cursorIndexOfRingtoneType = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtoneType");
            final int _cursorIndexOfScreenLockStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "screenLockStatus");
            final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
            final int _cursorIndexOfDoneInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "doneInfo");
            final int _cursorIndexOfCountDown = CursorUtil.getColumnIndexOrThrow(_cursor, "countDown");
            final int _cursorIndexOfAppSpecialInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "appSpecialInfo");
            // The list is sized from the row count up front, so the loop below appends without
            // resizing.
            final List<OutlookEvent> _result = new ArrayList<OutlookEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final OutlookEvent _item;
                final String _tmpAccountId;
                if (_cursor.isNull(_cursorIndexOfAccountId)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                }
                final String _tmpCalendarGroupId;
                if (_cursor.isNull(_cursorIndexOfCalendarGroupId)) {
                    _tmpCalendarGroupId = null;
                } else {
                    _tmpCalendarGroupId = _cursor.getString(_cursorIndexOfCalendarGroupId);
                }
                final String _tmpCalendarId;
                if (_cursor.isNull(_cursorIndexOfCalendarId)) {
                    _tmpCalendarId = null;
                } else {
                    _tmpCalendarId = _cursor.getString(_cursorIndexOfCalendarId);
                }
                final String _tmpEventId;
                if (_cursor.isNull(_cursorIndexOfEventId)) {
                    _tmpEventId = null;
                } else {
                    _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
                }
                final String _tmpEventType;
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _tmpEventType = null;
                } else {
                    _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
                }
                final String _tmpStart;
                if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmpStart = null;
                } else {
                    _tmpStart = _cursor.getString(_cursorIndexOfStart);
                }
                final String _tmpEnd;
                if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmpEnd = null;
                } else {
                    _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
                }
                // The constructor takes only the first seven columns. Every other field, including
                // id, is set afterwards through setters. The order of the constructor arguments
                // must match the constructor's parameter list.
                _item = new OutlookEvent(_tmpAccountId,_tmpCalendarGroupId,_tmpCalendarId,_tmpEventId,_tmpEventType,_tmpStart,_tmpEnd);
                final Long _tmpId;
                // A NULL id is kept as a null Long, not read as 0.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                // uploadStatus is read with getInt and no null check. A NULL in this column would
                // come back as 0.
                _item.setUploadStatus(_cursor.getInt(_cursorIndexOfUploadStatus));
                final String _tmpICalUId;
                if (_cursor.isNull(_cursorIndexOfICalUId)) {
                    _tmpICalUId = null;
                } else {
                    _tmpICalUId = _cursor.getString(_cursorIndexOfICalUId);
                }
                _item.setICalUId(_tmpICalUId);
                final String _tmpSubject;
                if (_cursor.isNull(_cursorIndexOfSubject)) {
                    _tmpSubject = null;
                } else {
                    _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
                }
                _item.setSubject(_tmpSubject);
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                _item.setContentType(_tmpContentType);
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                _item.setContent(_tmpContent);
                final String _tmpBodyPreview;
                if (_cursor.isNull(_cursorIndexOfBodyPreview)) {
                    _tmpBodyPreview = null;
                } else {
                    _tmpBodyPreview = _cursor.getString(_cursorIndexOfBodyPreview);
                }
                _item.setBodyPreview(_tmpBodyPreview);
                final String _tmpLocation;
                if (_cursor.isNull(_cursorIndexOfLocation)) {
                    _tmpLocation = null;
                } else {
                    _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                }
                _item.setLocation(_tmpLocation);
                final String _tmpRecurrence;
                if (_cursor.isNull(_cursorIndexOfRecurrence)) {
                    _tmpRecurrence = null;
                } else {
                    _tmpRecurrence = _cursor.getString(_cursorIndexOfRecurrence);
                }
                _item.setRecurrence(_tmpRecurrence);
                final boolean _tmpIsAllDay;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsAllDay);
                // Any non-zero stored value counts as true, not just 1.
                _tmpIsAllDay = _tmp != 0;
                _item.setAllDay(_tmpIsAllDay);
                final boolean _tmpIsCancelled;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsCancelled);
                _tmpIsCancelled = _tmp_1 != 0;
                _item.setCancelled(_tmpIsCancelled);
                final boolean _tmpIsDraft;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDraft);
                _tmpIsDraft = _tmp_2 != 0;
                _item.setDraft(_tmpIsDraft);
                final boolean _tmpAllowNewTimeProposals;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfAllowNewTimeProposals);
                _tmpAllowNewTimeProposals = _tmp_3 != 0;
                _item.setAllowNewTimeProposals(_tmpAllowNewTimeProposals);
                final boolean _tmpHasAttachments;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasAttachments);
                _tmpHasAttachments = _tmp_4 != 0;
                _item.setHasAttachments(_tmpHasAttachments);
                final boolean _tmpHideAttendees;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfHideAttendees);
                _tmpHideAttendees = _tmp_5 != 0;
                _item.setHideAttendees(_tmpHideAttendees);
                final boolean _tmpIsOnlineMeeting;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsOnlineMeeting);
                _tmpIsOnlineMeeting = _tmp_6 != 0;
                _item.setOnlineMeeting(_tmpIsOnlineMeeting);
                final boolean _tmpIsOrganizer;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsOrganizer);
                _tmpIsOrganizer = _tmp_7 != 0;
                _item.setOrganizer(_tmpIsOrganizer);
                final boolean _tmpIsReminderOn;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsReminderOn);
                _tmpIsReminderOn = _tmp_8 != 0;
                _item.setReminderOn(_tmpIsReminderOn);
                final Integer _tmpReminderMinutesBeforeStart;
                // NULL stays null here. It is not turned into 0 minutes.
                if (_cursor.isNull(_cursorIndexOfReminderMinutesBeforeStart)) {
                    _tmpReminderMinutesBeforeStart = null;
                } else {
                    _tmpReminderMinutesBeforeStart = _cursor.getInt(_cursorIndexOfReminderMinutesBeforeStart);
                }
                _item.setReminderMinutesBeforeStart(_tmpReminderMinutesBeforeStart);
                final String _tmpOnlineMeetingProvider;
                if (_cursor.isNull(_cursorIndexOfOnlineMeetingProvider)) {
                    _tmpOnlineMeetingProvider = null;
                } else {
                    _tmpOnlineMeetingProvider = _cursor.getString(_cursorIndexOfOnlineMeetingProvider);
                }
                _item.setOnlineMeetingProvider(_tmpOnlineMeetingProvider);
                final String _tmpOnlineMeetingUrl;
                if (_cursor.isNull(_cursorIndexOfOnlineMeetingUrl)) {
                    _tmpOnlineMeetingUrl = null;
                } else {
                    _tmpOnlineMeetingUrl = _cursor.getString(_cursorIndexOfOnlineMeetingUrl);
                }
                _item.setOnlineMeetingUrl(_tmpOnlineMeetingUrl);
                final String _tmpWebLink;
                if (_cursor.isNull(_cursorIndexOfWebLink)) {
                    _tmpWebLink = null;
                } else {
                    _tmpWebLink = _cursor.getString(_cursorIndexOfWebLink);
                }
                _item.setWebLink(_tmpWebLink);
                final String _tmpSensitivity;
                if (_cursor.isNull(_cursorIndexOfSensitivity)) {
                    _tmpSensitivity = null;
                } else {
                    _tmpSensitivity = _cursor.getString(_cursorIndexOfSensitivity);
                }
                _item.setSensitivity(_tmpSensitivity);
                final String _tmpShowAs;
                if (_cursor.isNull(_cursorIndexOfShowAs)) {
                    _tmpShowAs = null;
                } else {
                    _tmpShowAs = _cursor.getString(_cursorIndexOfShowAs);
                }
                _item.setShowAs(_tmpShowAs);
                final String _tmpSeriesMasterId;
                if (_cursor.isNull(_cursorIndexOfSeriesMasterId)) {
                    _tmpSeriesMasterId = null;
                } else {
                    _tmpSeriesMasterId = _cursor.getString(_cursorIndexOfSeriesMasterId);
                }
                _item.setSeriesMasterId(_tmpSeriesMasterId);
                final String _tmpTransactionId;
                if (_cursor.isNull(_cursorIndexOfTransactionId)) {
                    _tmpTransactionId = null;
                } else {
                    _tmpTransactionId = _cursor.getString(_cursorIndexOfTransactionId);
                }
                _item.setTransactionId(_tmpTransactionId);
                final String _tmpImportance;
                if (_cursor.isNull(_cursorIndexOfImportance)) {
                    _tmpImportance = null;
                } else {
                    _tmpImportance = _cursor.getString(_cursorIndexOfImportance);
                }
                _item.setImportance(_tmpImportance);
                final int _tmpRingtoneType;
                // These primitive columns are read without null checks. If a value were NULL,
                // getInt and getLong would give 0.
                _tmpRingtoneType = _cursor.getInt(_cursorIndexOfRingtoneType);
                _item.setRingtoneType(_tmpRingtoneType);
                final int _tmpScreenLockStatus;
                _tmpScreenLockStatus = _cursor.getInt(_cursorIndexOfScreenLockStatus);
                _item.setScreenLockStatus(_tmpScreenLockStatus);
                final long _tmpSnoozeTime;
                _tmpSnoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
                _item.setSnoozeTime(_tmpSnoozeTime);
                final String _tmp_9;
                if (_cursor.isNull(_cursorIndexOfDoneInfo)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getString(_cursorIndexOfDoneInfo);
                }
                _item.setDoneInfo(converters.toDoneInfo(_tmp_9));
                final boolean _tmpCountDown;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfCountDown);
                _tmpCountDown = _tmp_10 != 0;
                _item.setCountDown(_tmpCountDown);
                final String _tmpAppSpecialInfo;
                if (_cursor.isNull(_cursorIndexOfAppSpecialInfo)) {
                    _tmpAppSpecialInfo = null;
                } else {
                    _tmpAppSpecialInfo = _cursor.getString(_cursorIndexOfAppSpecialInfo);
                }
                _item.setAppSpecialInfo(_tmpAppSpecialInfo);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, and both run even when an
            // exception is thrown inside the loop.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * This is the generic DbEntity entry point. It casts to OutlookEvent, so any other DbEntity
     * subtype causes a ClassCastException before any database work is done.
     */
    @Override
    public void delete(final DbEntity event) {
        deleteEvent((OutlookEvent) event);
    }

    /**
     * This is the generic insert entry point. It uses the same cast as delete, and anything other
     * than an OutlookEvent throws ClassCastException. It returns the same row id as insertEvent.
     */
    @Override
    public long insertEntry(final DbEntity event) {
        return insertEvent((OutlookEvent) event);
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

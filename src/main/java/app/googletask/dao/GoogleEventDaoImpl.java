package app.googletask.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.google.data.GoogleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Room data access for the GoogleEvent table. Each write runs inside its own transaction, and the
 * read maps every column back onto a GoogleEvent.
 */
public final class GoogleEventDaoImpl implements CalendarListDao {
    public final androidx.room.RoomDatabase __db;

    public final androidx.room.EntityInsertionAdapter __insertAdapterOfGoogleEvent;

    public final androidx.room.EntityDeletionOrUpdateAdapter __deleteAdapterOfGoogleEvent;

    /**
     * Holds the converters that turn nested objects and lists into strings for storage and back.
     * Writes and reads must use matching pairs, or stored text will not parse back.
     */
    public final com.ralrazo.aurora.database.RoomConverters __converters = new com.ralrazo.aurora.database.RoomConverters();

    public GoogleEventDaoImpl(final androidx.room.RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfGoogleEvent = new androidx.room.EntityInsertionAdapter<com.ralrazo.aurora.database.google.data.GoogleEvent>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder positions 1 to 44 used in bind.
                // Adding, removing or reordering a column means renumbering every bind call after
                // it. INSERT OR REPLACE means a row whose key already exists is replaced, not
                // rejected.
                return "INSERT OR REPLACE INTO `GoogleEvent` (`accountId`,`calendarId`,`eventId`,`id`,`anyoneCanAddSelf`,`attachments`,`attendees`,`attendeesOmitted`,`colorId`,`conferenceData`,`created`,`creator`,`description`,`end`,`endTimeUnspecified`,`etag`,`eventType`,`extendedProperties`,`gadget`,`guestsCanInviteOthers`,`guestsCanModify`,`guestsCanSeeOtherGuests`,`hangoutLink`,`htmlLink`,`iCalUID`,`kind`,`location`,`locked`,`organizer`,`originalStartTime`,`privateCopy`,`recurrence`,`recurringEventId`,`reminders`,`sequence`,`source`,`start`,`status`,`summary`,`transparency`,`updated`,`visibility`,`uploadStatus`,`appSpecialInfo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final GoogleEvent entity) {
                if (entity.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getAccountId());
                }
                if (entity.getCalendarId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getCalendarId());
                }
                if (entity.getEventId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getEventId());
                }
                if (entity.getId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getId());
                }
                // Booleans are stored as 1 or 0, since SQLite has no boolean type. The read side
                // treats any non-zero value as true.
                final int _tmp = entity.getAnyoneCanAddSelf() ? 1 : 0;
                statement.bindLong(5, _tmp);
                // Converter output may be null, for example when the list itself is null. That
                // null is stored as NULL and must be handled by the matching read converter.
                final String _tmp_1 = __converters.attachmentListToString(entity.getAttachments());
                if (_tmp_1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_1);
                }
                final String _tmp_2 = __converters.attendeeListToString(entity.getAttendees());
                if (_tmp_2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_2);
                }
                final int _tmp_3 = entity.getAttendeesOmitted() ? 1 : 0;
                statement.bindLong(8, _tmp_3);
                if (entity.getColorId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getColorId());
                }
                final String _tmp_4 = __converters.conferenceDataToString(entity.getConferenceData());
                if (_tmp_4 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, _tmp_4);
                }
                final String _tmp_5 = __converters.dateTimeToString(entity.getCreated());
                if (_tmp_5 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp_5);
                }
                final String _tmp_6 = __converters.creatorToString(entity.getCreator());
                if (_tmp_6 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_6);
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getDescription());
                }
                // End, originalStartTime and start all share eventDateTimeToString, so one format
                // change affects all three columns.
                final String _tmp_7 = __converters.eventDateTimeToString(entity.getEnd());
                if (_tmp_7 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp_7);
                }
                final int _tmp_8 = entity.getEndTimeUnspecified() ? 1 : 0;
                statement.bindLong(15, _tmp_8);
                if (entity.getEtag() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getEtag());
                }
                if (entity.getEventType() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getEventType());
                }
                final String _tmp_9 = __converters.extendedPropertiesToString(entity.getExtendedProperties());
                if (_tmp_9 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, _tmp_9);
                }
                final String _tmp_10 = __converters.gadgetToString(entity.getGadget());
                if (_tmp_10 == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, _tmp_10);
                }
                final int _tmp_11 = entity.getGuestsCanInviteOthers() ? 1 : 0;
                statement.bindLong(20, _tmp_11);
                final int _tmp_12 = entity.getGuestsCanModify() ? 1 : 0;
                statement.bindLong(21, _tmp_12);
                final int _tmp_13 = entity.getGuestsCanSeeOtherGuests() ? 1 : 0;
                statement.bindLong(22, _tmp_13);
                if (entity.getHangoutLink() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, entity.getHangoutLink());
                }
                if (entity.getHtmlLink() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, entity.getHtmlLink());
                }
                if (entity.getICalUID() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, entity.getICalUID());
                }
                if (entity.getKind() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, entity.getKind());
                }
                if (entity.getLocation() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, entity.getLocation());
                }
                final int _tmp_14 = entity.getLocked() ? 1 : 0;
                statement.bindLong(28, _tmp_14);
                final String _tmp_15 = __converters.organizerToString(entity.getOrganizer());
                if (_tmp_15 == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, _tmp_15);
                }
                final String _tmp_16 = __converters.eventDateTimeToString(entity.getOriginalStartTime());
                if (_tmp_16 == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, _tmp_16);
                }
                final int _tmp_17 = entity.getPrivateCopy() ? 1 : 0;
                statement.bindLong(31, _tmp_17);
                final String _tmp_18 = __converters.stringListToString(entity.getRecurrence());
                if (_tmp_18 == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, _tmp_18);
                }
                if (entity.getRecurringEventId() == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, entity.getRecurringEventId());
                }
                final String _tmp_19 = __converters.remindersToString(entity.getReminders());
                if (_tmp_19 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, _tmp_19);
                }
                // Sequence is a nullable integer. NULL is kept distinct from 0 so an unset
                // sequence round-trips as null.
                if (entity.getSequence() == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindLong(35, entity.getSequence());
                }
                final String _tmp_20 = __converters.sourceToString(entity.getSource());
                if (_tmp_20 == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindString(36, _tmp_20);
                }
                final String _tmp_21 = __converters.eventDateTimeToString(entity.getStart());
                if (_tmp_21 == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, _tmp_21);
                }
                if (entity.getStatus() == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, entity.getStatus());
                }
                if (entity.getSummary() == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindString(39, entity.getSummary());
                }
                if (entity.getTransparency() == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindString(40, entity.getTransparency());
                }
                final String _tmp_22 = __converters.dateTimeToString(entity.getUpdated());
                if (_tmp_22 == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, _tmp_22);
                }
                if (entity.getVisibility() == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindString(42, entity.getVisibility());
                }
                // UploadStatus is bound without a null check, so the getter must return a
                // primitive value.
                statement.bindLong(43, entity.getUploadStatus());
                if (entity.getAppSpecialInfo() == null) {
                    statement.bindNull(44);
                } else {
                    statement.bindString(44, entity.getAppSpecialInfo());
                }
            }
        };
        // Deletes by id only, so other fields of the passed entity are ignored.
        this.__deleteAdapterOfGoogleEvent = new androidx.room.EntityDeletionOrUpdateAdapter<com.ralrazo.aurora.database.google.data.GoogleEvent>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `GoogleEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final GoogleEvent entity) {
                // A null id binds NULL. Because "id = NULL" is never true in SQL, no row is
                // deleted for an entity without an id.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
    }

    /**
     * Inserts or replaces one event and returns its row id. The transaction is committed only if
     * setTransactionSuccessful runs before endTransaction; an exception skips it and rolls back.
     */
    @Override
    public long insertEvent(final GoogleEvent googleEvent) {
        // Throws if called from inside a suspending transaction context, where a blocking
        // transaction could deadlock.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertAdapterOfGoogleEvent.insertAndReturnId(googleEvent);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the row matching the event's id. Zero matching rows is not an error.
     */
    @Override
    public void deleteEvent(final GoogleEvent googleEvent) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deleteAdapterOfGoogleEvent.handle(googleEvent);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Loads every GoogleEvent row with no filter or ordering, so the list order is whatever SQLite
     * returns. An empty table gives an empty list, never null.
     */
    @Override
    public List<GoogleEvent> getCalendars() {
        final String _sql = "SELECT * FROM GoogleEvent";
        // The query has no bind arguments, hence 0. The pooled statement is returned by release in
        // the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop, so each row reads by
            // index and the positions need not follow the insert order.
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarId");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAnyoneCanAddSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "anyoneCanAddSelf");
            final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
            final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
            final int _cursorIndexOfAttendeesOmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeesOmitted");
            final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "colorId");
            final int _cursorIndexOfConferenceData = CursorUtil.getColumnIndexOrThrow(_cursor, "conferenceData");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final int _cursorIndexOfEndTimeUnspecified = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeUnspecified");
            final int _cursorIndexOfEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
            final int _cursorIndexOfExtendedProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "extendedProperties");
            final int _cursorIndexOfGadget = CursorUtil.getColumnIndexOrThrow(_cursor, "gadget");
            final int _cursorIndexOfGuestsCanInviteOthers = CursorUtil.getColumnIndexOrThrow(_cursor, "guestsCanInviteOthers");
            final int _cursorIndexOfGuestsCanModify = CursorUtil.getColumnIndexOrThrow(_cursor, "guestsCanModify");
            final int _cursorIndexOfGuestsCanSeeOtherGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "guestsCanSeeOtherGuests");
            final int _cursorIndexOfHangoutLink = CursorUtil.getColumnIndexOrThrow(_cursor, "hangoutLink");
            final int _cursorIndexOfHtmlLink = CursorUtil.getColumnIndexOrThrow(_cursor, "htmlLink");
            final int _cursorIndexOfICalUID = CursorUtil.getColumnIndexOrThrow(_cursor, "iCalUID");
            final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
            final int _cursorIndexOfOrganizer = CursorUtil.getColumnIndexOrThrow(_cursor, "organizer");
            final int _cursorIndexOfOriginalStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "originalStartTime");
            final int _cursorIndexOfPrivateCopy = CursorUtil.getColumnIndexOrThrow(_cursor, "privateCopy");
            final int _cursorIndexOfRecurrence = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrence");
            final int _cursorIndexOfRecurringEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "recurringEventId");
            final int _cursorIndexOfReminders = CursorUtil.getColumnIndexOrThrow(_cursor, "reminders");
            final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfTransparency = CursorUtil.getColumnIndexOrThrow(_cursor, "transparency");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
            final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
            final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
            final int _cursorIndexOfAppSpecialInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "appSpecialInfo");
            // Pre-sizes the list to the row count so adding items does not need to grow it.
            final List<GoogleEvent> _result = new ArrayList<GoogleEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpAccountId;
                if (_cursor.isNull(_cursorIndexOfAccountId)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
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
                // AccountId, calendarId and eventId go through the constructor. All other fields
                // are applied afterwards through setters.
                final GoogleEvent _item = new GoogleEvent(_tmpAccountId, _tmpCalendarId, _tmpEventId);
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final boolean _tmpAnyoneCanAddSelf;
                // Any non-zero integer reads as true, matching the 1/0 encoding used on insert.
                _tmpAnyoneCanAddSelf = _cursor.getInt(_cursorIndexOfAnyoneCanAddSelf) != 0;
                _item.setAnyoneCanAddSelf(_tmpAnyoneCanAddSelf);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfAttachments)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfAttachments);
                }
                // A NULL column reaches the converter as null, so each string-to-object converter
                // must accept null input.
                _item.setAttachments(__converters.stringToAttachmentList(_tmp));
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAttendees)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfAttendees);
                }
                _item.setAttendees(__converters.stringToAttendeeList(_tmp_1));
                final boolean _tmpAttendeesOmitted;
                _tmpAttendeesOmitted = _cursor.getInt(_cursorIndexOfAttendeesOmitted) != 0;
                _item.setAttendeesOmitted(_tmpAttendeesOmitted);
                final String _tmpColorId;
                if (_cursor.isNull(_cursorIndexOfColorId)) {
                    _tmpColorId = null;
                } else {
                    _tmpColorId = _cursor.getString(_cursorIndexOfColorId);
                }
                _item.setColorId(_tmpColorId);
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfConferenceData)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfConferenceData);
                }
                _item.setConferenceData(__converters.stringToConferenceData(_tmp_2));
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfCreated);
                }
                _item.setCreated(__converters.stringToDateTime(_tmp_3));
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfCreator)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfCreator);
                }
                _item.setCreator(__converters.stringToCreator(_tmp_4));
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item.setDescription(_tmpDescription);
                final String _tmp_5;
                if (_cursor.isNull(_cursorIndexOfEnd)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getString(_cursorIndexOfEnd);
                }
                _item.setEnd(__converters.stringToEventDateTime(_tmp_5));
                final boolean _tmpEndTimeUnspecified;
                _tmpEndTimeUnspecified = _cursor.getInt(_cursorIndexOfEndTimeUnspecified) != 0;
                _item.setEndTimeUnspecified(_tmpEndTimeUnspecified);
                final String _tmpEtag;
                if (_cursor.isNull(_cursorIndexOfEtag)) {
                    _tmpEtag = null;
                } else {
                    _tmpEtag = _cursor.getString(_cursorIndexOfEtag);
                }
                _item.setEtag(_tmpEtag);
                final String _tmpEventType;
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _tmpEventType = null;
                } else {
                    _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
                }
                _item.setEventType(_tmpEventType);
                final String _tmp_6;
                if (_cursor.isNull(_cursorIndexOfExtendedProperties)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getString(_cursorIndexOfExtendedProperties);
                }
                _item.setExtendedProperties(__converters.stringToExtendedProperties(_tmp_6));
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfGadget)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfGadget);
                }
                _item.setGadget(__converters.stringToGadget(_tmp_7));
                final boolean _tmpGuestsCanInviteOthers;
                _tmpGuestsCanInviteOthers = _cursor.getInt(_cursorIndexOfGuestsCanInviteOthers) != 0;
                _item.setGuestsCanInviteOthers(_tmpGuestsCanInviteOthers);
                final boolean _tmpGuestsCanModify;
                _tmpGuestsCanModify = _cursor.getInt(_cursorIndexOfGuestsCanModify) != 0;
                _item.setGuestsCanModify(_tmpGuestsCanModify);
                final boolean _tmpGuestsCanSeeOtherGuests;
                _tmpGuestsCanSeeOtherGuests = _cursor.getInt(_cursorIndexOfGuestsCanSeeOtherGuests) != 0;
                _item.setGuestsCanSeeOtherGuests(_tmpGuestsCanSeeOtherGuests);
                final String _tmpHangoutLink;
                if (_cursor.isNull(_cursorIndexOfHangoutLink)) {
                    _tmpHangoutLink = null;
                } else {
                    _tmpHangoutLink = _cursor.getString(_cursorIndexOfHangoutLink);
                }
                _item.setHangoutLink(_tmpHangoutLink);
                final String _tmpHtmlLink;
                if (_cursor.isNull(_cursorIndexOfHtmlLink)) {
                    _tmpHtmlLink = null;
                } else {
                    _tmpHtmlLink = _cursor.getString(_cursorIndexOfHtmlLink);
                }
                _item.setHtmlLink(_tmpHtmlLink);
                final String _tmpICalUID;
                if (_cursor.isNull(_cursorIndexOfICalUID)) {
                    _tmpICalUID = null;
                } else {
                    _tmpICalUID = _cursor.getString(_cursorIndexOfICalUID);
                }
                _item.setICalUID(_tmpICalUID);
                final String _tmpKind;
                if (_cursor.isNull(_cursorIndexOfKind)) {
                    _tmpKind = null;
                } else {
                    _tmpKind = _cursor.getString(_cursorIndexOfKind);
                }
                _item.setKind(_tmpKind);
                final String _tmpLocation;
                if (_cursor.isNull(_cursorIndexOfLocation)) {
                    _tmpLocation = null;
                } else {
                    _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                }
                _item.setLocation(_tmpLocation);
                final boolean _tmpLocked;
                _tmpLocked = _cursor.getInt(_cursorIndexOfLocked) != 0;
                _item.setLocked(_tmpLocked);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfOrganizer)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfOrganizer);
                }
                _item.setOrganizer(__converters.stringToOrganizer(_tmp_8));
                final String _tmp_9;
                if (_cursor.isNull(_cursorIndexOfOriginalStartTime)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = _cursor.getString(_cursorIndexOfOriginalStartTime);
                }
                _item.setOriginalStartTime(__converters.stringToEventDateTime(_tmp_9));
                final boolean _tmpPrivateCopy;
                _tmpPrivateCopy = _cursor.getInt(_cursorIndexOfPrivateCopy) != 0;
                _item.setPrivateCopy(_tmpPrivateCopy);
                final String _tmp_10;
                if (_cursor.isNull(_cursorIndexOfRecurrence)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getString(_cursorIndexOfRecurrence);
                }
                final List<String> _tmpRecurrence = __converters.stringToStringList(_tmp_10);
                _item.setRecurrence(_tmpRecurrence);
                final String _tmpRecurringEventId;
                if (_cursor.isNull(_cursorIndexOfRecurringEventId)) {
                    _tmpRecurringEventId = null;
                } else {
                    _tmpRecurringEventId = _cursor.getString(_cursorIndexOfRecurringEventId);
                }
                _item.setRecurringEventId(_tmpRecurringEventId);
                final String _tmp_11;
                if (_cursor.isNull(_cursorIndexOfReminders)) {
                    _tmp_11 = null;
                } else {
                    _tmp_11 = _cursor.getString(_cursorIndexOfReminders);
                }
                _item.setReminders(__converters.stringToGoogleReminders(_tmp_11));
                final Integer _tmpSequence;
                if (_cursor.isNull(_cursorIndexOfSequence)) {
                    _tmpSequence = null;
                } else {
                    // Read as a nullable Integer so a NULL sequence stays null instead of becoming
                    // 0.
                    _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
                }
                _item.setSequence(_tmpSequence);
                final String _tmp_12;
                if (_cursor.isNull(_cursorIndexOfSource)) {
                    _tmp_12 = null;
                } else {
                    _tmp_12 = _cursor.getString(_cursorIndexOfSource);
                }
                _item.setSource(__converters.stringToSource(_tmp_12));
                final String _tmp_13;
                if (_cursor.isNull(_cursorIndexOfStart)) {
                    _tmp_13 = null;
                } else {
                    _tmp_13 = _cursor.getString(_cursorIndexOfStart);
                }
                _item.setStart(__converters.stringToEventDateTime(_tmp_13));
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                _item.setStatus(_tmpStatus);
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                _item.setSummary(_tmpSummary);
                final String _tmpTransparency;
                if (_cursor.isNull(_cursorIndexOfTransparency)) {
                    _tmpTransparency = null;
                } else {
                    _tmpTransparency = _cursor.getString(_cursorIndexOfTransparency);
                }
                _item.setTransparency(_tmpTransparency);
                final String _tmp_14;
                if (_cursor.isNull(_cursorIndexOfUpdated)) {
                    _tmp_14 = null;
                } else {
                    _tmp_14 = _cursor.getString(_cursorIndexOfUpdated);
                }
                _item.setUpdated(__converters.stringToDateTime(_tmp_14));
                final String _tmpVisibility;
                if (_cursor.isNull(_cursorIndexOfVisibility)) {
                    _tmpVisibility = null;
                } else {
                    _tmpVisibility = _cursor.getString(_cursorIndexOfVisibility);
                }
                _item.setVisibility(_tmpVisibility);
                final int _tmpUploadStatus;
                // Read as a primitive int. A NULL stored here would come back as 0.
                _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
                _item.setUploadStatus(_tmpUploadStatus);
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
            // Closes the cursor and releases the statement even if mapping a row throws, so
            // neither is leaked.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes every listed event by id inside one transaction, so either all deletes commit or
     * none do.
     */
    @Override
    public void deleteEvents(final List<GoogleEvent> googleEvents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deleteAdapterOfGoogleEvent.handleMultiple(googleEvents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts or replaces all events in one transaction and returns their row ids in input order.
     * A failure on any item rolls back the whole batch.
     */
    @Override
    public List<Long> insertEvents(final List<GoogleEvent> googleEvents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final List<Long> _result = __insertAdapterOfGoogleEvent.insertAndReturnIdsList(googleEvents);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns an empty list because no converters are supplied from outside. The converters
     * instance used here is created directly in this class.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

/*
 * Stores and reads Google calendar rows in the GoogleCalendar table through Room. The constructor
 * builds three statement adapters over the given database, an INSERT OR REPLACE, an UPDATE OR
 * ABORT keyed by id and a DELETE keyed by id, and each write method runs one adapter call inside a
 * transaction it opens and ends itself. getAllCalendars reads every row back through a pooled
 * query and a cursor, turning 0/1 columns into booleans and the stored strings back into objects
 * through RoomConverters. Reads and writes map the same 22 columns in the same order.
 */
package app.googletask.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.aurora.database.DbEntity;
import com.ralrazo.aurora.database.RoomConverters;
import com.ralrazo.aurora.database.google.data.GoogleCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the GoogleCalendar table. Inserts replace a row with the same id; updates and
 * deletes match on id alone. Every write runs in its own transaction.
 */
public final class GoogleCalendarDaoImpl implements GoogleCalendarDao {
  /**
   * The database every adapter and query runs against; the adapters compile their statements on
   * it.
   */
  public final RoomDatabase __db;

  /**
   * Turns conference properties, default reminders and notification settings into the strings
   * stored in their columns and back; each DAO holds its own instance.
   */
  public final RoomConverters __converters = new RoomConverters();

  /**
   * Used by insertEntry and insertEntries.
   */
  public final EntityInsertionAdapter<GoogleCalendar> __insertAdapterOfGoogleCalendar;

  /**
   * Used by updateEntry and updateEntries.
   */
  public final EntityDeletionOrUpdateAdapter<GoogleCalendar> __updateAdapterOfGoogleCalendar;

  /**
   * Used only by deleteAll.
   */
  public final EntityDeletionOrUpdateAdapter<GoogleCalendar> __deleteAdapterOfGoogleCalendar;

  public GoogleCalendarDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfGoogleCalendar = new EntityInsertionAdapter<GoogleCalendar>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE resolves a uniqueness clash by deleting the clashing row and inserting the
        // new one, so writing a calendar with a known id overwrites it instead of failing. The 22
        // placeholders follow the column order that bind fills.
        return "INSERT OR REPLACE INTO `GoogleCalendar` (`accountId`,`calendarId`,`id`,`kind`,`accessRole`,`backgroundColor`,`colorId`,`conferenceProperties`,`defaultReminders`,`deleted`,`description`,`etag`,`foregroundColor`,`hidden`,`location`,`notificationSettings`,`primary`,`selected`,`summary`,`summaryOverride`,`timeZone`,`checked`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GoogleCalendar entity) {
        // accountId and calendarId are bound with no null check; bindString rejects null with
        // IllegalArgumentException, so both must be set before any write.
        statement.bindString(1, entity.getAccountId());
        statement.bindString(2, entity.getCalendarId());
        // A null id binds SQL NULL; insertAndReturnId then reports the rowid SQLite gave the new
        // row.
        if (entity.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getId());
        }
        if (entity.getKind() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getKind());
        }
        if (entity.getAccessRole() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAccessRole());
        }
        if (entity.getBackgroundColor() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getBackgroundColor());
        }
        if (entity.getColorId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getColorId());
        }
        // The converter runs once to test for null and again to produce the bound text, so a null
        // result stores NULL in column 8; columns 9 and 16 work the same way.
        if (__converters.conferencePropertiesToString(entity.getConferenceProperties()) == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, __converters.conferencePropertiesToString(entity.getConferenceProperties()));
        }
        if (__converters.eventReminderListToString(entity.getDefaultReminders()) == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, __converters.eventReminderListToString(entity.getDefaultReminders()));
        }
        // Booleans are stored as 1 or 0; deleted, hidden, primary, selected and checked all follow
        // this rule.
        statement.bindLong(10, entity.getDeleted() ? 1 : 0);
        if (entity.getDescription() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getDescription());
        }
        if (entity.getEtag() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getEtag());
        }
        if (entity.getForegroundColor() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getForegroundColor());
        }
        statement.bindLong(14, entity.getHidden() ? 1 : 0);
        if (entity.getLocation() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getLocation());
        }
        if (__converters.notificationSettingsToString(entity.getNotificationSettings()) == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, __converters.notificationSettingsToString(entity.getNotificationSettings()));
        }
        statement.bindLong(17, entity.getPrimary() ? 1 : 0);
        statement.bindLong(18, entity.getSelected() ? 1 : 0);
        if (entity.getSummary() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getSummary());
        }
        if (entity.getSummaryOverride() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSummaryOverride());
        }
        if (entity.getTimeZone() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getTimeZone());
        }
        statement.bindLong(22, entity.getChecked() ? 1 : 0);
      }
    };
    this.__updateAdapterOfGoogleCalendar = new EntityDeletionOrUpdateAdapter<GoogleCalendar>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation undo this statement and throw; the exception skips
        // setTransactionSuccessful, so endTransaction rolls back the whole batch.
        return "UPDATE OR ABORT `GoogleCalendar` SET `accountId` = ?,`calendarId` = ?,`id` = ?,`kind` = ?,`accessRole` = ?,`backgroundColor` = ?,`colorId` = ?,`conferenceProperties` = ?,`defaultReminders` = ?,`deleted` = ?,`description` = ?,`etag` = ?,`foregroundColor` = ?,`hidden` = ?,`location` = ?,`notificationSettings` = ?,`primary` = ?,`selected` = ?,`summary` = ?,`summaryOverride` = ?,`timeZone` = ?,`checked` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GoogleCalendar entity) {
        // The SET values in positions 1 to 22 are bound exactly as the insert binds them.
        statement.bindString(1, entity.getAccountId());
        statement.bindString(2, entity.getCalendarId());
        if (entity.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getId());
        }
        if (entity.getKind() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getKind());
        }
        if (entity.getAccessRole() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAccessRole());
        }
        if (entity.getBackgroundColor() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getBackgroundColor());
        }
        if (entity.getColorId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getColorId());
        }
        if (__converters.conferencePropertiesToString(entity.getConferenceProperties()) == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, __converters.conferencePropertiesToString(entity.getConferenceProperties()));
        }
        if (__converters.eventReminderListToString(entity.getDefaultReminders()) == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, __converters.eventReminderListToString(entity.getDefaultReminders()));
        }
        statement.bindLong(10, entity.getDeleted() ? 1 : 0);
        if (entity.getDescription() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getDescription());
        }
        if (entity.getEtag() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getEtag());
        }
        if (entity.getForegroundColor() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getForegroundColor());
        }
        statement.bindLong(14, entity.getHidden() ? 1 : 0);
        if (entity.getLocation() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getLocation());
        }
        if (__converters.notificationSettingsToString(entity.getNotificationSettings()) == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, __converters.notificationSettingsToString(entity.getNotificationSettings()));
        }
        statement.bindLong(17, entity.getPrimary() ? 1 : 0);
        statement.bindLong(18, entity.getSelected() ? 1 : 0);
        if (entity.getSummary() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getSummary());
        }
        if (entity.getSummaryOverride() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSummaryOverride());
        }
        if (entity.getTimeZone() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getTimeZone());
        }
        statement.bindLong(22, entity.getChecked() ? 1 : 0);
        // Position 23 is the WHERE id, taken from the same getter as position 3, so an update
        // never changes id; with a null id the clause id = NULL matches no row and nothing is
        // written.
        if (entity.getId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getId());
        }
      }
    };
    this.__deleteAdapterOfGoogleCalendar = new EntityDeletionOrUpdateAdapter<GoogleCalendar>(__db) {
      @Override
      public String createQuery() {
        // Only the id picks the row to delete; every other field of the passed calendar is
        // ignored.
        return "DELETE FROM `GoogleCalendar` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GoogleCalendar entity) {
        // A null id binds NULL, which matches no row, so such a calendar stays in the table.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
  }

  public static List<Class<?>> emptyList() {
    return Collections.emptyList();
  }

  @Override
  public long insertEntry(DbEntity entry) {
    // Room's check that this blocking call is not made inside a coroutine transaction from another
    // thread; it throws if it is.
    __db.assertNotSuspendingTransaction();
    // The write counts only if setTransactionSuccessful runs; endTransaction in finally commits
    // then, or rolls back when the adapter threw.
    __db.beginTransaction();
    try {
      // The cast expects a GoogleCalendar; any other DbEntity throws ClassCastException before
      // anything is written, and finally still ends the open transaction.
      final long _result = __insertAdapterOfGoogleCalendar.insertAndReturnId((GoogleCalendar) entry);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<Long> insertEntries(List<? extends DbEntity> entries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in under one transaction: if the third of three inserts fails, none of the
      // three remain. The returned ids follow the order of the input list.
      final List<Long> _result = __insertAdapterOfGoogleCalendar.insertAndReturnIdsList((List<GoogleCalendar>) entries);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEntry(DbEntity entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows changed, but the count is dropped, so a calendar whose id
      // matches no row passes with no sign.
      __updateAdapterOfGoogleCalendar.handle((GoogleCalendar) entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void updateEntries(List<? extends DbEntity> entries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every calendar in the list is updated in the same transaction, each matched by its own id.
      __updateAdapterOfGoogleCalendar.handleMultiple((List<GoogleCalendar>) entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<GoogleCalendar> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each calendar is deleted by id in one transaction; an empty list opens and commits a
      // transaction with no statements.
      __deleteAdapterOfGoogleCalendar.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GoogleCalendar> getAllCalendars() {
    // The statement takes no arguments and comes from Room's pool; release in finally hands it
    // back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `GoogleCalendar`", 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is used as returned, without a copy and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once by name before the loop; a missing column throws
      // IllegalArgumentException.
      final int _i_accountId = _cursor.getColumnIndexOrThrow("accountId");
      final int _i_calendarId = _cursor.getColumnIndexOrThrow("calendarId");
      final int _i_id = _cursor.getColumnIndexOrThrow("id");
      final int _i_kind = _cursor.getColumnIndexOrThrow("kind");
      final int _i_accessRole = _cursor.getColumnIndexOrThrow("accessRole");
      final int _i_backgroundColor = _cursor.getColumnIndexOrThrow("backgroundColor");
      final int _i_colorId = _cursor.getColumnIndexOrThrow("colorId");
      final int _i_conferenceProperties = _cursor.getColumnIndexOrThrow("conferenceProperties");
      final int _i_defaultReminders = _cursor.getColumnIndexOrThrow("defaultReminders");
      final int _i_deleted = _cursor.getColumnIndexOrThrow("deleted");
      final int _i_description = _cursor.getColumnIndexOrThrow("description");
      final int _i_etag = _cursor.getColumnIndexOrThrow("etag");
      final int _i_foregroundColor = _cursor.getColumnIndexOrThrow("foregroundColor");
      final int _i_hidden = _cursor.getColumnIndexOrThrow("hidden");
      final int _i_location = _cursor.getColumnIndexOrThrow("location");
      final int _i_notificationSettings = _cursor.getColumnIndexOrThrow("notificationSettings");
      final int _i_primary = _cursor.getColumnIndexOrThrow("primary");
      final int _i_selected = _cursor.getColumnIndexOrThrow("selected");
      final int _i_summary = _cursor.getColumnIndexOrThrow("summary");
      final int _i_summaryOverride = _cursor.getColumnIndexOrThrow("summaryOverride");
      final int _i_timeZone = _cursor.getColumnIndexOrThrow("timeZone");
      final int _i_checked = _cursor.getColumnIndexOrThrow("checked");
      // The list is presized to the row count; on an empty table the loop never runs and an empty
      // list is returned.
      final List<GoogleCalendar> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // accountId and calendarId go to the constructor and are read with no null check.
        final GoogleCalendar _item = new GoogleCalendar(_cursor.getString(_i_accountId), _cursor.getString(_i_calendarId));
        // Each nullable column is tested with isNull first, because getLong on NULL gives 0; so a
        // NULL id comes back as null, not 0L.
        _item.setId(_cursor.isNull(_i_id) ? null : _cursor.getLong(_i_id));
        _item.setKind(_cursor.isNull(_i_kind) ? null : _cursor.getString(_i_kind));
        _item.setAccessRole(_cursor.isNull(_i_accessRole) ? null : _cursor.getString(_i_accessRole));
        _item.setBackgroundColor(_cursor.isNull(_i_backgroundColor) ? null : _cursor.getString(_i_backgroundColor));
        _item.setColorId(_cursor.isNull(_i_colorId) ? null : _cursor.getString(_i_colorId));
        // The converter receives null for a NULL column; what it returns then is up to
        // RoomConverters.
        _item.setConferenceProperties(__converters.stringToConferenceProperties(_cursor.isNull(_i_conferenceProperties) ? null : _cursor.getString(_i_conferenceProperties)));
        _item.setDefaultReminders(__converters.stringToEventReminderList(_cursor.isNull(_i_defaultReminders) ? null : _cursor.getString(_i_defaultReminders)));
        // Any nonzero value reads as true, so a stored 2 would also read as deleted.
        _item.setDeleted(_cursor.getInt(_i_deleted) != 0);
        _item.setDescription(_cursor.isNull(_i_description) ? null : _cursor.getString(_i_description));
        _item.setEtag(_cursor.isNull(_i_etag) ? null : _cursor.getString(_i_etag));
        _item.setForegroundColor(_cursor.isNull(_i_foregroundColor) ? null : _cursor.getString(_i_foregroundColor));
        _item.setHidden(_cursor.getInt(_i_hidden) != 0);
        _item.setLocation(_cursor.isNull(_i_location) ? null : _cursor.getString(_i_location));
        _item.setNotificationSettings(__converters.stringToNotificationSettings(_cursor.isNull(_i_notificationSettings) ? null : _cursor.getString(_i_notificationSettings)));
        _item.setPrimary(_cursor.getInt(_i_primary) != 0);
        _item.setSelected(_cursor.getInt(_i_selected) != 0);
        _item.setSummary(_cursor.isNull(_i_summary) ? null : _cursor.getString(_i_summary));
        _item.setSummaryOverride(_cursor.isNull(_i_summaryOverride) ? null : _cursor.getString(_i_summaryOverride));
        _item.setTimeZone(_cursor.isNull(_i_timeZone) ? null : _cursor.getString(_i_timeZone));
        _item.setChecked(_cursor.getInt(_i_checked) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}

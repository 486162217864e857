package calendar.event.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.aurora.database.RoomConverters;
import com.ralrazo.aurora.database.event.data.EventBean;
import com.ralrazo.aurora.database.event.model.EventDateTime;

import event.EventBeanDaoContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style data access for the EventBean table; every write runs in its own transaction and the
 * read maps each row back into an EventBean.
 */
public final class EventBeanDao implements EventBeanDaoContract {
  public final RoomConverters __roomConverters = new RoomConverters();

  public final RoomDatabase __db;

  public final EntityInsertionAdapter<EventBean> __insertAdapterOfEventBean;

  public final EntityInsertionAdapter<EventBean> __insertAdapterOfEventBean_1;

  public final EntityDeletionOrUpdateAdapter<EventBean> __preparedStmtOfDelete;

  public EventBeanDao(RoomDatabase __db) {
    this.__db = __db;
    // Used by insert and insertAll: on a primary key or unique clash the old row is replaced, so
    // saving an existing event overwrites it rather than failing.
    this.__insertAdapterOfEventBean = new EntityInsertionAdapter<EventBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EventBean` (`groupSyncId`,`createTime`,`randomInt`,`start`,`end`,`id`,`updateTime`,`title`,`description`,`location`,`repeat`,`reminders`,`countDownReminders`,`doneInfo`,`status`,`availability`,`allDay`,`accessLevel`,`delete`,`fromImportFile`,`originalId`,`originalAllDay`,`originalInstanceTime`,`iCalUID`,`ringtoneType`,`screenLockStatus`,`snoozeTime`,`attachments`,`attendees`,`countDown`,`eventColorHex`,`eventColorFromApp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventBean entity) {
        // Binding runs through parameters 1 to 32 in the same order as the column list above;
        // adding, removing or reordering a column means changing the column list, the placeholder
        // count and these indexes together.
        if (entity.getGroupSyncId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getGroupSyncId());
        }
        statement.bindLong(2, entity.getCreateTime());
        statement.bindLong(3, entity.getRandomInt());
        // Start and end are stored as converter strings; a null from the converter becomes SQL
        // NULL and is read back through toEventDateTime.
        final String _tmp = __roomConverters.fromEventDateTime(entity.getStart());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        final String _tmp_1 = __roomConverters.fromEventDateTime(entity.getEnd());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        // A null id binds NULL, which lets the database pick the key if id is an autoincrement
        // primary key; a set id targets that row.
        if (entity.getId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getId());
        }
        statement.bindLong(7, entity.getUpdateTime());
        if (entity.getTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDescription());
        }
        if (entity.getLocation() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLocation());
        }
        final String _tmp_2 = __roomConverters.fromEventRepeat(entity.getRepeat());
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_2);
        }
        final String _tmp_3 = __roomConverters.fromEventReminders(entity.getReminders());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4 = __roomConverters.fromCountDownReminders(entity.getCountDownReminders());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        final String _tmp_5 = __roomConverters.fromDoneInfo(entity.getDoneInfo());
        if (_tmp_5 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_5);
        }
        statement.bindLong(15, entity.getStatus());
        statement.bindLong(16, entity.getAvailability());
        // Booleans are stored as 0 or 1 and read back as true for any non-zero value.
        final int _tmp_6 = entity.getAllDay() ? 1 : 0;
        statement.bindLong(17, _tmp_6);
        statement.bindLong(18, entity.getAccessLevel());
        final int _tmp_7 = entity.getDelete() ? 1 : 0;
        statement.bindLong(19, _tmp_7);
        final int _tmp_8 = entity.getFromImportFile() ? 1 : 0;
        statement.bindLong(20, _tmp_8);
        if (entity.getOriginalId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getOriginalId());
        }
        final int _tmp_9 = entity.getOriginalAllDay() ? 1 : 0;
        statement.bindLong(22, _tmp_9);
        if (entity.getOriginalInstanceTime() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getOriginalInstanceTime());
        }
        if (entity.getICalUID() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getICalUID());
        }
        statement.bindLong(25, entity.getRingtoneType());
        statement.bindLong(26, entity.getScreenLockStatus());
        statement.bindLong(27, entity.getSnoozeTime());
        final String _tmp_10 = __roomConverters.fromAttachments(entity.getAttachments());
        if (_tmp_10 == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, _tmp_10);
        }
        final String _tmp_11 = __roomConverters.fromAttendees(entity.getAttendees());
        if (_tmp_11 == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, _tmp_11);
        }
        final int _tmp_12 = entity.getCountDown() ? 1 : 0;
        statement.bindLong(30, _tmp_12);
        if (entity.getEventColorHex() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getEventColorHex());
        }
        final int _tmp_13 = entity.getEventColorFromApp() ? 1 : 0;
        statement.bindLong(32, _tmp_13);
      }
    };
    // Same binding as the replace adapter, but INSERT OR ABORT makes a clash throw instead of
    // overwriting; only insertAbort uses it.
    this.__insertAdapterOfEventBean_1 = new EntityInsertionAdapter<EventBean>(__db) {
      @Override
      public String createQuery() {
        // The column list and placeholder count must stay identical to the replace statement
        // above, since bind fills both the same way.
        return "INSERT OR ABORT INTO `EventBean` (`groupSyncId`,`createTime`,`randomInt`,`start`,`end`,`id`,`updateTime`,`title`,`description`,`location`,`repeat`,`reminders`,`countDownReminders`,`doneInfo`,`status`,`availability`,`allDay`,`accessLevel`,`delete`,`fromImportFile`,`originalId`,`originalAllDay`,`originalInstanceTime`,`iCalUID`,`ringtoneType`,`screenLockStatus`,`snoozeTime`,`attachments`,`attendees`,`countDown`,`eventColorHex`,`eventColorFromApp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventBean entity) {
        if (entity.getGroupSyncId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getGroupSyncId());
        }
        statement.bindLong(2, entity.getCreateTime());
        statement.bindLong(3, entity.getRandomInt());
        final String _tmp = __roomConverters.fromEventDateTime(entity.getStart());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        final String _tmp_1 = __roomConverters.fromEventDateTime(entity.getEnd());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_1);
        }
        if (entity.getId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getId());
        }
        statement.bindLong(7, entity.getUpdateTime());
        if (entity.getTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDescription());
        }
        if (entity.getLocation() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLocation());
        }
        final String _tmp_2 = __roomConverters.fromEventRepeat(entity.getRepeat());
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_2);
        }
        final String _tmp_3 = __roomConverters.fromEventReminders(entity.getReminders());
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_3);
        }
        final String _tmp_4 = __roomConverters.fromCountDownReminders(entity.getCountDownReminders());
        if (_tmp_4 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_4);
        }
        final String _tmp_5 = __roomConverters.fromDoneInfo(entity.getDoneInfo());
        if (_tmp_5 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_5);
        }
        statement.bindLong(15, entity.getStatus());
        statement.bindLong(16, entity.getAvailability());
        final int _tmp_6 = entity.getAllDay() ? 1 : 0;
        statement.bindLong(17, _tmp_6);
        statement.bindLong(18, entity.getAccessLevel());
        final int _tmp_7 = entity.getDelete() ? 1 : 0;
        statement.bindLong(19, _tmp_7);
        final int _tmp_8 = entity.getFromImportFile() ? 1 : 0;
        statement.bindLong(20, _tmp_8);
        if (entity.getOriginalId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getOriginalId());
        }
        final int _tmp_9 = entity.getOriginalAllDay() ? 1 : 0;
        statement.bindLong(22, _tmp_9);
        if (entity.getOriginalInstanceTime() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getOriginalInstanceTime());
        }
        if (entity.getICalUID() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getICalUID());
        }
        statement.bindLong(25, entity.getRingtoneType());
        statement.bindLong(26, entity.getScreenLockStatus());
        statement.bindLong(27, entity.getSnoozeTime());
        final String _tmp_10 = __roomConverters.fromAttachments(entity.getAttachments());
        if (_tmp_10 == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, _tmp_10);
        }
        final String _tmp_11 = __roomConverters.fromAttendees(entity.getAttendees());
        if (_tmp_11 == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, _tmp_11);
        }
        final int _tmp_12 = entity.getCountDown() ? 1 : 0;
        statement.bindLong(30, _tmp_12);
        if (entity.getEventColorHex() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getEventColorHex());
        }
        final int _tmp_13 = entity.getEventColorFromApp() ? 1 : 0;
        statement.bindLong(32, _tmp_13);
      }
    };
    // Deletes by id alone; an entity with a null id binds NULL, and "id = NULL" matches no row.
    this.__preparedStmtOfDelete = new EntityDeletionOrUpdateAdapter<EventBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `EventBean` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventBean entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
  }

  // Type converters this DAO needs from the database; none here.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public long insert(final EventBean event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertAdapterOfEventBean.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction always runs; if setTransactionSuccessful was not reached because the insert
      // threw, the insert is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public List<EventBean> getAllEvents() {
    final String _sql = "SELECT * FROM EventBean";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name rather than position, so a missing column throws before any row
      // is read.
      final int _cursorIndexOfGroupSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupSyncId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfRandomInt = CursorUtil.getColumnIndexOrThrow(_cursor, "randomInt");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfReminders = CursorUtil.getColumnIndexOrThrow(_cursor, "reminders");
      final int _cursorIndexOfCountDownReminders = CursorUtil.getColumnIndexOrThrow(_cursor, "countDownReminders");
      final int _cursorIndexOfDoneInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "doneInfo");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfAvailability = CursorUtil.getColumnIndexOrThrow(_cursor, "availability");
      final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
      final int _cursorIndexOfAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "accessLevel");
      final int _cursorIndexOfDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "delete");
      final int _cursorIndexOfFromImportFile = CursorUtil.getColumnIndexOrThrow(_cursor, "fromImportFile");
      final int _cursorIndexOfOriginalId = CursorUtil.getColumnIndexOrThrow(_cursor, "originalId");
      final int _cursorIndexOfOriginalAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "originalAllDay");
      final int _cursorIndexOfOriginalInstanceTime = CursorUtil.getColumnIndexOrThrow(_cursor, "originalInstanceTime");
      final int _cursorIndexOfICalUID = CursorUtil.getColumnIndexOrThrow(_cursor, "iCalUID");
      final int _cursorIndexOfRingtoneType = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtoneType");
      final int _cursorIndexOfScreenLockStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "screenLockStatus");
      final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
      final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
      final int _cursorIndexOfAttendees = CursorUtil.getColumnIndexOrThrow(_cursor, "attendees");
      final int _cursorIndexOfCountDown = CursorUtil.getColumnIndexOrThrow(_cursor, "countDown");
      final int _cursorIndexOfEventColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "eventColorHex");
      final int _cursorIndexOfEventColorFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "eventColorFromApp");
      final List<EventBean> _result = new ArrayList<EventBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpGroupSyncId;
        if (_cursor.isNull(_cursorIndexOfGroupSyncId)) {
          _tmpGroupSyncId = null;
        } else {
          _tmpGroupSyncId = _cursor.getString(_cursorIndexOfGroupSyncId);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpRandomInt;
        _tmpRandomInt = _cursor.getInt(_cursorIndexOfRandomInt);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfStart);
        }
        final EventDateTime _tmpStart;
        _tmpStart = __roomConverters.toEventDateTime(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEnd)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfEnd);
        }
        final EventDateTime _tmpEnd;
        _tmpEnd = __roomConverters.toEventDateTime(_tmp_1);
        final EventBean _item;
        // Only these five fields go through the constructor; every other column is applied
        // afterwards through setters.
        _item = new EventBean(_tmpGroupSyncId,_tmpCreateTime,_tmpRandomInt,_tmpStart,_tmpEnd);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _item.setLocation(_tmpLocation);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRepeat)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRepeat);
        }
        _item.setRepeat(__roomConverters.toEventRepeat(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfReminders)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfReminders);
        }
        _item.setReminders(__roomConverters.toEventReminders(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfCountDownReminders)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfCountDownReminders);
        }
        _item.setCountDownReminders(__roomConverters.toCountDownReminders(_tmp_4));
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDoneInfo)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDoneInfo);
        }
        _item.setDoneInfo(__roomConverters.toDoneInfo(_tmp_5));
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpAvailability;
        _tmpAvailability = _cursor.getInt(_cursorIndexOfAvailability);
        _item.setAvailability(_tmpAvailability);
        final boolean _tmpAllDay;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAllDay);
        // Non-nullable numeric and boolean columns are read with getInt/getLong, so a NULL stored
        // there reads as 0 or false.
        _tmpAllDay = _tmp_6 != 0;
        _item.setAllDay(_tmpAllDay);
        final int _tmpAccessLevel;
        _tmpAccessLevel = _cursor.getInt(_cursorIndexOfAccessLevel);
        _item.setAccessLevel(_tmpAccessLevel);
        final boolean _tmpDelete;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfDelete);
        _tmpDelete = _tmp_7 != 0;
        _item.setDelete(_tmpDelete);
        final boolean _tmpFromImportFile;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfFromImportFile);
        _tmpFromImportFile = _tmp_8 != 0;
        _item.setFromImportFile(_tmpFromImportFile);
        final String _tmpOriginalId;
        if (_cursor.isNull(_cursorIndexOfOriginalId)) {
          _tmpOriginalId = null;
        } else {
          _tmpOriginalId = _cursor.getString(_cursorIndexOfOriginalId);
        }
        _item.setOriginalId(_tmpOriginalId);
        final boolean _tmpOriginalAllDay;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfOriginalAllDay);
        _tmpOriginalAllDay = _tmp_9 != 0;
        _item.setOriginalAllDay(_tmpOriginalAllDay);
        final Long _tmpOriginalInstanceTime;
        if (_cursor.isNull(_cursorIndexOfOriginalInstanceTime)) {
          _tmpOriginalInstanceTime = null;
        } else {
          _tmpOriginalInstanceTime = _cursor.getLong(_cursorIndexOfOriginalInstanceTime);
        }
        _item.setOriginalInstanceTime(_tmpOriginalInstanceTime);
        final String _tmpICalUID;
        if (_cursor.isNull(_cursorIndexOfICalUID)) {
          _tmpICalUID = null;
        } else {
          _tmpICalUID = _cursor.getString(_cursorIndexOfICalUID);
        }
        _item.setICalUID(_tmpICalUID);
        final int _tmpRingtoneType;
        _tmpRingtoneType = _cursor.getInt(_cursorIndexOfRingtoneType);
        _item.setRingtoneType(_tmpRingtoneType);
        final int _tmpScreenLockStatus;
        _tmpScreenLockStatus = _cursor.getInt(_cursorIndexOfScreenLockStatus);
        _item.setScreenLockStatus(_tmpScreenLockStatus);
        final long _tmpSnoozeTime;
        _tmpSnoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
        _item.setSnoozeTime(_tmpSnoozeTime);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfAttachments)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfAttachments);
        }
        _item.setAttachments(__roomConverters.toAttachments(_tmp_10));
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfAttendees)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfAttendees);
        }
        _item.setAttendees(__roomConverters.toAttendees(_tmp_11));
        final boolean _tmpCountDown;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCountDown);
        _tmpCountDown = _tmp_12 != 0;
        _item.setCountDown(_tmpCountDown);
        final String _tmpEventColorHex;
        if (_cursor.isNull(_cursorIndexOfEventColorHex)) {
          _tmpEventColorHex = null;
        } else {
          _tmpEventColorHex = _cursor.getString(_cursorIndexOfEventColorHex);
        }
        _item.setEventColorHex(_tmpEventColorHex);
        final boolean _tmpEventColorFromApp;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfEventColorFromApp);
        _tmpEventColorFromApp = _tmp_13 != 0;
        _item.setEventColorFromApp(_tmpEventColorFromApp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> insertAll(final List<EventBean> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertAdapterOfEventBean.insertAndReturnIdsList(events);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertAbort(final EventBean event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertAdapterOfEventBean_1.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}

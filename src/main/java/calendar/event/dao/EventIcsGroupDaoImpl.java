package calendar.event.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.RoomConverters;
import com.ralrazo.aurora.database.event.data.EventIcsGroup;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EventIcsGroupDaoImpl implements EventIcsGroupDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<EventIcsGroup> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<EventIcsGroup> deletionAdapter;

  /**
   * One converter instance serves both reminder columns, in both directions.
   */
  public final RoomConverters roomConverters = new RoomConverters();

  public EventIcsGroupDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<EventIcsGroup>(database) {
      @Override
      public String createQuery() {
        // The placeholder order must match bind indexes 1 to 22. Here id is fifth.
        return "INSERT OR REPLACE INTO `EventIcsGroup` (`downloadId`,`subscriptionType`,`sortType`,`createTime`,`id`,`delete`,`checked`,`name`,`uniqueName`,`version`,`colorHex`,`prodId`,`calScale`,`method`,`xWrCalName`,`xWrCalDesc`,`xWrTimezone`,`xPublishedTTL`,`updateTime`,`reminderOn`,`reminder`,`allDayReminder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventIcsGroup entity) {
        if (entity.getDownloadId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDownloadId());
        }
        // subscriptionType, sortType and createTime are primitives and are never bound as NULL.
        statement.bindLong(2, entity.getSubscriptionType());
        statement.bindLong(3, entity.getSortType());
        statement.bindLong(4, entity.getCreateTime());
        if (entity.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getId());
        }
        final int _tmp;
        // delete, checked and reminderOn are stored as 0 or 1.
        _tmp = entity.getDelete() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.getChecked() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        if (entity.getName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getName());
        }
        if (entity.getUniqueName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getUniqueName());
        }
        if (entity.getVersion() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getVersion());
        }
        if (entity.getColorHex() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getColorHex());
        }
        if (entity.getProdId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getProdId());
        }
        if (entity.getCalScale() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCalScale());
        }
        if (entity.getMethod() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getMethod());
        }
        if (entity.getXWrCalName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getXWrCalName());
        }
        if (entity.getXWrCalDesc() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getXWrCalDesc());
        }
        if (entity.getXWrTimezone() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getXWrTimezone());
        }
        if (entity.getXPublishedTTL() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getXPublishedTTL());
        }
        statement.bindLong(19, entity.getUpdateTime());
        final int _tmp_2;
        _tmp_2 = entity.getReminderOn() ? 1 : 0;
        statement.bindLong(20, _tmp_2);
        final String _tmp_3;
        // The converted string is null-checked before binding, so a null result is stored as NULL.
        _tmp_3 = roomConverters.remindersToString(entity.getReminder());
        if (_tmp_3 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = roomConverters.remindersToString(entity.getAllDayReminder());
        if (_tmp_4 == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, _tmp_4);
        }
      }
    };
    // The delete matches on id alone. A group with a null id binds NULL and removes nothing.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventIcsGroup>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `EventIcsGroup` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventIcsGroup entity) {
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

  @Override
  public void insert(final EventIcsGroup icsGroup) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the insert-or-replace inside its own transaction.
      insertionAdapter.insert(icsGroup);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List getAll() {
    final String _sql = "SELECT * FROM EventIcsGroup";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndex(_cursor, "downloadId");
      final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndex(_cursor, "subscriptionType");
      final int _cursorIndexOfSortType = CursorUtil.getColumnIndex(_cursor, "sortType");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(_cursor, "createTime");
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfDelete = CursorUtil.getColumnIndex(_cursor, "delete");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndex(_cursor, "checked");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfUniqueName = CursorUtil.getColumnIndex(_cursor, "uniqueName");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndex(_cursor, "version");
      final int _cursorIndexOfColorHex = CursorUtil.getColumnIndex(_cursor, "colorHex");
      final int _cursorIndexOfProdId = CursorUtil.getColumnIndex(_cursor, "prodId");
      final int _cursorIndexOfCalScale = CursorUtil.getColumnIndex(_cursor, "calScale");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndex(_cursor, "method");
      final int _cursorIndexOfXWrCalName = CursorUtil.getColumnIndex(_cursor, "xWrCalName");
      final int _cursorIndexOfXWrCalDesc = CursorUtil.getColumnIndex(_cursor, "xWrCalDesc");
      final int _cursorIndexOfXWrTimezone = CursorUtil.getColumnIndex(_cursor, "xWrTimezone");
      final int _cursorIndexOfXPublishedTTL = CursorUtil.getColumnIndex(_cursor, "xPublishedTTL");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndex(_cursor, "updateTime");
      final int _cursorIndexOfReminderOn = CursorUtil.getColumnIndex(_cursor, "reminderOn");
      final int _cursorIndexOfReminder = CursorUtil.getColumnIndex(_cursor, "reminder");
      final int _cursorIndexOfAllDayReminder = CursorUtil.getColumnIndex(_cursor, "allDayReminder");
      // The list is presized to the row count. An empty table gives an empty list.
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventIcsGroup _item;
        final String _tmpDownloadId;
        if (_cursor.isNull(_cursorIndexOfDownloadId)) {
          _tmpDownloadId = null;
        } else {
          _tmpDownloadId = _cursor.getString(_cursorIndexOfDownloadId);
        }
        final int _tmpSubscriptionType;
        _tmpSubscriptionType = _cursor.getInt(_cursorIndexOfSubscriptionType);
        final int _tmpSortType;
        _tmpSortType = _cursor.getInt(_cursorIndexOfSortType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        // The constructor takes four fields. Everything else, including id, is set afterwards.
        _item = new EventIcsGroup(_tmpDownloadId,_tmpSubscriptionType,_tmpSortType,_tmpCreateTime);
        final Long _tmpId;
        // Android's getLong returns 0 for NULL, so the check keeps a missing id as null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final boolean _tmpDelete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDelete);
        _tmpDelete = _tmp != 0;
        _item.setDelete(_tmpDelete);
        final boolean _tmpChecked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfChecked);
        _tmpChecked = _tmp_1 != 0;
        _item.setChecked(_tmpChecked);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUniqueName;
        if (_cursor.isNull(_cursorIndexOfUniqueName)) {
          _tmpUniqueName = null;
        } else {
          _tmpUniqueName = _cursor.getString(_cursorIndexOfUniqueName);
        }
        _item.setUniqueName(_tmpUniqueName);
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmpVersion);
        final String _tmpColorHex;
        if (_cursor.isNull(_cursorIndexOfColorHex)) {
          _tmpColorHex = null;
        } else {
          _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
        }
        _item.setColorHex(_tmpColorHex);
        final String _tmpProdId;
        if (_cursor.isNull(_cursorIndexOfProdId)) {
          _tmpProdId = null;
        } else {
          _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
        }
        _item.setProdId(_tmpProdId);
        final String _tmpCalScale;
        if (_cursor.isNull(_cursorIndexOfCalScale)) {
          _tmpCalScale = null;
        } else {
          _tmpCalScale = _cursor.getString(_cursorIndexOfCalScale);
        }
        _item.setCalScale(_tmpCalScale);
        final String _tmpMethod;
        if (_cursor.isNull(_cursorIndexOfMethod)) {
          _tmpMethod = null;
        } else {
          _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
        }
        _item.setMethod(_tmpMethod);
        final String _tmpXWrCalName;
        if (_cursor.isNull(_cursorIndexOfXWrCalName)) {
          _tmpXWrCalName = null;
        } else {
          _tmpXWrCalName = _cursor.getString(_cursorIndexOfXWrCalName);
        }
        _item.setXWrCalName(_tmpXWrCalName);
        final String _tmpXWrCalDesc;
        if (_cursor.isNull(_cursorIndexOfXWrCalDesc)) {
          _tmpXWrCalDesc = null;
        } else {
          _tmpXWrCalDesc = _cursor.getString(_cursorIndexOfXWrCalDesc);
        }
        _item.setXWrCalDesc(_tmpXWrCalDesc);
        final String _tmpXWrTimezone;
        if (_cursor.isNull(_cursorIndexOfXWrTimezone)) {
          _tmpXWrTimezone = null;
        } else {
          _tmpXWrTimezone = _cursor.getString(_cursorIndexOfXWrTimezone);
        }
        _item.setXWrTimezone(_tmpXWrTimezone);
        final String _tmpXPublishedTTL;
        if (_cursor.isNull(_cursorIndexOfXPublishedTTL)) {
          _tmpXPublishedTTL = null;
        } else {
          _tmpXPublishedTTL = _cursor.getString(_cursorIndexOfXPublishedTTL);
        }
        _item.setXPublishedTTL(_tmpXPublishedTTL);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final boolean _tmpReminderOn;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfReminderOn);
        _tmpReminderOn = _tmp_2 != 0;
        _item.setReminderOn(_tmpReminderOn);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfReminder)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfReminder);
        }
        // A NULL column reaches stringToReminders as null, so the converter decides what the
        // entity receives.
        _item.setReminder(roomConverters.stringToReminders(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAllDayReminder)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfAllDayReminder);
        }
        _item.setAllDayReminder(roomConverters.stringToReminders(_tmp_4));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if a converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertAndReturnId(final EventIcsGroup ics) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If this throws, the transaction ends unmarked and nothing is written.
      long _result = insertionAdapter.insertAndReturnId(ics);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List insertAndReturnIdsList(final List list) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list goes in one transaction, so one failure rolls back every row. The ids come
      // back in list order.
      List _result = insertionAdapter.insertAndReturnIdsList(list);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}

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
import com.ralrazo.aurora.database.event.data.EventExtra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style data access for the EventExtra table, with replace-on-conflict inserts and a read of
 * all rows.
 */
public final class EventExtraDaoImpl implements EventExtraDao {
  public final RoomConverters __roomConverters = new RoomConverters();

  public final RoomDatabase __db;

  public final EntityInsertionAdapter<EventExtra> __insertAdapterOfEventExtra;

  public final EntityDeletionOrUpdateAdapter<EventExtra> __preparedStmtOfDelete;

  public EventExtraDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfEventExtra = new EntityInsertionAdapter<EventExtra>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites an existing row on a key clash. The nine placeholders map
        // in order to the nine bind indexes below.
        return "INSERT OR REPLACE INTO `EventExtra` (`eventUniqueId`,`id`,`doneInfo`,`ringtoneType`,`screenLockStatus`,`snoozeTime`,`attachments`,`countDown`,`appSpecialInfo`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventExtra entity) {
        if (entity.getEventUniqueId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getEventUniqueId());
        }
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getId());
        }
        final String _tmp = __roomConverters.fromDoneInfo(entity.getDoneInfo());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        statement.bindLong(4, entity.getRingtoneType());
        statement.bindLong(5, entity.getScreenLockStatus());
        statement.bindLong(6, entity.getSnoozeTime());
        // attachments here is a plain string column with no converter, unlike in EventBean.
        if (entity.getAttachments() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAttachments());
        }
        final int _tmp_1 = entity.getCountDown() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        if (entity.getAppSpecialInfo() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAppSpecialInfo());
        }
      }
    };
    this.__preparedStmtOfDelete = new EntityDeletionOrUpdateAdapter<EventExtra>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id; a null id binds NULL and matches nothing.
        return "DELETE FROM `EventExtra` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventExtra entity) {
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
  public long insert(final EventExtra extra) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertAdapterOfEventExtra.insertAndReturnId(extra);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<EventExtra> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertAdapterOfEventExtra.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EventExtra> getAllExtras() {
    final String _sql = "SELECT * FROM EventExtra";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUniqueId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDoneInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "doneInfo");
      final int _cursorIndexOfRingtoneType = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtoneType");
      final int _cursorIndexOfScreenLockStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "screenLockStatus");
      final int _cursorIndexOfSnoozeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "snoozeTime");
      final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
      final int _cursorIndexOfCountDown = CursorUtil.getColumnIndexOrThrow(_cursor, "countDown");
      final int _cursorIndexOfAppSpecialInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "appSpecialInfo");
      final List<EventExtra> _result = new ArrayList<EventExtra>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpEventUniqueId;
        if (_cursor.isNull(_cursorIndexOfEventUniqueId)) {
          _tmpEventUniqueId = null;
        } else {
          _tmpEventUniqueId = _cursor.getString(_cursorIndexOfEventUniqueId);
        }
        final EventExtra _item;
        // eventUniqueId is the only constructor argument; the other fields are set afterwards.
        _item = new EventExtra(_tmpEventUniqueId);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDoneInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDoneInfo);
        }
        _item.setDoneInfo(__roomConverters.toDoneInfo(_tmp));
        final int _tmpRingtoneType;
        _tmpRingtoneType = _cursor.getInt(_cursorIndexOfRingtoneType);
        _item.setRingtoneType(_tmpRingtoneType);
        final int _tmpScreenLockStatus;
        _tmpScreenLockStatus = _cursor.getInt(_cursorIndexOfScreenLockStatus);
        _item.setScreenLockStatus(_tmpScreenLockStatus);
        final long _tmpSnoozeTime;
        _tmpSnoozeTime = _cursor.getLong(_cursorIndexOfSnoozeTime);
        _item.setSnoozeTime(_tmpSnoozeTime);
        final String _tmpAttachments;
        if (_cursor.isNull(_cursorIndexOfAttachments)) {
          _tmpAttachments = null;
        } else {
          _tmpAttachments = _cursor.getString(_cursorIndexOfAttachments);
        }
        _item.setAttachments(_tmpAttachments);
        final boolean _tmpCountDown;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCountDown);
        _tmpCountDown = _tmp_1 != 0;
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
      _cursor.close();
      _statement.release();
    }
  }
}

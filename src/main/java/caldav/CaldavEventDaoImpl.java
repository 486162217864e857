package caldav;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.aurora.database.DbEntity;
import com.ralrazo.aurora.database.caldav.data.CaldavEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the CaldavEvent table. Inserts replace a row with the same id; updates and
 * deletes match on id alone. Every write runs in its own transaction.
 */
public final class CaldavEventDaoImpl implements CaldavEventDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<CaldavEvent> __insertAdapterOfCaldavEvent;

  public final EntityDeletionOrUpdateAdapter<CaldavEvent> __updateAdapterOfCaldavEvent;

  public final EntityDeletionOrUpdateAdapter<CaldavEvent> __deleteAdapterOfCaldavEvent;

  public CaldavEventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfCaldavEvent = new EntityInsertionAdapter<CaldavEvent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CaldavEvent` (`userName`,`calendarId`,`uid`,`icsLines`,`etag`,`eventUrl`,`id`,`editStatus`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CaldavEvent entity) {
        statement.bindString(1, entity.getUserName());
        statement.bindString(2, entity.getCalendarId());
        statement.bindString(3, entity.getUid());
        statement.bindString(4, entity.getIcsLines());
        statement.bindString(5, entity.getEtag());
        statement.bindString(6, entity.getEventUrl());
        if (entity.getDbId() == 0L) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getDbId());
        }
        statement.bindLong(8, entity.getSyncStatus());
      }
    };
    this.__updateAdapterOfCaldavEvent = new EntityDeletionOrUpdateAdapter<CaldavEvent>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CaldavEvent` SET `userName` = ?,`calendarId` = ?,`uid` = ?,`icsLines` = ?,`etag` = ?,`eventUrl` = ?,`id` = ?,`editStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CaldavEvent entity) {
        statement.bindString(1, entity.getUserName());
        statement.bindString(2, entity.getCalendarId());
        statement.bindString(3, entity.getUid());
        statement.bindString(4, entity.getIcsLines());
        statement.bindString(5, entity.getEtag());
        statement.bindString(6, entity.getEventUrl());
        if (entity.getDbId() == 0L) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getDbId());
        }
        statement.bindLong(8, entity.getSyncStatus());
        if (entity.getDbId() == 0L) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getDbId());
        }
      }
    };
    this.__deleteAdapterOfCaldavEvent = new EntityDeletionOrUpdateAdapter<CaldavEvent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CaldavEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CaldavEvent entity) {
        if (entity.getDbId() == 0L) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getDbId());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertEntry(DbEntity entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertAdapterOfCaldavEvent.insertAndReturnId((CaldavEvent) entry);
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
      final List<Long> _result = __insertAdapterOfCaldavEvent.insertAndReturnIdsList((List<CaldavEvent>) entries);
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
      __updateAdapterOfCaldavEvent.handle((CaldavEvent) entry);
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
      __updateAdapterOfCaldavEvent.handleMultiple((List<CaldavEvent>) entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public void delete(CaldavEvent entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deleteAdapterOfCaldavEvent.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<CaldavEvent> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deleteAdapterOfCaldavEvent.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CaldavEvent> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `CaldavEvent`", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _i_userName = _cursor.getColumnIndexOrThrow("userName");
      final int _i_calendarId = _cursor.getColumnIndexOrThrow("calendarId");
      final int _i_uid = _cursor.getColumnIndexOrThrow("uid");
      final int _i_icsLines = _cursor.getColumnIndexOrThrow("icsLines");
      final int _i_etag = _cursor.getColumnIndexOrThrow("etag");
      final int _i_eventUrl = _cursor.getColumnIndexOrThrow("eventUrl");
      final int _i_id = _cursor.getColumnIndexOrThrow("id");
      final int _i_editStatus = _cursor.getColumnIndexOrThrow("editStatus");
      final List<CaldavEvent> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CaldavEvent _item = new CaldavEvent(_cursor.getString(_i_userName), _cursor.getString(_i_calendarId), _cursor.getString(_i_uid), _cursor.getString(_i_icsLines), _cursor.getString(_i_etag), _cursor.getString(_i_eventUrl));
        _item.setDbIdOrNull(_cursor.isNull(_i_id) ? null : _cursor.getLong(_i_id));
        _item.setSyncStatus(_cursor.getInt(_i_editStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

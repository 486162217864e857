/*
 * Room data access for CaldavCalendar rows, built around three statement adapters that the
 * constructor creates once for the given database. Each adapter pairs an SQL statement with a bind
 * step that copies a calendar's getters into the statement's numbered placeholders. The write
 * methods hand entities to an adapter inside a begin, mark-successful, end transaction sequence.
 * getAll runs a plain query and builds each calendar from the constructor's four strings, then
 * fills the other columns through setters.
 */
package caldav;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.aurora.database.DbEntity;
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the CaldavCalendar table. Inserts replace a row with the same id; updates and
 * deletes match on id alone. Every write runs in its own transaction.
 */
public final class CaldavCalendarDaoImpl implements CaldavCalendarDao {
  /**
   * The database that every adapter and query in this class runs against.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<CaldavCalendar> __insertAdapterOfCaldavCalendar;

  public final EntityDeletionOrUpdateAdapter<CaldavCalendar> __updateAdapterOfCaldavCalendar;

  public final EntityDeletionOrUpdateAdapter<CaldavCalendar> __deleteAdapterOfCaldavCalendar;

  public CaldavCalendarDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder order in the bind step below must follow the column list in this statement; a
    // mismatch would store values in the wrong columns.
    this.__insertAdapterOfCaldavCalendar = new EntityInsertionAdapter<CaldavCalendar>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CaldavCalendar` (`serverUrl`,`userName`,`icsUrl`,`displayName`,`id`,`hexColor`,`checked`,`properties`,`resourceType`,`resourceHref`,`resourceLastCheck`,`accountType`,`isEditable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CaldavCalendar entity) {
        // These four values are bound without a null check, so their getters have to return
        // non-null strings for the insert to succeed.
        statement.bindString(1, entity.getServerUrl());
        statement.bindString(2, entity.getUserName());
        statement.bindString(3, entity.getIcsUrl());
        statement.bindString(4, entity.getDisplayName());
        // Nullable columns are bound as SQL NULL when the getter returns null, otherwise with
        // their value.
        if (entity.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getId());
        }
        if (entity.getHexColor() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getHexColor());
        }
        // Booleans are stored as 1 or 0; getAll reads any non-zero value back as true.
        statement.bindLong(7, entity.getChecked() ? 1 : 0);
        statement.bindString(8, entity.getProperties());
        if (entity.getResourceType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getResourceType());
        }
        if (entity.getResourceHref() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getResourceHref());
        }
        if (entity.getResourceLastCheck() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getResourceLastCheck());
        }
        statement.bindLong(12, entity.getAccountType());
        statement.bindLong(13, entity.isEditable() ? 1 : 0);
      }
    };
    // Binds the same thirteen values as the insert, then the id again for the WHERE clause. OR
    // ABORT undoes just this statement when a constraint fails.
    this.__updateAdapterOfCaldavCalendar = new EntityDeletionOrUpdateAdapter<CaldavCalendar>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CaldavCalendar` SET `serverUrl` = ?,`userName` = ?,`icsUrl` = ?,`displayName` = ?,`id` = ?,`hexColor` = ?,`checked` = ?,`properties` = ?,`resourceType` = ?,`resourceHref` = ?,`resourceLastCheck` = ?,`accountType` = ?,`isEditable` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CaldavCalendar entity) {
        statement.bindString(1, entity.getServerUrl());
        statement.bindString(2, entity.getUserName());
        statement.bindString(3, entity.getIcsUrl());
        statement.bindString(4, entity.getDisplayName());
        if (entity.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getId());
        }
        if (entity.getHexColor() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getHexColor());
        }
        statement.bindLong(7, entity.getChecked() ? 1 : 0);
        statement.bindString(8, entity.getProperties());
        if (entity.getResourceType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getResourceType());
        }
        if (entity.getResourceHref() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getResourceHref());
        }
        if (entity.getResourceLastCheck() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getResourceLastCheck());
        }
        statement.bindLong(12, entity.getAccountType());
        statement.bindLong(13, entity.isEditable() ? 1 : 0);
        // Placeholder 14 is the WHERE id. A null id compares as NULL in SQL, so the update then
        // matches no row.
        if (entity.getId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getId());
        }
      }
    };
    // Only the id is bound here, so the other fields of the passed calendar do not affect which
    // row is removed.
    this.__deleteAdapterOfCaldavCalendar = new EntityDeletionOrUpdateAdapter<CaldavCalendar>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CaldavCalendar` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CaldavCalendar entity) {
        // As in the update, a null id matches no row and nothing is deleted.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
  }

  /**
   * The table uses no type converters, so this list is always empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertEntry(DbEntity entry) {
    // Guards against running this blocking call inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The cast fails with ClassCastException for any entity other than CaldavCalendar. The
      // result is the row id of the inserted or replacing row.
      final long _result = __insertAdapterOfCaldavCalendar.insertAndReturnId((CaldavCalendar) entry);
      // Marked successful only after the insert returns; if it throws, endTransaction in finally
      // rolls the transaction back.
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
      // The whole list goes in one transaction, so one failing row undoes the others. The ids come
      // back in the list's order.
      final List<Long> _result = __insertAdapterOfCaldavCalendar.insertAndReturnIdsList((List<CaldavCalendar>) entries);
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
      // handle returns the number of rows changed, which this method drops.
      __updateAdapterOfCaldavCalendar.handle((CaldavCalendar) entry);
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
      // Each calendar is updated by its own id; calendars whose id matches no row are skipped
      // without error.
      __updateAdapterOfCaldavCalendar.handleMultiple((List<CaldavCalendar>) entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<CaldavCalendar> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each listed calendar by id within this single transaction.
      __deleteAdapterOfCaldavCalendar.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CaldavCalendar> getAll() {
    // The query takes no arguments, hence the zero count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `CaldavCalendar`", 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no cursor copy and null gives no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop; a missing column throws
      // IllegalArgumentException.
      final int _i_serverUrl = _cursor.getColumnIndexOrThrow("serverUrl");
      final int _i_userName = _cursor.getColumnIndexOrThrow("userName");
      final int _i_icsUrl = _cursor.getColumnIndexOrThrow("icsUrl");
      final int _i_displayName = _cursor.getColumnIndexOrThrow("displayName");
      final int _i_id = _cursor.getColumnIndexOrThrow("id");
      final int _i_hexColor = _cursor.getColumnIndexOrThrow("hexColor");
      final int _i_checked = _cursor.getColumnIndexOrThrow("checked");
      final int _i_properties = _cursor.getColumnIndexOrThrow("properties");
      final int _i_resourceType = _cursor.getColumnIndexOrThrow("resourceType");
      final int _i_resourceHref = _cursor.getColumnIndexOrThrow("resourceHref");
      final int _i_resourceLastCheck = _cursor.getColumnIndexOrThrow("resourceLastCheck");
      final int _i_accountType = _cursor.getColumnIndexOrThrow("accountType");
      final int _i_isEditable = _cursor.getColumnIndexOrThrow("isEditable");
      // getCount presizes the list to the number of rows.
      final List<CaldavCalendar> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The four string columns go through the constructor, and the nullable columns become null
        // only when the cursor reports NULL.
        final CaldavCalendar _item = new CaldavCalendar(_cursor.getString(_i_serverUrl), _cursor.getString(_i_userName), _cursor.getString(_i_icsUrl), _cursor.getString(_i_displayName));
        _item.setId(_cursor.isNull(_i_id) ? null : _cursor.getLong(_i_id));
        _item.setHexColor(_cursor.isNull(_i_hexColor) ? null : _cursor.getString(_i_hexColor));
        // Non-zero means true, matching the 1 or 0 written by the adapters.
        _item.setChecked(_cursor.getInt(_i_checked) != 0);
        _item.setProperties(_cursor.getString(_i_properties));
        _item.setResourceType(_cursor.isNull(_i_resourceType) ? null : _cursor.getString(_i_resourceType));
        _item.setResourceHref(_cursor.isNull(_i_resourceHref) ? null : _cursor.getString(_i_resourceHref));
        _item.setResourceLastCheck(_cursor.isNull(_i_resourceLastCheck) ? null : _cursor.getLong(_i_resourceLastCheck));
        _item.setAccountType(_cursor.getInt(_i_accountType));
        _item.setEditable(_cursor.getInt(_i_isEditable) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading fails, closing the cursor and returning the query to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}

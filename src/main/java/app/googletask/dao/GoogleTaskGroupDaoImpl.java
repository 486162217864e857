/*
 * Converts GoogleTaskGroup objects to and from rows of the GoogleTaskGroup table through Room. The
 * constructor builds three statement adapters, for insert, update and delete, that share the
 * database handle. Each write method opens a transaction, hands one entity or a list to one
 * adapter, marks success, and ends the transaction in a finally block. getAllTaskGroups runs a
 * full-table SELECT and rebuilds each object column by column. The BaseDao entry points cast
 * DbEntity to GoogleTaskGroup, so callers must pass that type.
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
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the GoogleTaskGroup table. Inserts replace a row with the same id; updates and
 * deletes match on id alone. Every write runs in its own transaction.
 */
public final class GoogleTaskGroupDaoImpl implements GoogleTaskGroupDao {
  /**
   * Shared by all three adapters and every method; all transaction calls and queries go through
   * this handle.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<GoogleTaskGroup> __insertAdapterOfGoogleTaskGroup;

  public final EntityDeletionOrUpdateAdapter<GoogleTaskGroup> __updateAdapterOfGoogleTaskGroup;

  public final EntityDeletionOrUpdateAdapter<GoogleTaskGroup> __deleteAdapterOfGoogleTaskGroup;

  public GoogleTaskGroupDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfGoogleTaskGroup = new EntityInsertionAdapter<GoogleTaskGroup>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indices 1 to 11 in bind below, so adding or moving a
        // column means changing both together.
        return "INSERT OR REPLACE INTO `GoogleTaskGroup` (`accountId`,`taskGroupId`,`id`,`colorHex`,`title`,`updated`,`checked`,`kind`,`etag`,`selfLink`,`uploadStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GoogleTaskGroup entity) {
        // accountId, taskGroupId, colorHex and title are bound without a null check, so these
        // fields are expected to be non-null.
        statement.bindString(1, entity.getAccountId());
        statement.bindString(2, entity.getTaskGroupId());
        // A null id is written as SQL NULL, and insertAndReturnId then reports the row id that
        // SQLite gave the new row.
        if (entity.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getId());
        }
        statement.bindString(4, entity.getColorHex());
        statement.bindString(5, entity.getTitle());
        if (entity.getUpdated() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUpdated());
        }
        // The boolean is stored as 1 or 0 and is read back at 276 as true for any non-zero value.
        statement.bindLong(7, entity.getChecked() ? 1 : 0);
        if (entity.getKind() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getKind());
        }
        if (entity.getEtag() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getEtag());
        }
        if (entity.getSelfLink() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSelfLink());
        }
        statement.bindLong(11, entity.getUploadStatus());
      }
    };
    // Binds 12 parameters: the 11 SET values in insert order, then the id again for the WHERE
    // clause.
    this.__updateAdapterOfGoogleTaskGroup = new EntityDeletionOrUpdateAdapter<GoogleTaskGroup>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `GoogleTaskGroup` SET `accountId` = ?,`taskGroupId` = ?,`id` = ?,`colorHex` = ?,`title` = ?,`updated` = ?,`checked` = ?,`kind` = ?,`etag` = ?,`selfLink` = ?,`uploadStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GoogleTaskGroup entity) {
        statement.bindString(1, entity.getAccountId());
        statement.bindString(2, entity.getTaskGroupId());
        if (entity.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getId());
        }
        statement.bindString(4, entity.getColorHex());
        statement.bindString(5, entity.getTitle());
        if (entity.getUpdated() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUpdated());
        }
        statement.bindLong(7, entity.getChecked() ? 1 : 0);
        if (entity.getKind() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getKind());
        }
        if (entity.getEtag() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getEtag());
        }
        if (entity.getSelfLink() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSelfLink());
        }
        statement.bindLong(11, entity.getUploadStatus());
        // Because `id = NULL` is never true in SQL, an entity with a null id matches no row and
        // the update changes nothing.
        if (entity.getId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getId());
        }
      }
    };
    this.__deleteAdapterOfGoogleTaskGroup = new EntityDeletionOrUpdateAdapter<GoogleTaskGroup>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `GoogleTaskGroup` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GoogleTaskGroup entity) {
        // As with update, a null id matches no row, so deleting such a group removes nothing.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
  }

  /**
   * No type converters are needed, because every column is a string, an integer or a boolean
   * stored as an integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertEntry(DbEntity entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The cast throws ClassCastException for any other DbEntity type before anything is written;
      // the finally block still ends the transaction.
      final long _result = __insertAdapterOfGoogleTaskGroup.insertAndReturnId((GoogleTaskGroup) entry);
      // Success must be marked before endTransaction to commit; if the insert throws,
      // endTransaction runs without it and the write is rolled back.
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
      // The unchecked cast does not check the elements. A wrong element fails only when it is
      // bound, inside the transaction, so the whole batch rolls back: with three entries and a bad
      // second one, none is stored.
      final List<Long> _result = __insertAdapterOfGoogleTaskGroup.insertAndReturnIdsList((List<GoogleTaskGroup>) entries);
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
      // handle returns the number of rows changed, but the count is dropped here, so a missing id
      // gives no signal to the caller.
      __updateAdapterOfGoogleTaskGroup.handle((GoogleTaskGroup) entry);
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
      // All updates share this one transaction, so a failure on one entity undoes the ones already
      // applied.
      __updateAdapterOfGoogleTaskGroup.handleMultiple((List<GoogleTaskGroup>) entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(List<GoogleTaskGroup> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives the same result as insertEntries but needs no cast; the returned ids follow the
      // order of the input list.
      final List<Long> _result = __insertAdapterOfGoogleTaskGroup.insertAndReturnIdsList(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(GoogleTaskGroup entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGoogleTaskGroup.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<GoogleTaskGroup> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each group is deleted by id alone, so the other field values of the passed objects do not
      // matter.
      __deleteAdapterOfGoogleTaskGroup.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GoogleTaskGroup> getAllTaskGroups() {
    // Takes a pooled statement with zero arguments; release at 286 returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `GoogleTaskGroup`", 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong data.
      final int _i_accountId = _cursor.getColumnIndexOrThrow("accountId");
      final int _i_taskGroupId = _cursor.getColumnIndexOrThrow("taskGroupId");
      final int _i_id = _cursor.getColumnIndexOrThrow("id");
      final int _i_colorHex = _cursor.getColumnIndexOrThrow("colorHex");
      final int _i_title = _cursor.getColumnIndexOrThrow("title");
      final int _i_updated = _cursor.getColumnIndexOrThrow("updated");
      final int _i_checked = _cursor.getColumnIndexOrThrow("checked");
      final int _i_kind = _cursor.getColumnIndexOrThrow("kind");
      final int _i_etag = _cursor.getColumnIndexOrThrow("etag");
      final int _i_selfLink = _cursor.getColumnIndexOrThrow("selfLink");
      final int _i_uploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      // The list is sized in advance from the row count.
      final List<GoogleTaskGroup> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // accountId and taskGroupId go through the constructor; all other fields are set
        // afterwards.
        final GoogleTaskGroup _item = new GoogleTaskGroup(_cursor.getString(_i_accountId), _cursor.getString(_i_taskGroupId));
        // Nullable columns are checked with isNull so that SQL NULL becomes Java null instead of 0
        // or an empty string.
        _item.setId(_cursor.isNull(_i_id) ? null : _cursor.getLong(_i_id));
        _item.setColorHex(_cursor.getString(_i_colorHex));
        _item.setTitle(_cursor.getString(_i_title));
        _item.setUpdated(_cursor.isNull(_i_updated) ? null : _cursor.getString(_i_updated));
        _item.setChecked(_cursor.getInt(_i_checked) != 0);
        _item.setKind(_cursor.isNull(_i_kind) ? null : _cursor.getString(_i_kind));
        _item.setEtag(_cursor.isNull(_i_etag) ? null : _cursor.getString(_i_etag));
        _item.setSelfLink(_cursor.isNull(_i_selfLink) ? null : _cursor.getString(_i_selfLink));
        _item.setUploadStatus(_cursor.getInt(_i_uploadStatus));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before its statement is released, and both run even if reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}

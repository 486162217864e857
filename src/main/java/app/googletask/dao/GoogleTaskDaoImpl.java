/*
 * Stores and reads Google task rows in the GoogleTask table through Room, mapping 21 columns. The
 * constructor builds an INSERT OR REPLACE adapter plus update and delete adapters matched on id;
 * insertEntry and insertEntries, updateEntry and updateEntries, remove and deleteAll each wrap one
 * adapter call in a transaction of their own. getAllEvents returns every task row, rebuilding
 * links, app-specific info and reminders from their stored strings through RoomConverters.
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
import com.ralrazo.aurora.database.google.data.GoogleTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the GoogleTask table. Inserts replace a row with the same id; updates and
 * deletes match on id alone. Every write runs in its own transaction.
 */
public final class GoogleTaskDaoImpl implements GoogleEventQuery {
  /**
   * The database all adapters and the read query run against.
   */
  public final RoomDatabase __db;

  /**
   * Turns links, app-specific info and reminders into stored strings and back; each DAO holds its
   * own instance.
   */
  public final RoomConverters __converters = new RoomConverters();

  /**
   * Used by insertEntry and insertEntries.
   */
  public final EntityInsertionAdapter<GoogleTask> __insertAdapterOfGoogleTask;

  /**
   * Used by updateEntry and updateEntries.
   */
  public final EntityDeletionOrUpdateAdapter<GoogleTask> __updateAdapterOfGoogleTask;

  /**
   * Used by remove and deleteAll.
   */
  public final EntityDeletionOrUpdateAdapter<GoogleTask> __deleteAdapterOfGoogleTask;

  public GoogleTaskDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfGoogleTask = new EntityInsertionAdapter<GoogleTask>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that clashes on a unique key delete the old row first, so
        // saving a known task again overwrites it. The 21 placeholders follow the column order
        // that bind fills.
        return "INSERT OR REPLACE INTO `GoogleTask` (`accountId`,`taskGroupId`,`taskId`,`id`,`kind`,`title`,`due`,`parent`,`status`,`position`,`notes`,`hidden`,`completed`,`deleted`,`etag`,`links`,`selfLink`,`updated`,`uploadStatus`,`appSpecialInfo`,`reminders`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GoogleTask entity) {
        // accountId, taskGroupId and taskId are bound without null checks; bindString throws
        // IllegalArgumentException on null, so all three must be set before a write.
        statement.bindString(1, entity.getAccountId());
        statement.bindString(2, entity.getTaskGroupId());
        statement.bindString(3, entity.getTaskId());
        // A null id binds SQL NULL, and insertAndReturnId reports the rowid SQLite gave the row.
        if (entity.getId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getId());
        }
        if (entity.getKind() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getKind());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTitle());
        }
        if (entity.getDue() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDue());
        }
        if (entity.getParent() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getParent());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStatus());
        }
        if (entity.getPosition() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPosition());
        }
        if (entity.getNotes() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNotes());
        }
        // hidden and deleted are stored as 1 or 0.
        statement.bindLong(12, entity.getHidden() ? 1 : 0);
        if (entity.getCompleted() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCompleted());
        }
        statement.bindLong(14, entity.getDeleted() ? 1 : 0);
        if (entity.getEtag() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEtag());
        }
        // The converter is called once for the null test and again for the bound text; a null
        // result stores NULL, and columns 20 and 21 work the same way.
        if (__converters.taskLinksToString(entity.getLinks()) == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, __converters.taskLinksToString(entity.getLinks()));
        }
        if (entity.getSelfLink() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getSelfLink());
        }
        if (entity.getUpdated() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getUpdated());
        }
        // uploadStatus is a plain int, so it is always bound as a number and never as NULL.
        statement.bindLong(19, entity.getUploadStatus());
        if (__converters.fromAppSpecialInfo(entity.getAppSpecialInfo()) == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, __converters.fromAppSpecialInfo(entity.getAppSpecialInfo()));
        }
        if (__converters.fromEventReminders(entity.getReminders()) == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, __converters.fromEventReminders(entity.getReminders()));
        }
      }
    };
    this.__updateAdapterOfGoogleTask = new EntityDeletionOrUpdateAdapter<GoogleTask>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, which skips setTransactionSuccessful and
        // rolls back the whole batch in endTransaction.
        return "UPDATE OR ABORT `GoogleTask` SET `accountId` = ?,`taskGroupId` = ?,`taskId` = ?,`id` = ?,`kind` = ?,`title` = ?,`due` = ?,`parent` = ?,`status` = ?,`position` = ?,`notes` = ?,`hidden` = ?,`completed` = ?,`deleted` = ?,`etag` = ?,`links` = ?,`selfLink` = ?,`updated` = ?,`uploadStatus` = ?,`appSpecialInfo` = ?,`reminders` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GoogleTask entity) {
        // The SET values in positions 1 to 21 match the insert binding one for one.
        statement.bindString(1, entity.getAccountId());
        statement.bindString(2, entity.getTaskGroupId());
        statement.bindString(3, entity.getTaskId());
        if (entity.getId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getId());
        }
        if (entity.getKind() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getKind());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTitle());
        }
        if (entity.getDue() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDue());
        }
        if (entity.getParent() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getParent());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStatus());
        }
        if (entity.getPosition() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPosition());
        }
        if (entity.getNotes() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNotes());
        }
        statement.bindLong(12, entity.getHidden() ? 1 : 0);
        if (entity.getCompleted() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCompleted());
        }
        statement.bindLong(14, entity.getDeleted() ? 1 : 0);
        if (entity.getEtag() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getEtag());
        }
        if (__converters.taskLinksToString(entity.getLinks()) == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, __converters.taskLinksToString(entity.getLinks()));
        }
        if (entity.getSelfLink() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getSelfLink());
        }
        if (entity.getUpdated() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getUpdated());
        }
        statement.bindLong(19, entity.getUploadStatus());
        if (__converters.fromAppSpecialInfo(entity.getAppSpecialInfo()) == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, __converters.fromAppSpecialInfo(entity.getAppSpecialInfo()));
        }
        if (__converters.fromEventReminders(entity.getReminders()) == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, __converters.fromEventReminders(entity.getReminders()));
        }
        // Position 22 is the WHERE id, read from the same getter as position 4, so the id column
        // keeps its value; a null id matches no row and the update writes nothing.
        if (entity.getId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getId());
        }
      }
    };
    this.__deleteAdapterOfGoogleTask = new EntityDeletionOrUpdateAdapter<GoogleTask>(__db) {
      @Override
      public String createQuery() {
        // Rows are deleted by id alone; every other field of the passed task is ignored.
        return "DELETE FROM `GoogleTask` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GoogleTask entity) {
        // A null id binds NULL, which matches no row, so such a task is left in the table.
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
    // Throws if this blocking call is made inside a coroutine transaction from another thread.
    __db.assertNotSuspendingTransaction();
    // The insert is committed only when setTransactionSuccessful runs; endTransaction in finally
    // rolls it back if the adapter threw.
    __db.beginTransaction();
    try {
      // The cast expects a GoogleTask; any other DbEntity throws ClassCastException before a row
      // is written.
      final long _result = __insertAdapterOfGoogleTask.insertAndReturnId((GoogleTask) entry);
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
      // The whole list goes in under one transaction, so a failure on any task leaves none of
      // them; the ids come back in input order.
      final List<Long> _result = __insertAdapterOfGoogleTask.insertAndReturnIdsList((List<GoogleTask>) entries);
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
      // The count of changed rows from handle is discarded, so a task with no matching id is
      // skipped without notice.
      __updateAdapterOfGoogleTask.handle((GoogleTask) entry);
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
      // All tasks in the list are updated together, each matched by its own id.
      __updateAdapterOfGoogleTask.handleMultiple((List<GoogleTask>) entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(GoogleTask entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the one task whose id matches; a task with no matching row changes nothing.
      __deleteAdapterOfGoogleTask.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<GoogleTask> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every task in the list is deleted by id in one transaction; an empty list commits an empty
      // transaction.
      __deleteAdapterOfGoogleTask.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GoogleTask> getAllEvents() {
    // The pooled statement has no arguments and is given back by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `GoogleTask`", 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is used as returned, with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up once by column name; a missing column throws
      // IllegalArgumentException.
      final int _i_accountId = _cursor.getColumnIndexOrThrow("accountId");
      final int _i_taskGroupId = _cursor.getColumnIndexOrThrow("taskGroupId");
      final int _i_taskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _i_id = _cursor.getColumnIndexOrThrow("id");
      final int _i_kind = _cursor.getColumnIndexOrThrow("kind");
      final int _i_title = _cursor.getColumnIndexOrThrow("title");
      final int _i_due = _cursor.getColumnIndexOrThrow("due");
      final int _i_parent = _cursor.getColumnIndexOrThrow("parent");
      final int _i_status = _cursor.getColumnIndexOrThrow("status");
      final int _i_position = _cursor.getColumnIndexOrThrow("position");
      final int _i_notes = _cursor.getColumnIndexOrThrow("notes");
      final int _i_hidden = _cursor.getColumnIndexOrThrow("hidden");
      final int _i_completed = _cursor.getColumnIndexOrThrow("completed");
      final int _i_deleted = _cursor.getColumnIndexOrThrow("deleted");
      final int _i_etag = _cursor.getColumnIndexOrThrow("etag");
      final int _i_links = _cursor.getColumnIndexOrThrow("links");
      final int _i_selfLink = _cursor.getColumnIndexOrThrow("selfLink");
      final int _i_updated = _cursor.getColumnIndexOrThrow("updated");
      final int _i_uploadStatus = _cursor.getColumnIndexOrThrow("uploadStatus");
      final int _i_appSpecialInfo = _cursor.getColumnIndexOrThrow("appSpecialInfo");
      final int _i_reminders = _cursor.getColumnIndexOrThrow("reminders");
      // Presized to the row count; an empty table yields an empty list.
      final List<GoogleTask> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The three key columns go straight to the constructor with no null test.
        final GoogleTask _item = new GoogleTask(_cursor.getString(_i_accountId), _cursor.getString(_i_taskGroupId), _cursor.getString(_i_taskId));
        // isNull is checked first because getLong and getString give 0 or null on their own terms;
        // a NULL id comes back as null rather than 0L.
        _item.setId(_cursor.isNull(_i_id) ? null : _cursor.getLong(_i_id));
        _item.setKind(_cursor.isNull(_i_kind) ? null : _cursor.getString(_i_kind));
        _item.setTitle(_cursor.isNull(_i_title) ? null : _cursor.getString(_i_title));
        _item.setDue(_cursor.isNull(_i_due) ? null : _cursor.getString(_i_due));
        _item.setParent(_cursor.isNull(_i_parent) ? null : _cursor.getString(_i_parent));
        _item.setStatus(_cursor.isNull(_i_status) ? null : _cursor.getString(_i_status));
        _item.setPosition(_cursor.isNull(_i_position) ? null : _cursor.getString(_i_position));
        _item.setNotes(_cursor.isNull(_i_notes) ? null : _cursor.getString(_i_notes));
        _item.setHidden(_cursor.getInt(_i_hidden) != 0);
        _item.setCompleted(_cursor.isNull(_i_completed) ? null : _cursor.getString(_i_completed));
        _item.setDeleted(_cursor.getInt(_i_deleted) != 0);
        _item.setEtag(_cursor.isNull(_i_etag) ? null : _cursor.getString(_i_etag));
        // A NULL column reaches the converter as null; the result then depends on RoomConverters.
        _item.setLinks(__converters.stringToTaskLinks(_cursor.isNull(_i_links) ? null : _cursor.getString(_i_links)));
        _item.setSelfLink(_cursor.isNull(_i_selfLink) ? null : _cursor.getString(_i_selfLink));
        _item.setUpdated(_cursor.isNull(_i_updated) ? null : _cursor.getString(_i_updated));
        // uploadStatus is read with getInt and no null test, so a NULL value reads as 0.
        _item.setUploadStatus(_cursor.getInt(_i_uploadStatus));
        _item.setAppSpecialInfo(__converters.toAppSpecialInfo(_cursor.isNull(_i_appSpecialInfo) ? null : _cursor.getString(_i_appSpecialInfo)));
        _item.setReminders(__converters.toEventReminders(_cursor.isNull(_i_reminders) ? null : _cursor.getString(_i_reminders)));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when building a task throws.
      _cursor.close();
      _statement.release();
    }
  }
}

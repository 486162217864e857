package calendar.event.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.event.data.EventGroup;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public final class EventGroupDaoImpl implements EventGroupDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<EventGroup> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<EventGroup> deletionAdapter;

  public EventGroupDaoImpl(RoomDatabase database) {
    this.database = database;
    // The adapter compiles its statement once and reuses it for every entity. INSERT OR REPLACE
    // means a row that clashes on a unique key is overwritten instead of raising a constraint
    // error.
    this.insertionAdapter = new EntityInsertionAdapter<EventGroup>(database) {
      @Override
      public String createQuery() {
        // The placeholder order must match the bind indexes 1 to 9 below. Adding or reordering a
        // column means changing both together.
        return "INSERT OR REPLACE INTO `EventGroup` (`groupSyncId`,`createTime`,`title`,`colorHex`,`colorFromApp`,`checked`,`delete`,`updateTime`,`id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventGroup entity) {
        if (entity.getGroupSyncId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getGroupSyncId());
        }
        statement.bindLong(2, entity.getCreateTime());
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getColorHex() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getColorHex());
        }
        final int _tmp;
        // Booleans are stored as 0 or 1. The read side treats any nonzero value as true.
        _tmp = entity.getColorFromApp() ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.getChecked() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.getDelete() ? 1 : 0;
        statement.bindLong(7, _tmp_2);
        statement.bindLong(8, entity.getUpdateTime());
        // A null Long is bound as SQL NULL, because unboxing it for bindLong would throw.
        if (entity.getId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getId());
        }
      }
    };
    // The delete matches on id alone. A group with a null id binds NULL and removes nothing.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventGroup>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `EventGroup` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EventGroup entity) {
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
  public long insertGroup(final EventGroup bean) {
    // This is Room's guard that a blocking call is not made from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(bean);
      // Success is marked only after the insert returns. If the insert throws, the finally block
      // ends the transaction unmarked and it rolls back.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  // Deletes the given groups by id and returns them.
  @Override
  public List deleteGroups(final List list) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list is deleted in one transaction, so one failure rolls back every row.
      deletionAdapter.handleMultiple(list);
      database.setTransactionSuccessful();
      return list;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List getAllGroups() {
    final String _sql = "SELECT * FROM EventGroup";
    // The query has no arguments, so it takes zero bind slots. The statement is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Indexes are looked up by column name, so the column order of SELECT * does not matter.
      final int _cursorIndexOfGroupSyncId = CursorUtil.getColumnIndex(_cursor, "groupSyncId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(_cursor, "createTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfColorHex = CursorUtil.getColumnIndex(_cursor, "colorHex");
      final int _cursorIndexOfColorFromApp = CursorUtil.getColumnIndex(_cursor, "colorFromApp");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndex(_cursor, "checked");
      final int _cursorIndexOfDelete = CursorUtil.getColumnIndex(_cursor, "delete");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndex(_cursor, "updateTime");
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      // The list is presized to the row count.
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventGroup _item;
        final String _tmpGroupSyncId;
        if (_cursor.isNull(_cursorIndexOfGroupSyncId)) {
          _tmpGroupSyncId = null;
        } else {
          _tmpGroupSyncId = _cursor.getString(_cursorIndexOfGroupSyncId);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpColorHex;
        if (_cursor.isNull(_cursorIndexOfColorHex)) {
          _tmpColorHex = null;
        } else {
          _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
        }
        final boolean _tmpColorFromApp;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfColorFromApp);
        _tmpColorFromApp = _tmp != 0;
        final boolean _tmpChecked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfChecked);
        _tmpChecked = _tmp_1 != 0;
        final boolean _tmpDelete;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelete);
        _tmpDelete = _tmp_2 != 0;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        // The constructor takes every field except id, which is set afterwards.
        _item = new EventGroup(_tmpGroupSyncId,_tmpCreateTime,_tmpTitle,_tmpColorHex,_tmpColorFromApp,_tmpChecked,_tmpDelete,_tmpUpdateTime);
        final Long _tmpId;
        // Android's getLong returns 0 for NULL, so the NULL check keeps an absent id as null
        // rather than 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}

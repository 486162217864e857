package app.database.task;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.task.data.TaskGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Only the replace strategy exists here. The column order in the insert must match bind indices
 * 1–9 and the read order in getAllTaskGroups.
 */
@SuppressWarnings({"unchecked", "all"})
public final class TaskGroupDaoImpl implements TaskGroupDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<TaskGroup> __insertAdapterOfTaskGroup;

  public TaskGroupDaoImpl(RoomDatabase rd) {
    this.__db = rd;
    this.__insertAdapterOfTaskGroup = new EntityInsertionAdapter<TaskGroup>(rd) {
      @Override
      public String createQuery() {
        // id is the last column, at bind index 9, even though it is read back separately from the
        // constructor arguments.
        return "INSERT OR REPLACE INTO `TaskGroup` (`taskGroupId`,`createTime`,`title`,`colorHex`,`colorFromApp`,`checked`,`delete`,`updateTime`,`id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement sqlStatement, TaskGroup value) {
        if (value.getTaskGroupId() == null) {
          sqlStatement.bindNull(1);
        } else {
          sqlStatement.bindString(1, value.getTaskGroupId());
        }
        sqlStatement.bindLong(2, value.getCreateTime());
        if (value.getTitle() == null) {
          sqlStatement.bindNull(3);
        } else {
          sqlStatement.bindString(3, value.getTitle());
        }
        if (value.getColorHex() == null) {
          sqlStatement.bindNull(4);
        } else {
          sqlStatement.bindString(4, value.getColorHex());
        }
        // colorFromApp, checked and delete are stored as 1 or 0.
        final int _tmp = value.getColorFromApp() ? 1 : 0;
        sqlStatement.bindLong(5, _tmp);
        final int _tmp_1 = value.getChecked() ? 1 : 0;
        sqlStatement.bindLong(6, _tmp_1);
        final int _tmp_2 = value.getDelete() ? 1 : 0;
        sqlStatement.bindLong(7, _tmp_2);
        sqlStatement.bindLong(8, value.getUpdateTime());
        // A null id is bound as SQL NULL.
        if (value.getId() == null) {
          sqlStatement.bindNull(9);
        } else {
          sqlStatement.bindLong(9, value.getId());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertTaskGroups(final List<TaskGroup> taskGroups) {
    __db.assertNotSuspendingTransaction();
    // All groups are committed together; one failure rolls back the whole list.
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertAdapterOfTaskGroup.insertAndReturnIdsList(taskGroups);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertTaskGroup(final TaskGroup taskGroup) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertAdapterOfTaskGroup.insertAndReturnId(taskGroup);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TaskGroup> getAllTaskGroups() {
    final String _sql = "SELECT * FROM TaskGroup";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskGroupId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
      final int _cursorIndexOfColorFromApp = CursorUtil.getColumnIndexOrThrow(_cursor, "colorFromApp");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "delete");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // Column indices are resolved by name once; a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<TaskGroup> _result = new ArrayList<TaskGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskGroup _item;
        final String _tmpTaskGroupId;
        if (_cursor.isNull(_cursorIndexOfTaskGroupId)) {
          _tmpTaskGroupId = null;
        } else {
          _tmpTaskGroupId = _cursor.getString(_cursorIndexOfTaskGroupId);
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
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpDelete = _tmp_2 != 0;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        // The TaskGroup constructor takes no id, so id is assigned afterwards through setId.
        _item = new TaskGroup(_tmpTaskGroupId,_tmpCreateTime,_tmpTitle,_tmpColorHex,_tmpColorFromApp,_tmpChecked,_tmpDelete,_tmpUpdateTime);
        final Long _tmpId;
        // A NULL id column leaves the item's id null.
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
      // The cursor is closed and the statement released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}

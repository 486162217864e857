package app.database.task;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.RoomConverters;
import com.ralrazo.aurora.database.event.model.AppSpecialInfo;
import com.ralrazo.aurora.database.event.model.EventAttachments;
import com.ralrazo.aurora.database.event.model.EventReminders;
import com.ralrazo.aurora.database.event.model.EventRepeat;
import com.ralrazo.aurora.database.task.data.TaskBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * The column lists in both insert statements must match bind indices 1–15. The same order is used
 * for the TaskBean constructor arguments in getAllTasks.
 */
@SuppressWarnings({"unchecked", "all"})
public final class TaskDaoImpl implements TaskDao {
  public final RoomDatabase __db;

  // The replace strategy, used by insertTask and insertTasks.
  public final EntityInsertionAdapter<TaskBean> __insertAdapterOfTaskBean;

  // The abort strategy, used only by insertOrAbortTask. A key conflict makes the insert throw, and
  // the enclosing transaction is then rolled back.
  public final EntityInsertionAdapter<TaskBean> __insertAdapterOfTaskBean_1;

  // Converts nested task fields to strings and back. A null string from a converter is stored as
  // SQL NULL.
  public final RoomConverters __roomConverters = new RoomConverters();

  public TaskDaoImpl(RoomDatabase rd) {
    this.__db = rd;
    this.__insertAdapterOfTaskBean = new EntityInsertionAdapter<TaskBean>(rd) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TaskBean` (`taskGroupId`,`createTime`,`dueDateTime`,`dueDateTimeZone`,`title`,`description`,`subTaskList`,`repeat`,`reminders`,`appSpecialInfo`,`allDay`,`delete`,`updateTime`,`screenLockStatus`,`attachments`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement sqlStatement, TaskBean value) {
        if (value.getTaskGroupId() == null) {
          sqlStatement.bindNull(1);
        } else {
          sqlStatement.bindString(1, value.getTaskGroupId());
        }
        // createTime, allDay, delete, updateTime and screenLockStatus come from primitives and are
        // never bound as NULL.
        sqlStatement.bindLong(2, value.getCreateTime());
        if (value.getDueDateTime() == null) {
          sqlStatement.bindNull(3);
        } else {
          sqlStatement.bindLong(3, value.getDueDateTime());
        }
        if (value.getDueDateTimeZone() == null) {
          sqlStatement.bindNull(4);
        } else {
          sqlStatement.bindString(4, value.getDueDateTimeZone());
        }
        if (value.getTitle() == null) {
          sqlStatement.bindNull(5);
        } else {
          sqlStatement.bindString(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          sqlStatement.bindNull(6);
        } else {
          sqlStatement.bindString(6, value.getDescription());
        }
        final String _tmp = __roomConverters.fromSubTaskList(value.getSubTaskList());
        if (_tmp == null) {
          sqlStatement.bindNull(7);
        } else {
          sqlStatement.bindString(7, _tmp);
        }
        final String _tmp_1 = __roomConverters.fromEventRepeat(value.getRepeat());
        if (_tmp_1 == null) {
          sqlStatement.bindNull(8);
        } else {
          sqlStatement.bindString(8, _tmp_1);
        }
        final String _tmp_2 = __roomConverters.fromEventReminders(value.getReminders());
        if (_tmp_2 == null) {
          sqlStatement.bindNull(9);
        } else {
          sqlStatement.bindString(9, _tmp_2);
        }
        final String _tmp_3 = __roomConverters.fromAppSpecialInfo(value.getAppSpecialInfo());
        if (_tmp_3 == null) {
          sqlStatement.bindNull(10);
        } else {
          sqlStatement.bindString(10, _tmp_3);
        }
        // Booleans are stored as 1 or 0; on reading, any non-zero value becomes true.
        final int _tmp_4 = value.getAllDay() ? 1 : 0;
        sqlStatement.bindLong(11, _tmp_4);
        final int _tmp_5 = value.getDelete() ? 1 : 0;
        sqlStatement.bindLong(12, _tmp_5);
        sqlStatement.bindLong(13, value.getUpdateTime());
        sqlStatement.bindLong(14, value.getScreenLockStatus());
        final String _tmp_6 = __roomConverters.fromEventAttachments(value.getAttachments());
        if (_tmp_6 == null) {
          sqlStatement.bindNull(15);
        } else {
          sqlStatement.bindString(15, _tmp_6);
        }
      }
    };
    this.__insertAdapterOfTaskBean_1 = new EntityInsertionAdapter<TaskBean>(rd) {
      @Override
      public String createQuery() {
        // This differs from the replace adapter only in OR ABORT. Keep the column list and bind
        // body identical to it when the schema changes.
        return "INSERT OR ABORT INTO `TaskBean` (`taskGroupId`,`createTime`,`dueDateTime`,`dueDateTimeZone`,`title`,`description`,`subTaskList`,`repeat`,`reminders`,`appSpecialInfo`,`allDay`,`delete`,`updateTime`,`screenLockStatus`,`attachments`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement sqlStatement, TaskBean value) {
        if (value.getTaskGroupId() == null) {
          sqlStatement.bindNull(1);
        } else {
          sqlStatement.bindString(1, value.getTaskGroupId());
        }
        sqlStatement.bindLong(2, value.getCreateTime());
        if (value.getDueDateTime() == null) {
          sqlStatement.bindNull(3);
        } else {
          sqlStatement.bindLong(3, value.getDueDateTime());
        }
        if (value.getDueDateTimeZone() == null) {
          sqlStatement.bindNull(4);
        } else {
          sqlStatement.bindString(4, value.getDueDateTimeZone());
        }
        if (value.getTitle() == null) {
          sqlStatement.bindNull(5);
        } else {
          sqlStatement.bindString(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          sqlStatement.bindNull(6);
        } else {
          sqlStatement.bindString(6, value.getDescription());
        }
        final String _tmp = __roomConverters.fromSubTaskList(value.getSubTaskList());
        if (_tmp == null) {
          sqlStatement.bindNull(7);
        } else {
          sqlStatement.bindString(7, _tmp);
        }
        final String _tmp_1 = __roomConverters.fromEventRepeat(value.getRepeat());
        if (_tmp_1 == null) {
          sqlStatement.bindNull(8);
        } else {
          sqlStatement.bindString(8, _tmp_1);
        }
        final String _tmp_2 = __roomConverters.fromEventReminders(value.getReminders());
        if (_tmp_2 == null) {
          sqlStatement.bindNull(9);
        } else {
          sqlStatement.bindString(9, _tmp_2);
        }
        final String _tmp_3 = __roomConverters.fromAppSpecialInfo(value.getAppSpecialInfo());
        if (_tmp_3 == null) {
          sqlStatement.bindNull(10);
        } else {
          sqlStatement.bindString(10, _tmp_3);
        }
        final int _tmp_4 = value.getAllDay() ? 1 : 0;
        sqlStatement.bindLong(11, _tmp_4);
        final int _tmp_5 = value.getDelete() ? 1 : 0;
        sqlStatement.bindLong(12, _tmp_5);
        sqlStatement.bindLong(13, value.getUpdateTime());
        sqlStatement.bindLong(14, value.getScreenLockStatus());
        final String _tmp_6 = __roomConverters.fromEventAttachments(value.getAttachments());
        if (_tmp_6 == null) {
          sqlStatement.bindNull(15);
        } else {
          sqlStatement.bindString(15, _tmp_6);
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertTasks(final List<TaskBean> tasks) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the insert returns normally. If it throws,
    // endTransaction in finally rolls the work back.
    __db.beginTransaction();
    try {
      // The whole list is committed together; one failing row rolls back every row in the call.
      final List<Long> _result = __insertAdapterOfTaskBean.insertAndReturnIdsList(tasks);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertTask(final TaskBean taskBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertAdapterOfTaskBean.insertAndReturnId(taskBean);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrAbortTask(final TaskBean taskBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertAdapterOfTaskBean_1.insertAndReturnId(taskBean);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TaskBean> getAllTasks() {
    final String _sql = "SELECT * FROM TaskBean";
    // The query takes no bind arguments. The statement is released in finally, after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once, before the loop. A missing column throws here
      // instead of mapping the wrong values.
      final int _cursorIndexOfTaskGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskGroupId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfDueDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dueDateTime");
      final int _cursorIndexOfDueDateTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "dueDateTimeZone");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSubTaskList = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskList");
      final int _cursorIndexOfRepeat = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat");
      final int _cursorIndexOfReminders = CursorUtil.getColumnIndexOrThrow(_cursor, "reminders");
      final int _cursorIndexOfAppSpecialInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "appSpecialInfo");
      final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "delete");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfScreenLockStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "screenLockStatus");
      final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
      final List<TaskBean> _result = new ArrayList<TaskBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskBean _item;
        final String _tmpTaskGroupId;
        // Nullable columns are checked with isNull first, so absent values reach TaskBean as null.
        if (_cursor.isNull(_cursorIndexOfTaskGroupId)) {
          _tmpTaskGroupId = null;
        } else {
          _tmpTaskGroupId = _cursor.getString(_cursorIndexOfTaskGroupId);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final Long _tmpDueDateTime;
        if (_cursor.isNull(_cursorIndexOfDueDateTime)) {
          _tmpDueDateTime = null;
        } else {
          _tmpDueDateTime = _cursor.getLong(_cursorIndexOfDueDateTime);
        }
        final String _tmpDueDateTimeZone;
        if (_cursor.isNull(_cursorIndexOfDueDateTimeZone)) {
          _tmpDueDateTimeZone = null;
        } else {
          _tmpDueDateTimeZone = _cursor.getString(_cursorIndexOfDueDateTimeZone);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final ArrayList _tmpSubTaskList;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSubTaskList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSubTaskList);
        }
        // The converter receives null when the column is NULL, and its result is used as returned.
        _tmpSubTaskList = __roomConverters.toSubTaskList(_tmp);
        final EventRepeat _tmpRepeat;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRepeat)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfRepeat);
        }
        _tmpRepeat = __roomConverters.toEventRepeat(_tmp_1);
        final EventReminders _tmpReminders;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfReminders)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfReminders);
        }
        _tmpReminders = __roomConverters.toEventReminders(_tmp_2);
        final AppSpecialInfo _tmpAppSpecialInfo;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAppSpecialInfo)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfAppSpecialInfo);
        }
        _tmpAppSpecialInfo = __roomConverters.toAppSpecialInfo(_tmp_3);
        final boolean _tmpAllDay;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAllDay);
        // Any non-zero stored value counts as true.
        _tmpAllDay = _tmp_4 != 0;
        final boolean _tmpDelete;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpDelete = _tmp_5 != 0;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpScreenLockStatus;
        _tmpScreenLockStatus = _cursor.getInt(_cursorIndexOfScreenLockStatus);
        final EventAttachments _tmpAttachments;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfAttachments)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfAttachments);
        }
        _tmpAttachments = __roomConverters.toEventAttachments(_tmp_6);
        _item = new TaskBean(_tmpTaskGroupId,_tmpCreateTime,_tmpDueDateTime,_tmpDueDateTimeZone,_tmpTitle,_tmpDescription,_tmpSubTaskList,_tmpRepeat,_tmpReminders,_tmpAppSpecialInfo,_tmpAllDay,_tmpDelete,_tmpUpdateTime,_tmpScreenLockStatus,_tmpAttachments);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when a conversion throws partway
      // through.
      _cursor.close();
      _statement.release();
    }
  }
}

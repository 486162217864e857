package calendar.event.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.DbEntity;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EventIcsDaoImpl implements EventIcsDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<IcsEventData> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<IcsEventData> deletionAdapter;

  public EventIcsDaoImpl(RoomDatabase database) {
    this.database = database;
    // Uses INSERT OR REPLACE, so a row that clashes on a unique key is overwritten rather than
    // rejected.
    this.insertionAdapter = new EntityInsertionAdapter<IcsEventData>(database) {
      @Override
      public String createQuery() {
        // The placeholder order must match the bind indexes below. Here groupName is first and id
        // is second, unlike the EventGroup layout.
        return "INSERT OR REPLACE INTO `EventIcs` (`groupName`,`id`,`uid`,`summary`,`description`,`created`,`dtStart`,`dtEnd`,`allDay`,`location`,`lastModified`,`dtStamp`,`clazz`,`sequence`,`status`,`transp`,`eventEndTimezone`,`eventTimezone`,`rrule`,`rdate`,`exrule`,`exdate`,`reminders`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, IcsEventData entity) {
        if (entity.getGroupName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getGroupName());
        }
        // A null Long id is bound as NULL, because unboxing it would throw.
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getId());
        }
        if (entity.getUid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUid());
        }
        if (entity.getSummary() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSummary());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDescription());
        }
        // created, dtStart and dtEnd are primitive longs, so they are never bound as NULL.
        statement.bindLong(6, entity.getCreated());
        statement.bindLong(7, entity.getDtStart());
        statement.bindLong(8, entity.getDtEnd());
        final int _tmp;
        // allDay is stored as 0 or 1 and read back as nonzero meaning true.
        _tmp = entity.getAllDay() ? 1 : 0;
        statement.bindLong(9, _tmp);
        if (entity.getLocation() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLocation());
        }
        if (entity.getLastModified() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getLastModified());
        }
        if (entity.getDtStamp() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDtStamp());
        }
        if (entity.getClazz() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getClazz());
        }
        // sequence is written through bindLong and read back with getInt.
        statement.bindLong(14, entity.getSequence());
        if (entity.getStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getStatus());
        }
        if (entity.getTransp() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getTransp());
        }
        if (entity.getEventEndTimezone() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getEventEndTimezone());
        }
        if (entity.getEventTimezone() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getEventTimezone());
        }
        if (entity.getRrule() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getRrule());
        }
        if (entity.getRdate() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getRdate());
        }
        if (entity.getExrule() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getExrule());
        }
        if (entity.getExdate() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getExdate());
        }
        if (entity.getReminders() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getReminders());
        }
      }
    };
    // The delete matches on id alone. All other fields of the entity are ignored.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<IcsEventData>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `EventIcs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, IcsEventData entity) {
        // In SQL, `id = NULL` is never true, so an entity without an id deletes nothing.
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

  /**
   * This method is not part of the interface; insertEntry delegates to it. It returns the row id
   * of the inserted or replaced row.
   */
  public long insertEvent(final IcsEventData bean) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If this throws, the transaction ends unmarked and rolls back.
      long _result = insertionAdapter.insertAndReturnId(bean);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List getAll() {
    final String _sql = "SELECT * FROM EventIcs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndex(_cursor, "groupName");
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndex(_cursor, "uid");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndex(_cursor, "summary");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndex(_cursor, "created");
      final int _cursorIndexOfDtStart = CursorUtil.getColumnIndex(_cursor, "dtStart");
      final int _cursorIndexOfDtEnd = CursorUtil.getColumnIndex(_cursor, "dtEnd");
      final int _cursorIndexOfAllDay = CursorUtil.getColumnIndex(_cursor, "allDay");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndex(_cursor, "location");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndex(_cursor, "lastModified");
      final int _cursorIndexOfDtStamp = CursorUtil.getColumnIndex(_cursor, "dtStamp");
      final int _cursorIndexOfClazz = CursorUtil.getColumnIndex(_cursor, "clazz");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndex(_cursor, "sequence");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
      final int _cursorIndexOfTransp = CursorUtil.getColumnIndex(_cursor, "transp");
      final int _cursorIndexOfEventEndTimezone = CursorUtil.getColumnIndex(_cursor, "eventEndTimezone");
      final int _cursorIndexOfEventTimezone = CursorUtil.getColumnIndex(_cursor, "eventTimezone");
      final int _cursorIndexOfRrule = CursorUtil.getColumnIndex(_cursor, "rrule");
      final int _cursorIndexOfRdate = CursorUtil.getColumnIndex(_cursor, "rdate");
      final int _cursorIndexOfExrule = CursorUtil.getColumnIndex(_cursor, "exrule");
      final int _cursorIndexOfExdate = CursorUtil.getColumnIndex(_cursor, "exdate");
      final int _cursorIndexOfReminders = CursorUtil.getColumnIndex(_cursor, "reminders");
      // The list is presized to the row count. An empty table gives an empty list.
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IcsEventData _item;
        final String _tmpGroupName;
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _tmpGroupName = null;
        } else {
          _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        // Only groupName goes through the constructor. Every other column is applied with setters.
        _item = new IcsEventData(_tmpGroupName);
        final Long _tmpId;
        // Android's getLong returns 0 for NULL, so the check keeps a missing id as null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        _item.setSummary(_tmpSummary);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        _item.setCreated(_tmpCreated);
        final long _tmpDtStart;
        _tmpDtStart = _cursor.getLong(_cursorIndexOfDtStart);
        _item.setDtStart(_tmpDtStart);
        final long _tmpDtEnd;
        _tmpDtEnd = _cursor.getLong(_cursorIndexOfDtEnd);
        _item.setDtEnd(_tmpDtEnd);
        final boolean _tmpAllDay;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllDay);
        // Any nonzero stored value reads as true.
        _tmpAllDay = _tmp != 0;
        _item.setAllDay(_tmpAllDay);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _item.setLocation(_tmpLocation);
        final String _tmpLastModified;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmpLastModified = null;
        } else {
          _tmpLastModified = _cursor.getString(_cursorIndexOfLastModified);
        }
        _item.setLastModified(_tmpLastModified);
        final String _tmpDtStamp;
        if (_cursor.isNull(_cursorIndexOfDtStamp)) {
          _tmpDtStamp = null;
        } else {
          _tmpDtStamp = _cursor.getString(_cursorIndexOfDtStamp);
        }
        _item.setDtStamp(_tmpDtStamp);
        final String _tmpClazz;
        if (_cursor.isNull(_cursorIndexOfClazz)) {
          _tmpClazz = null;
        } else {
          _tmpClazz = _cursor.getString(_cursorIndexOfClazz);
        }
        _item.setClazz(_tmpClazz);
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        _item.setSequence(_tmpSequence);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final String _tmpTransp;
        if (_cursor.isNull(_cursorIndexOfTransp)) {
          _tmpTransp = null;
        } else {
          _tmpTransp = _cursor.getString(_cursorIndexOfTransp);
        }
        _item.setTransp(_tmpTransp);
        final String _tmpEventEndTimezone;
        if (_cursor.isNull(_cursorIndexOfEventEndTimezone)) {
          _tmpEventEndTimezone = null;
        } else {
          _tmpEventEndTimezone = _cursor.getString(_cursorIndexOfEventEndTimezone);
        }
        _item.setEventEndTimezone(_tmpEventEndTimezone);
        final String _tmpEventTimezone;
        if (_cursor.isNull(_cursorIndexOfEventTimezone)) {
          _tmpEventTimezone = null;
        } else {
          _tmpEventTimezone = _cursor.getString(_cursorIndexOfEventTimezone);
        }
        _item.setEventTimezone(_tmpEventTimezone);
        final String _tmpRrule;
        if (_cursor.isNull(_cursorIndexOfRrule)) {
          _tmpRrule = null;
        } else {
          _tmpRrule = _cursor.getString(_cursorIndexOfRrule);
        }
        _item.setRrule(_tmpRrule);
        final String _tmpRdate;
        if (_cursor.isNull(_cursorIndexOfRdate)) {
          _tmpRdate = null;
        } else {
          _tmpRdate = _cursor.getString(_cursorIndexOfRdate);
        }
        _item.setRdate(_tmpRdate);
        final String _tmpExrule;
        if (_cursor.isNull(_cursorIndexOfExrule)) {
          _tmpExrule = null;
        } else {
          _tmpExrule = _cursor.getString(_cursorIndexOfExrule);
        }
        _item.setExrule(_tmpExrule);
        final String _tmpExdate;
        if (_cursor.isNull(_cursorIndexOfExdate)) {
          _tmpExdate = null;
        } else {
          _tmpExdate = _cursor.getString(_cursorIndexOfExdate);
        }
        _item.setExdate(_tmpExdate);
        final String _tmpReminders;
        if (_cursor.isNull(_cursorIndexOfReminders)) {
          _tmpReminders = null;
        } else {
          _tmpReminders = _cursor.getString(_cursorIndexOfReminders);
        }
        _item.setReminders(_tmpReminders);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List insertEntries(final List list) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All rows are written in one transaction, so one failure rolls back the batch. The ids come
      // back in list order.
      List _result = insertionAdapter.insertAndReturnIdsList(list);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  // Writes the given events, replacing the stored rows that share their keys.
  @Override
  public void updateEntries(final List list) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the INSERT OR REPLACE once per entity inside this one transaction. An id with no
      // matching row is inserted as a new row.
      insertionAdapter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Deletes every row of the subscription whose downloadId is groupName.
  @Override
  public void deleteByGroup(final String groupName) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = database.compileStatement("DELETE FROM `EventIcs` WHERE `groupName` = ?");
    _stmt.bindString(1, groupName);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long insertEntry(DbEntity bean) {
    // The cast throws ClassCastException if any DbEntity other than IcsEventData is passed.
    return insertEvent(((IcsEventData) (bean)));
  }

  @Override
  public void updateEntry(DbEntity bean) {
    insertEntry(bean);
  }
}

package app.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.RoomConverters;
import com.ralrazo.aurora.database.contact.data.ContactExtra;
import com.ralrazo.aurora.database.DbEntity;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO for the ContactExtra table; every write runs in its own transaction.
 */
public final class ContactExtraDaoImpl implements ContactExtraDao {
  public final RoomDatabase database;

  public final RoomConverters _converters = new RoomConverters();

  public final EntityInsertionAdapter<ContactExtra> insertAdapter;

  public final EntityDeletionOrUpdateAdapter<ContactExtra> deleteAdapter;

  public ContactExtraDaoImpl(RoomDatabase roomDatabase) {
    database = roomDatabase;
    insertAdapter = new EntityInsertionAdapter<ContactExtra>(database) {
      @Override
      public String createQuery() {
        // REPLACE means a row with an existing key is overwritten rather than failing.
        return "INSERT OR REPLACE INTO `ContactExtra` (`contactDateDbId`,`id`,`description`,`appSpecialInfo`,`eventReminders`) VALUES (?,?,?,?,?)";
      }

      // Each placeholder number must match the column order in the INSERT text; a null field binds
      // SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement statement, ContactExtra entity) {
        if (entity.getContactDateDbId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getContactDateDbId());
        }
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getId());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
        // The two structured fields are stored as converted strings, and the converter's null
        // result becomes a NULL column.
        RoomConverters converters = ContactExtraDaoImpl.getConverters(ContactExtraDaoImpl.this);
        String appSpecialInfo = converters.fromAppSpecialInfo(entity.getAppSpecialInfo());
        if (appSpecialInfo == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, appSpecialInfo);
        }
        RoomConverters reminderConverters = ContactExtraDaoImpl.getConverters(ContactExtraDaoImpl.this);
        String eventReminders = reminderConverters.fromEventReminders(entity.getEventReminders());
        if (eventReminders == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, eventReminders);
        }
      }
    };
    deleteAdapter = new EntityDeletionOrUpdateAdapter<ContactExtra>(database) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and since NULL equals nothing in SQL, no row is deleted.
        return "DELETE FROM `ContactExtra` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ContactExtra entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
  }

  public static RoomConverters getConverters(ContactExtraDaoImpl dao) {
    return dao._converters;
  }

  /**
   * No extra type converters are needed beyond the shared _converters instance.
   */
  public static List getRequiredConverters() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public long insertEntry(DbEntity entity) {
    return insertExtra((ContactExtra) entity);
  }

  public void deleteEntity(DbEntity entity) {
    delete((ContactExtra) entity);
  }

  @Override
  public void updateEntry(DbEntity entity) {
    insertEntry(entity);
  }

  @Override
  public void updateEntries(List<? extends DbEntity> entities) {
    insertEntries(entities);
  }

  @Override
  public List<ContactExtra> getAllExtras() {
    // No bind arguments, so the argument count is 0.
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ContactExtra", 0);
    database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, so SELECT * keeps working if the column order
      // changes; a missing column throws.
      int _cursorIndexOfContactDateDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactDateDbId");
      int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      int _cursorIndexOfAppSpecialInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "appSpecialInfo");
      int _cursorIndexOfEventReminders = CursorUtil.getColumnIndexOrThrow(_cursor, "eventReminders");
      List<ContactExtra> _result = new ArrayList<ContactExtra>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        String _tmpContactDateDbId;
        if (_cursor.isNull(_cursorIndexOfContactDateDbId)) {
          _tmpContactDateDbId = null;
        } else {
          _tmpContactDateDbId = _cursor.getString(_cursorIndexOfContactDateDbId);
        }
        // contactDateDbId goes through the constructor, and the rest through setters.
        ContactExtra _item = new ContactExtra(_tmpContactDateDbId);
        Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        String _tmpAppSpecialInfo;
        if (_cursor.isNull(_cursorIndexOfAppSpecialInfo)) {
          _tmpAppSpecialInfo = null;
        } else {
          _tmpAppSpecialInfo = _cursor.getString(_cursorIndexOfAppSpecialInfo);
        }
        _item.setAppSpecialInfo(this._converters.toAppSpecialInfo(_tmpAppSpecialInfo));
        String _tmpEventReminders;
        if (_cursor.isNull(_cursorIndexOfEventReminders)) {
          _tmpEventReminders = null;
        } else {
          _tmpEventReminders = _cursor.getString(_cursorIndexOfEventReminders);
        }
        _item.setEventReminders(this._converters.toEventReminders(_tmpEventReminders));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public long insertExtra(ContactExtra contactDateEntity) {
    // Start the transaction, mark it successful only after the write, and always end it; if the
    // write throws, ending it rolls back.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    long rowId;
    try {
      // Returns the row id of the inserted or replaced row.
      rowId = this.insertAdapter.insertAndReturnId(contactDateEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return rowId;
  }

  @Override
  public List insertEntries(List contactDateEntities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    List rowIds;
    try {
      rowIds = this.insertAdapter.insertAndReturnIdsList(contactDateEntities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return rowIds;
  }

  public void delete(ContactExtra contactDateEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      this.deleteAdapter.handle(contactDateEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}

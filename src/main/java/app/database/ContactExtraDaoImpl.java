package app.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.j_2;
import androidx.room.k_2;
import androidx.room.y_2;

import com.ralrazo.aurora.database.RoomConverters;
import com.ralrazo.aurora.database.contact.data.ContactExtra;
import com.ralrazo.aurora.database.DbEntity;

import dbutil.CursorColumns;
import dbutil.DbQueries;
import data.sqlite.SqlStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO for the ContactExtra table; every write runs in its own transaction.
 */
public final class ContactExtraDaoImpl implements ContactExtraDao {
  public final RoomDatabase database;

  public final RoomConverters _converters = new RoomConverters();

  public final k_2 insertAdapter;

  public final j_2 deleteAdapter;

  public ContactExtraDaoImpl(RoomDatabase roomDatabase) {
    database = roomDatabase;
    insertAdapter = new k_2(database) {
      @Override
      public String e() {
        // REPLACE means a row with an existing key is overwritten rather than failing.
        return "INSERT OR REPLACE INTO `ContactExtra` (`contactDateDbId`,`id`,`description`,`appSpecialInfo`,`eventReminders`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void i(SqlStatement statement, Object value) {
        this.bind(statement, (ContactExtra) value);
      }

      // Each placeholder number must match the column order in the INSERT text; a null field binds
      // SQL NULL.
      public void bind(SqlStatement statement, ContactExtra entity) {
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
    deleteAdapter = new j_2(database) {
      @Override
      public String e() {
        // A null id binds NULL, and since NULL equals nothing in SQL, no row is deleted.
        return "DELETE FROM `ContactExtra` WHERE `id` = ?";
      }

      @Override
      public void i(SqlStatement statement, Object value) {
        this.bind(statement, (ContactExtra) value);
      }

      public void bind(SqlStatement statement, ContactExtra entity) {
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
  public long insertEntity(DbEntity entity) {
    return insertExtra((ContactExtra) entity);
  }

  @Override
  public void deleteEntity(DbEntity entity) {
    delete((ContactExtra) entity);
  }

  @Override
  public List<ContactExtra> getAllExtras() {
    // No bind arguments, so the argument count is 0.
    y_2 _statement = y_2.c("SELECT * FROM ContactExtra", 0);
    database.d();
    Cursor _cursor = DbQueries.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, so SELECT * keeps working if the column order
      // changes; a missing column throws.
      int _cursorIndexOfContactDateDbId = CursorColumns.getColumnIndexOrThrow(_cursor, "contactDateDbId");
      int _cursorIndexOfId = CursorColumns.getColumnIndexOrThrow(_cursor, "id");
      int _cursorIndexOfDescription = CursorColumns.getColumnIndexOrThrow(_cursor, "description");
      int _cursorIndexOfAppSpecialInfo = CursorColumns.getColumnIndexOrThrow(_cursor, "appSpecialInfo");
      int _cursorIndexOfEventReminders = CursorColumns.getColumnIndexOrThrow(_cursor, "eventReminders");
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
    database.d();
    database.e();
    long rowId;
    try {
      // Returns the row id of the inserted or replaced row.
      rowId = this.insertAdapter.l(contactDateEntity);
      database.C();
    } finally {
      database.i();
    }
    return rowId;
  }

  @Override
  public List insertAll(List contactDateEntities) {
    database.d();
    database.e();
    List rowIds;
    try {
      rowIds = this.insertAdapter.m(contactDateEntities);
      database.C();
    } finally {
      database.i();
    }
    return rowIds;
  }

  public void delete(ContactExtra contactDateEntity) {
    database.d();
    database.e();
    try {
      this.deleteAdapter.j(contactDateEntity);
      database.C();
    } finally {
      database.i();
    }
  }
}

/*
 * Implements DateItemOrderDao on Room for the DateItemOrder table. The insert and delete
 * statements are built once in the constructor and reused on each call. get reads one day's row by
 * dayDateInt, insert writes a row in its own transaction, and deleteAll empties the table in
 * another. Each method first asserts it is not inside a suspending transaction.
 */
package dateorder;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.dateorder.DateItemOrder;

import java.util.Collections;
import java.util.List;

/**
 * Room data access for the DateItemOrder table; every write runs in its own transaction.
 */
public final class DateItemOrderDaoImpl implements DateItemOrderDao {
  public final RoomDatabase __db;

  /**
   * This adapter compiles the insert once and binds each entity into it through bind.
   */
  public final EntityInsertionAdapter<DateItemOrder> __insertAdapterOfDateItemOrder;

  /**
   * Shared statement: acquire hands out one compiled statement, and it must be released after use.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DateItemOrderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // dayDateInt is the primary key, so saving a day's order again replaces the old row.
    this.__insertAdapterOfDateItemOrder = new EntityInsertionAdapter<DateItemOrder>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 5 in bind.
        return "INSERT OR REPLACE INTO `DateItemOrder` (`dayDateInt`,`baseSortType`,`orderEpoch`,`itemKeysJson`,`updateTime`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DateItemOrder entity) {
        statement.bindLong(1, entity.getDayDateInt());
        statement.bindLong(2, entity.getBaseSortType());
        statement.bindLong(3, entity.getOrderEpoch());
        // bindString rejects null, so itemKeysJson must be non-null when inserting.
        statement.bindString(4, entity.getItemKeysJson());
        statement.bindLong(5, entity.getUpdateTime());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DateItemOrder`";
      }
    };
  }

  /**
   * The entity uses only column types Room handles directly, so no converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public DateItemOrder get(final int dayDateInt) {
    final String _sql = "SELECT * FROM `DateItemOrder` WHERE `dayDateInt` = ?";
    // The query comes from Room's pool with one argument slot and goes back through release in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, dayDateInt);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor, so rows are read straight from the database
    // cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so a missing column throws here instead of returning wrong
      // fields.
      final int _cursorIndexOfDayDateInt = CursorUtil.getColumnIndexOrThrow(_cursor, "dayDateInt");
      final int _cursorIndexOfBaseSortType = CursorUtil.getColumnIndexOrThrow(_cursor, "baseSortType");
      final int _cursorIndexOfOrderEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "orderEpoch");
      final int _cursorIndexOfItemKeysJson = CursorUtil.getColumnIndexOrThrow(_cursor, "itemKeysJson");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // No row for the day gives null, as the interface states.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // A null itemKeysJson is read back as an empty string.
      return new DateItemOrder(
          _cursor.getInt(_cursorIndexOfDayDateInt),
          _cursor.getInt(_cursorIndexOfBaseSortType),
          _cursor.getLong(_cursorIndexOfOrderEpoch),
          _cursor.isNull(_cursorIndexOfItemKeysJson) ? "" : _cursor.getString(_cursorIndexOfItemKeysJson),
          _cursor.getLong(_cursorIndexOfUpdateTime));
    } finally {
      // The cursor is closed and the query released on both return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final DateItemOrder order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the new row's rowid.
      final long _result = __insertAdapterOfDateItemOrder.insertAndReturnId(order);
      // The transaction commits only when marked successful; if the insert throws, endTransaction
      // rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, even if
    // the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is not returned.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}

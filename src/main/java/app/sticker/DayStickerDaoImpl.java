package app.sticker;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.ralrazo.aurora.database.sticker.DayStickerModel;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room data access for DayStickerModel. Every write runs in its own transaction, and reads close
 * their cursor and release their query in finally blocks.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DayStickerDaoImpl implements DayStickerDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DayStickerModel> __insertionAdapterOfDayStickerModel;

  public final EntityInsertionAdapter<DayStickerModel> __insertionAdapterOfDayStickerModel_1;

  public final EntityDeletionOrUpdateAdapter<DayStickerModel> __updateAdapterOfDayStickerModel;

  public DayStickerDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDayStickerModel = new EntityInsertionAdapter<DayStickerModel>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind indexes 1..6 used below.
        return "INSERT OR REPLACE INTO `DayStickerModel` (`dayDate`,`dayDateInt`,`stickerName`,`createTime`,`updateTime`,`isDelete`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DayStickerModel value) {
        stmt.bindLong(1, value.getDayDate());
        stmt.bindLong(2, value.getDayDateInt());
        if (value.getStickerName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStickerName());
        }
        stmt.bindLong(4, value.getCreateTime());
        stmt.bindLong(5, value.getUpdateTime());
        // SQLite has no boolean type, so isDelete is stored as 0 or 1 and read back as nonzero
        // means true.
        final int _tmp = value.isDelete() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    // Same binding as the replace adapter, but conflicts are ignored; insert returns the rowid,
    // which Room reports as -1 when the row is skipped.
    this.__insertionAdapterOfDayStickerModel_1 = new EntityInsertionAdapter<DayStickerModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `DayStickerModel` (`dayDate`,`dayDateInt`,`stickerName`,`createTime`,`updateTime`,`isDelete`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DayStickerModel value) {
        stmt.bindLong(1, value.getDayDate());
        stmt.bindLong(2, value.getDayDateInt());
        if (value.getStickerName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStickerName());
        }
        stmt.bindLong(4, value.getCreateTime());
        stmt.bindLong(5, value.getUpdateTime());
        final int _tmp = value.isDelete() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__updateAdapterOfDayStickerModel = new EntityDeletionOrUpdateAdapter<DayStickerModel>(__db) {
      @Override
      public String createQuery() {
        // Matches rows on dayDate, so index 7 repeats the old dayDate; an update that changes
        // dayDate would match no row.
        return "UPDATE OR ABORT `DayStickerModel` SET `dayDate` = ?,`dayDateInt` = ?,`stickerName` = ?,`createTime` = ?,`updateTime` = ?,`isDelete` = ? WHERE `dayDate` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DayStickerModel value) {
        stmt.bindLong(1, value.getDayDate());
        stmt.bindLong(2, value.getDayDateInt());
        if (value.getStickerName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStickerName());
        }
        stmt.bindLong(4, value.getCreateTime());
        stmt.bindLong(5, value.getUpdateTime());
        final int _tmp = value.isDelete() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getDayDate());
      }
    };
  }

  // Typed as a raw List, so callers receive an unchecked empty immutable list.
  public static List getEmptyList() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public List<Long> insertAll(final List dayHolidayModel) {
    // Blocking call; Room throws here if invoked from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list: if any row fails, nothing is committed and the
      // returned IDs follow list order.
      List<Long> _result = __insertionAdapterOfDayStickerModel.insertAndReturnIdsList(dayHolidayModel);
      // Must come before endTransaction, or the inserts roll back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final DayStickerModel dayHolidayModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDayStickerModel_1.insertAndReturnId(dayHolidayModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DayStickerModel dayHolidayModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates zero rows when no dayDate matches, and no error is raised.
      __updateAdapterOfDayStickerModel.handle(dayHolidayModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DayStickerModel findByDateInt(final int dayDateInt) {
    // Filters on dayDateInt rather than the dayDate key, so several rows may match; only the first
    // is returned.
    final String _sql = "select * from DayStickerModel where dayDateInt = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dayDateInt);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDayDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dayDate");
      final int _cursorIndexOfDayDateInt = CursorUtil.getColumnIndexOrThrow(_cursor, "dayDateInt");
      final int _cursorIndexOfStickerName = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerName");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
      final DayStickerModel _result;
      // An empty result returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpDayDate;
        _tmpDayDate = _cursor.getLong(_cursorIndexOfDayDate);
        final int _tmpDayDateInt;
        _tmpDayDateInt = _cursor.getInt(_cursorIndexOfDayDateInt);
        final String _tmpStickerName;
        // Keeps a NULL stickerName as null instead of the empty string getString might give.
        if (_cursor.isNull(_cursorIndexOfStickerName)) {
          _tmpStickerName = null;
        } else {
          _tmpStickerName = _cursor.getString(_cursorIndexOfStickerName);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final boolean _tmpIsDelete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpIsDelete = _tmp != 0;
        _result = new DayStickerModel(_tmpDayDate,_tmpDayDateInt,_tmpStickerName,_tmpCreateTime,_tmpUpdateTime,_tmpIsDelete);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled statement are released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DayStickerModel> getAll() {
    final String _sql = "select * from DayStickerModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDayDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dayDate");
      final int _cursorIndexOfDayDateInt = CursorUtil.getColumnIndexOrThrow(_cursor, "dayDateInt");
      final int _cursorIndexOfStickerName = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerName");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
      // Sized from the row count to avoid growing the list; an empty table gives an empty list,
      // not null.
      final List<DayStickerModel> _result = new ArrayList<DayStickerModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DayStickerModel _item;
        final long _tmpDayDate;
        _tmpDayDate = _cursor.getLong(_cursorIndexOfDayDate);
        final int _tmpDayDateInt;
        _tmpDayDateInt = _cursor.getInt(_cursorIndexOfDayDateInt);
        final String _tmpStickerName;
        if (_cursor.isNull(_cursorIndexOfStickerName)) {
          _tmpStickerName = null;
        } else {
          _tmpStickerName = _cursor.getString(_cursorIndexOfStickerName);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final boolean _tmpIsDelete;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDelete);
        _tmpIsDelete = _tmp != 0;
        _item = new DayStickerModel(_tmpDayDate,_tmpDayDateInt,_tmpStickerName,_tmpCreateTime,_tmpUpdateTime,_tmpIsDelete);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

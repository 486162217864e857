package app.database.outlook;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.aurora.database.DbEntity;
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps OutlookCalendar to its table; the column order in the insert statement must match the bind
 * indices below.
 */
public final class OutlookCalendarDaoImpl implements OutlookCalendarDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<OutlookCalendar> __insertionAdapterOfOutlookCalendar;

    public final EntityDeletionOrUpdateAdapter<OutlookCalendar> __deletionAdapterOfOutlookCalendar;

    public OutlookCalendarDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means a row with an existing key is overwritten rather than rejected.
        this.__insertionAdapterOfOutlookCalendar = new EntityInsertionAdapter<OutlookCalendar>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `OutlookCalendar` (`accountId`,`calendarGroupId`,`calendarId`,`changeKey`,`calendarName`,`id`,`checked`,`hexColor`,`colorEnum`,`owner`,`isDefaultCalendar`,`isRemovable`,`canEdit`,`canShare`,`canViewPrivateItems`,`isTallyingResponses`,`defaultOnlineMeetingProvider`,`allowedOnlineMeetingProviders`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Indices 1 to 18 follow the column list above; adding or reordering a column requires
            // shifting every later index.
            @Override
            public void bind(SupportSQLiteStatement statement, OutlookCalendar entity) {
                if (entity.getAccountId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getAccountId());
                }
                if (entity.getCalendarGroupId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getCalendarGroupId());
                }
                if (entity.getCalendarId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getCalendarId());
                }
                if (entity.getChangeKey() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getChangeKey());
                }
                if (entity.getCalendarName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getCalendarName());
                }
                // A null id binds NULL, which lets SQLite assign a new key for that row.
                if (entity.getId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getId());
                }
                // Non-null booleans are stored as 1 or 0; reading treats any nonzero value as
                // true.
                final int _tmp = entity.getChecked() ? 1 : 0;
                statement.bindLong(7, _tmp);
                if (entity.getHexColor() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getHexColor());
                }
                if (entity.getColorEnum() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getColorEnum());
                }
                if (entity.getOwner() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getOwner());
                }
                // Nullable booleans keep three states: NULL, 0 or 1, so "unknown" survives a round
                // trip.
                final Integer _tmp_1 = entity.isDefaultCalendar() == null ? null : (entity.isDefaultCalendar() ? 1 : 0);
                if (_tmp_1 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_1);
                }
                final Integer _tmp_2 = entity.isRemovable() == null ? null : (entity.isRemovable() ? 1 : 0);
                if (_tmp_2 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, _tmp_2);
                }
                final int _tmp_3 = entity.getCanEdit() ? 1 : 0;
                statement.bindLong(13, _tmp_3);
                final int _tmp_4 = entity.getCanShare() ? 1 : 0;
                statement.bindLong(14, _tmp_4);
                final int _tmp_5 = entity.getCanViewPrivateItems() ? 1 : 0;
                statement.bindLong(15, _tmp_5);
                final Integer _tmp_6 = entity.isTallyingResponses() == null ? null : (entity.isTallyingResponses() ? 1 : 0);
                if (_tmp_6 == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, _tmp_6);
                }
                if (entity.getDefaultOnlineMeetingProvider() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getDefaultOnlineMeetingProvider());
                }
                if (entity.getAllowedOnlineMeetingProviders() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.getAllowedOnlineMeetingProviders());
                }
            }
        };
        // Deletes match on id only; an entity whose id is null binds NULL, and "= NULL" matches no
        // row.
        this.__deletionAdapterOfOutlookCalendar = new EntityDeletionOrUpdateAdapter<OutlookCalendar>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `OutlookCalendar` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, OutlookCalendar entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
    }

    /**
     * This DAO declares no type converters, so the list is always empty.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Returns the row id produced by the insert; the write is committed only if it completes
     * without throwing.
     */
    public long insertCalendar(OutlookCalendar entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfOutlookCalendar.insertAndReturnId(entity);
            // Marks the transaction successful; if the insert throws, this is skipped and the
            // finally block ends it without committing.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertEntries(List entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            List<Long> _result = __insertionAdapterOfOutlookCalendar.insertAndReturnIdsList(entities);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfOutlookCalendar.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<OutlookCalendar> getAll() {
        final String _sql = "SELECT * FROM OutlookCalendar";
        // The query has no arguments, so it is acquired with zero bind slots and released in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so the code does not depend on the table's physical
            // column order.
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfCalendarGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarGroupId");
            final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarId");
            final int _cursorIndexOfChangeKey = CursorUtil.getColumnIndexOrThrow(_cursor, "changeKey");
            final int _cursorIndexOfCalendarName = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarName");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
            final int _cursorIndexOfHexColor = CursorUtil.getColumnIndexOrThrow(_cursor, "hexColor");
            final int _cursorIndexOfColorEnum = CursorUtil.getColumnIndexOrThrow(_cursor, "colorEnum");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfIsDefaultCalendar = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultCalendar");
            final int _cursorIndexOfIsRemovable = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemovable");
            final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
            final int _cursorIndexOfCanShare = CursorUtil.getColumnIndexOrThrow(_cursor, "canShare");
            final int _cursorIndexOfCanViewPrivateItems = CursorUtil.getColumnIndexOrThrow(_cursor, "canViewPrivateItems");
            final int _cursorIndexOfIsTallyingResponses = CursorUtil.getColumnIndexOrThrow(_cursor, "isTallyingResponses");
            final int _cursorIndexOfDefaultOnlineMeetingProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultOnlineMeetingProvider");
            final int _cursorIndexOfAllowedOnlineMeetingProviders = CursorUtil.getColumnIndexOrThrow(_cursor, "allowedOnlineMeetingProviders");
            // The list is presized to the row count; an empty table returns an empty list, never
            // null.
            final List<OutlookCalendar> _result = new ArrayList<OutlookCalendar>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final OutlookCalendar _item;
                final String _tmpAccountId;
                if (_cursor.isNull(_cursorIndexOfAccountId)) {
                    _tmpAccountId = null;
                } else {
                    _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                }
                final String _tmpCalendarGroupId;
                if (_cursor.isNull(_cursorIndexOfCalendarGroupId)) {
                    _tmpCalendarGroupId = null;
                } else {
                    _tmpCalendarGroupId = _cursor.getString(_cursorIndexOfCalendarGroupId);
                }
                final String _tmpCalendarId;
                if (_cursor.isNull(_cursorIndexOfCalendarId)) {
                    _tmpCalendarId = null;
                } else {
                    _tmpCalendarId = _cursor.getString(_cursorIndexOfCalendarId);
                }
                final String _tmpChangeKey;
                if (_cursor.isNull(_cursorIndexOfChangeKey)) {
                    _tmpChangeKey = null;
                } else {
                    _tmpChangeKey = _cursor.getString(_cursorIndexOfChangeKey);
                }
                final String _tmpCalendarName;
                if (_cursor.isNull(_cursorIndexOfCalendarName)) {
                    _tmpCalendarName = null;
                } else {
                    _tmpCalendarName = _cursor.getString(_cursorIndexOfCalendarName);
                }
                // These five values go through the constructor; every other field is applied
                // afterwards by setters.
                _item = new OutlookCalendar(_tmpAccountId,_tmpCalendarGroupId,_tmpCalendarId,_tmpChangeKey,_tmpCalendarName);
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final boolean _tmpChecked;
                final int _tmp;
                // A NULL in a non-nullable boolean column reads as 0, which becomes false.
                _tmp = _cursor.getInt(_cursorIndexOfChecked);
                _tmpChecked = _tmp != 0;
                _item.setChecked(_tmpChecked);
                final String _tmpHexColor;
                if (_cursor.isNull(_cursorIndexOfHexColor)) {
                    _tmpHexColor = null;
                } else {
                    _tmpHexColor = _cursor.getString(_cursorIndexOfHexColor);
                }
                _item.setHexColor(_tmpHexColor);
                final String _tmpColorEnum;
                if (_cursor.isNull(_cursorIndexOfColorEnum)) {
                    _tmpColorEnum = null;
                } else {
                    _tmpColorEnum = _cursor.getString(_cursorIndexOfColorEnum);
                }
                _item.setColorEnum(_tmpColorEnum);
                final String _tmpOwner;
                if (_cursor.isNull(_cursorIndexOfOwner)) {
                    _tmpOwner = null;
                } else {
                    _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
                }
                _item.setOwner(_tmpOwner);
                final Boolean _tmpIsDefaultCalendar;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfIsDefaultCalendar)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsDefaultCalendar);
                }
                _tmpIsDefaultCalendar = _tmp_1 == null ? null : _tmp_1 != 0;
                _item.setDefaultCalendar(_tmpIsDefaultCalendar);
                final Boolean _tmpIsRemovable;
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfIsRemovable)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsRemovable);
                }
                _tmpIsRemovable = _tmp_2 == null ? null : _tmp_2 != 0;
                _item.setRemovable(_tmpIsRemovable);
                final boolean _tmpCanEdit;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfCanEdit);
                _tmpCanEdit = _tmp_3 != 0;
                _item.setCanEdit(_tmpCanEdit);
                final boolean _tmpCanShare;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfCanShare);
                _tmpCanShare = _tmp_4 != 0;
                _item.setCanShare(_tmpCanShare);
                final boolean _tmpCanViewPrivateItems;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfCanViewPrivateItems);
                _tmpCanViewPrivateItems = _tmp_5 != 0;
                _item.setCanViewPrivateItems(_tmpCanViewPrivateItems);
                final Boolean _tmpIsTallyingResponses;
                final Integer _tmp_6;
                if (_cursor.isNull(_cursorIndexOfIsTallyingResponses)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getInt(_cursorIndexOfIsTallyingResponses);
                }
                _tmpIsTallyingResponses = _tmp_6 == null ? null : _tmp_6 != 0;
                _item.setTallyingResponses(_tmpIsTallyingResponses);
                final String _tmpDefaultOnlineMeetingProvider;
                if (_cursor.isNull(_cursorIndexOfDefaultOnlineMeetingProvider)) {
                    _tmpDefaultOnlineMeetingProvider = null;
                } else {
                    _tmpDefaultOnlineMeetingProvider = _cursor.getString(_cursorIndexOfDefaultOnlineMeetingProvider);
                }
                _item.setDefaultOnlineMeetingProvider(_tmpDefaultOnlineMeetingProvider);
                final String _tmpAllowedOnlineMeetingProviders;
                if (_cursor.isNull(_cursorIndexOfAllowedOnlineMeetingProviders)) {
                    _tmpAllowedOnlineMeetingProviders = null;
                } else {
                    _tmpAllowedOnlineMeetingProviders = _cursor.getString(_cursorIndexOfAllowedOnlineMeetingProviders);
                }
                _item.setAllowedOnlineMeetingProviders(_tmpAllowedOnlineMeetingProviders);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Generic entry point of the base DAO; delegates to the typed insert.
    @Override
    public long insertEntry(DbEntity entity) {
        return insertCalendar((OutlookCalendar) entity);
    }

    @Override
    public void updateEntry(DbEntity entity) {
        insertEntry(entity);
    }

    @Override
    public void updateEntries(List<? extends DbEntity> entities) {
        insertEntries(entities);
    }
}

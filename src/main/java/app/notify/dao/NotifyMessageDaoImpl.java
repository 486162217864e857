package app.notify.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.aurora.database.message.NotifyMessageNewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * NotifyMessageDaoImpl.java
 *
 * 消息 DAO实现类
 *
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotifyMessageDaoImpl implements NotifyMessageDao {
    // All transactions, queries and flow invalidation in this DAO go through this one database.
    public final RoomDatabase database;

    public final EntityInsertionAdapter<NotifyMessageNewModel> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<NotifyMessageNewModel> updateAdapter;

    public NotifyMessageDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<NotifyMessageNewModel>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row that breaks a constraint, and insertAndReturnId then
                // returns -1 instead of throwing. The bind indexes below must follow this column
                // order.
                return "INSERT OR IGNORE INTO `NotifyMessageNewModel` (`isRead`,`isDelete`,`priority`,`messageType`,`createTime`,`readTime`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                             NotifyMessageNewModel value) {
                // Booleans are stored as 1 or 0; the readers below treat any nonzero value as
                // true.
                statement.bindLong(1,value.isRead() ? 1L : 0L);
                statement.bindLong(2,value.isDelete() ? 1L : 0L);
                statement.bindLong(3,value.getPriority());
                statement.bindLong(4,value.getMessageType());
                statement.bindLong(5,value.getCreateTime());
                statement.bindLong(6,value.getReadTime());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<NotifyMessageNewModel>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by messageType, so every row sharing that type is overwritten,
                // and OR ABORT throws on a constraint clash.
                return "UPDATE OR ABORT `NotifyMessageNewModel` SET `isRead` = ?,`isDelete` = ?,`priority` = ?,`messageType` = ?,`createTime` = ?,`readTime` = ? WHERE `messageType` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                             NotifyMessageNewModel value) {
                statement.bindLong(1,value.isRead() ? 1L : 0L);
                statement.bindLong(2,value.isDelete() ? 1L : 0L);
                statement.bindLong(3,value.getPriority());
                statement.bindLong(4,value.getMessageType());
                statement.bindLong(5,value.getCreateTime());
                statement.bindLong(6,value.getReadTime());
                // Index 7 is the WHERE key, so messageType is bound twice, as a new value and as
                // the match.
                statement.bindLong(7,value.getMessageType());
            }
        };
    }

    @Override
    public long insertMessage(NotifyMessageNewModel message) {
        // This is a blocking call and must not run inside a suspending Room transaction.
        this.database.assertNotSuspendingTransaction();
        // If setTransactionSuccessful is never reached, endTransaction in the finally block rolls
        // the insert back.
        this.database.beginTransaction();
        try {
            long __result = this.insertionAdapter.insertAndReturnId(message);
            this.database.setTransactionSuccessful();
            return __result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateMessage(NotifyMessageNewModel message) {
        this.database.assertNotSuspendingTransaction();
        // The same transaction pattern applies, so a throwing update leaves no partial change.
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Flow<List<NotifyMessageNewModel>> observeMessages() {
        // This statement is acquired once and reused on every emission. It is released only in
        // finalize, not after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from NotifyMessageNewModel where isDelete=0 order by createTime desc ", 0);
        // The flow reruns the callable whenever this table changes, and only rows not flagged as
        // deleted are emitted, newest createTime first.
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"NotifyMessageNewModel"}, new Callable<List<NotifyMessageNewModel>>() {
            @Override
            public List<NotifyMessageNewModel> call() {
                // A fresh cursor is opened on each run and closed in the finally block below.
                Cursor _cursor = DBUtil.query(NotifyMessageDaoImpl.this.database, _statement, false, null);
                List<NotifyMessageNewModel> list;
                try {
                    int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
                    int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                    int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
                    int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
                    List<NotifyMessageNewModel> _result = new ArrayList(_cursor.getCount());

                    while(_cursor.moveToNext()) {
                        boolean _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
                        boolean _tmpIsDelete = _cursor.getInt(_cursorIndexOfIsDelete) != 0;
                        int _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                        int _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                        long _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        long _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
                        NotifyMessageNewModel _item = new NotifyMessageNewModel(_tmpIsRead, _tmpIsDelete, _tmpPriority, _tmpMessageType, _tmpCreateTime, _tmpReadTime);
                        _result.add(_item);
                    }

                    list = _result;
                } finally {
                    _cursor.close();
                }

                return list;
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<NotifyMessageNewModel> getMessages() {
        // This is the same query as observeMessages, but here the statement is released together
        // with the cursor after one read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from NotifyMessageNewModel where isDelete=0  order by createTime desc", 0);
        this.database.assertNotSuspendingTransaction();
        // An empty table yields an empty list, never null.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

        List list;
        try {
            int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
            int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
            int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "readTime");
            List<NotifyMessageNewModel> _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                boolean _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
                boolean _tmpIsDelete = _cursor.getInt(_cursorIndexOfIsDelete) != 0;
                int _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                int _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                long _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                long _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
                NotifyMessageNewModel _item = new NotifyMessageNewModel(_tmpIsRead, _tmpIsDelete, _tmpPriority, _tmpMessageType, _tmpCreateTime, _tmpReadTime);
                _result.add(_item);
            }

            list = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return list;
    }

    // A static helper that returns the shared immutable empty list.
    public static java.util.List<Object> emptyList() {
        List empty = Collections.EMPTY_LIST;
        return empty;
    }
}
